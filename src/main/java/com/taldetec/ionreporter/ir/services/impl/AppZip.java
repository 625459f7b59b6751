package com.taldetec.ionreporter.ir.services.impl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Zips the files under a source folder. generateFileList collects the files first; zipIt then
 * writes them, each named by its path relative to the source folder ("/" separated), so a zip
 * written inside the folder after the list was made is not part of itself.
 */
public class AppZip {

	private static final Logger logger = Logger.getLogger(AppZip.class);

	private static final int BUFFER_SIZE = 8192;

	private final File sourceFolder;

	/**
	 * Relative names of the files to zip, in the order found.
	 */
	private final List<String> fileList = new ArrayList<String>();

	public AppZip(String sourceFolder) {
		this.sourceFolder = new File(sourceFolder);
	}

	/**
	 * Adds the file, or every file below the directory, to the list of files to zip.
	 */
	public void generateFileList(File node) {
		if (node.isFile()) {
			fileList.add(entryName(node));
		} else if (node.isDirectory()) {
			File[] children = node.listFiles();
			if (children != null) {
				for (File child : children) {
					generateFileList(child);
				}
			}
		}
	}

	private String entryName(File file) {
		String sourcePath = sourceFolder.getAbsolutePath();
		String filePath = file.getAbsolutePath();
		String name = filePath.startsWith(sourcePath + File.separator) ? filePath
				.substring(sourcePath.length() + 1) : file.getName();
		return name.replace(File.separatorChar, '/');
	}

	/**
	 * Writes the listed files to a zip at the given path, replacing any file there.
	 */
	public void zipIt(String zipFile) throws IOException {
		logger.info("Writing zip " + zipFile + " with " + fileList.size() + " files from "
				+ sourceFolder.getAbsolutePath());
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(
				zipFile)));
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			for (String name : fileList) {
				zos.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(new File(sourceFolder, name));
				try {
					int count;
					while ((count = in.read(buffer)) > 0) {
						zos.write(buffer, 0, count);
					}
				} finally {
					in.close();
				}
				zos.closeEntry();
			}
		} finally {
			zos.close();
		}
	}
}
