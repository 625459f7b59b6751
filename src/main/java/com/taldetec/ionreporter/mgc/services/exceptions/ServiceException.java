package com.taldetec.ionreporter.mgc.services.exceptions;

/**
 * Root of the exceptions the services throw. Unchecked, so service methods need not declare it.
 * The message is often a message key (such as "exception.userdisabled") rather than display text.
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = -6155473815722946232L;

	public ServiceException() {
		super();
	}

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
