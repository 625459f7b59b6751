package com.taldetec.ionreporter.ir.reports.model;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.Serializable;
import java.util.Properties;

/**
 * One row of the analysis information table of a final report: a property name and its value.
 */
public class AnalysisInfoProperty implements Serializable {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 1L; // NOPMD

	/**
	 * Property name
	 */
	private final String name;
	/**
	 * Property value
	 */
	private final String value;

	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	/**
	 * Shown in place of a value that is not set.
	 */
	private static final String DEFAULT_STRING = VERSION_PROPERTIES.getProperty("pdf.default.string");

	public AnalysisInfoProperty(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * @return the name, or the default text when not set
	 */
	public String getName() {
		return ((null != name) ? name : DEFAULT_STRING);
	}

	/**
	 * @return the value, or the default text when not set
	 */
	public String getValue() {
		return ((null != value) ? value : DEFAULT_STRING);
	}

}
