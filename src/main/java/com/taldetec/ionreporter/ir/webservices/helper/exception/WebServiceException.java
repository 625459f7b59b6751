/*
 * Checked exception for web service failures, created with no detail, a message key, or a message
 * key plus a cause.
 */
package com.taldetec.ionreporter.ir.webservices.helper.exception;

public class WebServiceException extends Exception {

	private static final long serialVersionUID = 1678925611530009794L;

	public WebServiceException() {
		super();
	}

	public WebServiceException(String msgKey) {
		super(msgKey);
	}
	
	public WebServiceException(String msgKey, Throwable t) {
		super(msgKey, t);
	}
	
}
