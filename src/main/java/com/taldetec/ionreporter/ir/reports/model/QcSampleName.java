package com.taldetec.ionreporter.ir.reports.model;

import java.io.Serializable;

/**
 * 
 * This model is used to hold the QC metric sample names in the report
 * section.
 * 
 */
public class QcSampleName implements Serializable {

	/**
	 * Serial Version ID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Metric string
	 */
	private String metric = null;
	/**
	 * String Sample A
	 */
	private String sampleNameA = null;
	/**
	 * String Sample B
	 */
	private String sampleNameB = null;
	/**
	 * String Sample C
	 */
	private String sampleNameC = null;

	/**
	 * Default constructor
	 */
	public QcSampleName() {
		// Deliberately empty constructor
	}

	/**
	 * Constructor with default values
	 * 
	 * @param metric
	 *            Metric
	 * @param sampleNameA
	 *            Sample Name A
	 * @param sampleNameB
	 *            Sample Name B
	 * @param sampleNameC
	 *            Sample Name C
	 */
	public QcSampleName(final String metric, final String sampleNameA,
			final String sampleNameB, final String sampleNameC) {
		// Same metric plus three sample slots as QcMetricInfo, but with no default substitution:
		// nulls given here are returned as null.
		super();
		this.metric = metric;
		this.sampleNameA = sampleNameA;
		this.sampleNameB = sampleNameB;
		this.sampleNameC = sampleNameC;
	}

	/**
	 * Provides Metric
	 * 
	 * @return the metric
	 */
	public String getMetric() {
		// Returns null when unset, so callers rendering the report must supply their own
		// placeholder.
		return metric;
	}

	/**
	 * Sets Metric
	 * 
	 * @param metric
	 *            the metric to set
	 */
	public void setMetric(final String metric) {
		this.metric = metric;
	}

	/**
	 * Provides Sample A
	 * 
	 * @return the sampleNameA
	 */
	public String getSampleNameA() {
		// Slots A, B and C are independent. Nothing checks that the names are distinct or that all
		// three are set.
		return sampleNameA;
	}

	/**
	 * Sets Sample A
	 * 
	 * @param sampleNameA
	 *            the sampleNameA to set
	 */
	public void setSampleNameA(final String sampleNameA) {
		// Null is accepted and kept.
		this.sampleNameA = sampleNameA;
	}

	/**
	 * Provides Sample B
	 * 
	 * @return the sampleNameB
	 */
	public String getSampleNameB() {
		return sampleNameB;
	}

	/**
	 * Sets Sample B
	 * 
	 * @param sampleNameB
	 *            the sampleNameB to set
	 */
	public void setSampleNameB(final String sampleNameB) {
		this.sampleNameB = sampleNameB;
	}

	/**
	 * Provides Sample C
	 * 
	 * @return the sampleNameC
	 */
	public String getSampleNameC() {
		return sampleNameC;
	}

	/**
	 * Sets Sample C
	 * 
	 * @param sampleNameC
	 *            the sampleNameC to set
	 */
	public void setSampleNameC(final String sampleNameC) {
		this.sampleNameC = sampleNameC;
	}
}
