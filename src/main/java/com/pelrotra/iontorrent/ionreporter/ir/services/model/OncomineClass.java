/*
 * Oncomine gene classes, each paired with the label used to show it.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Oncomine gene class of a variant.
 */
public enum OncomineClass {
	LOSS_OF_FUNCTION("Loss-of-function"),
	GAIN_OF_FUNCTION("Gain-of-function");

	/**
	 * Final and set once by the constructor, so each constant's label cannot change.
	 */
	private final String displayName;

	private OncomineClass(final String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
