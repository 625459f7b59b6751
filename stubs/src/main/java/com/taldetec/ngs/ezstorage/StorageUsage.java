/*
 * Stand-in for StorageUsage of the storage library (com.taldetec.ngs.ezstorage), which no
 * registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.ezstorage;

import java.io.File;

/**
 * Protection of local files against clean-up: a file named PROTECT in a folder protects that
 * folder and everything under it.
 */
public class StorageUsage {

	public static final String PROTECT = ".protect";

	/** True when the file is a protection marker, or it or a folder above it holds one. */
	public static boolean isProtected(File file) {
		File current = file.getAbsoluteFile();
		if (PROTECT.equals(current.getName())) {
			return true;
		}
		while (current != null) {
			if (new File(current, PROTECT).exists()) {
				return true;
			}
			current = current.getParentFile();
		}
		return false;
	}
}
