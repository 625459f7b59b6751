/*
 * Declares two calls about a single sign-on profile: whether syncing is required, and performing
 * the sync.
 */
package com.taldetec.ionreporter.services.sso;

public interface SSOUserProfileUpdateService {

	public boolean isSyncRequiredForSSOUserProfile();
	
	public boolean syncSSOUserProfile();
}
