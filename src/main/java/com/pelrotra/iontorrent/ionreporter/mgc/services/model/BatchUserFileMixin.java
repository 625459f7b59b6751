/*
 * Makes BatchUserFile JSON carry "_type":"BatchUserFile" and read back as a BatchUserFileStub,
 * because BatchUserFile is an interface that Jackson cannot build itself; the mixin extends
 * FileMixin.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="_type")
@JsonTypeName("BatchUserFile")
@JsonDeserialize(as = BatchUserFileStub.class)
public abstract class BatchUserFileMixin extends com.taldetec.ionreporter.common.services.model.FileMixin
{
	private static final long	serialVersionUID	= 8995171696515097699L;
}
