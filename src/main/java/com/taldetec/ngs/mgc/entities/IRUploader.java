/*
 * Maps one row of IR_IR_UPLOADER: a generated id and a session tracking number.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * An uploader session that sent samples; found by its session tracking number.
 */
@Entity
@Table(name = "IR_IR_UPLOADER")
public class IRUploader implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	/**
	 * No unique constraint is declared, so several rows may share a tracking number and a lookup
	 * by it can return more than one.
	 */
	@Column(name = "SESSION_TRACKING_NO", length = 255)
	private String sessionTrackingNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSessionTrackingNo() {
		return sessionTrackingNo;
	}

	public void setSessionTrackingNo(String sessionTrackingNo) {
		this.sessionTrackingNo = sessionTrackingNo;
	}
}
