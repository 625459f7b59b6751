/*
 * Specimen search filters held as Boolean objects rather than primitives, so unanalyzed and
 * flagged can each be null, true or false; all three fields start null.
 */
package com.taldetec.ionreporter.mgc.services;

public class SpecimenSearchCriteria implements ServiceCriteria {

	private Boolean unanalyzed;
	private Boolean flagged;
	private String searchText;
	
	public Boolean getUnanalyzed() {
		return unanalyzed;
	}
	public void setUnanalyzed(Boolean unanalyzed) {
		this.unanalyzed = unanalyzed;
	}
	public Boolean getFlagged() {
		return flagged;
	}
	public void setFlagged(Boolean flagged) {
		this.flagged = flagged;
	}
	public String getSearchText() {
		return searchText;
	}
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
}
