/*
 * Adds to the File annotations for SpecimenReportFile: values carry a _type property of
 * SpecimenReportFile, unknown properties are ignored, and reading builds a SpecimenReportFileStub.
 */
package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "_type")
@JsonTypeName(SpecimenReportFileMixin.TYPENAME)
@JsonDeserialize(as = SpecimenReportFileStub.class)
public abstract class SpecimenReportFileMixin extends FileMixin {

	private static final long serialVersionUID = -4647913760357901507L;
	public static final String TYPENAME = "SpecimenReportFile";

	/**
	 * The id is written with Base64Serializer and read with Base64Deserializer rather than as a
	 * plain string.
	 */
	@JsonSerialize(using = Base64Serializer.class)
	@JsonDeserialize(using = Base64Deserializer.class)
	@Override
	public abstract String getId();

}
