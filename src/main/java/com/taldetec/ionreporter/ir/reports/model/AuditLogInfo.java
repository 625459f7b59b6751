package com.taldetec.ionreporter.ir.reports.model;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.Serializable;
import java.util.Properties;

/**
 * One entry of a report's audit log: when, by whom, what was done and its detail.
 */
public class AuditLogInfo implements Serializable {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 1L; // NOPMD

	/**
	 * Date of the event
	 */
	private String date;
	/**
	 * User who acted
	 */
	private String user;
	/**
	 * Action
	 */
	private String action;
	/**
	 * Detail of the action
	 */
	private String detail;

	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	/**
	 * Shown in place of a value that is not set.
	 */
	private static final String DEFAULT_STRING = VERSION_PROPERTIES.getProperty("pdf.default.string");

	/**
	 * Default constructor
	 */
	public AuditLogInfo() {
		// Deliberately empty constructor
	}

	public AuditLogInfo(final String date, final String user, final String action,
			final String detail) {
		this.date = date;
		this.user = user;
		this.action = action;
		this.detail = detail;
	}

	/**
	 * @return the date, or the default text when not set
	 */
	public String getDate() {
		return ((null != date) ? date : DEFAULT_STRING);
	}

	public void setDate(final String date) {
		this.date = date;
	}

	/**
	 * @return the user, or the default text when not set
	 */
	public String getUser() {
		return ((null != user) ? user : DEFAULT_STRING);
	}

	public void setUser(final String user) {
		this.user = user;
	}

	/**
	 * @return the action, or the default text when not set
	 */
	public String getAction() {
		return ((null != action) ? action : DEFAULT_STRING);
	}

	public void setAction(final String action) {
		this.action = action;
	}

	/**
	 * @return the detail, or the default text when not set
	 */
	public String getDetail() {
		return ((null != detail) ? detail : DEFAULT_STRING);
	}

	public void setDetail(final String detail) {
		this.detail = detail;
	}

}
