/*
 * Persists one row of IR_SPECIMEN_RELATION that gives a sample, identified by its id string, a
 * relation type within a container; the container loads eagerly with the row, while the sample
 * stays an unmapped id.
 */
package com.taldetec.ngs.ver.entities;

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
 * The relation (role) of a sample in a container: Self, Tumor, Normal, Father, ...
 */
@Entity
@Table(name = "IR_SPECIMEN_RELATION")
public class SpecimenRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * UUID string set by the uuid2 generator on first persist.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Free text up to 100 characters; the mapping sets no list of allowed values.
	 */
	@Column(name = "RELATION_TYPE", length = 100)
	private String relationType;

	/**
	 * Plain id, not a mapped association, so no join or foreign key comes from this mapping.
	 */
	@Column(name = "SPECIMEN_ID", length = 64)
	private String specimenId;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "CONTAINER_ID")
	private Container container;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getSpecimenId() {
		return specimenId;
	}

	public void setSpecimenId(String specimenId) {
		this.specimenId = specimenId;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}
}
