/*
 * Carries one analysis report as a plain mutable bean: every field is stored and returned through
 * its own getter and setter, with no checks, defaults or copying, so each field stays null until a
 * caller sets it. The template, status and allowed actions describe the report as a whole, and the
 * nine section data fields hold the per-section content built for this report. Nothing here keeps
 * the sections in step with the template, so whoever fills the bean has to do that.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiable;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The final report of an analysis: one data object per section of its template, and the variants
 * chosen for it. Creator and creation time are the user who signed the report off and when it
 * was published.
 */
public class AnalysisReport extends BaseIdentifiable {

	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private Analysis analysis;
	private FinalReportTemplate template;
	/**
	 * Null until set; the enum offers only a draft preview state and a published, locked state.
	 */
	private AnalysisReportStatus status;
	private User createdBy;
	private DateTime createdOn;
	/**
	 * Actions the caller may offer on this report; the list is held by reference, so changes made
	 * to it after setting show through the getter.
	 */
	private List<AnalysisReportAction> allowedActions;
	private List<Variant> variants;

	/**
	 * Section content, one field per section type, each independent of the others and null until
	 * its setter is called.
	 */
	private HeaderSectionData headerSection;
	private BackgroundSectionData backgroundSection;
	private AnalysisInformationSectionData analysisInformationSection;
	private SamplesOverviewSectionData samplesOverviewSection;
	private ReportedVariantsSectionData reportedVariantsSection;
	private VariantDetailsSectionData variantDetailsSection;
	private CommentsSectionData commentsSection;
	private SignOffSectionData signOffSection;
	private DisclaimerSectionData disclaimerSection;

	public Analysis getAnalysis() {
		return analysis;
	}

	public void setAnalysis(Analysis analysis) {
		this.analysis = analysis;
	}

	public FinalReportTemplate getTemplate() {
		return template;
	}

	public void setTemplate(FinalReportTemplate template) {
		this.template = template;
	}

	public AnalysisReportStatus getStatus() {
		return status;
	}

	public void setStatus(AnalysisReportStatus status) {
		this.status = status;
	}

	public User getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(User createdBy) {
		this.createdBy = createdBy;
	}

	public DateTime getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(DateTime createdOn) {
		this.createdOn = createdOn;
	}

	public List<AnalysisReportAction> getAllowedActions() {
		return allowedActions;
	}

	public void setAllowedActions(List<AnalysisReportAction> allowedActions) {
		this.allowedActions = allowedActions;
	}

	public List<Variant> getVariants() {
		return variants;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later edits to that list change the report's
	 * variants.
	 */
	public void setVariants(List<Variant> variants) {
		this.variants = variants;
	}

	public HeaderSectionData getHeaderSection() {
		return headerSection;
	}

	public void setHeaderSection(HeaderSectionData headerSection) {
		this.headerSection = headerSection;
	}

	public BackgroundSectionData getBackgroundSection() {
		return backgroundSection;
	}

	public void setBackgroundSection(BackgroundSectionData backgroundSection) {
		this.backgroundSection = backgroundSection;
	}

	public AnalysisInformationSectionData getAnalysisInformationSection() {
		return analysisInformationSection;
	}

	public void setAnalysisInformationSection(
			AnalysisInformationSectionData analysisInformationSection) {
		this.analysisInformationSection = analysisInformationSection;
	}

	public SamplesOverviewSectionData getSamplesOverviewSection() {
		return samplesOverviewSection;
	}

	public void setSamplesOverviewSection(SamplesOverviewSectionData samplesOverviewSection) {
		this.samplesOverviewSection = samplesOverviewSection;
	}

	public ReportedVariantsSectionData getReportedVariantsSection() {
		return reportedVariantsSection;
	}

	public void setReportedVariantsSection(ReportedVariantsSectionData reportedVariantsSection) {
		this.reportedVariantsSection = reportedVariantsSection;
	}

	public VariantDetailsSectionData getVariantDetailsSection() {
		return variantDetailsSection;
	}

	public void setVariantDetailsSection(VariantDetailsSectionData variantDetailsSection) {
		this.variantDetailsSection = variantDetailsSection;
	}

	public CommentsSectionData getCommentsSection() {
		return commentsSection;
	}

	public void setCommentsSection(CommentsSectionData commentsSection) {
		this.commentsSection = commentsSection;
	}

	public SignOffSectionData getSignOffSection() {
		return signOffSection;
	}

	public void setSignOffSection(SignOffSectionData signOffSection) {
		this.signOffSection = signOffSection;
	}

	public DisclaimerSectionData getDisclaimerSection() {
		return disclaimerSection;
	}

	public void setDisclaimerSection(DisclaimerSectionData disclaimerSection) {
		this.disclaimerSection = disclaimerSection;
	}
}
