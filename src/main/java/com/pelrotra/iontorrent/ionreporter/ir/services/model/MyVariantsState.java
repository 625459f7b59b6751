package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Label of a variant in the organization's My Variants list. NONE takes a variant off the list.
 */
public enum MyVariantsState {
	IMPORTANT,
	IGNORE,
	NONE
}
