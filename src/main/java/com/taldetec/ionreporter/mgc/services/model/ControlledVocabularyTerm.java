/*
 * Plain holder for one vocabulary term: a reference to its vocabulary, its value and type as text,
 * and its position in the list. Every field starts null and the setters store values as given,
 * without checks.
 */
package com.taldetec.ionreporter.mgc.services.model;

/**
 * One allowed value of a controlled vocabulary (list of values) attribute.
 */
public class ControlledVocabularyTerm extends BaseIdentifiable {

	private static final long serialVersionUID = -3407120894460718224L;

	private ControlledVocabulary controlledVocabulary;

	private String fieldValue;

	private String fieldType;

	/**
	 * Boxed, so a term with no order set reads as null rather than zero.
	 */
	private Integer fieldOrder;

	public ControlledVocabulary getControlledVocabulary() {
		return controlledVocabulary;
	}

	public void setControlledVocabulary(ControlledVocabulary controlledVocabulary) {
		this.controlledVocabulary = controlledVocabulary;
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
}
