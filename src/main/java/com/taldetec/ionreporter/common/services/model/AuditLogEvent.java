package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.mgc.services.model.UserInformation;

import org.joda.time.DateTime;

/**
 * The basic audit log event interface.  Provides shared functionality
 * for all concrete audit log event implementations.
 * 
 */
public interface AuditLogEvent {
	DateTime getOccurredOn();

	UserInformation getPerformedBy();

	/**
	 * Only ADD and MODIFICATION exist; there is no delete event type.
	 */
	AuditLogEventType getAction();

	String getDescription();
}
