package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;

import java.util.LinkedHashSet;

/**
 * Directory model built by DirectoryBuilder or read back from JSON. Its path holds its ancestors,
 * outermost first, and its text form is its full path, e.g. "/a/b/c" (DirectoryBuilder uses that
 * as the id).
 */
public class DirectoryStub extends BaseIdentifiableNameable implements Directory {

	private static final long serialVersionUID = 6408846207347262818L;

	private LinkedHashSet<Directory> path = new LinkedHashSet<Directory>();

	@Override
	public LinkedHashSet<Directory> getPath() {
		return path;
	}

	public void setPath(LinkedHashSet<Directory> path) {
		this.path = path;
	}

	/** Directories with the same id (their path) are the same directory. */
	@Override
	public boolean equals(Object other) {
		return getId() == null ? this == other
				: other instanceof DirectoryStub && getId().equals(((DirectoryStub) other).getId());
	}

	@Override
	public int hashCode() {
		return getId() == null ? super.hashCode() : getId().hashCode();
	}

	@Override
	public String toString() {
		if (path == null) {
			return "/" + getName();
		}
		return DirectoryBuilder.fullPathOf(this);
	}
}
