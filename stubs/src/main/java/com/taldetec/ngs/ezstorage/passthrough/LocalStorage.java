/*
 * Stand-in for LocalStorage of the storage library (com.taldetec.ngs.ezstorage.passthrough), which
 * no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.ezstorage.passthrough;

import com.taldetec.ngs.ezstorage.DiskStorage;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EZStorageFactory;
import com.taldetec.ngs.ezstorage.EasyStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A pass-through storage: the files stay where they are on the local disk, nothing is moved to a
 * store. The organization usage is the one recorded under the configured root.
 */
public class LocalStorage implements EasyStorage {

	private final String organizationName;

	public LocalStorage(String organizationName) {
		this.organizationName = organizationName;
	}

	@Override
	public boolean isInEzs(File file) {
		return false;
	}

	@Override
	public boolean objectExists(File file) {
		return file.exists();
	}

	@Override
	public boolean directoryExists(File directory) {
		return directory.isDirectory();
	}

	@Override
	public long getSize(File file) {
		return DiskStorage.size(file);
	}

	@Override
	public void retrieveFile(File file) throws IOException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
	}

	@Override
	public void retrieveDirectory(File directory) throws IOException {
		if (!directory.isDirectory()) {
			throw new FileNotFoundException(directory.getPath());
		}
	}

	@Override
	public void moveFileToEZS(File file) {
		if (!file.exists()) {
			throw new UncheckedIOException(new FileNotFoundException(file.getPath()));
		}
	}

	@Override
	public void upload(File source, File destination) {
		try {
			copy(source, destination);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void copyDirectory(File source, File destination, String destinationOrganizationName) {
		try {
			copy(source, destination);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void deleteObject(File file) throws IOException {
		DiskStorage.delete(file);
	}

	@Override
	public void deleteDirectory(File directory) throws IOException {
		DiskStorage.delete(directory);
	}

	@Override
	public void deleteDownloadedFiles(File[] files) {
		// nothing was downloaded: the local files are the only copies
	}

	@Override
	public List<File> listFiles(File directory) throws IOException {
		File[] files = directory.listFiles();
		if (files == null) {
			throw new FileNotFoundException("No such folder: " + directory);
		}
		Arrays.sort(files);
		return new ArrayList<File>(Arrays.asList(files));
	}

	@Override
	public InputStream openFile(File file) throws IOException {
		return new FileInputStream(file);
	}

	@Override
	public InputStream openByteRange(File file, long start, long end) throws IOException {
		return DiskStorage.openRange(file, start, end);
	}

	@Override
	public File getVirtualFile(File file) {
		return file;
	}

	private EasyStorage store() {
		EZStorageFactory factory = EZStorageFactory.getFactory(new EZSConfig(EZSConfig.fromFile().getRoot(), EZSConfig.DISK));
		factory.setOrganizationName(organizationName);
		return factory.getStorage();
	}

	@Override
	public long getUsageForOrganization(String organizationName) {
		return store().getUsageForOrganization(organizationName);
	}

	@Override
	public void setUsageForOrganization(String organizationName, long usage) {
		store().setUsageForOrganization(organizationName, usage);
	}

	@Override
	public void updateUsageForOrganization(String organizationName, long increment) {
		store().updateUsageForOrganization(organizationName, increment);
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			Files.createDirectories(to.toPath());
			String[] names = from.list();
			if (names != null) {
				for (String name : names) {
					copy(new File(from, name), new File(to, name));
				}
			}
		} else {
			Files.createDirectories(to.getAbsoluteFile().getParentFile().toPath());
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
