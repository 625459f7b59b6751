/*
 * Mutable bean that holds a plugin invoice for the Invoice interface. Every field has a plain
 * getter, and only the description's setter belongs to that interface; the other setters are this
 * class's own. Nothing here derives one field from another, so invoiceTotal is not computed from
 * items, and whoever fills the invoice must keep the two consistent. The items list is stored and
 * returned as the same reference, so changes made to it by any holder show through the invoice.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.pelrotra.iontorrent.ionreporter.payment.services.model.Invoice;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiable;

import java.util.Currency;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Bill of a plugin's use on an analysis: the items charged, their total and the purchase order.
 */
public class PluginInvoice extends BaseIdentifiable implements Invoice {

	private static final long serialVersionUID = 1L;

	private String description;
	private DateTime invoiceDate;
	private PurchaseOrder purchaseOrder;
	private Currency currency;
	private List<PluginInvoiceEntry> items;
	/**
	 * A plain double total; the currency field gives its unit, and no rounding is applied here.
	 */
	private double invoiceTotal;

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public DateTime getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(DateTime invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	@Override
	public PurchaseOrder getPurchaseOrder() {
		return purchaseOrder;
	}

	public void setPurchaseOrder(PurchaseOrder purchaseOrder) {
		this.purchaseOrder = purchaseOrder;
	}

	@Override
	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	@Override
	public List<PluginInvoiceEntry> getItems() {
		return items;
	}

	public void setItems(List<PluginInvoiceEntry> items) {
		this.items = items;
	}

	@Override
	public double getInvoiceTotal() {
		return invoiceTotal;
	}

	public void setInvoiceTotal(double invoiceTotal) {
		this.invoiceTotal = invoiceTotal;
	}

}
