/*
 * Operations that can be offered on a single specimen.
 */
package com.taldetec.ionreporter.mgc.services.model;

public enum SpecimenAction implements Action {
	DELETE,
	EDIT,
	LOCK,
	VIEW_DETAILS,
	VIEW_AUDIT_LOG,
	EXPORT_AUDIT_LOG
}
