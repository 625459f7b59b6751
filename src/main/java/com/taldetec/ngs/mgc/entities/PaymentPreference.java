/*
 * Holds an organization's default purchase order in IR_PAYMENT_PREFERENCE, linked to a UserGroup
 * through ORGANIZATION_ID, with audit fields that callers fill in.
 */
package com.taldetec.ngs.mgc.entities;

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
 * The payment preferences of an organization, one per organization.
 */
@Entity
@Table(name = "IR_PAYMENT_PREFERENCE")
public class PaymentPreference implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Only stored; LTCreditTransaction keeps its own customerPerchaseOrder, which this class does
	 * not fill.
	 */
	@Column(name = "DEFAULT_PURCHASE_ORDER", length = 255)
	private String defaultPurchaseOrder;

	/**
	 * Declared many-to-one, but the unique join column lets a schema generated from these mappings
	 * hold one preference per UserGroup, so saving a second one for the same group fails on the
	 * constraint. Eager, so the group loads with the preference.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ORGANIZATION_ID", unique = true)
	private UserGroup organization;

	@Column(name = "CREATED_BY", length = 64)
	private String createdBy;

	/**
	 * Keeps the date and the time of day; none of the audit values is set automatically.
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

	public String getDefaultPurchaseOrder() {
		return defaultPurchaseOrder;
	}

	public void setDefaultPurchaseOrder(String defaultPurchaseOrder) {
		this.defaultPurchaseOrder = defaultPurchaseOrder;
	}

	public UserGroup getOrganization() {
		return organization;
	}

	public void setOrganization(UserGroup organization) {
		this.organization = organization;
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
