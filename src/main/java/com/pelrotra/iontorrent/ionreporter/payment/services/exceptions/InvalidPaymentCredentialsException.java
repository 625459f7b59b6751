/*
 * Signals unauthorized payment credentials. It extends the mgc SecurityException rather than
 * PaymentServiceException.
 */
package com.pelrotra.iontorrent.ionreporter.payment.services.exceptions;

/**
 * Represents payment credentials not being authorized.
 *
 */
public class InvalidPaymentCredentialsException extends com.taldetec.ionreporter.mgc.services.exceptions.SecurityException {

	private static final long serialVersionUID = -5868532294925051250L;

	/**
	 * Passes the same fixed string to the superclass on every construction.
	 */
	public InvalidPaymentCredentialsException() {
		super("exception.payment.invalidcredentials");
	}

}
