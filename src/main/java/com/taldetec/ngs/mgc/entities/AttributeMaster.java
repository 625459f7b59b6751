/*
 * JPA entity for table IR_ATTRIBUTE_MASTER. It holds a named, typed attribute definition with
 * status, display order, factory and garbled flags, two organization ids and audit fields, plus a
 * link to a ControlledVocabulary. It inherits folderId from BaseEntity, so the FOLDER_ID column
 * sits in this same table. The id is generated as a UUID string when a new instance is persisted.
 * Every accessor is a plain getter or setter with no checks or derived values.
 */
package com.taldetec.ngs.mgc.entities;

import com.taldetec.ngs.entities.BaseEntity;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * A sample attribute definition of an organization.
 */
@Entity
@Table(name = "IR_ATTRIBUTE_MASTER")
public class AttributeMaster extends BaseEntity {

	/**
	 * Required because BaseEntity implements Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Hibernate's uuid2 strategy assigns a 36-character UUID string on persist, which fits the
	 * 64-character column. The id stays null until then.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * The column lengths bound what the database will store: 255 characters for the name, 2000 for
	 * the description.
	 */
	@Column(name = "NAME", length = 255)
	private String name;

	@Column(name = "DESCRIPTION", length = 2000)
	private String description;

	@Column(name = "TYPE", length = 100)
	private String type;

	@Column(name = "STATUS", length = 50)
	private String status;

	/**
	 * Integer rather than int, so an attribute can have no display order (null).
	 */
	@Column(name = "DISPLAY_ORDER")
	private Integer displayOrder;

	/**
	 * Boolean rather than boolean, so this can be true, false or null.
	 */
	@Column(name = "FACTORY_PROVIDED")
	private Boolean factoryProvided;

	@Column(name = "VALUE_GARBLED")
	private Boolean valueGarbled;

	@Column(name = "ORGANIZATION_ID", length = 64)
	private String organizationId;

	/**
	 * This is a separate column from organizationId, and the two are set independently.
	 */
	@Column(name = "OWNED_ORGANIZATION_ID", length = 64)
	private String ownedOrganizationId;

	@Column(name = "CREATED_BY", length = 64)
	private String createdBy;

	/**
	 * TIMESTAMP keeps both date and time, not just the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATED_ON")
	private Date createdOn;

	@Column(name = "UPDATED_BY", length = 64)
	private String updatedBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATED_ON")
	private Date updatedOn;

	/**
	 * EAGER loads the vocabulary together with the attribute. cascade ALL carries persist, merge,
	 * remove, refresh and detach from the attribute to its vocabulary, so deleting the attribute
	 * also removes that vocabulary row. CONTROLLED_VOCAB_ID may be null when there is no
	 * vocabulary.
	 */
	@ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@JoinColumn(name = "CONTROLLED_VOCAB_ID")
	private ControlledVocabulary controlledVocab;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	public Boolean getFactoryProvided() {
		return factoryProvided;
	}

	public void setFactoryProvided(Boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	public Boolean getValueGarbled() {
		return valueGarbled;
	}

	public void setValueGarbled(Boolean valueGarbled) {
		this.valueGarbled = valueGarbled;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getOwnedOrganizationId() {
		return ownedOrganizationId;
	}

	public void setOwnedOrganizationId(String ownedOrganizationId) {
		this.ownedOrganizationId = ownedOrganizationId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public Date getUpdatedOn() {
		return updatedOn;
	}

	public void setUpdatedOn(Date updatedOn) {
		this.updatedOn = updatedOn;
	}

	public ControlledVocabulary getControlledVocab() {
		return controlledVocab;
	}

	public void setControlledVocab(ControlledVocabulary controlledVocab) {
		this.controlledVocab = controlledVocab;
	}
}
