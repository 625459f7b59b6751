package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Publish state of a filter chain. The names are stored as the filter chain entity's status.
 */
public enum FilterChainStatus {
	PUBLISHED,
	LOCKED
}
