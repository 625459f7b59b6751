package com.pelrotra.iontorrent.ionreporter.ir.services.model.filter;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;

/**
 * A filter letting through values inside a range, within the canonical range of the values.
 */
public class RangeFilter extends Filter {

	private static final long serialVersionUID = 1L;

	private Range canonical;

	private Range defaultRange;

	private Range configuredRange;

	/**
	 * Whether the bounds of the default range belong to it.
	 */
	private boolean defaultInclusive;

	/**
	 * Whether the bounds of the configured range belong to it.
	 */
	private boolean configuredInclusive;

	public Range getCanonical() {
		return canonical;
	}

	public void setCanonical(Range canonical) {
		this.canonical = canonical;
	}

	public Range getDefaultRange() {
		return defaultRange;
	}

	public void setDefaultRange(Range defaultRange) {
		this.defaultRange = defaultRange;
	}

	public Range getConfiguredRange() {
		return configuredRange;
	}

	public void setConfiguredRange(Range configuredRange) {
		this.configuredRange = configuredRange;
	}

	public boolean isDefaultInclusive() {
		return defaultInclusive;
	}

	public void setDefaultInclusive(boolean defaultInclusive) {
		this.defaultInclusive = defaultInclusive;
	}

	public boolean isConfiguredInclusive() {
		return configuredInclusive;
	}

	public void setConfiguredInclusive(boolean configuredInclusive) {
		this.configuredInclusive = configuredInclusive;
	}
}
