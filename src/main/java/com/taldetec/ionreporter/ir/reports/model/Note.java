package com.taldetec.ionreporter.ir.reports.model;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.Serializable;
import java.util.Properties;

/**
 * Stores one note with its author name. Both getters fall back to the configured default text when
 * the field is null.
 */
public class Note implements Serializable {

	/**
	 * Serial version ID
	 */
	private static final long serialVersionUID = 1L; // NOPMD

	/**
	 * User Name
	 */
	private String userName;
	/**
	 * Notes
	 */
	private String notes;

	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	/**
	 * Resolved once at class initialisation and shared by all instances. It is null if the key is
	 * missing from the properties.
	 */
	private static final String DEFAULT_STRING = VERSION_PROPERTIES.getProperty("pdf.default.string");

	/**
	 * Provides the UserName
	 * 
	 * @return the userName
	 */
	public String getUserName() {
		return ((null != userName) ? userName : DEFAULT_STRING);
	}

	/**
	 * Sets the UserName
	 * 
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(final String userName) {
		this.userName = userName;
	}

	/**
	 * Provides the Notes
	 * 
	 * @return the notes
	 */
	public String getNotes() {
		return ((null != notes) ? notes : DEFAULT_STRING);
	}

	/**
	 * Sets the Notes
	 * 
	 * @param notes
	 *            the notes to set
	 */
	public void setNotes(final String notes) {
		this.notes = notes;
	}
}
