package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Final report template section giving an overview of the analysed samples.
 */
public class SamplesOverviewSection extends FinalReportSection {

	private static final long serialVersionUID = 1L;
}
