package com.pelrotra.iontorrent.ionreporter.ir.services;

/**
 * Variants filtered by the analysis's own filter chain when the default chain is enabled, and
 * unfiltered otherwise.
 */
public class DefaultVariantCriteria extends AbstractVariantCriteria {

	private boolean defaultFilterChainEnabled;

	public boolean isDefaultFilterChainEnabled() {
		return defaultFilterChainEnabled;
	}

	public void setDefaultFilterChainEnabled(boolean defaultFilterChainEnabled) {
		this.defaultFilterChainEnabled = defaultFilterChainEnabled;
	}
}
