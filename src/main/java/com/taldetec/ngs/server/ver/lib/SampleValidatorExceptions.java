/*
 * Holds fixed message texts for failures when validating input samples, RRS file lists and
 * records, and BAM files. They are public string constants, so every caller reports the same
 * wording.
 */
package com.taldetec.ngs.server.ver.lib;

public class SampleValidatorExceptions {
	public static final String SAMPLES_EXCEPTION = "Input samples are not valid";
	public static final String RRSLIST_EXCEPTION = "Input RRS list is null or empty";
	public static final String UNSUPPORTED_SAMPLE_TYPE_EXCEPTION = "Input sample type is not supported";
	public static final String SAMPLE_TYPES_RRSLIST_EXCEPTION = "Sample types are different across RRS Files List";
	public static final String RRS_EXTENSION_EXCEPTION = "RRS file extension is not rrs";
	public static final String RRS_VALIDATOR_EXCEPTION = "RRS file is not valid";
	public static final String SAMPLE_TYPES_EXCEPTION = "RRS file has different types of input samples";
	public static final String NULL_RRS_RECORDS = "RRS File has no RRS entries";
	public static final String BAMSAMPLE_LIST_EXCEPTION = "Input Sample list is null or empty";
	/**
	 * This constant and DIFFERENT_FO_EXCEPTION both end in a space, so any text appended to them
	 * reads as a separate word.
	 */
	public static final String SAME_SM_EXCEPTION = "Some BAM files across different types of Samples, have Same Sample Name(SM) ";
	public static final String DIFFERENT_FO_EXCEPTION = "All BAM files across all Samples, do not have Same Flow Order(FO) ";
}
