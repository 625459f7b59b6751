package com.taldetec.ionreporter.mgc.services.model;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;

/**
 * Implemented by models that carry an ApplicationVersion through a plain getter and setter.
 */
public interface ApplicationVersionable {
	/**
	 * Returns the ApplicationVersion
	 * 
	 * @return the ApplicationVersion
	 */
	public ApplicationVersion getApplicationVersion();

	/**
	 * sets the ApplicationVersion
	 * 
	 * @param applicationVersion
	 */
	public void setApplicationVersion(ApplicationVersion applicationVersion);

}
