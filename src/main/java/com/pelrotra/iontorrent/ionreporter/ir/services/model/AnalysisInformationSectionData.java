package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * The analysis information section of one report, filled in from its template.
 */
public class AnalysisInformationSectionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private AnalysisInformationSection template;

	private Analysis analysis;

	private String ionReporterVersion;

	public AnalysisInformationSection getTemplate() {
		return template;
	}

	public void setTemplate(AnalysisInformationSection template) {
		this.template = template;
	}

	public Analysis getAnalysis() {
		return analysis;
	}

	public void setAnalysis(Analysis analysis) {
		this.analysis = analysis;
	}

	/**
	 * The application version the analysis ran with, in display form.
	 */
	public String getIonReporterVersion() {
		return ionReporterVersion;
	}

	public void setIonReporterVersion(String ionReporterVersion) {
		this.ionReporterVersion = ionReporterVersion;
	}
}
