package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Action;

/**
 * Actions offered on the final report of an analysis.
 */
public enum AnalysisReportAction implements Action<AnalysisReport> {
	EXPORT_FINAL_REPORT
}
