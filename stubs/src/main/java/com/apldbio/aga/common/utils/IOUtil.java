/*
 * Stand-in for IOUtil of the analysis framework library (com.apldbio.aga.common.utils), which no
 * registry serves: a small working replacement written from its callers.
 */
package com.apldbio.aga.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

	/**
	 * Closes the stream, reader or writer, ignoring a null argument and any failure to close.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// ignored: closing quietly
		}
	}
}
