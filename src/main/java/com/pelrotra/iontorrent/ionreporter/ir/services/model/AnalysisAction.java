/*
 * Enumerates the actions one analysis can offer, typed as Action of Analysis; an Analysis lists
 * the ones available to it in its actions field.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Action;

/**
 * Actions offered on a single analysis.
 */
public enum AnalysisAction implements Action<Analysis> {
	ABORT,
	AUDIT_LOG,
	DELETE,
	DOWNLOAD_FILTERED_DATA,
	DOWNLOAD_UNFILTERED_DATA,
	EDIT_VARIANTS,
	EXPORT_ANALYSIS_LOG_FILE,
	PREVIEW_FINAL_REPORT,
	SEND_BACK_TO_VARIANT_REVIEW,
	SEND_TO_REPORT_GENERATION,
	SHARE,
	VIEW_FINAL_REPORT,
	VIEW_METAGENOMICS,
	VIEW_QC_REPORT,
	VIEW_VARIANTS,
	VISUALIZE
}
