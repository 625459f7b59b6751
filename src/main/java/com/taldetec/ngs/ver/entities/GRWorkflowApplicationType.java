/*
 * Maps one row of IR_GR_WORKFLOW_APPLICATION_TYPE: an application type string, the application
 * Version it belongs to, and the sample relations it allows, all loaded eagerly with the row.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.mgc.entities.Version;

import java.io.Serializable;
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

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * A workflow application type of an application version, with the sample groupings it allows.
 */
@Entity
@Table(name = "IR_GR_WORKFLOW_APPLICATION_TYPE")
public class GRWorkflowApplicationType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Left null for new rows; Hibernate's uuid2 generator fills it at persist.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "APPLICATION_TYPE", length = 100)
	private String applicationType;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "APP_VERSION_ID")
	private Version appVersion;

	/**
	 * This side owns the many-to-many, so adding or removing a relation here writes or deletes a
	 * row in IR_WF_APP_TYPE_SAMPLE_RELATION. One relation can be shared by several application
	 * types, and the set holds each one once. FetchMode.SELECT loads it with a separate query.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "IR_WF_APP_TYPE_SAMPLE_RELATION", joinColumns = @JoinColumn(name = "WORKFLOW_APPLICATION_TYPE_ID"), inverseJoinColumns = @JoinColumn(name = "WORKFLOW_SAMPLE_RELATION_ID"))
	@Fetch(FetchMode.SELECT)
	private Set<GRWorkflowSampleRelation> sampleRelations = new HashSet<GRWorkflowSampleRelation>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public Version getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
	}

	public Set<GRWorkflowSampleRelation> getSampleRelations() {
		return sampleRelations;
	}

	public void setSampleRelations(Set<GRWorkflowSampleRelation> sampleRelations) {
		this.sampleRelations = sampleRelations;
	}
}
