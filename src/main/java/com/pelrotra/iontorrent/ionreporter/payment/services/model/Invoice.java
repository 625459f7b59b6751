package com.pelrotra.iontorrent.ionreporter.payment.services.model;

import com.taldetec.ionreporter.mgc.services.model.Describable;
import com.taldetec.ionreporter.mgc.services.model.Identifiable;
import com.taldetec.ionreporter.mgc.services.model.Nameable;

import java.util.Currency;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Represents a list of purchases tied to a payment {@link PurchaseOrder}
 * 
 *
 */
public interface Invoice extends Identifiable<String>,  Describable {

	/**
	 * Invoice date is the date of this object
	 */
	DateTime getInvoiceDate();
	
	PurchaseOrder getPurchaseOrder();
	
	/**
	 * Returns the currency of the invoice total
	 */
	Currency getCurrency();
	
	/**
	 * The wildcard type lets callers read entries as InvoiceEntry but not add new ones through it.
	 */
	List<? extends InvoiceEntry> getItems();
	
	double getInvoiceTotal();
	
	public interface InvoiceEntry extends Nameable, Describable {
		String getSKU();
		int getQuantity();
		double getPricePerSKU();
		double getTotal();
		Currency getCurrency();
		/**
		 * This method is named getTransactionEventType, while PurchaseItemEntry calls its method
		 * getTransactionType; both return the same enum.
		 */
		TransactionEventType getTransactionEventType();
		int getPrePurchasedTokenSkuCount();
	}
}
