/*
 * Names the constructor parameters of a failed batch item "item" and "error". Annotations on a
 * mixin constructor apply to the target's constructor with the same parameter types, so Jackson
 * can match those JSON properties to it.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.taldetec.ionreporter.mgc.services.model.Identifiable;

/**
 * Jackson mixin for {@link com.taldetec.ionreporter.mgc.services.model.BatchResult.ItemFailedResult}
 */
public abstract class ItemFailedResultMixin
{
	public final static String	TYPENAME	= "FAIL";

	public ItemFailedResultMixin() {}

	ItemFailedResultMixin( @JsonProperty("item") Identifiable item, @JsonProperty("error") com.taldetec.ionreporter.mgc.services.model.BatchResult.Error error ) {}
}
