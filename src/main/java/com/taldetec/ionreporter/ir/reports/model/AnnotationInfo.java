package com.taldetec.ionreporter.ir.reports.model;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.Serializable;
import java.util.Properties;

/**
 * 
 * Model for Annotation Info
 * 
 */
public class AnnotationInfo implements Serializable {

	/**
	 * Serial Version Id
	 */
	private static final long serialVersionUID = 1L; // NOPMD

	/**
	 * Annotation ID
	 */
	private String annotationId;
	/**
	 * Source
	 */
	private String source;
	/**
	 * Description
	 */
	private String description;

	/**
	 * Loaded once when the class initialises and shared by every instance. Being static, it is not
	 * part of the serialized form.
	 */
	private static final Properties VERSION_PROPERTIES = VersionConstant.
			fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);

	/**
	 * Must stay below VERSION_PROPERTIES, which it reads during class initialisation. If the key
	 * is absent, getProperty yields null and the getters below return null too.
	 */
	private static final String DEFAULT_STRING =
			VERSION_PROPERTIES.getProperty("pdf.default.string");

	/**
	 * Provides Annotation ID
	 * 
	 * @return the annotationId
	 */
	public String getAnnotationId() {
		// Only null is replaced; an empty string is returned unchanged.
		return ((null != annotationId) ? annotationId : DEFAULT_STRING);
	}

	/**
	 * Sets Annotation ID
	 * 
	 * @param annotationId
	 *            the annotationId to set
	 */
	public void setAnnotationId(final String annotationId) {
		this.annotationId = annotationId;
	}

	/**
	 * Provides the Source
	 * 
	 * @return the source
	 */
	public String getSource() {
		return ((null != source) ? source : DEFAULT_STRING);
	}

	/**
	 * Sets the Source
	 * 
	 * @param source
	 *            the source to set
	 */
	public void setSource(final String source) {
		this.source = source;
	}

	/**
	 * Provides the Description
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return ((null != description) ? description : DEFAULT_STRING);
	}

	/**
	 * Sets the Description
	 * 
	 * @param description
	 *            the description to set
	 */
	public void setDescription(final String description) {
		this.description = description;
	}
}
