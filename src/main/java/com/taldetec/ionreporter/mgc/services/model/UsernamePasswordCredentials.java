package com.taldetec.ionreporter.mgc.services.model;

/**
 * A user name and a clear text password, as given for a sign-in or an account link.
 */
public class UsernamePasswordCredentials implements ServiceModel {

	private static final long serialVersionUID = -5296376802217365245L;

	private String username;

	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
