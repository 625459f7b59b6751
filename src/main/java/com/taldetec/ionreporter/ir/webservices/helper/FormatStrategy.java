/*
 * Contract for exporting search results: export takes the tokenized search text, the searched
 * fields, a parameter map, the user and options, and returns the strategy that now holds its
 * result.
 */
package com.taldetec.ionreporter.ir.webservices.helper;

import com.taldetec.ionreporter.ir.webservices.helper.converter.JsonOptions;
import com.taldetec.ionreporter.ir.webservices.helper.exception.JsonFormatException;
import com.taldetec.ngs.mgc.entities.User;

import java.util.Map;
import java.util.Set;

public interface FormatStrategy {

	public FormatStrategy export(String fullTokenizedSearchText, String[] fieldsInSearchText, Map<String, Object> map, User loggedInUser, Set<JsonOptions> options) throws JsonFormatException, Exception;
	
}
