package com.taldetec.ngs.dataaccess.exception;

/**
 * Raised when a user name and password, or a token, do not match a user.
 */
public class GRAuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public GRAuthenticationException(String message) {
		super(message);
	}

	public GRAuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}

	public GRAuthenticationException(Throwable cause) {
		super(cause);
	}
}
