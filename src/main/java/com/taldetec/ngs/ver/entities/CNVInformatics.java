/*
 * Maps IR_CNV_INFORMATICS, a one-to-one extension of a Container that shares the container's
 * primary key and names the baseline type. Container.cnvInformatics is the inverse side and
 * cascades all operations to it. This row's id is copied from its container when the row is first
 * persisted.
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
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * The CNV baseline information of a baseline container.
 */
@Entity
@Table(name = "IR_CNV_INFORMATICS")
public class CNVInformatics implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The id of its container: a baseline is known by its container's id. */
	@Id
	@GeneratedValue(generator = "container")
	@GenericGenerator(name = "container", strategy = "foreign", parameters = @Parameter(name = "property", value = "container"))
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * A nullable, eager link to the baseline type, loaded with every row.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "CNV_BASELINE_TYPE_ID")
	private CNVBaselineType cnvBaselineType;

	/**
	 * Joins on the shared primary key rather than a separate column. The container must be set
	 * before persisting, because the foreign generator reads the id from this field: a container
	 * with id c1 gives this row id c1.
	 */
	@OneToOne(fetch = FetchType.EAGER)
	@PrimaryKeyJoinColumn
	private Container container;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public CNVBaselineType getCnvBaselineType() {
		return cnvBaselineType;
	}

	public void setCnvBaselineType(CNVBaselineType cnvBaselineType) {
		this.cnvBaselineType = cnvBaselineType;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}
}
