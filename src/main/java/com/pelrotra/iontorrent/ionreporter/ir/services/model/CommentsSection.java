package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Final report section holding the reviewer's comments on the report.
 */
public class CommentsSection extends FinalReportSection {

	private static final long serialVersionUID = 1L;
}
