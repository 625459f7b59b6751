package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;

/**
 * Variants filtered by a stored filter chain, named by its id.
 */
public class FilterChainBasedVariantCriteria extends AbstractVariantCriteria {

	private FilterChain filterChain;

	public FilterChain getFilterChain() {
		return filterChain;
	}

	public void setFilterChain(FilterChain filterChain) {
		this.filterChain = filterChain;
	}
}
