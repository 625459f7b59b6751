/*
 * Stores one value of one AttributeMaster for one Specimen in IR_SPECIMEN_ATTRIBUTE, with both
 * links held by join columns in this table.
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
 * The value of one attribute for one sample.
 */
@Entity
@Table(name = "IR_SPECIMEN_ATTRIBUTE")
public class SpecimenAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Kept as text up to 2000 characters whatever the attribute is; the class does no parsing or
	 * checking.
	 */
	@Column(name = "ATTRIBUTE_VALUE", length = 2000)
	private String value;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ATTRIBUTE_ID")
	private AttributeMaster attribute;

	/**
	 * Owning side of Specimen.attributeLI: this field, not the sample's set, fills SPECIMEN_ID,
	 * and it loads eagerly along with the attribute.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "SPECIMEN_ID")
	private Specimen specimen;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public AttributeMaster getAttribute() {
		return attribute;
	}

	public void setAttribute(AttributeMaster attribute) {
		this.attribute = attribute;
	}

	public Specimen getSpecimen() {
		return specimen;
	}

	public void setSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}
}
