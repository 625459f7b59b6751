package com.taldetec.ionreporter.common.services.model;

/**
 * Enumeration of permissions that can be checked.
 * 
 */
public enum Permission {
	LAUNCH_ANALYSIS,
	CREATE_BASELINE, 
	/**
	 * Deprecated but still valid values; callers can still pass them to hasPermission.
	 */
	@Deprecated HOSTED_INSTALL, 
	@Deprecated LOCAL_INSTALL
}
