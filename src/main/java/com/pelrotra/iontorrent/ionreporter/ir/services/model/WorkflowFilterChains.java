package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Filter chains a workflow can be used with, and for each chain the filters that give a
 * warning.
 */
public class WorkflowFilterChains implements Serializable {

	private static final long serialVersionUID = 1L;

	private Set<FilterChain> allowedFilterChains;
	private Map<FilterChain, List<Filter>> warnings;

	public Set<FilterChain> getAllowedFilterChains() {
		return allowedFilterChains;
	}

	public void setAllowedFilterChains(Set<FilterChain> allowedFilterChains) {
		this.allowedFilterChains = allowedFilterChains;
	}

	public Map<FilterChain, List<Filter>> getWarnings() {
		return warnings;
	}

	public void setWarnings(Map<FilterChain, List<Filter>> warnings) {
		this.warnings = warnings;
	}

}
