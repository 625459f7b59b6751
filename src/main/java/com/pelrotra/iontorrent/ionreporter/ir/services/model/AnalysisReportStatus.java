package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * State of the final report of an analysis. The names are stored as the report entity's status.
 */
public enum AnalysisReportStatus {
	DRAFT_PREVIEW,
	PUBLISHED_AND_LOCKED
}
