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

	@Override
	public String toString() {
		if (path == null) {
			return "/" + getName();
		}
		return DirectoryBuilder.fullPathOf(this);
	}
}
