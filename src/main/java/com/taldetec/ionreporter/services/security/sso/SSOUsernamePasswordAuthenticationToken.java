/*
 * Carries a principal and credentials through Spring Security authentication together with single
 * sign-on results: the authenticated user record, a recorded failure, and a flag that an update is
 * required. The constructors only pass through to the parent, and the extra fields are filled
 * through setters afterwards, then read back by whatever code handles the token.
 */
package com.taldetec.ionreporter.services.security.sso;

import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class SSOUsernamePasswordAuthenticationToken extends UsernamePasswordAuthenticationToken {

	/**
	 * UID for serialization
	 */
	private static final long serialVersionUID = 1L;

	private AuthenticatedUser authenticatedUser;

	/**
	 * Held rather than thrown, so a later step can inspect the failure; null until set.
	 */
	private RuntimeException failureException;
	/**
	 * Starts false and changes only through setRequiresUpdate.
	 */
	private boolean requiresUpdate = false;

	/**
	 * The three-argument parent constructor marks the token as authenticated, while the
	 * two-argument constructor below leaves it unauthenticated.
	 */
	public SSOUsernamePasswordAuthenticationToken(Object principal, Object credentials,
			Collection<? extends GrantedAuthority> authorities) {
		super(principal, credentials, authorities);

	}

	public SSOUsernamePasswordAuthenticationToken(Object principal, Object credentials) {
		super(principal, credentials);
	}

	public AuthenticatedUser getAuthenticatedUser() {
		return authenticatedUser;
	}

	public void setAuthenticatedUser(AuthenticatedUser authenticatedUser) {
		this.authenticatedUser = authenticatedUser;
	}

	public RuntimeException getFailureException() {
		return failureException;
	}

	public void setFailureException(RuntimeException failureException) {
		this.failureException = failureException;
	}

	public boolean isRequiresUpdate() {
		return requiresUpdate;
	}

	public void setRequiresUpdate(boolean requiresUpdate) {
		this.requiresUpdate = requiresUpdate;
	}
	
}
