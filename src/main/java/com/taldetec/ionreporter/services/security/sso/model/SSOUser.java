/*
 * Defines a read-only view of a single sign-on user: its identifier and name.
 */
package com.taldetec.ionreporter.services.security.sso.model;

public interface SSOUser {
	
	public String getSsoUserId();
	public String getSsoUserName();

}
