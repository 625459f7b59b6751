package com.taldetec.comergent.service.response.modal;

/**
 * Reply of the billing server's user authentication: status code ("200" when the credentials are
 * accepted) and message, the message id it answers, and the user's key (only on success).
 */
public class UserAuthReponse {

	private String statusCode;

	private String statusMessage;

	private String inresponseToId;

	private String userKey;

	public String getStatusCode() {

		return statusCode;
	}

	public void setStatusCode( String statusCode ) {

		this.statusCode = statusCode;
	}

	public String getStatusMessage() {

		return statusMessage;
	}

	public void setStatusMessage( String statusMessage ) {

		this.statusMessage = statusMessage;
	}

	public String getInresponseToId() {

		return inresponseToId;
	}

	public void setInresponseToId( String inresponseToId ) {

		this.inresponseToId = inresponseToId;
	}

	public String getUserKey() {

		return userKey;
	}

	public void setUserKey( String userKey ) {

		this.userKey = userKey;
	}

}
