/*
 * Holds a choice among canonical strings as three independent fields, with no check here that the
 * configured or default value is in the canonical set.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model.filter;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;

import java.util.Set;

/**
 * A filter with one value chosen from a set of canonical values.
 */
public class SingleSelectFilter extends Filter {

	private static final long serialVersionUID = 1L;

	private Set<String> canonical;

	/**
	 * Null until configured; the setters accept any string, including null.
	 */
	private String configuredValue;

	private String defaultValue;

	public Set<String> getCanonical() {
		return canonical;
	}

	public void setCanonical(Set<String> canonical) {
		this.canonical = canonical;
	}

	public String getConfiguredValue() {
		return configuredValue;
	}

	public void setConfiguredValue(String configuredValue) {
		this.configuredValue = configuredValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
