/*
 * Persists a named primer sequence in IR_WORKFLOW_PRIMER_SEQUENCE, tied to one GRWorkflow that
 * loads eagerly with it.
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
 * A primer sequence of a (metagenomics) workflow.
 */
@Entity
@Table(name = "IR_WORKFLOW_PRIMER_SEQUENCE")
public class WorkflowPrimerSequence implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "NAME", length = 255)
	private String name;

	/**
	 * The field is named sequence but the column is PRIMER_SEQUENCE, and JPQL and HQL queries use
	 * the field name; up to 4000 characters, stored with no check on its letters.
	 */
	@Column(name = "PRIMER_SEQUENCE", length = 4000)
	private String sequence;

	/**
	 * Primitive, so it defaults to false on a new object and cannot hold null, unlike the Boolean
	 * flags of the other entities here.
	 */
	@Column(name = "FACTORY_PROVIDED")
	private boolean factoryProvided;

	/**
	 * Eager many-to-one: loading a sequence also loads its workflow row.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "WORKFLOW_ID")
	private GRWorkflow workflow;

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

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public boolean isFactoryProvided() {
		return factoryProvided;
	}

	public void setFactoryProvided(boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	public GRWorkflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(GRWorkflow workflow) {
		this.workflow = workflow;
	}
}
