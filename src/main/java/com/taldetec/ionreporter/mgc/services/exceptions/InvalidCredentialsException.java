/*
 * Signals invalid credentials as a SecurityException with a fixed message string.
 */
package com.taldetec.ionreporter.mgc.services.exceptions;

public class InvalidCredentialsException extends SecurityException {

	private static final long serialVersionUID = -5868532294925051250L;
	
	public InvalidCredentialsException() {
		super("exception.invalidcredentials");
	}
}
