/*
 * Maps one row of IR_ANNOTATION_SOURCE and its linked rows as a JPA entity: plain columns for
 * names, type, version text, storage location, status and audit data, plus a reference assembly, a
 * set of reference file ids, a set of application versions and two child sets. Every association
 * and collection is eager, and each collection is read by its own select, so loading one source
 * loads its whole graph. The two child sets are the inverse side of each child's annotationSource
 * field and cascade all operations. Saving or deleting a source therefore saves or deletes its
 * children, while the link column is written from each child. The exists flag lives in memory
 * only.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.mgc.entities.Version;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * An annotation source: a table of annotations (or a transcript set) of an organization or shipped
 * with the server, usable in annotation sets.
 */
@Entity
@Table(name = "IR_ANNOTATION_SOURCE")
public class AnnotationSource implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled by Hibernate's uuid2 generator when the entity is persisted, giving a 36-character
	 * UUID string that fits the 64-character column; a new instance has a null id until then.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "NAME", length = 255)
	private String name;

	@Column(name = "DESCRIPTIVE_NAME", length = 255)
	private String descriptiveName;

	@Column(name = "DESCRIPTION", length = 2000)
	private String description;

	@Column(name = "TYPE", length = 100)
	private String type;

	/**
	 * A plain text column in SOURCE_VERSION. It is not an optimistic-lock counter and has no tie
	 * to the applicationVersions set.
	 */
	@Column(name = "SOURCE_VERSION", length = 100)
	private String version;

	@Column(name = "TABLE_NAME", length = 255)
	private String tableName;

	@Column(name = "FILE_PATH", length = 2000)
	private String filePath;

	/**
	 * Holds a file id as a plain string, not a mapped association, so nothing is loaded or checked
	 * through it.
	 */
	@Column(name = "IR_FILE_ID", length = 64)
	private String irFileId;

	@Column(name = "STATUS", length = 50)
	private String status;

	/**
	 * Boxed, so a null column reads back as null rather than false, and callers must test for
	 * null.
	 */
	@Column(name = "FACTORY_PROVIDED")
	private Boolean factoryProvided;

	/**
	 * A plain id string; the entity declares no join to an organization.
	 */
	@Column(name = "ORGANIZATION_ID", length = 64)
	private String organizationId;

	@Column(name = "CREATED_BY", length = 64)
	private String createdBy;

	/**
	 * TIMESTAMP keeps both date and time. Nothing in this class fills the audit fields; they hold
	 * whatever the caller sets.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATED_ON")
	private Date createdOn;

	@Column(name = "UPDATED_BY", length = 64)
	private String updatedBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATED_ON")
	private Date updatedOn;

	/** Whether the source is already stored; not a column. */
	@Transient
	private boolean exists;

	/**
	 * Eager, so the assembly loads with every source; a null REFERENCE_ASSEMBLY_ID gives a null
	 * reference.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "REFERENCE_ASSEMBLY_ID")
	private ReferenceAssembly referenceAssembly;

	/**
	 * Plain strings stored one per row in IR_ANNOTATION_SOURCE_REF_FILE, keyed by this source's
	 * id. Because this is a set, adding the same id twice keeps a single entry. It starts empty,
	 * so a new instance never returns null here.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "IR_ANNOTATION_SOURCE_REF_FILE", joinColumns = @JoinColumn(name = "ANNOTATION_SOURCE_ID"))
	@Column(name = "REFERENCE_FILE_ID", length = 64)
	@Fetch(FetchMode.SELECT)
	private Set<String> refenceFileIds = new HashSet<String>();

	/**
	 * Owning side of IR_ANNOTATION_SOURCE_APP_VERSION, so adding or removing a Version here writes
	 * or deletes join rows on flush. There is no cascade, so each Version must already be stored.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "IR_ANNOTATION_SOURCE_APP_VERSION", joinColumns = @JoinColumn(name = "ANNOTATION_SOURCE_ID"), inverseJoinColumns = @JoinColumn(name = "APP_VERSION_ID"))
	@Fetch(FetchMode.SELECT)
	private Set<Version> applicationVersions = new HashSet<Version>();

	/**
	 * Inverse of ASWorkflowApplicationType.annotationSource. Cascade ALL saves, merges and removes
	 * the children with this source. A child added here without its annotationSource set is stored
	 * with a null link column.
	 */
	@OneToMany(mappedBy = "annotationSource", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@Fetch(FetchMode.SELECT)
	private Set<ASWorkflowApplicationType> asWorkflowApplicationTypes = new HashSet<ASWorkflowApplicationType>();

	/**
	 * Same rule for AnnotationSourceFile, whose annotationSource field writes
	 * ANNOTATION_SOURCE_ID. That field loads this source eagerly in turn, and the persistence
	 * context resolves it to the same instance rather than looping.
	 */
	@OneToMany(mappedBy = "annotationSource", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@Fetch(FetchMode.SELECT)
	private Set<AnnotationSourceFile> annotationSourceFiles = new HashSet<AnnotationSourceFile>();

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

	public String getDescriptiveName() {
		return descriptiveName;
	}

	public void setDescriptiveName(String descriptiveName) {
		this.descriptiveName = descriptiveName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getIrFileId() {
		return irFileId;
	}

	public void setIrFileId(String irFileId) {
		this.irFileId = irFileId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getFactoryProvided() {
		return factoryProvided;
	}

	public void setFactoryProvided(Boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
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

	/**
	 * Not read from the row, so an entity loaded from the database reports false until setExists
	 * is called.
	 */
	public boolean isExists() {
		return exists;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public ReferenceAssembly getReferenceAssembly() {
		return referenceAssembly;
	}

	public void setReferenceAssembly(ReferenceAssembly referenceAssembly) {
		this.referenceAssembly = referenceAssembly;
	}

	/**
	 * Returns the live set; on a managed entity, changes made through it are written on flush.
	 */
	public Set<String> getRefenceFileIds() {
		return refenceFileIds;
	}

	/**
	 * Replaces the whole set; passing null makes the getter return null.
	 */
	public void setRefenceFileIds(Set<String> refenceFileIds) {
		this.refenceFileIds = refenceFileIds;
	}

	public Set<Version> getApplicationVersions() {
		return applicationVersions;
	}

	public void setApplicationVersions(Set<Version> applicationVersions) {
		this.applicationVersions = applicationVersions;
	}

	public Set<ASWorkflowApplicationType> getAsWorkflowApplicationTypes() {
		return asWorkflowApplicationTypes;
	}

	public void setAsWorkflowApplicationTypes(Set<ASWorkflowApplicationType> asWorkflowApplicationTypes) {
		this.asWorkflowApplicationTypes = asWorkflowApplicationTypes;
	}

	public Set<AnnotationSourceFile> getAnnotationSourceFiles() {
		return annotationSourceFiles;
	}

	public void setAnnotationSourceFiles(Set<AnnotationSourceFile> annotationSourceFiles) {
		this.annotationSourceFiles = annotationSourceFiles;
	}
}
