package com.pelrotra.iontorrent.ionreporter.payment.services.model;

import com.taldetec.ionreporter.mgc.services.model.ServiceModel;

/**
 * The purchase order a purchase is made under: the customer's order number and an optional
 * promotion code.
 */
public class PurchaseOrder implements ServiceModel {

	private static final long serialVersionUID = -2271841790735283571L;

	private String number;
	private String promotionCode;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPromotionCode() {
		return promotionCode;
	}

	public void setPromotionCode(String promotionCode) {
		this.promotionCode = promotionCode;
	}
}
