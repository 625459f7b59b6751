/*
 * Part of the stand-in for the storage library (com.taldetec.ngs.ezstorage), which no registry
 * serves: the store on the local disk behind EasyStorage, written from the callers.
 */
package com.taldetec.ngs.ezstorage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Keeps the files of an organization under &lt;root&gt;/&lt;organization&gt;/objects, each at its
 * absolute local path; the recorded usage is in &lt;root&gt;/&lt;organization&gt;/usage.
 */
public class DiskStorage implements EasyStorage {

	private static final Logger logger = Logger.getLogger(DiskStorage.class);

	private final File root;

	private final File organizationDir;

	private final String userName;

	DiskStorage(File root, String organizationName, String userName) {
		this.root = root;
		this.organizationDir = organizationDir(root, organizationName);
		this.userName = userName;
	}

	/**
	 * An organization is named by its group name ("Main Laboratory") or by its folder name taken
	 * from a path ("Main_Laboratory"): both name the same store, the folder name (whitespace as
	 * "_", as the organizations' folders are named).
	 */
	private static File organizationDir(File root, String organizationName) {
		String name = organizationName == null || organizationName.trim().isEmpty() ? "default"
				: organizationName.trim().replaceAll("\\s+", "_").replace(File.separatorChar, '_');
		return new File(root, name);
	}

	private File stored(File file) {
		return stored(new File(organizationDir, "objects"), file);
	}

	private static File stored(File objects, File file) {
		String path = file.getAbsoluteFile().toPath().normalize().toString();
		while (path.startsWith(File.separator)) {
			path = path.substring(1);
		}
		return new File(objects, path);
	}

	@Override
	public boolean isInEzs(File file) {
		return stored(file).exists();
	}

	@Override
	public boolean objectExists(File file) {
		return isInEzs(file) || file.exists();
	}

	@Override
	public boolean directoryExists(File directory) {
		File stored = stored(directory);
		return stored.exists() ? stored.isDirectory() : directory.isDirectory();
	}

	@Override
	public long getSize(File file) {
		File stored = stored(file);
		return size(stored.exists() ? stored : file);
	}

	public static long size(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.isFile() ? file.length() : 0L;
		}
		long size = 0L;
		for (File child : children) {
			size += size(child);
		}
		return size;
	}

	@Override
	public void retrieveFile(File file) throws IOException {
		File stored = stored(file);
		if (!stored.isFile() && file.isFile()) {
			return; // never moved to the store: it is on the local disk already
		}
		if (!stored.isFile()) {
			throw new FileNotFoundException("Not in the store: " + file);
		}
		copy(stored, file);
	}

	@Override
	public void retrieveDirectory(File directory) throws IOException {
		File stored = stored(directory);
		if (!stored.isDirectory() && directory.isDirectory()) {
			return; // never moved to the store: it is on the local disk already
		}
		if (!stored.isDirectory()) {
			throw new FileNotFoundException("Not in the store: " + directory);
		}
		copy(stored, directory);
	}

	@Override
	public void moveFileToEZS(File file) {
		try {
			if (!file.exists()) {
				throw new FileNotFoundException(file.getPath());
			}
			File stored = stored(file);
			delete(stored);
			copy(file, stored);
			delete(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		logger.info("Moved " + file + " to the store of " + organizationDir.getName() + " for " + userName);
	}

	@Override
	public void upload(File source, File destination) {
		try {
			File stored = stored(destination);
			delete(stored);
			copy(source, stored);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void copyDirectory(File source, File destination, String destinationOrganizationName) {
		File from = stored(source);
		if (!from.exists()) {
			from = source;
		}
		try {
			if (!from.exists()) {
				throw new FileNotFoundException(source.getPath());
			}
			File to = stored(new File(organizationDir(root, destinationOrganizationName), "objects"), destination);
			delete(to);
			copy(from, to);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void deleteObject(File file) throws IOException {
		delete(stored(file));
		delete(file);
	}

	@Override
	public void deleteDirectory(File directory) throws IOException {
		deleteObject(directory);
	}

	@Override
	public void deleteDownloadedFiles(File[] files) {
		for (File file : files) {
			deleteDownloaded(file);
		}
	}

	private void deleteDownloaded(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDownloaded(child);
			}
			String[] left = file.list();
			if (left != null && left.length == 0 && stored(file).isDirectory()) {
				file.delete();
			}
		} else if (file.isFile() && stored(file).isFile()) {
			file.delete();
		}
	}

	@Override
	public List<File> listFiles(File directory) throws IOException {
		TreeMap<String, File> entries = new TreeMap<String, File>();
		String[] storedNames = stored(directory).list();
		if (storedNames != null) {
			for (String name : storedNames) {
				entries.put(name, new File(directory, name));
			}
		}
		String[] localNames = directory.list();
		if (localNames != null) {
			for (String name : localNames) {
				entries.put(name, new File(directory, name));
			}
		}
		if (storedNames == null && localNames == null) {
			throw new FileNotFoundException("No such folder: " + directory);
		}
		return new ArrayList<File>(entries.values());
	}

	@Override
	public InputStream openFile(File file) throws IOException {
		if (file.isFile()) {
			return new FileInputStream(file);
		}
		File stored = stored(file);
		if (stored.isFile()) {
			return new FileInputStream(stored);
		}
		throw new FileNotFoundException(file.getPath());
	}

	@Override
	public InputStream openByteRange(File file, long start, long end) throws IOException {
		return openRange(file.isFile() ? file : stored(file), start, end);
	}

	public static InputStream openRange(File file, long start, long end) throws IOException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		RandomAccessFile input = new RandomAccessFile(file, "r");
		try {
			long last = Math.min(end, input.length() - 1);
			byte[] bytes = new byte[(int) Math.max(0L, last - start + 1)];
			input.seek(start);
			input.readFully(bytes);
			return new ByteArrayInputStream(bytes);
		} finally {
			input.close();
		}
	}

	@Override
	public File getVirtualFile(File file) {
		final File stored = stored(file);
		return new File(file.getAbsolutePath()) {
			private static final long serialVersionUID = 1L;

			@Override
			public long length() {
				return super.exists() ? super.length() : stored.length();
			}
		};
	}

	private File usageFile(String organizationName) {
		return new File(organizationDir(root, organizationName), "usage");
	}

	@Override
	public synchronized long getUsageForOrganization(String organizationName) {
		File usage = usageFile(organizationName);
		if (!usage.isFile()) {
			return size(new File(organizationDir(root, organizationName), "objects"));
		}
		try {
			return Long.parseLong(new String(Files.readAllBytes(usage.toPath()), StandardCharsets.UTF_8).trim());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public synchronized void setUsageForOrganization(String organizationName, long usage) {
		File file = usageFile(organizationName);
		try {
			Files.createDirectories(file.getParentFile().toPath());
			Files.write(file.toPath(), String.valueOf(usage).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public synchronized void updateUsageForOrganization(String organizationName, long increment) {
		setUsageForOrganization(organizationName, getUsageForOrganization(organizationName) + increment);
	}

	static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			Files.createDirectories(to.toPath());
			String[] names = from.list();
			if (names != null) {
				Arrays.sort(names);
				for (String name : names) {
					copy(new File(from, name), new File(to, name));
				}
			}
		} else {
			Files.createDirectories(to.getAbsoluteFile().getParentFile().toPath());
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.COPY_ATTRIBUTES);
		}
	}

	public static void delete(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		if (file.exists() && !file.delete()) {
			throw new IOException("Cannot delete " + file);
		}
	}
}
