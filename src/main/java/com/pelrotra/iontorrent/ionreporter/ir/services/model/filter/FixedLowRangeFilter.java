package com.pelrotra.iontorrent.ionreporter.ir.services.model.filter;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;

/**
 * A filter letting through values up to an upper bound; the lower bound is the low end of the
 * canonical range.
 */
public class FixedLowRangeFilter extends Filter {

	private static final long serialVersionUID = 1L;

	private Range canonical;

	private Number configuredHigh;

	private Number defaultHigh;

	/**
	 * Whether the configured upper bound itself passes.
	 */
	private boolean configuredInclusive;

	/**
	 * Whether the default upper bound itself passes.
	 */
	private boolean defaultInclusive;

	public Range getCanonical() {
		return canonical;
	}

	public void setCanonical(Range canonical) {
		this.canonical = canonical;
	}

	public Number getConfiguredHigh() {
		return configuredHigh;
	}

	public void setConfiguredHigh(Number configuredHigh) {
		this.configuredHigh = configuredHigh;
	}

	public Number getDefaultHigh() {
		return defaultHigh;
	}

	public void setDefaultHigh(Number defaultHigh) {
		this.defaultHigh = defaultHigh;
	}

	public boolean isConfiguredInclusive() {
		return configuredInclusive;
	}

	public void setConfiguredInclusive(boolean configuredInclusive) {
		this.configuredInclusive = configuredInclusive;
	}

	public boolean isDefaultInclusive() {
		return defaultInclusive;
	}

	public void setDefaultInclusive(boolean defaultInclusive) {
		this.defaultInclusive = defaultInclusive;
	}
}
