/*
 * Stand-in for LineWriter of the analysis framework library (com.apldbio.aga.common.utils), which
 * no registry serves: a small working replacement written from its callers.
 */
package com.apldbio.aga.common.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * A UTF-8 text writer on a file, which it creates or replaces.
 */
public class LineWriter extends PrintWriter {

	public LineWriter(File file) throws FileNotFoundException {
		super(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
	}
}
