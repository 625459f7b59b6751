/*
 * Declares a readable and writable name on an object.
 */
package com.taldetec.ionreporter.mgc.services.model;

public interface Nameable {
	String getName();

	void setName(String name);
}
