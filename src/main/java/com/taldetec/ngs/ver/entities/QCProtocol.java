/*
 * Maps one row of IR_QC_PROTOCOL: a named protocol for an instrument and application type, with
 * ownership and audit columns, and the set of QCProtocolMetric rows that make up its checks. The
 * metrics are cascaded from here, so saving or deleting a protocol saves or deletes its metric
 * links with it. GRWorkflow refers to a protocol through its QC_PROTOCOL_ID column.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.entities.BaseEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * A QC protocol: the QC metrics an analysis is checked against.
 */
@Entity
@Table(name = "IR_QC_PROTOCOL")
public class QCProtocol extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "NAME", length = 255)
	private String name;

	/**
	 * The column is PROTOCOL_DESC rather than DESC, an SQL reserved word; the Java field is still
	 * called desc.
	 */
	@Column(name = "PROTOCOL_DESC", length = 2000)
	private String desc;

	@Column(name = "STATUS", length = 50)
	private String status;

	@Column(name = "INSTRUMENT_TYPE", length = 100)
	private String instrumentType;

	@Column(name = "APPLICATION_TYPE", length = 100)
	private String applicationType;

	/**
	 * Primitive, so a new protocol starts as false.
	 */
	@Column(name = "FACTORY_PROVIDED")
	private boolean factoryProvided;

	/**
	 * These are two separate organization columns; this class keeps no rule linking organizationId
	 * and ownedOrganizationId.
	 */
	@Column(name = "ORGANIZATION_ID", length = 64)
	private String organizationId;

	@Column(name = "OWNED_ORGANIZATION_ID", length = 64)
	private String ownedOrganizationId;

	@Column(name = "CREATED_BY", length = 64)
	private String createdBy;

	/**
	 * TIMESTAMP keeps both date and time; the audit fields are set by callers, and nothing here
	 * fills them on save.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATED_ON")
	private Date createdOn;

	@Column(name = "UPDATED_BY", length = 64)
	private String updatedBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATED_ON")
	private Date updatedOn;

	/**
	 * With mappedBy, each QCProtocolMetric's qcProtocol field writes the link column, so a metric
	 * added to this set must also point back here to be stored against this protocol.
	 * CascadeType.ALL persists, merges and removes the metrics with the protocol, and
	 * FetchMode.SELECT loads them in a second query.
	 */
	@OneToMany(mappedBy = "qcProtocol", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@Fetch(FetchMode.SELECT)
	private Set<QCProtocolMetric> qcMetrics = new HashSet<QCProtocolMetric>();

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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public boolean isFactoryProvided() {
		return factoryProvided;
	}

	public void setFactoryProvided(boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getOwnedOrganizationId() {
		return ownedOrganizationId;
	}

	public void setOwnedOrganizationId(String ownedOrganizationId) {
		this.ownedOrganizationId = ownedOrganizationId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public Date getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(Date updatedOn) {
		this.updatedOn = updatedOn;
	}

	public Set<QCProtocolMetric> getQcMetrics() {
		return qcMetrics;
	}

	/**
	 * Replaces the set object itself. Orphan removal is not enabled, so metrics left out of the
	 * new set are not deleted by this call alone.
	 */
	public void setQcMetrics(Set<QCProtocolMetric> qcMetrics) {
		this.qcMetrics = qcMetrics;
	}
}
