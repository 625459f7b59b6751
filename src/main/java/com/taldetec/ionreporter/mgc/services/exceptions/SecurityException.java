/*
 * Abstract base for security failures; same-package subclasses extend it, not
 * java.lang.SecurityException, and its protected constructors forward to ServiceException.
 */
package com.taldetec.ionreporter.mgc.services.exceptions;

/**
 * Root Exception for security failures
 */
public abstract class SecurityException extends ServiceException {
	
	private static final long serialVersionUID = -1003640196048072461L;
	
	protected SecurityException(String message, Throwable cause) {
	    super(message, cause);
	}
	
	protected SecurityException(String message) {
    	super(message);
	}
}
