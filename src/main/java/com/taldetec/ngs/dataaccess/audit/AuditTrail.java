/*
 * Maps the audit columns that container and sample audit entries share, while each subclass maps
 * its own entity id column through getEntityId and setEntityId. Identity is a generated uuid2
 * string. Reads fill details as a transient description. compareTo puts entries in time order, and
 * so can sort a history list.
 */
package com.taldetec.ngs.dataaccess.audit;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * One change of one column of an audited entity, as listed in its audit log: what the container and
 * sample audit trails share. Entries sort by revision date, then revision number.
 */
@MappedSuperclass
public abstract class AuditTrail<T extends AuditTrail<T>> implements Serializable, Comparable<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is a generated uuid2 string, which fits the 64-character column.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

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

	/**
	 * Old and new values are held as text in columns of at most 4000 characters each.
	 */
	@Column(name = "OLD_VALUE", length = 4000)
	private String oldValue;

	@Column(name = "NEW_VALUE", length = 4000)
	private String newValue;

	/** The readable description of the change; not a column. */
	@Transient
	private String details;

	/** The id of the audited entity. */
	public abstract String getEntityId();

	/**
	 * Each subclass maps this id to its own column, such as CONTAINER_ID or SPECIMEN_ID.
	 */
	public abstract void setEntityId(String entityId);

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	@Override
	public int compareTo(T other) {
		// The date decides first, and the revision number breaks ties. For example, two entries
		// with the same date and revisions 3 and 5 give a negative result, so revision 3 sorts
		// first.
		int result = compareNullable(revisionDate, other.getRevisionDate());
		return result != 0 ? result : compareNullable(revisionNumber, other.getRevisionNumber());
	}

	/**
	 * A null sorts before any value, and two nulls are equal. For example, a null date against a
	 * set date gives -1, so entries without a date come first.
	 */
	private static <C extends Comparable<C>> int compareNullable(C a, C b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}
}
