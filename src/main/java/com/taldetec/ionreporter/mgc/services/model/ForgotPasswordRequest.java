package com.taldetec.ionreporter.mgc.services.model;

/**
 * Asks for a password reset mail to the given address.
 */
public class ForgotPasswordRequest implements ServiceModel {

	private static final long serialVersionUID = 1290832771659830584L;

	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
