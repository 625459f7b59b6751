/*
 * Maps IR_CONTAINER_LT_CREDIT, one row per link between a Container and an LTCreditTransaction,
 * with a short type text; both links load eagerly. Container holds no collection of these rows, so
 * the link can be navigated only from this side. These rows are saved on their own rather than
 * through a cascade.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.mgc.entities.LTCreditTransaction;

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
 * Links a container with a purchase made for it.
 */
@Entity
@Table(name = "IR_CONTAINER_LT_CREDIT")
public class ContainerLTCredit implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Text of up to 50 characters; nothing here restricts it to fixed values.
	 */
	@Column(name = "TYPE", length = 50)
	private String type;

	/**
	 * Eager, so the whole container graph loads with each credit row.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "CONTAINER_ID")
	private Container container;

	/**
	 * Eager, so loading a row also loads the transaction.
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public LTCreditTransaction getLtCreditTransaction() {
		return ltCreditTransaction;
	}

	public void setLtCreditTransaction(LTCreditTransaction ltCreditTransaction) {
		this.ltCreditTransaction = ltCreditTransaction;
	}
}
