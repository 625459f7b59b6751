package com.taldetec.ionreporter.ir.reports.model;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.Serializable;
import java.util.Properties;

/**
 * 
 * Model QcMetricInfo
 * 
 */
public class QcMetricInfo implements Serializable {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 1L; // NOPMD
	/**
	 * Metric string
	 */
	private String metric;
	/**
	 * String Sample A
	 */
	private String sampleA;
	/**
	 * String Sample B
	 */
	private String sampleB;
	/**
	 * String Sample C
	 */
	private String sampleC;

	/**
	 * Loaded once when the class initialises, so every QcMetricInfo reads the same value.
	 */
	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	/**
	 * Not serialized; after deserialization the receiving process's value is used.
	 */
	private static final String DEFAULT_STRING = VERSION_PROPERTIES.getProperty("pdf.default.string");

	/**
	 * Default constructor
	 */
	public QcMetricInfo() {
		// Deliberately empty constructor
	}

	/**
	 * Constructor with default values
	 * 
	 * @param metric
	 *            Metric
	 * @param sampleA
	 *            Sample A
	 * @param sampleB
	 *            Sample B
	 * @param sampleC
	 *            Sample C
	 */
	public QcMetricInfo(final String metric, final String sampleA,
			final String sampleB, final String sampleC) {
		// Nulls are stored as given. The getters, not the constructor, substitute the default
		// text, so a later setter can still fill them.
		super();
		this.metric = metric;
		this.sampleA = sampleA;
		this.sampleB = sampleB;
		this.sampleC = sampleC;
	}

	/**
	 * Provides Metric
	 * 
	 * @return the metric
	 */
	public String getMetric() {
		// Only null triggers the fallback; empty strings are returned unchanged.
		return ((null != metric) ? metric : DEFAULT_STRING);
	}

	/**
	 * Sets Metric
	 * 
	 * @param metric
	 *            the metric to set
	 */
	public void setMetric(final String metric) {
		// Passing null makes the next read return the default text again.
		this.metric = metric;
	}

	/**
	 * Provides Sample A
	 * 
	 * @return the sampleA
	 */
	public String getSampleA() {
		return ((null != sampleA) ? sampleA : DEFAULT_STRING);
	}

	/**
	 * Sets Sample A
	 * 
	 * @param sampleA
	 *            the sampleA to set
	 */
	public void setSampleA(final String sampleA) {
		this.sampleA = sampleA;
	}

	/**
	 * Provides Sample B
	 * 
	 * @return the sampleB
	 */
	public String getSampleB() {
		return ((null != sampleB) ? sampleB : DEFAULT_STRING);
	}

	/**
	 * Sets Sample B
	 * 
	 * @param sampleB
	 *            the sampleB to set
	 */
	public void setSampleB(final String sampleB) {
		this.sampleB = sampleB;
	}

	/**
	 * Provides Sample C
	 * 
	 * @return the sampleC
	 */
	public String getSampleC() {
		return ((null != sampleC) ? sampleC : DEFAULT_STRING);
	}

	/**
	 * Sets Sample C
	 * 
	 * @param sampleC
	 *            the sampleC to set
	 */
	public void setSampleC(final String sampleC) {
		this.sampleC = sampleC;
	}
}
