/*
 * A checked exception for RRS validation failures, built from a message, a cause, or both.
 */
package com.taldetec.ngs.server.ver.lib;

public class RRSValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public RRSValidatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public RRSValidatorException(String message) {
		super(message);
	}

	public RRSValidatorException(Throwable e) {
		super(e);
	}

}
