package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Panel technology of a target region file.
 */
public enum TargetRegionType {
	ION_AMPLISEQ,
	ION_AMPLISEQ_EXOME,
	ION_TARGETSEQ,
	OTHER_AMPLICON,
	OTHER_AMPLICON_EXOME,
	OTHER_HYBRIDIZATION
}
