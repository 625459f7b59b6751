package com.taldetec.ionreporter.common.services;

import com.taldetec.ionreporter.common.services.model.Permission;

/**
 * Interface for anything that needs to check a permission 
 * for the current user session.
 * 
 */
public interface PermissionService {

	/**
	 * Checks against the current user session, not against a user passed in.
	 */
	boolean hasPermission(Permission permission);
	
}
