package com.pelrotra.iontorrent.ionreporter.payment.services.model;

/**
 * Payment preferences as shown to the organization's administrator: they also name the user name
 * of the linked payment account (null when no account is linked).
 */
public class RestrictedPaymentPreferences extends PaymentPreferences {

	private static final long serialVersionUID = 1873390254611702245L;

	private String accountUserName;

	public String getAccountUserName() {
		return accountUserName;
	}

	public void setAccountUserName(String accountUserName) {
		this.accountUserName = accountUserName;
	}
}
