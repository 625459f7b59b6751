package com.taldetec.ionreporter.mgc.services.model;

/**
 * Data type of a sample attribute; the value is the name stored for the attribute.
 */
public enum AttributeType {

	BOOLEAN("BOOLEAN"),
	INTEGER("INTEGER"),
	FLOAT("FLOAT"),
	STRING("STRING"),
	LOV("LOV"),
	FILE("FILE");

	private String value;

	AttributeType(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
