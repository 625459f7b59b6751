/*
 * Maps one row of IR_QC_METRIC: a named QC metric with its category, the instrument and
 * application type it applies to, an allowed range, a comparison operator, a display order and
 * default x and y thresholds. QCProtocol reaches metrics through its QCProtocolMetric set rather
 * than holding QCMetric directly.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A QC metric that QC protocols check.
 */
@Entity
@Table(name = "IR_QC_METRIC")
public class QCMetric implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "NAME", length = 255)
	private String name;

	@Column(name = "DESCRIPTION", length = 2000)
	private String description;

	@Column(name = "CATEGORY", length = 255)
	private String category;

	@Column(name = "INSTRUMENT_TYPE", length = 100)
	private String instrumentType;

	@Column(name = "APPLICATION_TYPE", length = 100)
	private String applicationType;

	/**
	 * Both range bounds are Double wrappers and may be null; this class does not check that the
	 * minimum is at most the maximum.
	 */
	@Column(name = "MINIMUM_RANGE")
	private Double minimumRange;

	@Column(name = "MAXIMUM_RANGE")
	private Double maximumRange;

	@Column(name = "QC_FILTER_TYPE", length = 100)
	private String qcFilterType;

	/**
	 * Stored in METRIC_OPERATOR as free text up to 50 characters; how it is applied is left to the
	 * code that reads it.
	 */
	@Column(name = "METRIC_OPERATOR", length = 50)
	private String operator;

	/**
	 * The column is METRIC_ORDER, not ORDER, which is an SQL reserved word and would need quoting
	 * as a column name.
	 */
	@Column(name = "METRIC_ORDER")
	private Integer order;

	@Column(name = "X_THRESHOLD_DEFAULT")
	private Double xThresholdDefault;

	@Column(name = "Y_THRESHOLD_DEFAULT")
	private Double yThresholdDefault;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getInstrumentType() {
		return instrumentType;
	}

	public void setInstrumentType(String instrumentType) {
		this.instrumentType = instrumentType;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public Double getMinimumRange() {
		return minimumRange;
	}

	public void setMinimumRange(Double minimumRange) {
		this.minimumRange = minimumRange;
	}

	public Double getMaximumRange() {
		return maximumRange;
	}

	public void setMaximumRange(Double maximumRange) {
		this.maximumRange = maximumRange;
	}

	public String getQcFilterType() {
		return qcFilterType;
	}

	public void setQcFilterType(String qcFilterType) {
		this.qcFilterType = qcFilterType;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	/**
	 * The lowercase x after get lets JavaBeans introspection derive the property name
	 * xThresholdDefault. getXThresholdDefault would give XThresholdDefault, because a name whose
	 * first two letters are capitals keeps its case. The y accessors follow the same rule.
	 */
	public Double getxThresholdDefault() {
		return xThresholdDefault;
	}

	public void setxThresholdDefault(Double xThresholdDefault) {
		this.xThresholdDefault = xThresholdDefault;
	}

	public Double getyThresholdDefault() {
		return yThresholdDefault;
	}

	public void setyThresholdDefault(Double yThresholdDefault) {
		this.yThresholdDefault = yThresholdDefault;
	}
}
