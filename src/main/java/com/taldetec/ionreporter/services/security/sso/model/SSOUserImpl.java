/*
 * Holds a single sign-on user's identifier and name, which only the two-argument constructor sets.
 */
package com.taldetec.ionreporter.services.security.sso.model;

public class SSOUserImpl implements SSOUser {

	private String ssoUserId;
	private String ssoUserName;
	
	/**
	 * Leaves both fields null, and with no setters they stay null.
	 */
	public SSOUserImpl() {
		
	}

	public SSOUserImpl(String ssoUserId, String ssoUserName) {
		this.ssoUserId = ssoUserId;
		this.ssoUserName = ssoUserName;
	}
	@Override
	public String getSsoUserId() {
		return ssoUserId;
	}

	@Override
	public String getSsoUserName() {
		return ssoUserName;
	}
}
