/*
 * Maps one row of IR_MODULE_STATUS: the state of a pipeline module, named by a string, within one
 * Analysis, with its progress and start and end times. Nothing here ties moduleName to a Module
 * object, so matching is by name only.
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
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * The status of one pipeline module of an analysis.
 */
@Entity
@Table(name = "IR_MODULE_STATUS")
public class ModuleStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "MODULE_NAME", length = 255)
	private String moduleName;

	@Column(name = "STATUS", length = 50)
	private String status;

	/**
	 * An Integer, so it can be null before any progress is recorded; this class checks no range on
	 * it.
	 */
	@Column(name = "PROGRESS")
	private Integer progress;

	/**
	 * TIMESTAMP keeps the time of day as well as the date, so the two times can be subtracted to
	 * get a run's duration.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "START_TIME")
	private Date startTime;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "END_TIME")
	private Date endTime;

	/**
	 * The owning side: ANALYSIS_ID is written from this field, and the Analysis is loaded eagerly
	 * with each status row.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ANALYSIS_ID")
	private Analysis analysis;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Analysis getAnalysis() {
		return analysis;
	}

	public void setAnalysis(Analysis analysis) {
		this.analysis = analysis;
	}
}
