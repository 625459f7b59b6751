/*
 * Serializable holder for everything a final report shows: lists of model rows, lists of free
 * text, and single string values. Every field starts as null and is filled only through its
 * setter, and each getter hands back the stored reference. BIRTReportHelper writes and reads this
 * type with Java serialization, so each object placed in these lists must itself be serializable
 * or the write fails.
 */
package com.taldetec.ionreporter.reports.events;

import com.taldetec.ionreporter.ir.reports.model.AnalysisInfoProperty;
import com.taldetec.ionreporter.ir.reports.model.AuditLogInfo;
import com.taldetec.ionreporter.ir.reports.model.HeaderDateInfo;
import com.taldetec.ionreporter.ir.reports.model.QcMetricInfo;
import com.taldetec.ionreporter.ir.reports.model.QcSampleName;
import com.taldetec.ionreporter.ir.reports.model.ReportedVariant;
import com.taldetec.ionreporter.ir.reports.model.SignOffinfo;
import com.taldetec.ionreporter.ir.reports.model.VariantDetails;

import java.io.Serializable;
import java.util.List;

public class IonFinalReport implements Serializable {

	/**
	 * Because the value is fixed, a stream written before fields were added still reads back, and
	 * the new fields come back null.
	 */
	private static final long serialVersionUID = 1L;

	private List<AnalysisInfoProperty> analysisInfoPropertiesList = null;
	/**
	 * The capitalised name is why the setter below can assign without this: the parameter name
	 * differs only in case.
	 */
	private List<ReportedVariant> ReportedVariantList = null;
	private List<VariantDetails> variantDetailsList = null;
	private List<SignOffinfo> signOffinfoList = null;

	private List<HeaderDateInfo> headerDateInfoList = null;

	private List<String> comments = null;
	private List<String> backGroundText = null;
	private List<String> disclaimerText = null;
	/**
	 * A raw inner List, so the compiler checks none of the element types inside each row.
	 */
	private List<List> sampleLabelList = null;

	private String imageLogo = null;
	private String reportTitle = null;
	private String overviewInfo = null;
	private String orgName = null;
	private String orgAddress = null;

	private List<AuditLogInfo> logInfoList = null;
	private List<QcMetricInfo> qcMetricInfoList = null;

	private QcSampleName qcSampleName = null;

	/**
	 * Null until setQcSampleName is called.
	 */
	public QcSampleName getQcSampleName() {
		return qcSampleName;
	}

	public void setQcSampleName(QcSampleName qcSampleName) {
		this.qcSampleName = qcSampleName;
	}

	public List<AuditLogInfo> getLogInfoList() {
		return logInfoList;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show up in the
	 * report.
	 */
	public void setLogInfoList(List<AuditLogInfo> logInfoList) {
		this.logInfoList = logInfoList;
	}

	public List<QcMetricInfo> getQcMetricInfoList() {
		return qcMetricInfoList;
	}

	public void setQcMetricInfoList(List<QcMetricInfo> qcMetricInfoList) {
		this.qcMetricInfoList = qcMetricInfoList;
	}

	

	public String getReportTitle() {
		return reportTitle;
	}

	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgAddress() {
		return orgAddress;
	}

	public void setOrgAddress(String orgAddress) {
		this.orgAddress = orgAddress;
	}

	public String getOverviewInfo() {
		return overviewInfo;
	}

	public void setOverviewInfo(String overviewInfo) {
		this.overviewInfo = overviewInfo;
	}

	public String getImageLogo() {
		return imageLogo;
	}

	public void setImageLogo(String imageLogo) {
		this.imageLogo = imageLogo;
	}

	/**
	 * Returns the live list, so callers that change it change this report.
	 */
	public List<List> getSampleLabelList() {
		return sampleLabelList;
	}

	public void setSampleLabelList(List<List> sampleLabelList) {
		this.sampleLabelList = sampleLabelList;
	}

	public List<ReportedVariant> getReportedVariantList() {
		return ReportedVariantList;
	}

	/**
	 * Assigns the capitalised field directly; writing this.reportedVariantList would not compile,
	 * since no field has that spelling.
	 */
	public void setReportedVariantList(List<ReportedVariant> reportedVariantList) {
		ReportedVariantList = reportedVariantList;
	}

	public List<VariantDetails> getVariantDetailsList() {
		return variantDetailsList;
	}

	public void setVariantDetailsList(List<VariantDetails> variantDetailsList) {
		this.variantDetailsList = variantDetailsList;
	}

	public List<SignOffinfo> getSignOffinfoList() {
		return signOffinfoList;
	}

	public void setSignOffinfoList(List<SignOffinfo> signOffinfoList) {
		this.signOffinfoList = signOffinfoList;
	}

	public List<String> getComments() {
		return comments;
	}

	/**
	 * All three text lists are kept as given; an empty list and null are separate states here.
	 */
	public void setComments(List<String> comments) {
		this.comments = comments;
	}

	public List<String> getBackGroundText() {
		return backGroundText;
	}

	public void setBackGroundText(List<String> backGroundText) {
		this.backGroundText = backGroundText;
	}

	public List<String> getDisclaimerText() {
		return disclaimerText;
	}

	public void setDisclaimerText(List<String> disclaimerText) {
		this.disclaimerText = disclaimerText;
	}

	public List<HeaderDateInfo> getHeaderDateInfoList() {
		return headerDateInfoList;
	}

	public void setHeaderDateInfoList(List<HeaderDateInfo> headerDateInfoList) {
		this.headerDateInfoList = headerDateInfoList;
	}

	public List<AnalysisInfoProperty> getAnalysisInfoPropertiesList() {
		return analysisInfoPropertiesList;
	}

	/**
	 * Like the other setters, this does no null check, so null clears the value.
	 */
	public void setAnalysisInfoPropertiesList(
			List<AnalysisInfoProperty> analysisInfoPropertiesList) {
		this.analysisInfoPropertiesList = analysisInfoPropertiesList;
	}

	

}
