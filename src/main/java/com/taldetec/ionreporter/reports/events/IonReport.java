/*
 * Serializable holder for four lists covering analyses, samples, audit log entries and QC metrics,
 * each null until its setter is called. The getters and setters store and return the references
 * themselves.
 */
package com.taldetec.ionreporter.reports.events;

import com.taldetec.ionreporter.ir.reports.model.AnalysisInfo;
import com.taldetec.ionreporter.ir.reports.model.AuditLogInfo;
import com.taldetec.ionreporter.ir.reports.model.QcMetricInfo;
import com.taldetec.ionreporter.ir.reports.model.SampleInfo;

import java.io.Serializable;
import java.util.List;

public class IonReport implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one value is shared by every instance, and Java serialization does not write it
	 * with the object.
	 */
	public static IonReport auditLogEventsObj = null;
	/**
	 * Package-private, so code in the same package can read or replace these lists without going
	 * through the accessors.
	 */
	List<AnalysisInfo> analysisInfoList = null;
	List<SampleInfo> sampleInfoList = null;
	List<AuditLogInfo> logInfoList = null;
	List<QcMetricInfo> qcMetricInfoList = null;

	public List<AnalysisInfo> getAnalysisInfoList() {
		return analysisInfoList;
	}

	public void setAnalysisInfoList(List<AnalysisInfo> analysisInfoList) {
		this.analysisInfoList = analysisInfoList;
	}

	public List<SampleInfo> getSampleInfoList() {
		return sampleInfoList;
	}

	public void setSampleInfoList(List<SampleInfo> sampleInfoList) {
		this.sampleInfoList = sampleInfoList;
	}

	public List<AuditLogInfo> getLogInfoList() {
		return logInfoList;
	}

	public void setLogInfoList(List<AuditLogInfo> logInfoList) {
		this.logInfoList = logInfoList;
	}

	public List<QcMetricInfo> getQcMetricInfoList() {
		return qcMetricInfoList;
	}

	public void setQcMetricInfoList(List<QcMetricInfo> qcMetricInfoList) {
		this.qcMetricInfoList = qcMetricInfoList;
	}

}
