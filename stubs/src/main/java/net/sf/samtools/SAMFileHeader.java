/*
 * Stand-in for SAMFileHeader of the SAM-JDK library (net.sf.samtools), which no registry serves:
 * a small working replacement written from its callers that hands on to htsjdk's header.
 */
package net.sf.samtools;

import java.util.ArrayList;
import java.util.List;

public class SAMFileHeader {

	private final htsjdk.samtools.SAMFileHeader header;

	SAMFileHeader(htsjdk.samtools.SAMFileHeader header) {
		this.header = header;
	}

	public List<SAMReadGroupRecord> getReadGroups() {
		List<SAMReadGroupRecord> groups = new ArrayList<SAMReadGroupRecord>();
		for (htsjdk.samtools.SAMReadGroupRecord group : header.getReadGroups()) {
			groups.add(new SAMReadGroupRecord(group));
		}
		return groups;
	}

	public SAMSequenceDictionary getSequenceDictionary() {
		htsjdk.samtools.SAMSequenceDictionary dictionary = header.getSequenceDictionary();
		return dictionary == null ? null : new SAMSequenceDictionary(dictionary);
	}
}
