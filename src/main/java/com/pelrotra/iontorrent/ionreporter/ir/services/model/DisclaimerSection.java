/*
 * Extends the final report section type with one disclaimer text field, null until set.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Final report section with the disclaimer text.
 */
public class DisclaimerSection extends FinalReportSection {

	private static final long serialVersionUID = 1L;

	private String disclaimer;

	public String getDisclaimer() {
		return disclaimer;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}
}
