/*
 * Action constants for defining specimens, kept apart from per-specimen actions.
 */
package com.taldetec.ionreporter.mgc.services.model;

public enum SpecimenDefinitionAction implements Action {
	MANUAL,
	BATCH,
	TS_IMPORT
}
