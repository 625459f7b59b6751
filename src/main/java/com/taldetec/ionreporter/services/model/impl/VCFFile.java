package com.taldetec.ionreporter.services.model.impl;

import com.taldetec.ionreporter.common.services.model.Directory;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VcfSpecimenFile;

import java.util.LinkedHashSet;

import org.joda.time.DateTime;

/**
 * The Class VCFFile.
 */
public class VCFFile implements VcfSpecimenFile {

/**
 * Changing this value makes instances serialized under the old value fail to deserialize with
 * InvalidClassException.
 */
private static final long serialVersionUID = 1L;
	
	private DateTime lastModifiedOn;
	
	private User lastModifiedBy;
	
	private DateTime createdOn;
	
	private User createdBy;
	
	private String name;
	
	private String id;
	
	private MediaType mediaType;
	
	/**
	 * Primitive long, so an unset length reads as 0 rather than null. Nothing here rejects a
	 * negative value.
	 */
	private long length;
	
	/**
	 * LinkedHashSet keeps directories in insertion order and ignores an add of a directory already
	 * present by equals, so each directory appears once.
	 */
	private  LinkedHashSet<Directory> path;
	
	/**
	 * Stays null until setStatus runs; nothing here derives it from the other fields.
	 */
	private FileValidationStatus status;
	
	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.Entity#setLastModifiedOn(org.joda.time.DateTime)
	 */
	@Override
	public void setLastModifiedOn(DateTime lastModifiedOn) {
		this.lastModifiedOn=lastModifiedOn;
		
	}
	
	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.Entity#setLastModifiedBy(com.taldetec.ionreporter.mgc.services.model.User)
	 */
	@Override
	public void setLastModifiedBy(User lastModifiedBy) {
		this.lastModifiedBy=lastModifiedBy;
		
	}
	
	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.Entity#setCreatedOn(org.joda.time.DateTime)
	 */
	@Override
	public void setCreatedOn(DateTime createdOn) {
		this.createdOn=createdOn;
		
	}
	
	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.Entity#setCreatedBy(com.taldetec.ionreporter.mgc.services.model.User)
	 */
	@Override
	public void setCreatedBy(User createdBy) {
		this.createdBy=createdBy;	
		
	}
	
	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.Resource#getLastModifiedOn()
	 */
	@Override
	public DateTime getLastModifiedOn() {
		return this.lastModifiedOn;
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.Resource#getLastModifiedBy()
	 */
	@Override
	public User getLastModifiedBy() {
		return this.lastModifiedBy;
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.Resource#getCreatedOn()
	 */
	@Override
	public DateTime getCreatedOn() {
		return this.createdOn;
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.Resource#getCreatedBy()
	 */
	@Override
	public User getCreatedBy() {
		return this.createdBy;
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.Resource#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {
		this.name=name;
		
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.Resource#getName()
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.Resource#setId(java.lang.String)
	 */
	@Override
	public void setId(String id) {
	    this.id=id;
		
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.Resource#getId()
	 */
	@Override
	public String getId() {
		return this.id;
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.SpecimenFile#getMediaType()
	 */
	@Override
	public MediaType getMediaType() {
		return this.mediaType;
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.SpecimenFile#getLength()
	 */
	@Override
	public long getLength() {
		return this.length;
	}

	/**
	 * Sets the media type.
	 *
	 * @param mediaType the new media type
	 */
	public void setMediaType(MediaType mediaType) {
		this.mediaType=mediaType;
	}

	/**
	 * Sets the length.
	 *
	 * @param length the new length
	 */
	public void setLength(long length) {
		this.length=length;
		
	}

	/**
	 * Sets the path.
	 *
	 * @param path the new path
	 */
	public void setPath(LinkedHashSet<Directory> path) {
		// The caller's set is stored by reference, not copied. Later changes made by the caller
		// show up in this file's path, and a null set is accepted.
		this.path=path;
		
	}

	/**
	 * Gets the status.
	 *
	 * @return the status
	 */
	public FileValidationStatus getStatus() {
		return status;
	}

	/**
	 * Gets the path.
	 *
	 * @return the path
	 */
	@Override
	public LinkedHashSet<Directory> getPath() {
		// Returns the stored set itself, so a caller that adds or removes directories changes this
		// file's path directly.
		return path;
	}

	/**
	 * Sets the status.
	 *
	 * @param status the new status
	 */
	public void setStatus(FileValidationStatus status) {
		this.status=status;
		
	}
	

}
