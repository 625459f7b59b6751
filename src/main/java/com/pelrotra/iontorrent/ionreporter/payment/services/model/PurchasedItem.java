package com.pelrotra.iontorrent.ionreporter.payment.services.model;

import com.taldetec.ionreporter.mgc.services.model.ServiceModel;

import java.util.Currency;
import java.util.List;

import org.joda.time.DateTime;

/**
 * One past purchase of the purchase history: what was bought (the analysis name), when, by whom,
 * with which payment account and purchase order, its total and its entries.
 */
public class PurchasedItem implements ServiceModel {

	private static final long serialVersionUID = 6420731549862125318L;

	private String purchaseName;
	private DateTime purchaseDate;
	private String userName;
	private String paymentAccountUsername;
	private PurchaseOrder purchaseOrder;
	private Currency currency;
	private double total;
	private List<PurchaseItemEntry> items;

	public String getPurchaseName() {
		return purchaseName;
	}

	public void setPurchaseName(String purchaseName) {
		this.purchaseName = purchaseName;
	}

	public DateTime getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(DateTime purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	/**
	 * Full name of the user who made the purchase.
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPaymentAccountUsername() {
		return paymentAccountUsername;
	}

	public void setPaymentAccountUsername(String paymentAccountUsername) {
		this.paymentAccountUsername = paymentAccountUsername;
	}

	public PurchaseOrder getPurchaseOrder() {
		return purchaseOrder;
	}

	public void setPurchaseOrder(PurchaseOrder purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	/**
	 * Null when the purchase has no invoice details.
	 */
	public List<PurchaseItemEntry> getItems() {
		return items;
	}

	public void setItems(List<PurchaseItemEntry> items) {
		this.items = items;
	}
}
