/*
 * Signals a timeout during payment processing, with or without a message, as a
 * PaymentServiceException.
 */
package com.pelrotra.iontorrent.ionreporter.payment.services.exceptions;

/**
 * Represents a timeout during payment processing.
 *
 */
public class PaymentProcessingTimeoutException extends PaymentServiceException {

	private static final long serialVersionUID = 813806136037716886L;

	/**
	 * Implicitly calls the no-argument superclass constructor.
	 */
	public PaymentProcessingTimeoutException() {
	}

	public PaymentProcessingTimeoutException(String message) {
		super(message);
	}
}
