/*
 * Persists a sample in IR_SPECIMEN together with three child sets: its attribute values, its read
 * sets and its uploader details. All three load with the sample, each through its own query, and
 * follow it through persist, merge and delete. Each child's specimen field holds the link column,
 * so that field must point to this sample for the link to be stored. The organization and the
 * audit users are plain strings, not mapped relations.
 */
package com.taldetec.ngs.mgc.entities;

import com.taldetec.ngs.entities.BaseEntity;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * A sample: its attributes, its read sets (sequence files) and how it was uploaded.
 */
@Entity
@Table(name = "IR_SPECIMEN")
public class Specimen extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "NAME", length = 255)
	private String name;

	/**
	 * Free text up to 50 characters; the class checks no set of allowed values.
	 */
	@Column(name = "STATUS", length = 50)
	private String status;

	@Column(name = "SOURCE", length = 255)
	private String source;

	@Column(name = "ASSAYTYPE", length = 100)
	private String assaytype;

	@Column(name = "ORGANIZATION_ID", length = 64)
	private String organizationId;

	/**
	 * Primitives, so both start false on a new sample and cannot hold a NULL.
	 */
	@Column(name = "DEMO_SPECIMEN")
	private boolean demoSpecimen;

	@Column(name = "BULK_UPLOAD")
	private boolean bulkUpload;

	@Column(name = "CREATED_BY", length = 64)
	private String createdBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATED_ON")
	private Date createdOn;

	@Column(name = "UPDATED_BY", length = 64)
	private String updatedBy;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "UPDATED_ON")
	private Date updatedOn;

	/**
	 * With three eager collections, FetchMode.SELECT loads each one by its own query after the
	 * sample's row, so the rows are not multiplied by the sizes of all three sets as they would be
	 * in one join.
	 */
	@OneToMany(mappedBy = "specimen", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@Fetch(FetchMode.SELECT)
	private Set<SpecimenAttribute> attributeLI = new HashSet<SpecimenAttribute>();

	@OneToMany(mappedBy = "specimen", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@Fetch(FetchMode.SELECT)
	private Set<SpecimenReadset> readsetLI = new HashSet<SpecimenReadset>();

	/**
	 * Loads and cascades like the other two sets; the link is held on the SpecimenUploaderDetail
	 * side by its specimen field.
	 */
	@OneToMany(mappedBy = "specimen", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@Fetch(FetchMode.SELECT)
	private Set<SpecimenUploaderDetail> uploaderDetails = new HashSet<SpecimenUploaderDetail>();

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAssaytype() {
		return assaytype;
	}

	public void setAssaytype(String assaytype) {
		this.assaytype = assaytype;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public boolean isDemoSpecimen() {
		return demoSpecimen;
	}

	public void setDemoSpecimen(boolean demoSpecimen) {
		this.demoSpecimen = demoSpecimen;
	}

	public boolean isBulkUpload() {
		return bulkUpload;
	}

	public void setBulkUpload(boolean bulkUpload) {
		this.bulkUpload = bulkUpload;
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

	public Set<SpecimenAttribute> getAttributeLI() {
		return attributeLI;
	}

	/**
	 * Replaces the set reference only: no orphan removal is set, so attributes left out keep their
	 * rows and still point to this sample through their specimen field.
	 */
	public void setAttributeLI(Set<SpecimenAttribute> attributeLI) {
		this.attributeLI = attributeLI;
	}

	public Set<SpecimenReadset> getReadsetLI() {
		return readsetLI;
	}

	public void setReadsetLI(Set<SpecimenReadset> readsetLI) {
		this.readsetLI = readsetLI;
	}

	public Set<SpecimenUploaderDetail> getUploaderDetails() {
		return uploaderDetails;
	}

	/**
	 * Same as the other set setters: rows left out are neither deleted nor unlinked.
	 */
	public void setUploaderDetails(Set<SpecimenUploaderDetail> uploaderDetails) {
		this.uploaderDetails = uploaderDetails;
	}
}
