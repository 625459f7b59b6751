/*
 * Mutable holder of attribute search filters, passed to AttributeService.findByCriteria. Each
 * field stays null until set, and the setters keep the caller's set or string itself, so later
 * changes the caller makes to a set show through.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.AttributeStatus;
import com.taldetec.ionreporter.mgc.services.model.AttributeType;

import java.util.Set;

public class AttributeCriteria implements ServiceCriteria {
	private Set<AttributeStatus> statuses;
	private Set<AttributeType> types;
	private String searchText;

	public Set<AttributeStatus> getStatuses() {
		return statuses;
	}
	public void setStatuses(Set<AttributeStatus> statuses) {
		this.statuses = statuses;
	}
	public Set<AttributeType> getTypes() {
		return types;
	}
	public void setTypes(Set<AttributeType> types) {
		this.types = types;
	}
	public String getSearchText() {
		return searchText;
	}
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

}
