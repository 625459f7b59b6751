/*
 * Maps one row of IR_QC_METRIC_RESULT: one metric's outcome for one analysis, kept as a text value
 * and threshold plus a pass flag. The full constructor builds a result from the parsed columns;
 * the specimen is set afterwards with setSpecimen, and the id is filled at persist.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * One QC metric read from an analysis' QC results file, for one sample of the analysis.
 */
@Entity
@Table(name = "IR_QC_METRIC_RESULT")
public class QCMetricResult implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "NAME", length = 255)
	private String name;

	@Column(name = "CATEGORY", length = 255)
	private String category;

	/**
	 * Kept as a string of up to 2000 characters, so several numbers or non-numeric text are stored
	 * as given; nothing here parses it.
	 */
	@Column(name = "METRIC_VALUES", length = 2000)
	private String metricValues;

	@Column(name = "THRESHOLD", length = 1000)
	private String threshold;

	/**
	 * A Boolean wrapper that may be null, which is neither pass nor fail.
	 */
	@Column(name = "METRIC_PASSED")
	private Boolean metricPassed;

	@Column(name = "DESCRIPTION", length = 2000)
	private String description;

	/**
	 * A plain ID column, not a JPA relation, so no specimen row is loaded with the result and
	 * nothing checks that the ID exists.
	 */
	@Column(name = "SPECIMEN_ID", length = 64)
	private String specimen;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ANALYSIS_ID")
	private Analysis analysis;

	/**
	 * JPA needs this no-argument constructor to build instances when loading rows.
	 */
	public QCMetricResult() {
	}

	/**
	 * The arguments follow the columns of the QC results file: metric name, category, value,
	 * threshold, whether the metric passed, and description.
	 */
	public QCMetricResult(String name, String category, String metricValues, String threshold,
			Boolean metricPassed, String description, Analysis analysis) {
		// id and specimen stay null here; the id comes from the generator at persist.
		this.name = name;
		this.category = category;
		this.metricValues = metricValues;
		this.threshold = threshold;
		this.metricPassed = metricPassed;
		this.description = description;
		this.analysis = analysis;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getMetricValues() {
		return metricValues;
	}

	public void setMetricValues(String metricValues) {
		this.metricValues = metricValues;
	}

	public String getThreshold() {
		return threshold;
	}

	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	/**
	 * Returns the wrapper, so callers must handle null before unboxing.
	 */
	public Boolean isMetricPassed() {
		return metricPassed;
	}

	public void setMetricPassed(Boolean metricPassed) {
		this.metricPassed = metricPassed;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSpecimen() {
		return specimen;
	}

	public void setSpecimen(String specimen) {
		this.specimen = specimen;
	}

	public Analysis getAnalysis() {
		return analysis;
	}

	public void setAnalysis(Analysis analysis) {
		this.analysis = analysis;
	}
}
