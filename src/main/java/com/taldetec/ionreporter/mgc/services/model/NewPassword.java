/*
 * Holds a new password and its retyped copy as two independent strings; nothing here compares or
 * checks them, and ChangePassword adds the existing password.
 */
package com.taldetec.ionreporter.mgc.services.model;

/**
 * A new password typed twice.
 */
public class NewPassword implements ServiceModel {

	private static final long serialVersionUID = 8147329530263742381L;

	private String newPassword;

	private String retypedNewPassword;

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getRetypedNewPassword() {
		return retypedNewPassword;
	}

	public void setRetypedNewPassword(String retypedNewPassword) {
		this.retypedNewPassword = retypedNewPassword;
	}
}
