/*
 * A JPA entity for the table IR_AS_WORKFLOW_APP_TYPE: each row pairs one AnnotationSource, joined
 * through ANNOTATION_SOURCE_ID, with a workflow application type that is held only as an id
 * string. A source used with several types needs one row per type.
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
 * Links an annotation source with a workflow application type it may be used with.
 */
@Entity
@Table(name = "IR_AS_WORKFLOW_APP_TYPE")
public class ASWorkflowApplicationType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Hibernate fills this with a uuid2 value when the row is first persisted, so a new instance
	 * has a null id until it is saved.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * This is a plain id column, not an association, so JPA neither loads nor checks the type it
	 * names.
	 */
	@Column(name = "WORKFLOW_APPLICATION_TYPE_ID", length = 64)
	private String workflowApplicationTypeId;

	/**
	 * Eager many-to-one: loading a link always loads its annotation source too, and many links may
	 * point at the same source.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ANNOTATION_SOURCE_ID")
	private AnnotationSource annotationSource;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWorkflowApplicationTypeId() {
		return workflowApplicationTypeId;
	}

	public void setWorkflowApplicationTypeId(String workflowApplicationTypeId) {
		this.workflowApplicationTypeId = workflowApplicationTypeId;
	}

	public AnnotationSource getAnnotationSource() {
		return annotationSource;
	}

	public void setAnnotationSource(AnnotationSource annotationSource) {
		this.annotationSource = annotationSource;
	}
}
