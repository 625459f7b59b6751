/*
 * Jackson annotations for SpecimenFile polymorphism: each value carries a _type property naming
 * its type, SpecimenFile for the base and VCF or BAM for the two registered subtypes, and unknown
 * properties are ignored on read. A _type of SpecimenFile yields a SpecimenFileStub, while VCF and
 * BAM resolve to their interfaces, whose own mix-ins choose the stub classes.
 */
package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BamSpecimenFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VcfSpecimenFile;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "_type")
@JsonTypeName(SpecimenFileMixin.TYPENAME)
@JsonDeserialize(as = SpecimenFileStub.class)
@JsonSubTypes({
		@JsonSubTypes.Type(value = VcfSpecimenFile.class, name = VcfSpecimenFileMixin.TYPENAME),
		@JsonSubTypes.Type(value = BamSpecimenFile.class, name = BamSpecimenFileMixin.TYPENAME) })
public abstract class SpecimenFileMixin implements SpecimenFile {

	public static final String TYPENAME = "SpecimenFile";

}
