package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Run status of an analysis.
 */
public enum AnalysisStatus {
	PENDING,
	QUEUED,
	RUNNING,
	SUCCESSFUL,
	FAILED,
	ABORTED
}
