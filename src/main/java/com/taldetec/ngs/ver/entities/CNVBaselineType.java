/*
 * Maps IR_CNV_BASELINE_TYPE, a named type with a generated UUID id that CNVInformatics rows point
 * to.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A kind of CNV baseline, looked up by name.
 */
@Entity
@Table(name = "IR_CNV_BASELINE_TYPE")
public class CNVBaselineType implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * unique=true declares a unique constraint on NAME in a schema generated from this mapping, so
	 * a second type with the same name fails on insert. Nothing is checked in memory.
	 */
	@Column(name = "NAME", length = 255, unique = true)
	private String name;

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
}
