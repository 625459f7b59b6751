package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;
import java.util.List;

/**
 * Variant details section of one filled-in report: the template section and the details of
 * each reported variant.
 */
public class VariantDetailsSectionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private VariantDetailsSection template;
	private List<ReportedVariantDetail> reportedVariants;

	public VariantDetailsSection getTemplate() {
		return template;
	}

	public void setTemplate(VariantDetailsSection template) {
		this.template = template;
	}

	public List<ReportedVariantDetail> getReportedVariants() {
		return reportedVariants;
	}

	public void setReportedVariants(List<ReportedVariantDetail> reportedVariants) {
		this.reportedVariants = reportedVariants;
	}

}
