/*
 * Presents an InvoiceDetail as a PurchaseItemEntry, reading each value from the wrapped entity
 * each time a getter is called rather than copying it.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.mgc.services.exceptions.NotYetImplementedException;
import com.taldetec.ngs.mgc.entities.InvoiceDetail;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseItemEntry;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.TransactionEventType;

import java.util.Currency;

public class PurchaseItemEntryImpl implements PurchaseItemEntry
{
	private InvoiceDetail invoiceDetail;

	/**
	 * The reference is kept as given with no null check, so a null detail only fails when a getter
	 * is first called.
	 */
	public PurchaseItemEntryImpl(InvoiceDetail invoiceDetail)
	{
		this.invoiceDetail = invoiceDetail;
	}

	@Override
	public String getDescription()
	{
		return invoiceDetail.getDescription();
	}

	@Override
	public void setDescription(String description)
	{
	}

	@Override
	public String getSKU()
	{
		return invoiceDetail.getSku();
	}

	@Override
	public int getQuantity()
	{
		return invoiceDetail.getQuentity();
	}

	@Override
	public double getPricePerSKU()
	{
		return invoiceDetail.getPricePerSKU();
	}

	@Override
	public double getTotal()
	{
		// Returns the stored total price; it is not recomputed from quantity times price per SKU.
		return invoiceDetail.getTotalPrice();
	}

	@Override
	public Currency getCurrency()
	{
		// Currency.getInstance needs an ISO 4217 code such as "USD". An unknown code throws
		// IllegalArgumentException and a null one throws NullPointerException.
		return Currency.getInstance(invoiceDetail.getCurrencyCode());
	}

	@Override
	public TransactionEventType getTransactionType()
	{
		throw new NotYetImplementedException();
	}

	@Override
	public int getPrePurchasedTokenSkuCount()
	{
		throw new NotYetImplementedException();
	}

}
