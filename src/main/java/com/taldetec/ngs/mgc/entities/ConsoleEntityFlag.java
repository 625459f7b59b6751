/*
 * Persists one row per flag in IR_CONSOLE_ENTITY_FLAG, tying a user id to an entity id and type
 * with a boolean. The ids are plain string columns, not mapped relations, so no join or foreign
 * key is declared and lookups must match the strings themselves.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A flag that a user has put on an entity (entityType is the entity's class name).
 */
@Entity
@Table(name = "IR_CONSOLE_ENTITY_FLAG")
public class ConsoleEntityFlag implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Hibernate's uuid2 generator fills the id with a UUID string when the row is first persisted,
	 * so it is null on a new object; 64 characters hold the 36-character form.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "USER_ID", length = 64)
	private String userId;

	@Column(name = "ENTITY_ID", length = 64)
	private String entityId;

	@Column(name = "ENTITY_TYPE", length = 100)
	private String entityType;

	/**
	 * A primitive, so a new flag starts false and cannot hold a NULL from the column.
	 */
	@Column(name = "FLAG")
	private boolean flag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
