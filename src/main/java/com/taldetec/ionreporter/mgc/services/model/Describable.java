/*
 * Declares a readable and writable text description on an object.
 */
package com.taldetec.ionreporter.mgc.services.model;

public interface Describable {
	String getDescription();

	void setDescription(String description);
}
