/*
 * Checked exception for results that cannot be formatted as JSON. Its constructors only pass a
 * message key, a cause, or both to Exception.
 */
package com.taldetec.ionreporter.ir.webservices.helper.exception;

public class JsonFormatException extends Exception{

	private static final long serialVersionUID = 1678925611530009794L;

	public JsonFormatException() {
		super();
	}
	
	public JsonFormatException(String msgKey, Throwable t) {
		super(msgKey, t);
	}

	public JsonFormatException(String msgKey) {
		super(msgKey);
	}

	public JsonFormatException(Throwable cause) {
		super(cause);
	}
	 
}
