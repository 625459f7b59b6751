/*
 * Persists one row of IR_QC_PROTOCOL_METRIC, joining a QC metric to a QC protocol and holding two
 * nullable threshold values for that pair; both linked rows load eagerly whenever this row is
 * read.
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
 * A metric of a QC protocol, with the protocol's thresholds for it.
 */
@Entity
@Table(name = "IR_QC_PROTOCOL_METRIC")
public class QCProtocolMetric implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The uuid2 generator fills this with a 36-character UUID string when the row is first
	 * persisted, well inside the 64-character column.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Double rather than double, so a missing threshold reads back as null, not 0.0; check for
	 * null before unboxing.
	 */
	@Column(name = "X_THRESHOLD")
	private Double xThreshold;

	@Column(name = "Y_THRESHOLD")
	private Double yThreshold;

	/**
	 * Eager many-to-one: loading this row also loads its QCMetric, and the protocol below is
	 * loaded the same way.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "QC_METRIC_ID")
	private QCMetric qcMetric;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "QC_PROTOCOL_ID")
	private QCProtocol qcProtocol;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Double getxThreshold() {
		return xThreshold;
	}

	public void setxThreshold(Double xThreshold) {
		this.xThreshold = xThreshold;
	}

	public Double getyThreshold() {
		return yThreshold;
	}

	public void setyThreshold(Double yThreshold) {
		this.yThreshold = yThreshold;
	}

	public QCMetric getQcMetric() {
		return qcMetric;
	}

	public void setQcMetric(QCMetric qcMetric) {
		this.qcMetric = qcMetric;
	}

	public QCProtocol getQcProtocol() {
		return qcProtocol;
	}

	public void setQcProtocol(QCProtocol qcProtocol) {
		this.qcProtocol = qcProtocol;
	}
}
