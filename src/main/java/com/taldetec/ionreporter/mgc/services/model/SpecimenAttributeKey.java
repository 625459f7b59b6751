/*
 * Fixed set of attribute keys defined for specimens.
 */
package com.taldetec.ionreporter.mgc.services.model;

public enum SpecimenAttributeKey implements AttributeKey {
	
	GENDER,
	CANCER_TYPE,
	TYPE,
	PERCENT_CELLULARITY

}
