/*
 * Turns free search text into a decision-support Filter through the static
 * VariomeSearch.convertToFilter call, letting any exception reach the caller.
 */
package com.taldetec.ionreporter.ir.services.decisionsupport.wrapper;

import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.VariomeSearch;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Service class to wrap VariomeSearch APIs.
 * </p>
 */
@Service("variomeSearchWrapper")
public class VariomeSearchWrapper {

	public Filter getSearchFilter(String searchText) throws Exception{
		Filter filter = VariomeSearch.convertToFilter(searchText);
		return filter;
	}
}
