/*
 * Signals a locked user as a SecurityException with a fixed message string.
 */
package com.taldetec.ionreporter.mgc.services.exceptions;

public class UserLockedException extends SecurityException {

	private static final long serialVersionUID = -1056711193131545667L;
	
	public UserLockedException() {
		super("exception.userlocked");
	}
}
