package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.DynamicMultipleSelectFilter;
import com.taldetec.ionreporter.mgc.services.ServiceCriteria;

/**
 * Criteria to look up the values a dynamic multiple-select filter can take: the filter, and the
 * text the values must match.
 */
public class DynamicMultipleSelectFilterCriteria implements ServiceCriteria {

	private DynamicMultipleSelectFilter filter;
	private String searchText;

	public DynamicMultipleSelectFilter getFilter() {
		return filter;
	}

	public void setFilter(DynamicMultipleSelectFilter filter) {
		this.filter = filter;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
}
