/*
 * Records one purchase in IR_LT_CREDIT_TRANSACTION: when, for how much, in which currency, under
 * which account and by which user, plus its invoice lines. Loading a transaction eagerly brings
 * its LTCredential and User through LT_CREDENTIAL_ID and TRANSACTION_BY, and its InvoiceDetail
 * lines through a second query; saving or deleting it cascades to those lines. Each line's
 * ltCreditTransaction field, not the set here, decides which transaction the line belongs to.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * A purchase made with an organization's payment account, with its invoice lines.
 */
@Entity
@Table(name = "IR_LT_CREDIT_TRANSACTION")
public class LTCreditTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "DESCRIPTION", length = 2000)
	private String description;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "TRANSACTION_DATE")
	private Date transactionDate;

	@Column(name = "CURRENCY_CODE", length = 10)
	private String currencyCode;

	/**
	 * Stored as given and not summed from the invoice lines, so lines of 10.0 and 20.0 give a
	 * total of 30.0 only if the caller sets it.
	 */
	@Column(name = "TOTAL_PRICE")
	private Double totalPrice;

	@Column(name = "PROMO_CODE", length = 255)
	private String promoCode;

	/**
	 * The accessors are named CustomerPurchaseOrder, but since the mapping annotations sit on
	 * fields, JPA uses the field name customerPerchaseOrder, and JPQL queries must use that name.
	 */
	@Column(name = "CUSTOMER_PERCHASE_ORDER", length = 255)
	private String customerPerchaseOrder;

	@Column(name = "STATUS", length = 50)
	private String status;

	@Lob
	@Column(name = "CONTEXT")
	private String context;

	@Column(name = "NOTIFY_TRANSACTION_ID", length = 255)
	private String notifyTransactionId;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "LT_CREDENTIAL_ID")
	private LTCredential ltCredential;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "TRANSACTION_BY")
	private User transactionBy;

	/**
	 * A HashSet of InvoiceDetail, which declares no equals or hashCode of its own, so lines are
	 * told apart by object identity and two lines with equal content both stay. No orphan removal
	 * is set, so taking a line out of the set leaves its row.
	 */
	@OneToMany(mappedBy = "ltCreditTransaction", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@Fetch(FetchMode.SELECT)
	private Set<InvoiceDetail> invoceDetails = new HashSet<InvoiceDetail>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public String getCustomerPurchaseOrder() {
		return customerPerchaseOrder;
	}

	public void setCustomerPurchaseOrder(String customerPerchaseOrder) {
		this.customerPerchaseOrder = customerPerchaseOrder;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getNotifyTransactionId() {
		return notifyTransactionId;
	}

	public void setNotifyTransactionId(String notifyTransactionId) {
		this.notifyTransactionId = notifyTransactionId;
	}

	public LTCredential getLtCredential() {
		return ltCredential;
	}

	public void setLtCredential(LTCredential ltCredential) {
		this.ltCredential = ltCredential;
	}

	public User getTransactionBy() {
		return transactionBy;
	}

	public void setTransactionBy(User transactionBy) {
		this.transactionBy = transactionBy;
	}

	public Set<InvoiceDetail> getInvoceDetails() {
		return invoceDetails;
	}

	/**
	 * Swapping the set changes only this side; the lines' own ltCreditTransaction fields decide
	 * what is stored.
	 */
	public void setInvoceDetails(Set<InvoiceDetail> invoceDetails) {
		this.invoceDetails = invoceDetails;
	}
}
