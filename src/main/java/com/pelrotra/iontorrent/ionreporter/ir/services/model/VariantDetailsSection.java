package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Final report template section giving the details of each reported variant.
 */
public class VariantDetailsSection extends FinalReportSection {

	private static final long serialVersionUID = 1L;
}
