/*
 * Stand-in for SAMReadGroupRecord of the SAM-JDK library (net.sf.samtools), which no registry
 * serves: a small working replacement written from its callers that hands on to htsjdk.
 */
package net.sf.samtools;

public class SAMReadGroupRecord {

	private final htsjdk.samtools.SAMReadGroupRecord record;

	SAMReadGroupRecord(htsjdk.samtools.SAMReadGroupRecord record) {
		this.record = record;
	}

	/** The FO tag of the read group. */
	public String getFlowOrder() {
		return record.getFlowOrder();
	}

	/** The SM tag of the read group. */
	public String getSample() {
		return record.getSample();
	}
}
