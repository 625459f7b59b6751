package com.taldetec.ionreporter.services.model.impl;

import com.taldetec.ionreporter.common.services.model.AuditLogEvent;
import com.taldetec.ionreporter.common.services.model.AuditLogEventType;
import com.taldetec.ionreporter.mgc.services.model.UserInformation;

import org.joda.time.DateTime;

/**
 * The Class AuditLogEventImpl.
 */
public class AuditLogEventImpl implements AuditLogEvent{

	/** The occurred on. */
	private DateTime occurredOn;
	
	/** The performed by. */
	private UserInformation performedBy;
	
	/** The action. */
	private AuditLogEventType action;
	
	/** The description. */
	private String description;
	
	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.AuditLogEvent#getOccurredOn()
	 */
	public DateTime getOccurredOn() {
		// Fields start as null and stay so until their setters run. Each getter returns the stored
		// reference as is, so a caller sees null for any part never set.
		return occurredOn;
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.AuditLogEvent#getPerformedBy()
	 */
	public UserInformation getPerformedBy() {
		return performedBy;
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.AuditLogEvent#getAction()
	 */
	public AuditLogEventType getAction() {
		return action;
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ionreporter.common.services.model.AuditLogEvent#getDescription()
	 */
	public String getDescription() {
		// The description is kept exactly as given, null or empty included; no trimming or length
		// limit is applied here.
		return description;
	}

	/**
	 * Sets the occurred on.
	 *
	 * @param occurredOn the new occurred on
	 */
	public void setOccurredOn(DateTime occurredOn) {
		this.occurredOn = occurredOn;
	}

	/**
	 * Sets the performed by.
	 *
	 * @param performedBy the new performed by
	 */
	public void setPerformedBy(UserInformation performedBy) {
		this.performedBy = performedBy;
	}

	/**
	 * Sets the action.
	 *
	 * @param action the new action
	 */
	public void setAction(AuditLogEventType action) {
		this.action = action;
	}

	/**
	 * Sets the description.
	 *
	 * @param description the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
