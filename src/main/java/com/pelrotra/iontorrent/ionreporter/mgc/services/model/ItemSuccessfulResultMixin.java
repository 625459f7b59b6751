/*
 * Names the single constructor parameter of ItemSuccessfulResult "item", so Jackson can build a
 * successful batch item from that JSON property.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.taldetec.ionreporter.mgc.services.model.Identifiable;

/**
 * Jackson mixin for {@link com.taldetec.ionreporter.mgc.services.model.BatchResult.ItemSuccessfulResult}
 */
public abstract class ItemSuccessfulResultMixin
{
	public final static String	TYPENAME	= "SUCCESS";
	ItemSuccessfulResultMixin( @JsonProperty("item") Identifiable item ) {}
}
