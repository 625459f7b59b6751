/*
 * Signals an expired password reset token, carrying the same message string as
 * PasswordExpiredException.
 */
package com.taldetec.ionreporter.mgc.services.exceptions;

public class ExpiredPasswordResetTokenException extends ServiceException {

	private static final long serialVersionUID = -1371167110941509720L;
	
	public ExpiredPasswordResetTokenException() {
		super("exception.passwordexpired");
	}
}
