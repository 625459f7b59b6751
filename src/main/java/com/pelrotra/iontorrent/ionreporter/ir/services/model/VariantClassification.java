package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Classification a user gives to a variant.
 */
public enum VariantClassification {
	BENIGN,
	SUSPECTED_BENIGN,
	UNKNOWN,
	SUSPECTED_DELETERIOUS,
	DELETERIOUS,
	UNCLASSIFIED
}
