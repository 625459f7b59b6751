/*
 * Stand-in for QCApiConstants of the QC metrics library (com.taldetec.qcapi), which no registry
 * serves: a small working replacement written from its callers.
 */
package com.taldetec.qcapi;

public class QCApiConstants {

	/**
	 * Names of the samples of an analysis in the QC statistics. GENERAL holds the statistics of
	 * the whole analysis.
	 */
	public enum QCSamples {
		GENERAL, PROBAND, FATHER, MOTHER, TUMOR, NORMAL, SAMPLE, CONTROL, DNA, RNA, NONE
	}
}
