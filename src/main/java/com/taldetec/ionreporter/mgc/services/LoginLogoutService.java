package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.User;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

/**
 * login requires isAuthenticated, so authentication must already have succeeded before a session
 * is established.
 */
@Service("loginLogoutService")
public interface LoginLogoutService extends SecureIRService {

	/**
	 * Establishes a session for an authenticated user.
	 * 
	 * @param authenticatedUser a reference to an authenticated user
	 * @return a persisted User instance 
	 */
	@PreAuthorize("isAuthenticated()")
	User login(AuthenticatedUser authenticatedUser);
	
	/**
	 * Terminates a session for a user.
	 */
	@PreAuthorize("isAuthenticated()")
	void logout();
}
