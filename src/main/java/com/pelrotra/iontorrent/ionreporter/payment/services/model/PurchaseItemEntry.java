package com.pelrotra.iontorrent.ionreporter.payment.services.model;

import com.taldetec.ionreporter.mgc.services.model.Describable;

import java.util.Currency;

/**
 * Represents an entry tied to a {@link PurchasedItem}
 *
 */
public interface PurchaseItemEntry extends Describable{
	
	String getSKU();
	
	int getQuantity();
	
	/**
	 * Raw product price per SKU
	 */
	double getPricePerSKU();
	
	/**
	 * Raw total price
	 */
	double getTotal();
	
	/**
	 * Currency for this item
	 */
	Currency getCurrency(); 
	
	/**
	 * Named differently from InvoiceEntry.getTransactionEventType, but returns the same enum type.
	 */
	TransactionEventType getTransactionType();
	
	int getPrePurchasedTokenSkuCount();
}
