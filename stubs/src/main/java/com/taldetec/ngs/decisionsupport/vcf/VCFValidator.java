/*
 * Stand-in for VCFValidator of the decision-support library (com.taldetec.ngs.decisionsupport.vcf),
 * which no registry serves: a small working replacement written from its callers. The parsing is
 * handed on to htsjdk's VCF codec.
 */
package com.taldetec.ngs.decisionsupport.vcf;

import com.taldetec.ngs.vcfmodel.util.VCFHeaderParseException;
import com.taldetec.ngs.vcfmodel.util.VCFParseException;

import htsjdk.samtools.util.BlockCompressedInputStream;
import htsjdk.tribble.readers.LineIteratorImpl;
import htsjdk.tribble.readers.SynchronousLineReader;
import htsjdk.variant.vcf.VCFCodec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Checks that a file is a readable VCF (plain or gzip/bgzip compressed): a valid header, then
 * records that all decode against it.
 */
public class VCFValidator {

	public static void validateVCFFile(File file) throws IOException, VCFHeaderParseException, VCFParseException {
		InputStream input = open(file);
		try {
			LineIteratorImpl lines = new LineIteratorImpl(new SynchronousLineReader(input));
			VCFCodec codec = new VCFCodec();
			try {
				codec.readActualHeader(lines);
			} catch (RuntimeException e) {
				throw new VCFHeaderParseException("Invalid VCF header in " + file + ": " + e.getMessage(), e);
			}
			int lineNumber = 0;
			while (lines.hasNext()) {
				String line = lines.next();
				lineNumber++;
				if (line.trim().isEmpty()) {
					continue;
				}
				try {
					codec.decode(line);
				} catch (RuntimeException e) {
					throw new VCFParseException("Invalid VCF record " + lineNumber + " in " + file + ": " + e.getMessage(), e);
				}
			}
		} finally {
			input.close();
		}
	}

	static InputStream open(File file) throws IOException {
		InputStream input = new BufferedInputStream(new FileInputStream(file));
		if (BlockCompressedInputStream.isValidFile(input)) {
			return new BlockCompressedInputStream(input);
		}
		input.mark(2);
		int first = input.read();
		int second = input.read();
		input.reset();
		if (first == 0x1f && second == 0x8b) {
			return new GZIPInputStream(input);
		}
		return input;
	}
}
