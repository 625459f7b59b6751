package com.pelrotra.iontorrent.ionreporter.ir.services.model.filter;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;

import java.util.Set;

/**
 * A filter that lets through variants whose value is one of a set of selected values.
 */
public abstract class AbstractMultipleValueSelectionFilter extends Filter {

	private static final long serialVersionUID = 1L;

	/**
	 * How the selection is made: every value (INCLUDE), no value (EXCLUDE), or the configured
	 * values only (CONFIGURED).
	 */
	public enum MultipleValueSelectionFilterOption {
		INCLUDE,
		EXCLUDE,
		CONFIGURED
	}

	private Set<String> configuredValues;

	private Set<String> defaultValues;

	private MultipleValueSelectionFilterOption configuredFilterOption;

	/**
	 * Whether the choice between the selection options is shown.
	 */
	private boolean displayFilterOption;

	public Set<String> getConfiguredValues() {
		return configuredValues;
	}

	public void setConfiguredValues(Set<String> configuredValues) {
		this.configuredValues = configuredValues;
	}

	public Set<String> getDefaultValues() {
		return defaultValues;
	}

	public void setDefaultValues(Set<String> defaultValues) {
		this.defaultValues = defaultValues;
	}

	public MultipleValueSelectionFilterOption getConfiguredFilterOption() {
		return configuredFilterOption;
	}

	public void setConfiguredFilterOption(MultipleValueSelectionFilterOption configuredFilterOption) {
		this.configuredFilterOption = configuredFilterOption;
	}

	public boolean isDisplayFilterOption() {
		return displayFilterOption;
	}

	public void setDisplayFilterOption(boolean displayFilterOption) {
		this.displayFilterOption = displayFilterOption;
	}
}
