/*
 * Carries Jackson annotations that give VcfSpecimenFile the type name VCF and make Jackson build a
 * VcfSpecimenFileStub when reading one.
 */
package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VcfSpecimenFile;

@JsonTypeName(VcfSpecimenFileMixin.TYPENAME)
@JsonDeserialize(as = VcfSpecimenFileStub.class)
public abstract class VcfSpecimenFileMixin implements VcfSpecimenFile {

	public static final String TYPENAME = "VCF";

}
