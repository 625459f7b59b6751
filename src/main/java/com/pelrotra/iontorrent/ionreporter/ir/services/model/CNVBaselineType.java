package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Kind of sequencing data a CNV baseline is made from.
 */
public enum CNVBaselineType {
	AMPLISEQ,
	AMPLISEQ_EXOME,
	TARGETSEQ_EXOME,
	WHOLEGENOME_LOWCOVERAGE
}
