package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Kind of cells a workflow detects variants in.
 */
public enum VariantTypeDetection {
	GERMLINE_CELLS,
	SOMATIC_CELLS
}
