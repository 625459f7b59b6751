/*
 * Stand-in for SAMSequenceDictionary of the SAM-JDK library (net.sf.samtools), which no registry
 * serves: a small working replacement written from its callers that hands on to htsjdk.
 */
package net.sf.samtools;

import htsjdk.samtools.SAMSequenceRecord;

public class SAMSequenceDictionary {

	private final htsjdk.samtools.SAMSequenceDictionary dictionary;

	SAMSequenceDictionary(htsjdk.samtools.SAMSequenceDictionary dictionary) {
		this.dictionary = dictionary;
	}

	/** The 0-based index of the named sequence, or -1 when it is not in the dictionary. */
	public int getSequenceIndex(String sequenceName) {
		return dictionary.getSequenceIndex(sequenceName);
	}

	/** The sequence at the 0-based index, or null when there is none. */
	public SAMSequenceRecord getSequence(int sequenceIndex) {
		return dictionary.getSequence(sequenceIndex);
	}

	public boolean isEmpty() {
		return dictionary.isEmpty();
	}
}
