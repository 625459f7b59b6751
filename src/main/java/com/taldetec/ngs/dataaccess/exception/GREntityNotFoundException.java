package com.taldetec.ngs.dataaccess.exception;

/**
 * Raised when a record looked up by id, name or other key does not exist.
 */
public class GREntityNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public GREntityNotFoundException(String message) {
		super(message);
	}

	public GREntityNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public GREntityNotFoundException(Throwable cause) {
		super(cause);
	}
}
