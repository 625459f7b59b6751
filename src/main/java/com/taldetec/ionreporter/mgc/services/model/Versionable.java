/*
 * Contract for objects whose version is read and written as a string.
 */
package com.taldetec.ionreporter.mgc.services.model;

public interface Versionable {
	String getVersion();
	void setVersion(String version);
}
