/*
 * Builds the default layout of a final report: an ordered list of nine sections, each given a
 * display name and description from a properties config and a required flag fixed in code. The
 * config is loaded by the field initializer, which runs before the constructor body, so every
 * section builder can read it. The finished object is meant for Java serialization, which is how
 * ReportTemplateLoader writes it to disk, and the loaded Properties travel with it because they
 * are a field.
 */
package com.taldetec.ionreporter.ir.services.model.impl;

import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInformationSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BackgroundSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CommentsSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DisclaimerSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantsSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SamplesOverviewSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SignOffSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetailsSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DefaultFinalReportTemplate implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled in order by the constructor; the getter hands out this same list, so changes made
	 * through it alter the template itself.
	 */
	private List<FinalReportSection> finalReportSections = null;
	
	/**
	 * Source of every section name and description; a key missing from the config makes
	 * getProperty return null, so that section gets a null name or description instead of failing.
	 */
	private Properties defaultReportTemplateDataProperty = VersionConstant.fetchConfig(VersionConstant.DAFAULT_FINALREPORTTEMPLATEDATA_FILE_NAME);
	
	public DefaultFinalReportTemplate() {
		generateFinalReportTemplateComponents();
	}
	
	public List<FinalReportSection> getFinalReportSections() {
		return finalReportSections;
	}

	public void setFinalReportSections(
			List<FinalReportSection> finalReportSections) {
		this.finalReportSections = finalReportSections;
	}

	/**
	 * Fixes the section order seen by readers of the list: header, background, analysis
	 * information, samples overview, reported variants, variant details, comments, sign-off,
	 * disclaimer. Six are marked required; background, sign-off and disclaimer are optional. A new
	 * section must be added here as well as built, or it never appears.
	 */
	private void  generateFinalReportTemplateComponents() {
		finalReportSections =  new ArrayList<FinalReportSection>();

		FinalReportSection finalReportSection = getHeaderSection();
		finalReportSections.add(finalReportSection);

		finalReportSection = getBackgroundSection();
		finalReportSections.add(finalReportSection);

		finalReportSection = getAnalysisInformationSection();
		finalReportSections.add(finalReportSection);

		finalReportSection = getSampleOverviewSection();
		finalReportSections.add(finalReportSection);

		finalReportSection = getReportedVariantSection();
		finalReportSections.add(finalReportSection);

		finalReportSection = getVariantDetailsSection();
		finalReportSections.add(finalReportSection);

		finalReportSection = getCommentsSection();
		finalReportSections.add(finalReportSection);

		finalReportSection = getSignOffSection();
		finalReportSections.add(finalReportSection);

		finalReportSection = getDisclaimerSection();
		finalReportSections.add(finalReportSection);
	}

	/**
	 * Last in the list and optional, so a report may leave it out.
	 */
	private  FinalReportSection getDisclaimerSection() {
		DisclaimerSection disclaimerSection =  new DisclaimerSection();
		disclaimerSection.setName(defaultReportTemplateDataProperty.getProperty("disclaimerSection.name"));
		disclaimerSection.setDescription(defaultReportTemplateDataProperty.getProperty("disclaimerSection.desc"));
		disclaimerSection.setRequired(false);
		
		return disclaimerSection;
	
	}

	/**
	 * Optional, like the background and disclaimer sections.
	 */
	private FinalReportSection getSignOffSection() {
		SignOffSection signOffSection =  new SignOffSection();
		signOffSection.setName(defaultReportTemplateDataProperty.getProperty("signOffSection.name"));
		signOffSection.setDescription(defaultReportTemplateDataProperty.getProperty("signOffSection.desc"));
		signOffSection.setRequired(false);
		
		return signOffSection;
	}

	/**
	 * Required; each builder creates a fresh object per call, so no section instance is shared
	 * between templates.
	 */
	private FinalReportSection getAnalysisInformationSection() {
		AnalysisInformationSection analysisInformationSection =  new AnalysisInformationSection();
		analysisInformationSection.setName(defaultReportTemplateDataProperty.getProperty("analysisInformationSection.name"));
		analysisInformationSection.setDescription(defaultReportTemplateDataProperty.getProperty("analysisInformationSection.desc"));
		analysisInformationSection.setRequired(true);
		
		return analysisInformationSection;
	}

	private  FinalReportSection getCommentsSection() {
		CommentsSection commentsSection = new CommentsSection();
		commentsSection.setName(defaultReportTemplateDataProperty.getProperty("commentsSection.name"));
		commentsSection.setDescription(defaultReportTemplateDataProperty.getProperty("commentsSection.desc"));
		commentsSection.setRequired(true);
		
		return commentsSection;
	}

	private FinalReportSection getVariantDetailsSection() {
		VariantDetailsSection variantDetailsSection = new VariantDetailsSection();
		variantDetailsSection.setName(defaultReportTemplateDataProperty.getProperty("variantDetailsSection.name"));
		variantDetailsSection.setDescription(defaultReportTemplateDataProperty.getProperty("variantDetailsSection.desc"));
		variantDetailsSection.setRequired(true);
		
		return variantDetailsSection;
	}

	/**
	 * Config keys here use the prefix reportedVariantSection, singular, not the class name's
	 * reportedVariants, so the properties file must match this spelling.
	 */
	private FinalReportSection getReportedVariantSection() {
		ReportedVariantsSection reportedVariantsSection =  new ReportedVariantsSection();
		reportedVariantsSection.setName(defaultReportTemplateDataProperty.getProperty("reportedVariantSection.name"));
		reportedVariantsSection.setDescription(defaultReportTemplateDataProperty.getProperty("reportedVariantSection.desc"));
		reportedVariantsSection.setRequired(true);
		
		return reportedVariantsSection;
		
	}

	/**
	 * Likewise keyed as sampleOverviewSection rather than samplesOverview; a config written after
	 * the class name would leave both values null.
	 */
	private FinalReportSection getSampleOverviewSection() {
		SamplesOverviewSection samplesOverviewSection = new SamplesOverviewSection();
		samplesOverviewSection.setName(defaultReportTemplateDataProperty.getProperty("sampleOverviewSection.name"));
		samplesOverviewSection.setDescription(defaultReportTemplateDataProperty.getProperty("sampleOverviewSection.desc"));
		samplesOverviewSection.setRequired(true);
		
		return samplesOverviewSection;
	}

	/**
	 * Optional, yet placed second in the list.
	 */
	private FinalReportSection getBackgroundSection() {
		BackgroundSection backgroundSection =  new BackgroundSection();
		backgroundSection.setName(defaultReportTemplateDataProperty.getProperty("backgroundSection.name"));
		backgroundSection.setDescription(defaultReportTemplateDataProperty.getProperty("backgroundSection.desc"));
		backgroundSection.setRequired(false);
		
		return backgroundSection;
	}

	/**
	 * Required and placed first in the list.
	 */
	private FinalReportSection getHeaderSection() {
		HeaderSection headerSection = new HeaderSection();
		headerSection.setName(defaultReportTemplateDataProperty.getProperty("headerSection.name"));
		headerSection.setDescription(defaultReportTemplateDataProperty.getProperty("headerSection.desc"));
		headerSection.setRequired(true);
		
		return headerSection;
	}

}
