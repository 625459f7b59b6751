/*
 * Carries the filters for PaymentHistoryService.getPurchaseHistory: purchaser, purchase name, SKU,
 * purchase order and payment account username. Each filter is a plain mutable field with a getter
 * and setter, and it stays null until it is set. The class is final, so it cannot be subclassed.
 */
package com.pelrotra.iontorrent.ionreporter.payment.services;

import com.taldetec.ionreporter.mgc.services.ServiceCriteria;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;

/**
 * Represents criteria to filter purchased items.
 *
 */
public final class PurchaseHistoryCriteria implements ServiceCriteria {

	 private String purchaser;
	 private String purchaseName;
	 private String sKU;
	 private PurchaseOrder purchaseOrder;
	 private String paymentAccountUsername; 

	public String getPurchaseName() {
		return purchaseName;
	}
	public void setPurchaseName(String purchaseName) {
		this.purchaseName = purchaseName;
	}
	/**
	 * The field is named sKU, so its bean accessors are getsKU and setsKU, not getSKU.
	 */
	public String getsKU() {
		return sKU;
	}
	public void setsKU(String sKU) {
		this.sKU = sKU;
	}

	public PurchaseOrder getPurchaseOrder() {
		return purchaseOrder;
	}
	public void setPurchaseOrder(PurchaseOrder purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}
	public String getPurchaser() {
		return purchaser;
	}
	public void setPurchaser(String purchaser) {
		this.purchaser = purchaser;
	}
	public String getPaymentAccountUsername() {
		return paymentAccountUsername;
	}
	public void setPaymentAccountUsername(String paymentAccountUsername) {
		this.paymentAccountUsername = paymentAccountUsername;
	}
}
