package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;

import java.util.List;

/**
 * Variants filtered by filters given with the request and not stored, applied in list order.
 */
public class TransientFiltersBasedVariantCriteria extends AbstractVariantCriteria {

	private List<Filter> filters;

	public List<Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters;
	}
}
