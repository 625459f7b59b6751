/*
 * Persists one invoice line in IR_INVOICE_DETAIL and links it to its LTCreditTransaction through
 * the LT_CREDIT_TRANSACTION_ID column. The line holds its own quantity, unit price, total and
 * currency, and none of these is derived from the others here.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * One line of a purchase: a SKU, its quantity and prices.
 */
@Entity
@Table(name = "IR_INVOICE_DETAIL")
public class InvoiceDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "NAME", length = 255)
	private String name;

	@Column(name = "DESCRIPTION", length = 2000)
	private String description;

	@Column(name = "SKU", length = 100)
	private String sku;

	/**
	 * Boxed, so an unset quantity is null rather than 0.
	 */
	@Column(name = "QUENTITY")
	private Integer quentity;

	@Column(name = "PRICE_PER_SKU")
	private Double pricePerSKU;

	/**
	 * Stored as given, not computed: a line of 3 at 10.0 holds 30.0 only if the caller sets it so.
	 */
	@Column(name = "TOTAL_PRICE")
	private Double totalPrice;

	/**
	 * Kept apart from the transaction's currencyCode; nothing here checks that the two agree.
	 */
	@Column(name = "CURRENCY_CODE", length = 10)
	private String currencyCode;

	/**
	 * Owning side of the link: the transaction's invoceDetails set is mapped by this field, so a
	 * line added only to that set is saved with a null LT_CREDIT_TRANSACTION_ID unless this is set
	 * too.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "LT_CREDIT_TRANSACTION_ID")
	private LTCreditTransaction ltCreditTransaction;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public Integer getQuentity() {
		return quentity;
	}

	public void setQuentity(Integer quentity) {
		this.quentity = quentity;
	}

	public Double getPricePerSKU() {
		return pricePerSKU;
	}

	public void setPricePerSKU(Double pricePerSKU) {
		this.pricePerSKU = pricePerSKU;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public LTCreditTransaction getLtCreditTransaction() {
		return ltCreditTransaction;
	}

	public void setLtCreditTransaction(LTCreditTransaction ltCreditTransaction) {
		this.ltCreditTransaction = ltCreditTransaction;
	}
}
