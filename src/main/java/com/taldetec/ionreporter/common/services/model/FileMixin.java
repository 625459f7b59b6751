/*
 * Jackson annotations for File: unknown properties are ignored when reading, id, mediaType and
 * name are written first, and getLength appears in JSON as fileLength.
 */
package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({ "id", "mediaType", "name", "length" })
public abstract class FileMixin implements File {

	public static final String TYPENAME = "File";

	@Override
	@JsonProperty("fileLength")
	public abstract long getLength();

}
