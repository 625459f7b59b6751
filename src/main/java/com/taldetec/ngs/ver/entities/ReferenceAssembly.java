/*
 * Persists an annotation set in IR_REFERENCE_ASSEMBLY with its audit columns, its owning
 * application version and two many-to-many links kept in join tables, one to ReferenceFile rows
 * and one to AnnotationSource rows. Both sets and the version load eagerly, so one load pulls the
 * whole graph. Saving the assembly also saves its annotation sources but not its files. It extends
 * BaseEntity but keeps its own UUID string id.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * An annotation set: a reference genome's files and the annotation sources mapped to it.
 */
@Entity
@Table(name = "IR_REFERENCE_ASSEMBLY")
public class ReferenceAssembly extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * The uuid2 generator assigns a 36-character UUID string when the row is first persisted.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "NAME", length = 255)
	private String name;

	@Column(name = "DESCRIPTION", length = 2000)
	private String description;

	@Column(name = "SPECIES", length = 255)
	private String species;

	/**
	 * Plain text up to 50 characters; the mapping sets no rule on which values are used.
	 */
	@Column(name = "STATUS", length = 50)
	private String status;

	/**
	 * Boxed, so an unset flag reads back as null; test it with Boolean.TRUE.equals rather than
	 * unboxing.
	 */
	@Column(name = "FACTORY_PROVIDED")
	private Boolean factoryProvided;

	/**
	 * Plain id string, not a mapped association, so no join or foreign key comes from this
	 * mapping.
	 */
	@Column(name = "ORGANIZATION_ID", length = 64)
	private String organizationId;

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

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "APP_VERSION_ID")
	private Version appVersion;

	/**
	 * Fetched eagerly but with a separate select instead of a join, so the two sets do not
	 * multiply each other's rows in one result. The getter returns this live set, and adding or
	 * removing files changes IR_REFERENCE_ASSEMBLY_FILE rows on flush. There is no cascade, so a
	 * file added here must already be persisted.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "IR_REFERENCE_ASSEMBLY_FILE", joinColumns = @JoinColumn(name = "REFERENCE_ASSEMBLY_ID"), inverseJoinColumns = @JoinColumn(name = "REFERENCE_FILE_ID"))
	@Fetch(FetchMode.SELECT)
	private Set<ReferenceFile> referenceFiles = new HashSet<ReferenceFile>();

	/**
	 * SAVE_UPDATE cascade: saving or updating the assembly also saves new annotation sources in
	 * this set and updates changed ones. Removing a source from the set deletes only the join row,
	 * not the source itself.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "IR_REFERENCE_ASSEMBLY_SOURCE", joinColumns = @JoinColumn(name = "REFERENCE_ASSEMBLY_ID"), inverseJoinColumns = @JoinColumn(name = "ANNOTATION_SOURCE_ID"))
	@Fetch(FetchMode.SELECT)
	@Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE})
	private Set<AnnotationSource> mappedAnnotationSources = new HashSet<AnnotationSource>();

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

	public String getSpecies() {
		return species;
	}

	public void setSpecies(String species) {
		this.species = species;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getFactoryProvided() {
		return factoryProvided;
	}

	public void setFactoryProvided(Boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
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

	public Version getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
	}

	public Set<ReferenceFile> getReferenceFiles() {
		return referenceFiles;
	}

	/**
	 * Replaces the collection Hibernate tracks, so on flush it rewrites this assembly's join rows
	 * from the new set; a null argument makes the getter return null.
	 */
	public void setReferenceFiles(Set<ReferenceFile> referenceFiles) {
		this.referenceFiles = referenceFiles;
	}

	public Set<AnnotationSource> getMappedAnnotationSources() {
		return mappedAnnotationSources;
	}

	public void setMappedAnnotationSources(Set<AnnotationSource> mappedAnnotationSources) {
		this.mappedAnnotationSources = mappedAnnotationSources;
	}
}
