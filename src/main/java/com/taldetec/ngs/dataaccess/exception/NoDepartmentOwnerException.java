package com.taldetec.ngs.dataaccess.exception;

/**
 * Raised when removing a user would leave a department without an owner.
 */
public class NoDepartmentOwnerException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoDepartmentOwnerException(String message) {
		super(message);
	}

	public NoDepartmentOwnerException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoDepartmentOwnerException(Throwable cause) {
		super(cause);
	}
}
