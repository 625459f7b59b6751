package com.taldetec.ionreporter.mgc.services.model;

/**
 * A change of one's own password: the existing password and the new one typed twice.
 */
public class ChangePassword extends NewPassword {

	private static final long serialVersionUID = -2716310575906148562L;

	private String existingPassword;

	public String getExistingPassword() {
		return existingPassword;
	}

	public void setExistingPassword(String existingPassword) {
		this.existingPassword = existingPassword;
	}
}
