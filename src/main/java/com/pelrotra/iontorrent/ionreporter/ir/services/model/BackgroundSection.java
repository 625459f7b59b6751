package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Final report section with background text about the test.
 */
public class BackgroundSection extends FinalReportSection {

	private static final long serialVersionUID = 1L;

	private String summary;

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
