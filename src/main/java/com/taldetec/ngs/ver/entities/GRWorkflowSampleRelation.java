/*
 * Maps one row of IR_GR_WORKFLOW_SAMPLE_RELATION, a relation name tied eagerly to an application
 * Version; GRWorkflowApplicationType links to these through a join table, and GRWorkflow points to
 * one.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.mgc.entities.Version;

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
 * A sample grouping a workflow works on (Self, Tumor_Normal, Trio, ...), per application version.
 */
@Entity
@Table(name = "IR_GR_WORKFLOW_SAMPLE_RELATION")
public class GRWorkflowSampleRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * Free text up to 100 characters; nothing here checks it against a fixed list of names.
	 */
	@Column(name = "RELATION", length = 100)
	private String relation;

	/**
	 * Eager, so the Version is loaded with the row; null when APP_VERSION_ID is null.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "APP_VERSION_ID")
	private Version appVersion;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public Version getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
	}
}
