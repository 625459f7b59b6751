/*
 * Records one share in IR_SHARED_META_DATA: the shared item's id and name, the id of the copy made
 * for the receiver, who shared it, the receiver by email and by user name, and when it was shared.
 * Every reference is a plain string rather than a mapped association, so loading a row loads
 * nothing else and no foreign key comes from this mapping.
 */
package com.taldetec.ngs.ver.entities;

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
 * Who shared an entity with whom, and the copy made for the receiver.
 */
@Entity
@Table(name = "IR_SHARED_META_DATA")
public class SharedMetaData implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Not tied to one table; nothing in the mapping says which table this id belongs to.
	 */
	@Column(name = "ENTITY_ID", length = 64)
	private String entityId;

	@Column(name = "ENTITY_NAME", length = 100)
	private String entityName;

	/**
	 * Kept next to entityId so one row links the original item to the receiver's copy.
	 */
	@Column(name = "CLONE_ENTITY_ID", length = 64)
	private String cloneEntityId;

	@Column(name = "SHARED_BY", length = 64)
	private String sharedBy;

	/**
	 * Both receiver fields are separate nullable columns; the mapping requires neither.
	 */
	@Column(name = "SHARED_WITH_EMAIL", length = 255)
	private String sharedWithEmail;

	@Column(name = "SHARED_WITH_USERNAME", length = 255)
	private String sharedWithUsername;

	/**
	 * TIMESTAMP keeps both the date and the time of the share.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "SHARED_ON_DATE")
	private Date sharedOnDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getCloneEntityId() {
		return cloneEntityId;
	}

	public void setCloneEntityId(String cloneEntityId) {
		this.cloneEntityId = cloneEntityId;
	}

	public String getSharedBy() {
		return sharedBy;
	}

	public void setSharedBy(String sharedBy) {
		this.sharedBy = sharedBy;
	}

	public String getSharedWithEmail() {
		return sharedWithEmail;
	}

	public void setSharedWithEmail(String sharedWithEmail) {
		this.sharedWithEmail = sharedWithEmail;
	}

	public String getSharedWithUsername() {
		return sharedWithUsername;
	}

	public void setSharedWithUsername(String sharedWithUsername) {
		this.sharedWithUsername = sharedWithUsername;
	}

	public Date getSharedOnDate() {
		return sharedOnDate;
	}

	public void setSharedOnDate(Date sharedOnDate) {
		this.sharedOnDate = sharedOnDate;
	}
}
