package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Final report section describing the analysis: who ran it, when, and with what.
 */
public class AnalysisInformationSection extends FinalReportSection {

	private static final long serialVersionUID = 1L;
}
