package com.taldetec.ionreporter.ir.reports.model;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.Serializable;
import java.util.Properties;

/**
 * One label and value row of a report, such as a sample attribute or a QC value.
 */
public class ReportLabelValueInfo implements Serializable {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 1L; // NOPMD

	/**
	 * Label
	 */
	private String label;
	/**
	 * Value
	 */
	private String value;

	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	/**
	 * Shown in place of a value that is not set.
	 */
	private static final String DEFAULT_STRING = VERSION_PROPERTIES.getProperty("pdf.default.string");

	/**
	 * Default constructor
	 */
	public ReportLabelValueInfo() {
		// Deliberately empty constructor
	}

	public ReportLabelValueInfo(final String label, final String value) {
		this.label = label;
		this.value = value;
	}

	/**
	 * @return the label, or the default text when not set
	 */
	public String getLabel() {
		return ((null != label) ? label : DEFAULT_STRING);
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * @return the value, or the default text when not set
	 */
	public String getValue() {
		return ((null != value) ? value : DEFAULT_STRING);
	}

	public void setValue(final String value) {
		this.value = value;
	}

}
