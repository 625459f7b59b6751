/*
 * Binds BatchResult's item list to the JSON property "results"; the override only calls the
 * superclass, so the annotation is its only effect.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;

import java.util.List;

public abstract class BatchResultMixin extends BatchResult
{
	/**
	 * @see com.taldetec.ionreporter.mgc.services.model.BatchResult#getResults()
	 */
	@Override
	@JsonProperty("results")
	public List< ItemResult > getResults()
	{
		return super.getResults();
	}
	
	
}
