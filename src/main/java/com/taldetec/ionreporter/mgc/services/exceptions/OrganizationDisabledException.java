/*
 * Signals a disabled organization as a SecurityException carrying a fixed message string.
 */
package com.taldetec.ionreporter.mgc.services.exceptions;

public class OrganizationDisabledException extends SecurityException {

	private static final long serialVersionUID = -5142981869756511212L;
	
	public OrganizationDisabledException() {
		super("exception.organizationdisabled");
	}
}
