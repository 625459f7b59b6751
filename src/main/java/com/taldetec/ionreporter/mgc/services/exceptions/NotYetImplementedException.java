package com.taldetec.ionreporter.mgc.services.exceptions;

/**
 * Thrown by methods that are not yet implemented.
 */
public class NotYetImplementedException extends ServiceException {

	/**
	 * Only the implicit no-argument constructor exists, so no message or cause can be given.
	 */
	private static final long serialVersionUID = -1904383328046042226L;

	
	
}
