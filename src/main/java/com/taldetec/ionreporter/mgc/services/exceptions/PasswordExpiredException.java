/*
 * Signals an expired password as a SecurityException with a fixed message string.
 */
package com.taldetec.ionreporter.mgc.services.exceptions;

public class PasswordExpiredException extends SecurityException {

	private static final long serialVersionUID = 2728822746992534873L;
	
	public PasswordExpiredException() {
		super("exception.passwordexpired");
	}
}
