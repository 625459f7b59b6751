/*
 * Stand-in for EasyStorage of the storage library (com.taldetec.ngs.ezstorage), which no registry
 * serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.ezstorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A store for the files of an organization. Files are named by their local path: a file moved to
 * the store leaves the local disk, and is brought back to the same path when it is retrieved.
 */
public interface EasyStorage {

	/** True when the store holds the file or folder. */
	boolean isInEzs(File file);

	/** True when the store holds the file or folder, or it is on the local disk. */
	boolean objectExists(File file);

	/** True when the store (or, failing that, the local disk) holds the path as a folder. */
	boolean directoryExists(File directory);

	/** The size in bytes of the stored file, or of all files in the stored folder. */
	long getSize(File file);

	/** Copies the stored file back to its local path. */
	void retrieveFile(File file) throws IOException;

	/** Copies the stored folder, with all it holds, back to its local path. */
	void retrieveDirectory(File directory) throws IOException;

	/** Stores the local file or folder, then removes the local copy. */
	void moveFileToEZS(File file);

	/** Stores the local file source under the path destination; the local file stays. */
	void upload(File source, File destination);

	/** Copies a stored folder to another path, in the store of the given organization. */
	void copyDirectory(File source, File destination, String destinationOrganizationName);

	/** Removes the stored file, and its local copy. */
	void deleteObject(File file) throws IOException;

	/** Removes the stored folder, and its local copy. */
	void deleteDirectory(File directory) throws IOException;

	/** Removes the local copies of the stored files under the given folders or files. */
	void deleteDownloadedFiles(File[] files);

	/** The entries directly under the folder, stored or local. */
	List<File> listFiles(File directory) throws IOException;

	/** Reads the file: the local copy when there is one, otherwise the stored one. */
	InputStream openFile(File file) throws IOException;

	/** Reads the bytes from start to end (both included) of the file. */
	InputStream openByteRange(File file, long start, long end) throws IOException;

	/** The same path, with a length that is the stored size when there is no local copy. */
	File getVirtualFile(File file);

	/** The storage usage, in bytes, recorded for the organization. */
	long getUsageForOrganization(String organizationName);

	/** Records the storage usage of the organization. */
	void setUsageForOrganization(String organizationName, long usage);

	/** Adds the increment (which may be negative) to the recorded usage of the organization. */
	void updateUsageForOrganization(String organizationName, long increment);
}
