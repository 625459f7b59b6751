/*
 * Holds one audited Analysis and its AuditLogEvent list, implementing AuditLog through plain field
 * access.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.AuditLog;
import com.taldetec.ionreporter.common.services.model.AuditLogEvent;

import java.util.List;

/**
 * Pairs one analysis with its audit events.
 */
public class AnalysisAuditLog implements AuditLog<AuditLogEvent, Analysis> {

	private Analysis audited;

	/**
	 * Stored as passed to setEvents and returned as is; event order is whatever the caller
	 * supplied.
	 */
	private List<AuditLogEvent> events;

	@Override
	public Analysis getAudited() {
		return audited;
	}

	@Override
	public void setAudited(Analysis audited) {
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
