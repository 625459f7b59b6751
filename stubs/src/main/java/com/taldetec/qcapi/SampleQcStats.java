/*
 * Stand-in for SampleQcStats of the QC metrics library (com.taldetec.qcapi), which no registry
 * serves: a small working replacement written from its callers.
 */
package com.taldetec.qcapi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The QC statistics of one sample, as read by AnalysisQcStats. A statistic that the file does not
 * give is null.
 */
public class SampleQcStats {

	private String sampleName;

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public SampleQcStats(String sampleName) {
		this.sampleName = sampleName;
	}

	void put(String name, String value) {
		values.put(name, value);
	}

	private String get(String name) {
		return values.get(name);
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	public String getTotalNoReads() {
		return get("totalNoReads");
	}

	public String getTotalNoBases() {
		return get("totalNoBases");
	}

	public String getTotalNoBasesAQ20() {
		return get("totalNoBasesAQ20");
	}

	public String getMeanCoverageDepth() {
		return get("meanCoverageDepth");
	}

	public String getPercentLibCovered() {
		return get("percentLibCovered");
	}

	public String getMeanReadLengthAQ20() {
		return get("meanReadLengthAQ20");
	}

	public String getMeanReadLengthAQ30() {
		return get("meanReadLengthAQ30");
	}

	public String getMapd() {
		return get("mapd");
	}

	public String getTotalMappedFusionPanelReads() {
		return get("totalMappedFusionPanelReads");
	}

	public String getNumHzSnvs() {
		return get("numHzSnvs");
	}

	public String getNumHzIndels() {
		return get("numHzIndels");
	}

	public String getNumHetSnvs() {
		return get("numHetSnvs");
	}

	public String getNumHzMnvs() {
		return get("numHzMnvs");
	}

	public String getNumHetMnvs() {
		return get("numHetMnvs");
	}

	public String getNumHetIndels() {
		return get("numHetIndels");
	}

	public String getTitvRatioSnips() {
		return get("titvRatioSnips");
	}

	public String getDbSNPConcordance() {
		return get("dbSNPConcordance");
	}

	public String getHetHomRatio() {
		return get("hetHomRatio");
	}

	public String getIndelsTotalVariantsRatio() {
		return get("indelsTotalVariantsRatio");
	}

	public String getIndelsPerKiloBases() {
		return get("indelsPerKiloBases");
	}

	public String getSnpPerKiloBases() {
		return get("snpPerKiloBases");
	}

	public String getCnvsPerTotal() {
		return get("cnvsPerTotal");
	}

	public String getLongDelsPerTotal() {
		return get("longDelsPerTotal");
	}

	public String getFusionsPerTotal() {
		return get("fusionsPerTotal");
	}

	public String getNumOfCnvs() {
		return get("numOfCnvs");
	}

	public String getNumOfLongDels() {
		return get("numOfLongDels");
	}

	public String getNumOfFusions() {
		return get("numOfFusions");
	}

	@Override
	public String toString() {
		return sampleName + values;
	}
}
