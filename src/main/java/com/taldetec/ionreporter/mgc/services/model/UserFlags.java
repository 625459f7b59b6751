/*
 * Flags a user may carry; each constant's value string equals its own name.
 */
package com.taldetec.ionreporter.mgc.services.model;

public enum UserFlags {

	PASSWORD_EXPIRED("PASSWORD_EXPIRED"),
	EULA_REQUIRED("EULA_REQUIRED");
	
	private String value;
	
	UserFlags(String v) {
		this.value = v;
	}
	
	public String getValue() {
		return this.value;
	}
	
}
