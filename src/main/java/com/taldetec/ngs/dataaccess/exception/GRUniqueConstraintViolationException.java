package com.taldetec.ngs.dataaccess.exception;

/**
 * Raised when a save would break a unique constraint, for example a second record with the same
 * name. It is a database exception, so callers that do not tell it apart still catch it.
 */
public class GRUniqueConstraintViolationException extends GRDatabaseException {

	private static final long serialVersionUID = 1L;

	public GRUniqueConstraintViolationException(String message) {
		super(message);
	}

	public GRUniqueConstraintViolationException(String message, Throwable cause) {
		super(message, cause);
	}

	public GRUniqueConstraintViolationException(Throwable cause) {
		super(cause);
	}
}
