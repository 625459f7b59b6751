package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * When a plugin runs: as part of the analysis, or afterwards on its results.
 */
public enum PluginExecutionType {
	IN_ANALYSIS,
	POST_ANALYSIS
}
