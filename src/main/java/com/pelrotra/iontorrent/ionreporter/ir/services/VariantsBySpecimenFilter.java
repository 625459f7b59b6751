package com.pelrotra.iontorrent.ionreporter.ir.services;

/**
 * Which samples' variants to keep when an analysis has several samples: those of any sample, those
 * common to all, or those of the tumor or the normal sample alone.
 */
public enum VariantsBySpecimenFilter {
	UNION, INTERSECTION, TUMOR, NORMAL
}
