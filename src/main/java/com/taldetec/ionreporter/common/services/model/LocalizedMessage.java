package com.taldetec.ionreporter.common.services.model;

import java.io.Serializable;

/**
 * A message already in the requestor's language, shown to the user as it is.
 */
public class LocalizedMessage implements Serializable {

	private static final long serialVersionUID = 5127346329946417380L;

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
