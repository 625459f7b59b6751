package com.pelrotra.iontorrent.ionreporter.ampliseq.services.exceptions;

import com.taldetec.ionreporter.mgc.services.exceptions.SecurityException;

/**
 * The Ampliseq user name or password is missing, or Ampliseq refused them.
 */
public class AmpliseqInvalidCredentialsException extends SecurityException {

	private static final long serialVersionUID = -3097214508216487731L;

	public AmpliseqInvalidCredentialsException() {
		super("exception.ampliseq.invalidcredentials");
	}
}
