/*
 * Signals a failed password reset as a ServiceException with a fixed message string.
 */
package com.taldetec.ionreporter.mgc.services.exceptions;

public class ResetPasswordFailedException extends ServiceException {

	private static final long serialVersionUID = 7451379189226718585L;

	public ResetPasswordFailedException() {
		super("exception.resetPasswordFailed");
	}
		
}
