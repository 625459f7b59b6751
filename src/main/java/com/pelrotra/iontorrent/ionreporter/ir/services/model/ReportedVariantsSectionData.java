/*
 * Pairs a ReportedVariantsSection template with the ReportedVariant rows filled into it for one
 * report. The two are set separately and nothing ties the list to the template, so either may be
 * null or empty.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reported variants section of one filled-in report: the template section and the variants
 * reported.
 */
public class ReportedVariantsSectionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReportedVariantsSection template;
	private List<ReportedVariant> reportedVariants;

	public ReportedVariantsSection getTemplate() {
		return template;
	}

	public void setTemplate(ReportedVariantsSection template) {
		this.template = template;
	}

	public List<ReportedVariant> getReportedVariants() {
		return reportedVariants;
	}

	public void setReportedVariants(List<ReportedVariant> reportedVariants) {
		this.reportedVariants = reportedVariants;
	}

}
