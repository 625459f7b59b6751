/*
 * Maps a role in IR_ROLE as a generated id and a role name.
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
 * A role a user holds, looked up by its name (ADMINISTRATOR, LAB DIRECTOR, ...).
 */
@Entity
@Table(name = "IR_ROLE")
public class Role implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Unique in a schema generated from these mappings, so two roles with the same name cannot
	 * both be stored and a lookup by name returns at most one row.
	 */
	@Column(name = "ROLE_NAME", length = 100, unique = true)
	private String roleName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
}
