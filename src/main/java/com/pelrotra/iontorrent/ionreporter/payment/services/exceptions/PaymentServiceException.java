package com.pelrotra.iontorrent.ionreporter.payment.services.exceptions;

import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;

/**
 * Root of the exceptions raised while charging for analyses and plugins (missing payment account,
 * insufficient funds, billing server timeout). Unchecked, like every service exception.
 */
public class PaymentServiceException extends ServiceException {

	private static final long serialVersionUID = 4407286563529874710L;

	public PaymentServiceException() {
		super();
	}

	public PaymentServiceException(String message) {
		super(message);
	}
}
