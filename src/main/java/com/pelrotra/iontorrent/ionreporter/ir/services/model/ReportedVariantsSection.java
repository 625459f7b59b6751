package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Final report template section listing the reported variants.
 */
public class ReportedVariantsSection extends FinalReportSection {

	private static final long serialVersionUID = 1L;
}
