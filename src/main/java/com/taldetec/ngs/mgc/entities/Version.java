/*
 * Maps an IR_APP_VERSION row of three columns, which other entities such as SystemPreference and
 * SpecimenUploaderDetail reference through eager many-to-one links.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * An application version; entities made for a version point at it. Active versions are the ones
 * offered for new work.
 */
@Entity
@Table(name = "IR_APP_VERSION")
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Declared unique, so a schema generated from this mapping rejects two rows with the same
	 * version name.
	 */
	@Column(name = "VERSION_NAME", length = 100, unique = true)
	private String versionName;

	/**
	 * A nullable Boolean: getActive can return null, so callers that unbox it must check for null
	 * first.
	 */
	@Column(name = "ACTIVE")
	private Boolean active;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}
}
