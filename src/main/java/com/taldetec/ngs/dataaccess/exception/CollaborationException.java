package com.taldetec.ngs.dataaccess.exception;

/**
 * Raised when a user cannot be removed because the user is the only owner of a collaboration.
 */
public class CollaborationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CollaborationException(String message) {
		super(message);
	}

	public CollaborationException(String message, Throwable cause) {
		super(message, cause);
	}

	public CollaborationException(Throwable cause) {
		super(cause);
	}
}
