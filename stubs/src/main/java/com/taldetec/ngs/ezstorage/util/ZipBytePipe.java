/*
 * Stand-in for ZipBytePipe of the storage library (com.taldetec.ngs.ezstorage.util), which no
 * registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.ezstorage.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A BytePipe whose stream is a zip archive with one entry per source, named after it.
 */
public class ZipBytePipe extends BytePipe {

	public ZipBytePipe(ExecutorService service, int bufferSize) {
		super(service, bufferSize);
	}

	@Override
	protected void write(Source[] sources, OutputStream output, byte[] buffer) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(output);
		for (Source source : sources) {
			ZipEntry entry = new ZipEntry(source.getName());
			entry.setTime(source.getLastModified());
			zip.putNextEntry(entry);
			int read;
			while ((read = source.getInput().read(buffer)) > 0) {
				zip.write(buffer, 0, read);
			}
			zip.closeEntry();
		}
		zip.finish();
		zip.flush();
	}
}
