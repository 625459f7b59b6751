/*
 * A JPA entity for IR_ANALYSIS_REPORT, tied to a Container through CONTAINER_ID, which loads
 * eagerly. The report template and the signing user are stored as id strings. The report body is a
 * LOB byte array that this class stores and returns exactly as given, with no compression or
 * decompression of its own.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * A published report of a container; the report is kept as compressed XML.
 */
@Entity
@Table(name = "IR_ANALYSIS_REPORT")
public class AnalysisReport implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The field is named reportId but maps to the ID column. Hibernate fills it with a uuid2 value
	 * on first persist.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String reportId;

	@Column(name = "REPORT_TEMPLATE_ID", length = 64)
	private String reportTemplateId;

	/**
	 * The report type and status are free strings limited only by their 50-character columns.
	 */
	@Column(name = "REPORT_TYPE", length = 50)
	private String reportType;

	@Column(name = "STATUS", length = 50)
	private String status;

	/**
	 * This holds the id of the signing user (up to 64 characters), not a user object.
	 */
	@Column(name = "SIGNED_OFF_BY", length = 64)
	private String signedOffBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "PUBLISHED_ON")
	private Date publishedOn;

	/**
	 * No lazy loading is declared, so the whole byte array is read whenever the report is loaded.
	 */
	@Lob
	@Column(name = "FINAL_REPORT_XML_DATA")
	private byte[] finalReportXMLData;

	/**
	 * Eager many-to-one: each report loads its container, and one container may have many reports.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "CONTAINER_ID")
	private Container container;

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getReportTemplateId() {
		return reportTemplateId;
	}

	public void setReportTemplateId(String reportTemplateId) {
		this.reportTemplateId = reportTemplateId;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSignedOffBy() {
		return signedOffBy;
	}

	public void setSignedOffBy(String signedOffBy) {
		this.signedOffBy = signedOffBy;
	}

	public Date getPublishedOn() {
		return publishedOn;
	}

	public void setPublishedOn(Date publishedOn) {
		this.publishedOn = publishedOn;
	}

	/**
	 * This returns the stored array itself, so changing its bytes changes the entity's data.
	 */
	public byte[] getFinalReportXMLData() {
		return finalReportXMLData;
	}

	public void setFinalReportXMLData(byte[] finalReportXMLData) {
		this.finalReportXMLData = finalReportXMLData;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}
}
