/*
 * Records the metadata of one stored file in IR_FILE: its name and directory held apart, its size,
 * media and operation type, status, and who created and last changed it and when.
 * getFilePathWithFileName is the one member that computes anything, joining directory and name
 * into a usable path; the others only hold values.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * A file kept by the server (uploaded sample files, region files, batch files, ...).
 */
@Entity
@Table(name = "IR_FILE")
public class IRFile implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "FILE_NAME", length = 1000)
	private String fileName;

	@Column(name = "FILE_PATH", length = 2000)
	private String filePath;

	/**
	 * A boxed Long, so an unknown size stays null instead of 0.
	 */
	@Column(name = "FILE_LENGTH")
	private Long length;

	@Column(name = "MEDIA_TYPE", length = 50)
	private String mediaType;

	@Column(name = "OPERATION_TYPE", length = 50)
	private String operationType;

	/**
	 * Free text up to 50 characters; the class checks no set of allowed values.
	 */
	@Column(name = "STATUS", length = 50)
	private String status;

	@Column(name = "CREATED_BY", length = 64)
	private String createdBy;

	/**
	 * TIMESTAMP keeps both the date and the time of day. The getter hands out the stored Date
	 * itself, so changing that object changes the entity. None of the audit fields is filled
	 * automatically here.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATED_ON")
	private Date createdOn;

	@Column(name = "UPDATED_BY", length = 64)
	private String updatedBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATED_ON")
	private Date updatedOn;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Long getLength() {
		return length;
	}

	public void setLength(Long length) {
		this.length = length;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
	 * The file's path on disk: the folder path and the file name joined.
	 */
	public String getFilePathWithFileName() {
		// java.io.File inserts the platform separator and drops a doubled one: filePath
		// "/data/run1/" with fileName "a.bam" gives "/data/run1/a.bam" on Unix. A null filePath
		// yields fileName alone; a null fileName throws NullPointerException.
		return new File(filePath, fileName).getPath();
	}
}
