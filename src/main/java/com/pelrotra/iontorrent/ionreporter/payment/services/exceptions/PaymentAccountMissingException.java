package com.pelrotra.iontorrent.ionreporter.payment.services.exceptions;

/**
 * Exception thrown when a payment account is missing
 * 
 *
 */
public class PaymentAccountMissingException extends PaymentServiceException {

	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -8534225707817294347L;
}
