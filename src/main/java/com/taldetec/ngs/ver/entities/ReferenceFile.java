/*
 * Persists one reference file in IR_REFERENCE_FILE: its path, type, technology and panel data, its
 * audit columns, its owning application version and a set of configuration choice strings kept in
 * a side table. The version and the choices load eagerly. The exists flag lives only in memory and
 * is never written. The id field is named referenceFileId but maps to the ID column.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * A reference file: a genome reference, a target region (BED) or hotspot file, a fusion panel, ...
 */
@Entity
@Table(name = "IR_REFERENCE_FILE")
public class ReferenceFile extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Named referenceFileId, not id, though the column is ID; JPQL and HQL queries must use
	 * referenceFileId, since they refer to properties rather than columns.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String referenceFileId;

	@Column(name = "NAME", length = 255)
	private String name;

	/**
	 * Up to 2000 characters, stored exactly as the setter receives it, with no normalising of
	 * separators and no check that the path exists.
	 */
	@Column(name = "FILE_PATH", length = 2000)
	private String filePath;

	@Column(name = "FILE_TYPE", length = 100)
	private String fileType;

	@Column(name = "STATUS", length = 50)
	private String status;

	@Column(name = "TECHNOLOGY", length = 100)
	private String technology;

	/**
	 * The workflow application type the file serves only (METAGENOMICS for the metagenomics
	 * references); null for a file of every type. Searched by WorkflowServiceImpl.
	 */
	@Column(name = "APPLICATION_TYPE", length = 100)
	private String applicationType;

	@Column(name = "PANEL_NAME", length = 255)
	private String panelName;

	@Column(name = "IAD_NO", length = 100)
	private String iadNo;

	@Column(name = "IR_FILE_ID", length = 64)
	private String irFileId;

	@Column(name = "ORGANIZATION_ID", length = 64)
	private String organizationId;

	/**
	 * Boxed, so a row with no value reads back as null rather than false.
	 */
	@Column(name = "FACTORY_PROVIDED")
	private Boolean factoryProvided;

	@Column(name = "CREATED_BY", length = 64)
	private String createdBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATED_ON")
	private Date createdOn;

	@Column(name = "UPDATED_BY", length = 64)
	private String updatedBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATED_ON")
	private Date updatedOn;

	/** Whether the file is already stored; not a column. */
	@Transient
	private boolean exists;

	/**
	 * Eager many-to-one: loading a file also loads its Version row.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "APP_VERSION_ID")
	private Version appVersion;

	/**
	 * Element collection: each string is a row of IR_REFERENCE_FILE_CONF_CHOICE keyed by
	 * REFERENCE_FILE_ID, capped at 255 characters. Because it is a Set, a repeated choice is kept
	 * once. It loads eagerly through a separate select. This file wholly owns the values, so
	 * removing one from the set deletes its row on flush.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "IR_REFERENCE_FILE_CONF_CHOICE", joinColumns = @JoinColumn(name = "REFERENCE_FILE_ID"))
	@Column(name = "CONFIGURATION_CHOICE", length = 255)
	@Fetch(FetchMode.SELECT)
	private Set<String> configurationChoice = new HashSet<String>();

	public String getReferenceFileId() {
		return referenceFileId;
	}

	public void setReferenceFileId(String referenceFileId) {
		this.referenceFileId = referenceFileId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTechnology() {
		return technology;
	}

	public void setTechnology(String technology) {
		this.technology = technology;
	}

	public String getPanelName() {
		return panelName;
	}

	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}

	public String getIadNo() {
		return iadNo;
	}

	public void setIadNo(String iadNo) {
		this.iadNo = iadNo;
	}

	public String getIrFileId() {
		return irFileId;
	}

	public void setIrFileId(String irFileId) {
		this.irFileId = irFileId;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public Boolean getFactoryProvided() {
		return factoryProvided;
	}

	public void setFactoryProvided(Boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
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

	public boolean isExists() {
		return exists;
	}

	/**
	 * Only in memory: a file loaded from the database starts with false here until code sets it,
	 * and the value does not survive a reload.
	 */
	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public Version getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * Returns the live set, so adding or removing values here changes the side table at the next
	 * flush.
	 */
	public Set<String> getConfigurationChoice() {
		return configurationChoice;
	}

	/**
	 * Replacing the set makes Hibernate rewrite this file's choice rows from the new set on flush.
	 */
	public void setConfigurationChoice(Set<String> configurationChoice) {
		this.configurationChoice = configurationChoice;
	}
}
