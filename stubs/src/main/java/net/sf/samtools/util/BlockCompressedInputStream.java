/*
 * Stand-in for BlockCompressedInputStream of the SAM-JDK library (net.sf.samtools.util), which no
 * registry serves: a small working replacement written from its callers that hands on to htsjdk.
 */
package net.sf.samtools.util;

import java.io.IOException;
import java.io.InputStream;

public class BlockCompressedInputStream {

	/**
	 * True when the stream starts with a BGZF block. The stream must support mark and reset; it is
	 * left where it was.
	 */
	public static boolean isValidFile(InputStream stream) throws IOException {
		return htsjdk.samtools.util.BlockCompressedInputStream.isValidFile(stream);
	}
}
