/*
 * Records one accepted licence as an IR_USER_EULA row: the build string, the acceptance time and
 * an eager reference back to its User. It is the owning side of User.acceptedEulas, so the USER_ID
 * column is written only from userId here.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * One acceptance of the licence agreement by a user: which build's agreement and when.
 */
@Entity
@Table(name = "IR_USER_EULA")
public class UserEula implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * User.isEulaAccepted compares this with String.equals, so stored and queried strings must
	 * match exactly, including case.
	 */
	@Column(name = "EULA_VERSION", length = 100)
	private String eulaVersion;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ACCEPTED_DATE")
	private Date acceptedDate;

	/**
	 * Holds the User entity, not an id string; setUserId must be given the user, and leaving it
	 * null stores the record with no USER_ID.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "USER_ID")
	private User userId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEulaVersion() {
		return eulaVersion;
	}

	public void setEulaVersion(String eulaVersion) {
		this.eulaVersion = eulaVersion;
	}

	public Date getAcceptedDate() {
		return acceptedDate;
	}

	public void setAcceptedDate(Date acceptedDate) {
		this.acceptedDate = acceptedDate;
	}

	public User getUserId() {
		return userId;
	}

	public void setUserId(User userId) {
		this.userId = userId;
	}
}
