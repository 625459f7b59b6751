package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Written with "_type":"BatchUserErrorFile"; read back into a BatchUserErrorFileStub, since the
 * interface cannot be instantiated.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "_type")
@JsonTypeName(BatchUserErrorFileMixin.TYPENAME)
@JsonDeserialize(as = com.pelrotra.iontorrent.ionreporter.mgc.services.model.BatchUserErrorFileStub.class)
public abstract class BatchUserErrorFileMixin extends FileMixin {

	public static final String TYPENAME = "BatchUserErrorFile";

}
