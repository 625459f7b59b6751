/*
 * Declares two report calls on an AnalysisReport: publish returns an AnalysisReport, and
 * getAnalysisReportFile returns the AnalysisReportFile of the given report.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportFile;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

/**
 * Publishes analysis reports and hands out their report files.
 */
public interface AnalysisReportService extends SecureIRService {

	AnalysisReport publish(AnalysisReport report);

	AnalysisReportFile getAnalysisReportFile(AnalysisReport report);
}
