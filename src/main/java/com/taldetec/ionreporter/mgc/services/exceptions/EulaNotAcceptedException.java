package com.taldetec.ionreporter.mgc.services.exceptions;

/**
 * Thrown when the user hasn't yet accepted the EULA.
 */
public class EulaNotAcceptedException extends SecurityException {

	private static final long serialVersionUID = 5786435480534221864L;
	
	public EulaNotAcceptedException() {
		// Passes a message key, not display text, up to SecurityException.
		super("exception.eulanotaccepted");
	}
}
