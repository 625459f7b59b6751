/*
 * Signals a service error for a single sign-on user who forgot a password; every instance passes
 * one fixed message key upward.
 */
package com.taldetec.ionreporter.services.security.sso.exception;

import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;

public class SSOUserForgotPasswordException extends ServiceException {

	/**
	 * UID for serialization
	 */
	private static final long serialVersionUID = 1912241264841574459L;

	public SSOUserForgotPasswordException() {
		super("exception.ssouserforgotpasswordexception");
	}

}
