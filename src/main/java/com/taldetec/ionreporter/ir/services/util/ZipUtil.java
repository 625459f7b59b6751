package com.taldetec.ionreporter.ir.services.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compresses the final report XML for storage with the report, and reads it back. The stored form
 * is zlib (deflate) data.
 */
public final class ZipUtil {

	private static final int BUFFER_SIZE = 8192;

	private ZipUtil() {
	}

	/**
	 * @return the bytes compressed with the best compression
	 */
	public static byte[] compress(byte[] data) throws IOException {
		Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
		try {
			deflater.setInput(data);
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(data.length / 2, 64));
			byte[] buffer = new byte[BUFFER_SIZE];
			while (!deflater.finished()) {
				int count = deflater.deflate(buffer);
				out.write(buffer, 0, count);
			}
			out.close();
			return out.toByteArray();
		} finally {
			deflater.end();
		}
	}

	/**
	 * Reads back data written by compress, as text. The text is read as UTF-8; the report XML is
	 * compressed from String.getBytes(), the platform charset, which is UTF-8 here.
	 * 
	 * @throws DataFormatException when the data is not zlib data or is cut short
	 */
	public static String decompress(byte[] data) throws IOException, DataFormatException {
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(data.length * 2, 64));
			byte[] buffer = new byte[BUFFER_SIZE];
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("Compressed data is incomplete");
				}
				out.write(buffer, 0, count);
			}
			out.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			inflater.end();
		}
	}
}
