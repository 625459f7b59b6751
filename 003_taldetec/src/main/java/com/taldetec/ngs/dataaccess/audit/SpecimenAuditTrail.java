package com.taldetec.ngs.dataaccess.audit;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * One change of one property of a sample, as listed in the sample's audit log. Entries sort by
 * revision date, then revision number.
 */
@Entity
@Table(name = "IR_SPECIMEN_AUDIT_TRAIL")
public class SpecimenAuditTrail implements Serializable, Comparable<SpecimenAuditTrail> {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "SPECIMEN_ID", length = 64)
	private String entityId;

	@Column(name = "REVISION_NUMBER")
	private Long revisionNumber;

	@Column(name = "REVISION_TYPE", length = 10)
	private String revisionType;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "REVISION_DATE")
	private Date revisionDate;

	@Column(name = "USER_LOGIN_ID", length = 255)
	private String userLoginId;

	@Column(name = "COLUMN_NAME", length = 100)
	private String columnName;

	@Column(name = "ATTRIBUTE_NAME", length = 255)
	private String attributeName;

	@Column(name = "CONTAINER_NAME", length = 255)
	private String containerName;

	@Column(name = "RELATION_SHIP", length = 100)
	private String relationShip;

	@Column(name = "OLD_VALUE", length = 4000)
	private String oldValue;

	@Column(name = "NEW_VALUE", length = 4000)
	private String newValue;

	/** The audited entity as it was at this revision; not a column. */
	@Transient
	private transient Object entity;

	/** The readable description of the change; not a column. */
	@Transient
	private String details;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public Long getRevisionNumber() {
		return revisionNumber;
	}

	public void setRevisionNumber(Long revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	public String getRevisionType() {
		return revisionType;
	}

	public void setRevisionType(String revisionType) {
		this.revisionType = revisionType;
	}

	public Date getRevisionDate() {
		return revisionDate;
	}

	public void setRevisionDate(Date revisionDate) {
		this.revisionDate = revisionDate;
	}

	public String getUserLoginId() {
		return userLoginId;
	}

	public void setUserLoginId(String userLoginId) {
		this.userLoginId = userLoginId;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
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

	public String getOldValue() {
		return oldValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public Object getEntity() {
		return entity;
	}

	public void setEntity(Object entity) {
		this.entity = entity;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	@Override
	public int compareTo(SpecimenAuditTrail other) {
		int result = compareNullable(revisionDate, other.revisionDate);
		return result != 0 ? result : compareNullable(revisionNumber, other.revisionNumber);
	}

	private static <T extends Comparable<T>> int compareNullable(T a, T b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}
}
