package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * How the samples of an analysis are grouped, and the role a sample plays in its group.
 */
public enum SpecimenGroupType {
	SINGLE,
	PAIRED,
	PAIRED_TUMOR_NORMAL,
	TRIO,
	MULTI,
	DNA_RNA_FUSION,
	SINGLE_RNA_FUSION;

	/**
	 * Role of one sample within its group.
	 */
	public enum SpecimenRelationship {
		NONE,
		SAMPLE,
		CONTROL,
		TUMOR,
		NORMAL,
		PROBAND,
		FATHER,
		MOTHER,
		DNA_FUSION,
		RNA_FUSION
	}
}
