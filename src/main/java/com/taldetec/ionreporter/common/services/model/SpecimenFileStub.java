/*
 * Plain data holder that adds a folder path, a validation status and creator and modifier audit
 * fields to the base file model; each getter returns the field as stored and each setter assigns
 * it with no checks, so unset fields read as null.
 */
package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.LinkedHashSet;

import org.joda.time.DateTime;

/**
 * Specimen file model read back from JSON: the file, its folder path, validation status and audit
 * fields.
 */
public class SpecimenFileStub extends FileStub implements SpecimenFile {

	private static final long serialVersionUID = 1849215793356924171L;

	/**
	 * Folders in the order they were added, with a Directory equal to one already present kept
	 * only once.
	 */
	private LinkedHashSet<Directory> path;

	private FileValidationStatus status;

	private User createdBy;

	private DateTime createdOn;

	private User lastModifiedBy;

	private DateTime lastModifiedOn;

	@Override
	public LinkedHashSet<Directory> getPath() {
		return path;
	}

	/**
	 * Keeps the caller's set itself, so later changes to that set show through getPath.
	 */
	public void setPath(LinkedHashSet<Directory> path) {
		this.path = path;
	}

	@Override
	public FileValidationStatus getStatus() {
		return status;
	}

	public void setStatus(FileValidationStatus status) {
		this.status = status;
	}

	@Override
	public User getCreatedBy() {
		return createdBy;
	}

	@Override
	public void setCreatedBy(User createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public DateTime getCreatedOn() {
		return createdOn;
	}

	@Override
	public void setCreatedOn(DateTime createdOn) {
		this.createdOn = createdOn;
	}

	@Override
	public User getLastModifiedBy() {
		return lastModifiedBy;
	}

	@Override
	public void setLastModifiedBy(User lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	@Override
	public DateTime getLastModifiedOn() {
		return lastModifiedOn;
	}

	@Override
	public void setLastModifiedOn(DateTime lastModifiedOn) {
		this.lastModifiedOn = lastModifiedOn;
	}
}
