/*
 * Signals insufficient funds as a PaymentServiceException, with no fields or constructors of its
 * own.
 */
package com.pelrotra.iontorrent.ionreporter.payment.services.exceptions;

/**
 * Declares insufficient funds
 *
 */
public class InsufficientFundsException extends PaymentServiceException {

	private static final long serialVersionUID = -233592709552601951L;

}
