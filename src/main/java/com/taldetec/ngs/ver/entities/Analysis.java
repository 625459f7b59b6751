/*
 * A JPA entity for IR_ANALYSIS, extending BaseEntity. Scalar columns hold the name, status texts,
 * progress and timestamps. The workflow and users are stored as id strings, while the app version
 * is an eagerly loaded Version. The mapped specimen ids live in the collection table
 * IR_ANALYSIS_MAPPED_SPECIMEN, and the ModuleStatus rows point back to this analysis. Both
 * collections are loaded eagerly, each by a separate select rather than a join.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;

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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * One run of a workflow's pipeline on samples: its output folder, status and progress.
 */
@Entity
@Table(name = "IR_ANALYSIS")
public class Analysis extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Hibernate generates a uuid2 value on first persist, so the id is null before then.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "NAME", length = 255)
	private String name;

	/**
	 * Despite its name, this field holds only the workflow id (up to 64 characters), not a
	 * workflow object.
	 */
	@Column(name = "WORKFLOW_ID", length = 64)
	private String workflow;

	/**
	 * The status, stage and QC status are free strings; nothing in this entity limits them to
	 * fixed values, only to their column lengths.
	 */
	@Column(name = "STATUS", length = 50)
	private String status;

	@Column(name = "STAGE", length = 100)
	private String stage;

	@Column(name = "QC_STATUS", length = 50)
	private String qcStatus;

	/**
	 * This is an Integer rather than an int, so an analysis with no recorded progress reads as
	 * null instead of 0.
	 */
	@Column(name = "OVERALL_PROGRESS")
	private Integer overallProgress;

	@Column(name = "PID", length = 100)
	private String pid;

	@Column(name = "FILE_PATH", length = 2000)
	private String filePath;

	/**
	 * This is a primitive boolean, so a new instance starts as not checked out.
	 */
	@Column(name = "CHECKED_OUT")
	private boolean checkedOut;

	@Column(name = "CREATED_BY", length = 64)
	private String createdBy;

	@Column(name = "CURRENT_USER_ID", length = 64)
	private String currentUser;

	/**
	 * TIMESTAMP keeps the time of day as well as the date; the same holds for completedOn and
	 * failedOn.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATED_ON")
	private Date createdOn;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "COMPLETED_ON")
	private Date completedOn;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "FAILED_ON")
	private Date failedOn;

	/**
	 * Eager many-to-one: loading an analysis also loads its Version through APP_VERSION_ID.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "APP_VERSION_ID")
	private Version appVersion;

	/**
	 * The specimen ids are plain strings in their own table keyed by ANALYSIS_ID. Being a Set, a
	 * repeated id is kept once.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "IR_ANALYSIS_MAPPED_SPECIMEN", joinColumns = @JoinColumn(name = "ANALYSIS_ID"))
	@Column(name = "SPECIMEN_ID", length = 64)
	@Fetch(FetchMode.SELECT)
	private Set<String> mappedSpecimenIds = new HashSet<String>();

	/**
	 * Because of mappedBy, ModuleStatus owns the foreign key: a status added here is linked in the
	 * database only if its own analysis field is set. CascadeType.ALL makes saving or deleting the
	 * analysis do the same to its statuses.
	 */
	@OneToMany(mappedBy = "analysis", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@Fetch(FetchMode.SELECT)
	private Set<ModuleStatus> moduleStatuses = new HashSet<ModuleStatus>();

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

	public String getWorkflow() {
		return workflow;
	}

	public void setWorkflow(String workflow) {
		this.workflow = workflow;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public String getQcStatus() {
		return qcStatus;
	}

	public void setQcStatus(String qcStatus) {
		this.qcStatus = qcStatus;
	}

	public Integer getOverallProgress() {
		return overallProgress;
	}

	public void setOverallProgress(Integer overallProgress) {
		this.overallProgress = overallProgress;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isCheckedOut() {
		return checkedOut;
	}

	public void setCheckedOut(boolean checkedOut) {
		this.checkedOut = checkedOut;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public Date getCompletedOn() {
		return completedOn;
	}

	public void setCompletedOn(Date completedOn) {
		this.completedOn = completedOn;
	}

	public Date getFailedOn() {
		return failedOn;
	}

	public void setFailedOn(Date failedOn) {
		this.failedOn = failedOn;
	}

	public Version getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
	}

	public Set<String> getMappedSpecimenIds() {
		return mappedSpecimenIds;
	}

	/**
	 * The given set replaces the current one as is, without being copied.
	 */
	public void setMappedSpecimenIds(Set<String> mappedSpecimenIds) {
		this.mappedSpecimenIds = mappedSpecimenIds;
	}

	public Set<ModuleStatus> getModuleStatuses() {
		return moduleStatuses;
	}

	public void setModuleStatuses(Set<ModuleStatus> moduleStatuses) {
		this.moduleStatuses = moduleStatuses;
	}
}
