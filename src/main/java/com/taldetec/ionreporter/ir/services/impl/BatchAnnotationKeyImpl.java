package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ngs.common.SConstants;

/**
 * Annotation key for batch analyses. valueType starts as the combined-variomes value.
 */
public class BatchAnnotationKeyImpl extends AnnotationKeyImpl {
	
	private String valueType = SConstants.BatchAnalysisVariantValueType.COMBINED_VARIOMES_VALUE.getValue();
	
	/**
	 * These are transient, so serialized copies come back with analysisId and sampleId null, while
	 * valueType is kept.
	 */
	private transient String analysisId = null;
	private transient String sampleId = null;

	public BatchAnnotationKeyImpl(String displayString, String keyName) {
		super(displayString, keyName);
	}
	/**
	 * @return the valueType
	 */
	public String getValueType() {
		return valueType;
	}
	/**
	 * @param valueType the valueType to set
	 */
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
	/**
	 * @return the analysisId
	 */
	public String getAnalysisId() {
		return analysisId;
	}
	/**
	 * @param analysisId the analysisId to set
	 */
	public void setAnalysisId(String analysisId) {
		this.analysisId = analysisId;
	}
	/**
	 * @return the sampleId
	 */
	public String getSampleId() {
		return sampleId;
	}
	/**
	 * @param sampleId the sampleId to set
	 */
	public void setSampleId(String sampleId) {
		this.sampleId = sampleId;
	}
}
