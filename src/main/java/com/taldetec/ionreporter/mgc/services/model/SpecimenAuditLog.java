/*
 * Holder pairing one specimen with the list of audit events recorded for it. Both accessors store
 * and return the given references directly, so the event list is shared with whoever set it.
 */
package com.taldetec.ionreporter.mgc.services.model;

import com.taldetec.ionreporter.common.services.model.AuditLog;
import com.taldetec.ionreporter.common.services.model.AuditLogEvent;

import java.util.List;

public class SpecimenAuditLog implements AuditLog<AuditLogEvent, Specimen> {
	
	private Specimen audited;
	
	private List<AuditLogEvent> events;

	@Override
	public Specimen getAudited() {
		return audited;
	}

	@Override
	public void setAudited(Specimen audited) {
		this.audited = audited;
	}

	@Override
	public List<AuditLogEvent> getEvents() {
		return events;
	}

	@Override
	public void setEvents(List<AuditLogEvent> events) {
		this.events = events;
	}

}
