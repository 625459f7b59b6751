package com.pelrotra.iontorrent.ionreporter.ir.services;

/**
 * Criteria to search fusion panel files by free text and application version. Null or empty search text
 * matches every one.
 */
public class FusionPanelFileSearchCriteria extends ApplicationVersionableCriteria {

	private String searchText;

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
}
