package com.taldetec.ionreporter.ir.reports.model;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.Serializable;
import java.util.Properties;

/**
 * One person who signs off a final report, with the qualification shown.
 */
public class SignOffinfo implements Serializable {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 1L; // NOPMD

	/**
	 * Name
	 */
	private String name;
	/**
	 * Qualification
	 */
	private String qualification;

	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	/**
	 * Shown in place of a value that is not set.
	 */
	private static final String DEFAULT_STRING = VERSION_PROPERTIES.getProperty("pdf.default.string");

	/**
	 * Default constructor
	 */
	public SignOffinfo() {
		// Deliberately empty constructor
	}

	/**
	 * @return the name, or the default text when not set
	 */
	public String getName() {
		return ((null != name) ? name : DEFAULT_STRING);
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * @return the qualification, or the default text when not set
	 */
	public String getQualification() {
		return ((null != qualification) ? qualification : DEFAULT_STRING);
	}

	public void setQualification(final String qualification) {
		this.qualification = qualification;
	}

}
