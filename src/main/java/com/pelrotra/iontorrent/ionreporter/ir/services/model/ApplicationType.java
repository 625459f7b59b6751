package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Application of a workflow. The names are stored as the workflow application type entity's value.
 */
public enum ApplicationType {
	DNA,
	RNA,
	DNA_RNA,
	ANEUPLOIDY,
	ANNOTATE_VARIANTS,
	METAGENOMICS
}
