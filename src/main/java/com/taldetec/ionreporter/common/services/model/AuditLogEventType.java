/*
 * The two kinds of action an AuditLogEvent can report: addition or modification.
 */
package com.taldetec.ionreporter.common.services.model;

public enum AuditLogEventType {
	ADD, MODIFICATION
}
