/*
 * Holds one invoice line as a plain bean implementing Invoice.InvoiceEntry, with its own currency
 * and transaction event type beside the SKU, count and prices. Each accessor reads or writes one
 * field with no checks or arithmetic.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.pelrotra.iontorrent.ionreporter.payment.services.model.Invoice;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.TransactionEventType;

import java.io.Serializable;
import java.util.Currency;

/**
 * One line of an analysis invoice: a SKU, how many of it, and its price.
 */
public class AnalysisInvoiceEntry implements Invoice.InvoiceEntry, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String description;

	private String sku;

	private int quantity;

	private double pricePerSKU;

	/**
	 * Stored as given, never computed from quantity and pricePerSKU: with quantity 3 at 10.0,
	 * getTotal still returns whatever setTotal last stored.
	 */
	private double total;

	private Currency currency;

	private TransactionEventType transactionEventType;

	/**
	 * A plain int count, 0 until set; nothing here relates it to quantity.
	 */
	private int prePurchasedTokenSkuCount;

	@Override
	public String getName() {
		return name;
	}

	/**
	 * setName and setDescription override InvoiceEntry; the remaining setters belong to this class
	 * only.
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * With the name getSKU, bean introspection exposes the property as SKU, not sku.
	 */
	@Override
	public String getSKU() {
		return sku;
	}

	public void setSKU(String sku) {
		this.sku = sku;
	}

	@Override
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	@Override
	public double getPricePerSKU() {
		return pricePerSKU;
	}

	public void setPricePerSKU(double pricePerSKU) {
		this.pricePerSKU = pricePerSKU;
	}

	@Override
	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	@Override
	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	@Override
	public TransactionEventType getTransactionEventType() {
		return transactionEventType;
	}

	public void setTransactionEventType(TransactionEventType transactionEventType) {
		this.transactionEventType = transactionEventType;
	}

	@Override
	public int getPrePurchasedTokenSkuCount() {
		return prePurchasedTokenSkuCount;
	}

	public void setPrePurchasedTokenSkuCount(int prePurchasedTokenSkuCount) {
		this.prePurchasedTokenSkuCount = prePurchasedTokenSkuCount;
	}
}
