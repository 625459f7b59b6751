package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsState;
import com.taldetec.ionreporter.mgc.services.ServiceCriteria;

/**
 * Criteria to search the variants of "my variants" lists: free text and the list state. Both may
 * be null.
 */
public class MyVariantSearchCriteria implements ServiceCriteria {

	private String searchText;
	private MyVariantsState myVariantsState;

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public MyVariantsState getMyVariantsState() {
		return myVariantsState;
	}

	public void setMyVariantsState(MyVariantsState myVariantsState) {
		this.myVariantsState = myVariantsState;
	}
}
