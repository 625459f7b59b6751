/*
 * Signals a disabled user as a SecurityException with a fixed message string.
 */
package com.taldetec.ionreporter.mgc.services.exceptions;

public class UserDisabledException extends SecurityException {

	private static final long serialVersionUID = 3824690788025975513L;
	
	public UserDisabledException() {
		super("exception.userdisabled");
	}
}
