/*
 * Stores one linked account as a flat IR_TS_LINKED_ACCOUNT row with no mapped associations. The
 * creator is kept as a plain string, and the creation time as a java.sql.Timestamp, which JPA maps
 * without a @Temporal annotation. Instances are built either empty, by the persistence provider,
 * or through the six-argument constructor.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A Torrent Server account linked by a user: its address, user name and encrypted password.
 */
@Entity
@Table(name = "IR_TS_LINKED_ACCOUNT")
public class TSLinkedAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "NAME", length = 255)
	private String name;

	@Column(name = "URL", length = 1000)
	private String url;

	@Column(name = "USER_NAME", length = 255)
	private String userName;

	/**
	 * Stored as given, since this class applies no transformation: whatever setPassword or the
	 * constructor receives is what is written to the column.
	 */
	@Column(name = "PASSWORD", length = 1000)
	private String password;

	/**
	 * Its 64-character width matches the ID columns of these entities; nothing here maps it to a
	 * User.
	 */
	@Column(name = "CREATED_BY", length = 64)
	private String createdby;

	@Column(name = "CREATED_ON")
	private Timestamp createdOn;

	/**
	 * JPA needs this no-argument constructor to create the objects for the rows it loads.
	 */
	public TSLinkedAccount() {
	}

	/**
	 * Leaves id null so the uuid2 generator assigns it on persist.
	 */
	public TSLinkedAccount(String name, String url, String userName, String password, String createdby,
			Timestamp createdOn) {
		this.name = name;
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.createdby = createdby;
		this.createdOn = createdOn;
	}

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCreatedby() {
		return createdby;
	}

	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}
}
