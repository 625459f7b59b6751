package com.taldetec.ionreporter.common.services.model;

/**
 * Adds a byte length and a media type to the id and name from FileNode.
 */
public interface File extends FileNode {
	/**
	 * @return length of this file in bytes
	 */
	long getLength();

	/**
	 * @return media type of this file, e.g. what type of data it contain: binary file, text file etc.
	 */
	MediaType getMediaType();
}
