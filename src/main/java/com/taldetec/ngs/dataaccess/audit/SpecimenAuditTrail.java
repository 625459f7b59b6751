package com.taldetec.ngs.dataaccess.audit;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * One change of one property of a sample, as listed in the sample's audit log. Entries sort by
 * revision date, then revision number.
 */
@Entity
@Table(name = "IR_SPECIMEN_AUDIT_TRAIL")
public class SpecimenAuditTrail extends AuditTrail<SpecimenAuditTrail> {

	private static final long serialVersionUID = 1L;

	@Column(name = "SPECIMEN_ID", length = 64)
	private String entityId;

	@Column(name = "ATTRIBUTE_NAME", length = 255)
	private String attributeName;

	@Column(name = "CONTAINER_NAME", length = 255)
	private String containerName;

	@Column(name = "RELATION_SHIP", length = 100)
	private String relationShip;

	/** The audited entity as it was at this revision; not a column. */
	@Transient
	private transient Object entity;

	@Override
	public String getEntityId() {
		return entityId;
	}

	@Override
	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public String getRelationShip() {
		return relationShip;
	}

	public void setRelationShip(String relationShip) {
		this.relationShip = relationShip;
	}

	public Object getEntity() {
		return entity;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}
}
