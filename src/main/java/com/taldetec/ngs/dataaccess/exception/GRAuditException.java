package com.taldetec.ngs.dataaccess.exception;

/**
 * Raised when the audit trail of a record cannot be read.
 */
public class GRAuditException extends Exception {

	private static final long serialVersionUID = 1L;

	public GRAuditException(String message) {
		super(message);
	}

	public GRAuditException(String message, Throwable cause) {
		super(message, cause);
	}

	public GRAuditException(Throwable cause) {
		super(cause);
	}
}
