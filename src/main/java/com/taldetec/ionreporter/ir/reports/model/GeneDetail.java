package com.taldetec.ionreporter.ir.reports.model;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.Serializable;
import java.util.Properties;

/**
 * 
 * This model is used to hold the Gene Coverage Summary information.
 * 
 */
public class GeneDetail implements Serializable {

	/**
	 * Serial Version ID
	 */
	private static final long serialVersionUID = 1L; // NOPMD

	/**
	 * Sample Name
	 */
	private String sampleName;
	/**
	 * Genotype
	 */
	private String genotype;
	/**
	 * Amino Acid
	 */
	private String aminoAcid;
	/**
	 * Coverage
	 */
	private String coverage;

	/**
	 * Read once, at class initialisation, separately from the other models that load the same
	 * file.
	 */
	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	/**
	 * Shared fallback text for every getter. It is not serialized, so a deserialized object shows
	 * the receiving process's value. If the key is missing this is null.
	 */
	private static final String DEFAULT_STRING = VERSION_PROPERTIES.getProperty("pdf.default.string");

	/**
	 * Provides the Sample name
	 * 
	 * @return the sampleName
	 */
	public String getSampleName() {
		// Null becomes the default text, but an empty string passes through. Setting a field back
		// to null restores the default.
		return ((null != sampleName) ? sampleName : DEFAULT_STRING);
	}

	/**
	 * Sets the sampleName
	 * 
	 * @param sampleName
	 *            the sampleName to set
	 */
	public void setSampleName(final String sampleName) {
		this.sampleName = sampleName;
	}

	/**
	 * Provides the Genotype
	 * 
	 * @return the genotype
	 */
	public String getGenotype() {
		return ((null != genotype) ? genotype : DEFAULT_STRING);
	}

	/**
	 * Sets the genotype
	 * 
	 * @param genotype
	 *            the genotype to set
	 */
	public void setGenotype(final String genotype) {
		this.genotype = genotype;
	}

	/**
	 * Provides the AminoAcid
	 * 
	 * @return the aminoAcid
	 */
	public String getAminoAcid() {
		return ((null != aminoAcid) ? aminoAcid : DEFAULT_STRING);
	}

	/**
	 * Sets aminoAcid
	 * 
	 * @param aminoAcid
	 *            the aminoAcid to set
	 */
	public void setAminoAcid(final String aminoAcid) {
		this.aminoAcid = aminoAcid;
	}

	/**
	 * Provides coverage
	 * 
	 * @return the coverage
	 */
	public String getCoverage() {
		// Coverage is held as display text; no numeric parsing or range check happens here.
		return ((null != coverage) ? coverage : DEFAULT_STRING);
	}

	/**
	 * Sets coverage
	 * 
	 * @param coverage
	 *            the coverage to set
	 */
	public void setCoverage(final String coverage) {
		this.coverage = coverage;
	}
}
