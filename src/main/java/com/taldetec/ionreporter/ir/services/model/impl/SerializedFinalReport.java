/*
 * Plain holder for one filled-in final report: one data object per report section plus the list of
 * variants chosen for it. It has no logic of its own; each getter returns the stored reference and
 * each setter replaces it without copying or checks. Every field starts null until set.
 */
package com.taldetec.ionreporter.ir.services.model.impl;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInformationSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BackgroundSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CommentsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DisclaimerSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SamplesOverviewSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SignOffSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetailsSectionData;

import java.util.List;

public class SerializedFinalReport {
	
	/**
	 * Section data fields carry no default, so code reading a report must allow for any of them
	 * being null.
	 */
	private BackgroundSectionData backgroundSection;
	
	private HeaderSectionData headerSection;
	
	private AnalysisInformationSectionData analysisInformationSection;
	
	private CommentsSectionData commentsSection;
	
	private DisclaimerSectionData disclaimerSection;
	
	private ReportedVariantsSectionData reportedVariantsSection;
	
	private SamplesOverviewSectionData samplesOverviewSection;
	
	private VariantDetailsSectionData variantDetailsSection;
	
	private SignOffSectionData signOffSection;
	
	/**
	 * Held by reference: adding to or removing from the list after setSelectedVariants also
	 * changes what this report returns.
	 */
	private List<Variant> selectedVariants;

	public BackgroundSectionData getBackgroundSection() {
		return backgroundSection;
	}

	public void setBackgroundSection(BackgroundSectionData backgroundSection) {
		this.backgroundSection = backgroundSection;
	}

	public HeaderSectionData getHeaderSection() {
		return headerSection;
	}

	public void setHeaderSection(HeaderSectionData headerSection) {
		this.headerSection = headerSection;
	}

	public AnalysisInformationSectionData getAnalysisInformationSection() {
		return analysisInformationSection;
	}

	public void setAnalysisInformationSection(
			AnalysisInformationSectionData analysisInformationSection) {
		this.analysisInformationSection = analysisInformationSection;
	}

	public CommentsSectionData getCommentsSection() {
		return commentsSection;
	}

	public void setCommentsSection(CommentsSectionData commentsSection) {
		this.commentsSection = commentsSection;
	}

	public DisclaimerSectionData getDisclaimerSection() {
		return disclaimerSection;
	}

	public void setDisclaimerSection(DisclaimerSectionData disclaimerSection) {
		this.disclaimerSection = disclaimerSection;
	}

	public ReportedVariantsSectionData getReportedVariantsSection() {
		return reportedVariantsSection;
	}

	public void setReportedVariantsSection(
			ReportedVariantsSectionData reportedVariantsSection) {
		this.reportedVariantsSection = reportedVariantsSection;
	}

	public SamplesOverviewSectionData getSamplesOverviewSection() {
		return samplesOverviewSection;
	}

	public void setSamplesOverviewSection(
			SamplesOverviewSectionData samplesOverviewSection) {
		this.samplesOverviewSection = samplesOverviewSection;
	}

	public VariantDetailsSectionData getVariantDetailsSection() {
		return variantDetailsSection;
	}

	public void setVariantDetailsSection(
			VariantDetailsSectionData variantDetailsSection) {
		this.variantDetailsSection = variantDetailsSection;
	}

	public SignOffSectionData getSignOffSection() {
		return signOffSection;
	}

	public void setSignOffSection(SignOffSectionData signOffSection) {
		this.signOffSection = signOffSection;
	}

	public List<Variant> getSelectedVariants() {
		return selectedVariants;
	}

	public void setSelectedVariants(List<Variant> selectedVariants) {
		this.selectedVariants = selectedVariants;
	}
	

}
