package com.taldetec.ionreporter.mgc.services.model;

/**
 * Enum of actions implemented on a User
 */
public enum UserAction implements Action {
	
	/**
	 * These constants share names with SpecimenAction but belong to a separate type.
	 */
	DELETE,
	EDIT,
	LOCK,
	ACCEPT,
	REJECT,
	RESET_PASSWORD

}
