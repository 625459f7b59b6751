/*
 * Mutable bean holding one purchase order number plus the four audit fields of Auditable, each
 * stored and returned as given with no validation or automatic stamping.
 */
package com.pelrotra.iontorrent.ionreporter.payment.services.model;

import com.taldetec.ionreporter.mgc.services.model.Auditable;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiable;
import com.taldetec.ionreporter.mgc.services.model.User;

import org.joda.time.DateTime;

/**
 * An organization's payment preferences: the purchase order number used when a purchase names
 * none, and who set them when.
 */
public class PaymentPreferences extends BaseIdentifiable implements Auditable<User, DateTime> {

	private static final long serialVersionUID = -5213786410263367152L;

	/**
	 * This class keeps no fallback of its own, so a null or empty string is stored and returned as
	 * is.
	 */
	private String defaultPurchaseOrderNumber;
	/**
	 * Audit fields are plain stored values that the setters overwrite, so the creator fields stay
	 * as first set only if callers avoid setting them again.
	 */
	private User createdBy;
	private DateTime createdOn;
	private User lastModifiedBy;
	private DateTime lastModifiedOn;

	public String getDefaultPurchaseOrderNumber() {
		return defaultPurchaseOrderNumber;
	}

	public void setDefaultPurchaseOrderNumber(String defaultPurchaseOrderNumber) {
		this.defaultPurchaseOrderNumber = defaultPurchaseOrderNumber;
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
