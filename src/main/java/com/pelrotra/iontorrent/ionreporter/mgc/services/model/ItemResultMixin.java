package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;

/**
 * Jackson mixin for {@link com.taldetec.ionreporter.mgc.services.model.BatchResult.ItemResult}:
 * each item result is written with a "_type" property, SUCCESS or FAIL, which is read back to
 * choose the subclass.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.NAME, include=JsonTypeInfo.As.PROPERTY, property="_type")
@JsonSubTypes({
	@JsonSubTypes.Type(value=BatchResult.ItemSuccessfulResult.class, name=ItemSuccessfulResultMixin.TYPENAME),
	@JsonSubTypes.Type(value=BatchResult.ItemFailedResult.class, name=ItemFailedResultMixin.TYPENAME)
})
public abstract class ItemResultMixin
{
}
