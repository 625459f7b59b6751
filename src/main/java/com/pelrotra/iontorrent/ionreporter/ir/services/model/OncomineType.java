/*
 * Fixed set of Oncomine variant types, each carrying the label that OncomineTypeAnnotationValue
 * shows for it.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Oncomine variant type of a variant.
 */
public enum OncomineType {
	HOTSPOT("Hotspot"),
	DELETERIOUS("Deleterious"),
	OTHER("Other");

	private final String displayName;

	private OncomineType(final String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
