/*
 * Stand-in for SAMFileReader of the SAM-JDK library (net.sf.samtools), which no registry serves:
 * a small working replacement written from its callers that hands the reading on to htsjdk.
 */
package net.sf.samtools;

import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

import java.io.File;
import java.io.IOException;

/**
 * Opens a SAM or BAM file and gives its header.
 */
public class SAMFileReader {

	private final SamReader reader;

	public SAMFileReader(File file) {
		this.reader = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT).open(file);
	}

	public SAMFileHeader getFileHeader() {
		htsjdk.samtools.SAMFileHeader header = reader.getFileHeader();
		return header == null ? null : new SAMFileHeader(header);
	}

	/**
	 * True for a binary (BAM or CRAM) file, false for a text SAM file.
	 */
	public boolean isBinary() {
		return reader.type() != SamReader.Type.SAM_TYPE;
	}

	public void close() {
		try {
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
