package com.taldetec.ionreporter.ir.reports.model;

import java.io.Serializable;

/**
 * Model to hold the date information in header
 * 
 */
public class HeaderDateInfo implements Serializable {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L; // NOPMD
	/**
	 * Analysis Run
	 */
	private String analysisRun;
	/**
	 * Report Generation
	 */
	private String reportGeneration;

	/**
	 * Provides Analysis run date
	 * 
	 * @return the analysisRun
	 */
	public String getAnalysisRun() {
		// Returns null when unset. No default text is applied, unlike the models that read
		// pdf.default.string.
		return analysisRun;
	}

	/**
	 * Sets Analysis Run
	 * 
	 * @param analysisRun
	 *            the analysisRun to set
	 */
	public void setAnalysisRun(final String analysisRun) {
		// Stored as already formatted text; the format is fixed by the caller.
		this.analysisRun = analysisRun;
	}

	/**
	 * Provides Report Generation date
	 * 
	 * @return the reportGeneration
	 */
	public String getReportGeneration() {
		return reportGeneration;
	}

	/**
	 * Sets report generation
	 * 
	 * @param reportGeneration
	 *            the reportGeneration to set
	 */
	public void setReportGeneration(final String reportGeneration) {
		this.reportGeneration = reportGeneration;
	}
}
