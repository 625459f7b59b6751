/*
 * Stand-in for FilesUtil of the storage library (com.taldetec.ngs.ezstorage.util), which no
 * registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.ezstorage.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class FilesUtil {

	/** Deletes the file, or the folder with all it holds. Fails when something cannot be deleted. */
	public static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		if (file.exists() && !file.delete()) {
			throw new UncheckedIOException(new IOException("Cannot delete " + file));
		}
	}

	/**
	 * Deletes what the folder holds, except files named keep and the folders that hold one.
	 * Failures are ignored.
	 */
	public static void deleteAllExceptQuietly(File directory, String keep) {
		File[] children = directory.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.getName().equals(keep)) {
				continue;
			}
			if (child.isDirectory()) {
				if (new File(child, keep).exists()) {
					continue;
				}
				deleteAllExceptQuietly(child, keep);
			}
			child.delete();
		}
	}

	/** True when the folder still holds anything besides files named keep and their folders. */
	public static boolean notAllDeleted(File directory, String keep) {
		File[] children = directory.listFiles();
		if (children == null) {
			return false;
		}
		for (File child : children) {
			if (child.getName().equals(keep)) {
				continue;
			}
			if (child.isDirectory() && new File(child, keep).exists()) {
				continue;
			}
			return true;
		}
		return false;
	}
}
