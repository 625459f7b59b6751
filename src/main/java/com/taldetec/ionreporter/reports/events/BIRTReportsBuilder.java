/*
 * Opens the four report designs once, through the engine given at construction, and caches each
 * IReportRunnable under its design file name. getRunnableReport then serves lookups from that
 * cache, keyed by the BIRTReportHelper constants. With a null engine no map is built, so every
 * lookup returns null.
 */
package com.taldetec.ionreporter.reports.events;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.EngineException;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.impl.ReportEngine;

public class BIRTReportsBuilder {

	private static final Logger logger = Logger
			.getLogger(BIRTReportsBuilder.class);
	/**
	 * Stays null until a load with a non-null engine; a design that failed to open is stored here
	 * as a null value.
	 */
	private HashMap<String, IReportRunnable> reportRunnablesMap = null;

	public BIRTReportsBuilder(ReportEngine engine) {
		//load ReportRunnables for all BIRT Report designs
		loadAllBIRTReportDesignsAndMakeRunnables(engine);
	}

	// Load All BIRT Report Design .rptdesign
	private void loadAllBIRTReportDesignsAndMakeRunnables(ReportEngine engine) {
		if (engine != null) {
			try {
				logger.info("Creating IReportRunnable objects of all Report Designs...");
				// getRunnable catches EngineException itself and returns null, so one missing
				// design adds a null entry and loading goes on to the rest.
				IReportRunnable reportRunnable = getRunnable(engine,BIRTReportHelper.BIRTREPORT_QCMETRIC);
				reportRunnablesMap = new HashMap<String, IReportRunnable>();
				reportRunnablesMap.put(BIRTReportHelper.BIRTREPORT_QCMETRIC,reportRunnable);
				reportRunnable = getRunnable(engine,BIRTReportHelper.BIRTREPORT_FINALAUDITREPORT);
				reportRunnablesMap.put(BIRTReportHelper.BIRTREPORT_FINALAUDITREPORT, reportRunnable);
				reportRunnable = getRunnable(engine,BIRTReportHelper.BIRTREPORT_ANALYSISAUDITLOG);
				reportRunnablesMap.put(BIRTReportHelper.BIRTREPORT_ANALYSISAUDITLOG, reportRunnable);
				reportRunnable = getRunnable(engine,	BIRTReportHelper.BIRTREPORT_SAMPLEAUDITLOG);
				reportRunnablesMap.put(BIRTReportHelper.BIRTREPORT_SAMPLEAUDITLOG, reportRunnable);
				
			} catch (Exception e) {
				// Catches other runtime failures; if one happens after the map is created, the map
				// keeps only the entries put before it.
				logger.error("Error loading report design", e);
			}
		}
	}

	// Open Report for particular Report Design
	private IReportRunnable getRunnable(ReportEngine engine,
			String reportDesignName) throws EngineException {
		try {
			if (engine != null) {
				// The design directory already ends in a separator, so this gives a path such as
				// the reports directory followed by QcMetric.rptdesign.
				IReportRunnable report = engine.openReportDesign(BIRTReportHelper.BIRTREPORTDESIGNPATH + reportDesignName);
				return report;
			} else {
				return null;
			}
		} catch (EngineException e) {
			logger.error("Error loading report design", e);
			return null;
		}
	}

	public IReportRunnable getRunnableReport(String reportFileName) {
		IReportRunnable reportRunnable = null;
		// An unknown name and a design that failed to open both give null, so callers cannot tell
		// the two apart.
		if (reportRunnablesMap != null && !reportRunnablesMap.isEmpty()) {
			reportRunnable = reportRunnablesMap.get(reportFileName);
		}
		return reportRunnable;
	}

}
