/*
 * Stand-in for IOUtil of the SAM-JDK library (net.sf.samtools.util), which no registry serves:
 * a small working replacement written from its callers that hands on to htsjdk.
 */
package net.sf.samtools.util;

public class IOUtil {

	public static final int STANDARD_BUFFER_SIZE = htsjdk.samtools.Defaults.BUFFER_SIZE;
}
