/*
 * Holds per-organization settings as one IR_SYSTEM_PREFERENCE row keyed by a generated UUID, with
 * the organization named by a plain id string rather than a mapped association.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * The system preferences of an organization.
 */
@Entity
@Table(name = "IR_SYSTEM_PREFERENCE")
public class SystemPreference implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Declared unique, so a schema built from this mapping holds at most one preference row per
	 * organization id.
	 */
	@Column(name = "ORGANIZATION_ID", length = 64, unique = true)
	private String organizationId;

	/** The application version the organization works with by default; none means the latest. */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "DEFAULT_VERSION_ID")
	private Version defaultVersion;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	/**
	 * Returns null when DEFAULT_VERSION_ID is empty; this class does not look up any version in
	 * that case, so callers must handle it.
	 */
	public Version getDefaultVersion() {
		return defaultVersion;
	}

	public void setDefaultVersion(Version defaultVersion) {
		this.defaultVersion = defaultVersion;
	}
}
