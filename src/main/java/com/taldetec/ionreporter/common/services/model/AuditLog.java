package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.mgc.services.model.Auditable;
import com.taldetec.ionreporter.mgc.services.model.Identifiable;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The basic audit log interface.  Provides shared functionality 
 * for all concrete audit log implementations.
 * 
 * @see AuditLogEvent
 * 
 */
public interface AuditLog<T extends AuditLogEvent, E extends Identifiable<String> & Auditable<User, DateTime>> {
	
	/**
	 * The bound on E means the audited entity must have a String id and carry User and DateTime
	 * audit data.
	 */
	E getAudited();
	
	void setAudited(E e);

	List<T> getEvents();
	
	void setEvents(List<T> events);
}
