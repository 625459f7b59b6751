/*
 * Stores a payment account in IR_LT_CREDENTIAL with its user name, stored password, status and
 * audit fields, tied to an organization only through the organizationId string.
 * LTCreditTransaction rows point here through LT_CREDENTIAL_ID, so one account can carry many
 * transactions.
 */
package com.taldetec.ngs.mgc.entities;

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
 * The payment account (user name and encrypted password) linked with an organization.
 */
@Entity
@Table(name = "IR_LT_CREDENTIAL")
public class LTCredential implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "LT_USER_NAME", length = 255)
	private String ltUserName;

	/**
	 * The class stores and returns this string unchanged; any encryption happens outside it, so
	 * callers must pass the value already prepared.
	 */
	@Column(name = "LT_PASSWORD", length = 1000)
	private String ltPassword;

	/**
	 * A plain string with no relation or unique constraint, so several credentials may name the
	 * same organization.
	 */
	@Column(name = "ORGANIZATION_ID", length = 64)
	private String organizationId;

	/**
	 * Free text up to 50 characters; no set of allowed values is checked here.
	 */
	@Column(name = "STATUS", length = 50)
	private String status;

	@Column(name = "CREATED_BY", length = 64)
	private String createdBy;

	/**
	 * Audit values are only stored; none is set automatically, so callers fill createdOn and
	 * updatedOn themselves.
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

	public String getLtUserName() {
		return ltUserName;
	}

	public void setLtUserName(String ltUserName) {
		this.ltUserName = ltUserName;
	}

	public String getLtPassword() {
		return ltPassword;
	}

	public void setLtPassword(String ltPassword) {
		this.ltPassword = ltPassword;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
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
}
