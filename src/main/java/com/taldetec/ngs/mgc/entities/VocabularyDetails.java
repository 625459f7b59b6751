/*
 * Maps one IR_VOCABULARY_DETAILS row holding a value, its type and its position, with an eager
 * reference to the ControlledVocabulary it belongs to. Loading a value therefore also loads that
 * vocabulary row.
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
 * One allowed value of a controlled vocabulary.
 */
@Entity
@Table(name = "IR_VOCABULARY_DETAILS")
public class VocabularyDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Up to 1000 characters in a generated schema; JPA does not check the length when the value is
	 * set.
	 */
	@Column(name = "FIELD_VALUE", length = 1000)
	private String fieldValue;

	@Column(name = "FIELD_TYPE", length = 100)
	private String fieldType;

	/**
	 * An Integer, so it can be null; nothing in this entity sorts by it, so a query or caller has
	 * to order values by FIELD_ORDER itself.
	 */
	@Column(name = "FIELD_ORDER")
	private Integer fieldOrder;

	/**
	 * The owning link to the vocabulary: whatever is set here decides the CONTROLLED_VOCABULARY_ID
	 * written for this value.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "CONTROLLED_VOCABULARY_ID")
	private ControlledVocabulary controlledVocabulary;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public Integer getFieldOrder() {
		return fieldOrder;
	}

	public void setFieldOrder(Integer fieldOrder) {
		this.fieldOrder = fieldOrder;
	}

	public ControlledVocabulary getControlledVocabulary() {
		return controlledVocabulary;
	}

	public void setControlledVocabulary(ControlledVocabulary controlledVocabulary) {
		this.controlledVocabulary = controlledVocabulary;
	}
}
