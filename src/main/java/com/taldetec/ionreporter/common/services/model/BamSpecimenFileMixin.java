/*
 * Carries Jackson annotations that give BamSpecimenFile the type name BAM and make Jackson build a
 * BamSpecimenFileStub when reading one.
 */
package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BamSpecimenFile;

@JsonTypeName(BamSpecimenFileMixin.TYPENAME)
@JsonDeserialize(as = BamSpecimenFileStub.class)
public abstract class BamSpecimenFileMixin implements BamSpecimenFile {

	public static final String TYPENAME = "BAM";

}
