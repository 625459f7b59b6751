package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Run status of the analysis that builds a CNV baseline.
 */
public enum CNVBaselineStatus {
	PENDING,
	RUNNING,
	SUCCESSFUL,
	FAILED,
	ABORTED
}
