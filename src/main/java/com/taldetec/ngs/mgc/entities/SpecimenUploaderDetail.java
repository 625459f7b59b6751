/*
 * Maps one row of IR_SPECIMEN_UPLOADER_DETAIL to an object holding plain columns plus two eager
 * references, one to a Specimen and one to a Version. The mapping annotations sit on the fields,
 * so Hibernate reads and writes the fields directly, and the accessors below serve only the
 * application. Loading one row also loads the referenced specimen and version rows.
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
 * How a sample was uploaded: folder, workflow to launch and the sample's relation.
 */
@Entity
@Table(name = "IR_SPECIMEN_UPLOADER_DETAIL")
public class SpecimenUploaderDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * When id is null on persist, the uuid2 strategy fills it with a random UUID string, whose 36
	 * characters fit the 64-character column.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "SET_ID", length = 100)
	private String setId;

	@Column(name = "UPLOAD_DIRECTORY", length = 2000)
	private String uploadDirectory;

	@Column(name = "WORKFLOW_NAME", length = 255)
	private String workflowName;

	/**
	 * A Boolean rather than a boolean, so a NULL column loads as null, meaning neither true nor
	 * false was stored.
	 */
	@Column(name = "ION_DEFAULT_WORKFLOW")
	private Boolean ionDefaultWorkflow;

	@Column(name = "RELATION", length = 100)
	private String relation;

	@Column(name = "RELATION_ROLE", length = 100)
	private String relationRole;

	/**
	 * Both references are fetched eagerly, so code that reads them after the session has closed
	 * still gets loaded objects.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "APP_VERSION_ID")
	private Version appVersion;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "SPECIMEN_ID")
	private Specimen specimen;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSetId() {
		return setId;
	}

	public void setSetId(String setId) {
		this.setId = setId;
	}

	public String getUploadDirectory() {
		return uploadDirectory;
	}

	public void setUploadDirectory(String uploadDirectory) {
		this.uploadDirectory = uploadDirectory;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	/**
	 * Returns the wrapper itself, so callers that unbox the result must check for null first or
	 * get a NullPointerException.
	 */
	public Boolean isIonDefaultWorkflow() {
		return ionDefaultWorkflow;
	}

	public void setIonDefaultWorkflow(Boolean ionDefaultWorkflow) {
		this.ionDefaultWorkflow = ionDefaultWorkflow;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getRelationRole() {
		return relationRole;
	}

	public void setRelationRole(String relationRole) {
		this.relationRole = relationRole;
	}

	public Version getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
	}

	public Specimen getSpecimen() {
		return specimen;
	}

	public void setSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}
}
