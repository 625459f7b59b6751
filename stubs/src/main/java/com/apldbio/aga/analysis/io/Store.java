/*
 * Stand-in for Store of the analysis framework library (com.apldbio.aga.analysis.io), which no
 * registry serves: a small working replacement written from its callers.
 */
package com.apldbio.aga.analysis.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Opens files of the local file system for reading and writing (UTF-8 for text). Writing creates
 * the missing parent folders.
 */
public class Store {

	public static InputStream createInputStream(File file) throws IOException {
		return new FileInputStream(file);
	}

	public static OutputStream createOutputStream(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("Cannot create folder " + parent);
		}
		return new FileOutputStream(file);
	}

	public static Reader createReader(File file) throws IOException {
		return new InputStreamReader(createInputStream(file), StandardCharsets.UTF_8);
	}

	public static Writer createWriter(File file) throws IOException {
		return new OutputStreamWriter(createOutputStream(file), StandardCharsets.UTF_8);
	}
}
