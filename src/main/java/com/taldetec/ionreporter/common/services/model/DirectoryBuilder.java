package com.taldetec.ionreporter.common.services.model;

import java.util.LinkedHashSet;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Simple class that builds a {@link Directory} hierarchy based on a fully
 * qualified path.
 *
 */
public class DirectoryBuilder {

	/**
	 * Build the directory hierarchy for this path.
	 * 
	 * @param fullPath
	 *            the fully qualified path to use.
	 * @return the last entry in the path, which has the parent paths in full.
	 */
	public static Directory build(String fullPath) {
		// Empty segments are dropped, so "/a//b/" yields [a, b], and "" or "/" makes this return
		// null.
		String[] names = StringUtils.split(fullPath, "/");

		LinkedHashSet<Directory> parent = new LinkedHashSet<Directory>();
		DirectoryStub dir = null;
		for (String name : names) {
			if (dir != null) {
				parent.add(dir);
			}
			dir = new DirectoryStub();
			dir.setName(name);
			// Each directory gets its own copy of the ancestors, so later additions don't change
			// it; e.g. "/a/b/c" gives c the path [a, b].
			dir.setPath(new LinkedHashSet<Directory>(parent));

			dir.setId(dir.toString());
		}
		return dir;
	}

	/**
	 * 
	 * @param dir
	 *            the directory to find a path for.
	 * @return the absolute path to the directory.
	 */
	public static String fullPathOf(Directory dir) {
		// Ancestors come first in path order, e.g. path [a, b] and name c give "/a/b/c".
		StringBuilder sb = new StringBuilder();
		if (!dir.getPath().isEmpty()) {
			for (Directory parent : dir.getPath()) {
				sb.append("/" + parent.getName());
			}
		}
		sb.append("/" + dir.getName());
		return sb.toString();
	}
}
