/*
 * Holder of a single token string, set only through the constructor and never changed after.
 */
package com.taldetec.ionreporter.mgc.services.model;

public class TokenCredentials implements ServiceModel {
	
	private static final long serialVersionUID = 3551312233839032006L;
	
	private String token;
	
	public TokenCredentials(String token) {
		this.token = token;
	}
	
	public String getToken() {
		return token;
	}
}
