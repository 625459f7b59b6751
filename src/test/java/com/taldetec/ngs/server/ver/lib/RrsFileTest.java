/*
 * Parses RRS text from strings through RrsFile.newRrsFile, checks the parsed records, confirms
 * that writing and reparsing gives an equal RrsFile, and checks the exception type for each kind
 * of bad line.
 */
package com.taldetec.ngs.server.ver.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.junit.Test;

public class RrsFileTest {

	private static RrsFile parse(String text) throws Exception {
		return RrsFile.newRrsFile(new BufferedReader(new StringReader(text)));
	}

	@Test
	public void readsRecordsSkippingBlankAndCommentLinesAndWritesThemBack() throws Exception {
		RrsFile rrs = parse("# samples\n\nSample_A\t\tA.1\t0\txsq:///data/A 1.bam\n   \n  # indented\nSample_B\tB.0\t1\t/data/B.bam\n");
		List<RrsRecord> records = rrs.getRecords();
		assertEquals(2, records.size());
		assertEquals("Sample_A", records.get(0).getGroupName());
		assertEquals("A.1", records.get(0).getLibraryName());
		assertEquals(new File("/data/A 1.bam"), records.get(0).getFile());
		assertEquals(1, records.get(1).getFileId());
		assertEquals("B.0", records.get(1).getLibraryName());

		StringWriter out = new StringWriter();
		rrs.write(out);
		assertEquals(rrs, parse(out.toString()));
	}

	@Test
	public void rejectsMalformedLinesAndRelativePaths() throws Exception {
		try {
			parse("Sample_A\tA.1\tnotanumber\t/data/A.bam\n");
			fail("a record needs a numeric file id");
		} catch (IllegalArgumentException expected) {
		}
		try {
			parse("Sample_A\tA.1\t0\n");
			fail("a record needs four fields");
		} catch (IllegalArgumentException expected) {
		}
		try {
			// A relative path fails with RRSValidatorException, unlike the two format errors
			// above, which raise IllegalArgumentException.
			parse("Sample_A\tA.1\t0\tdata/A.bam\n");
			fail("a record needs an absolute path");
		} catch (RRSValidatorException expected) {
		}
	}
}
