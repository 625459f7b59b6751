package com.taldetec.ionreporter.ir.reports.model;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.Serializable;
import java.util.Properties;

/**
 * Variant row for the report. Every getter substitutes the configured default text for null.
 */
public class ReportedVariant implements Serializable {

	/**
	 * Serial Version ID
	 */
	private static final long serialVersionUID = 1L; // NOPMD

	/**
	 * Gene Name
	 */
	private String geneName;
	/**
	 * Locus
	 */
	private String locus;
	/**
	 * Mutation
	 */
	private String mutation;
	/**
	 * Classification
	 */
	private String Classification;

	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	private static final String DEFAULT_STRING = VERSION_PROPERTIES.getProperty("pdf.default.string");

	/**
	 * Provides Gene name
	 * 
	 * @return the geneName
	 */
	public String getGeneName() {
		return ((null != geneName) ? geneName : DEFAULT_STRING);
	}

	/**
	 * Sets Gene Name
	 * 
	 * @param geneName
	 *            the geneName to set
	 */
	public void setGeneName(final String geneName) {
		this.geneName = geneName;
	}

	/**
	 * Provides Locus
	 * 
	 * @return the locus
	 */
	public String getLocus() {
		return ((null != locus) ? locus : DEFAULT_STRING);
	}

	/**
	 * Sets Locus
	 * 
	 * @param locus
	 *            the locus to set
	 */
	public void setLocus(final String locus) {
		this.locus = locus;
	}

	/**
	 * Provides mutation
	 * 
	 * @return the mutation
	 */
	public String getMutation() {
		return ((null != mutation) ? mutation : DEFAULT_STRING);
	}

	/**
	 * Sets mutation
	 * 
	 * @param mutation
	 *            the mutation to set
	 */
	public void setMutation(final String mutation) {
		this.mutation = mutation;
	}

	/**
	 * Provides classification
	 * 
	 * @return the classification
	 */
	public String getClassification() {
		// The field is named Classification with a capital C, which is also its serialized name.
		// Renaming it while serialVersionUID stays 1L drops the value when reading streams written
		// before the rename.
		return ((null != Classification) ? Classification : DEFAULT_STRING);
	}

	/**
	 * Sets classification
	 * 
	 * @param classification
	 *            the classification to set
	 */
	public void setClassification(final String classification) {
		// No this. is needed because the parameter is lowercase, so the capitalised field is not
		// shadowed.
		Classification = classification;
	}
}
