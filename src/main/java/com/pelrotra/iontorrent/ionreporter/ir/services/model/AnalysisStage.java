package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Stage of an analysis in its review and reporting life cycle.
 */
public enum AnalysisStage {
	ANALYSIS,
	VARIANT_REVIEW,
	INTERPRETATION_ASSIGNMENT,
	PENDING_REPORT,
	VARIANT_CLASSIFICATION,
	REPORT_GENERATION,
	REPORT_PUBLISHING,
	REPORT_PUBLISHED
}
