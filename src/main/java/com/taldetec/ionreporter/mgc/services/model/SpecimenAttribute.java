/*
 * Holds one attribute value of one specimen as a plain bean. The two-argument constructor ties an
 * attribute to a specimen and leaves the value null until setValue is called.
 */
package com.taldetec.ionreporter.mgc.services.model;

/**
 * The value a specimen has for one attribute.
 */
public class SpecimenAttribute extends BaseIdentifiable {

	private static final long serialVersionUID = 6068371702813474591L;

	private Attribute attribute;

	private Specimen specimen;

	private String value;

	public SpecimenAttribute() {
	}

	/**
	 * Sets only the pairing, so getValue returns null until a value is stored.
	 */
	public SpecimenAttribute(Attribute attribute, Specimen specimen) {
		this.attribute = attribute;
		this.specimen = specimen;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public void setAttribute(Attribute attribute) {
		this.attribute = attribute;
	}

	public Specimen getSpecimen() {
		return specimen;
	}

	public void setSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
