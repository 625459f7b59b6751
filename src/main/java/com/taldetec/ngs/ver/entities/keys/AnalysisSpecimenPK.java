/*
 * Composite key embedded in AnalysisSpecimen: the analysis through ANALYSIS_ID plus a sample id
 * string. Equality and hashing go by the analysis id and the sample id, not by object identity, so
 * keys built from different Analysis instances of the same row match.
 */
package com.taldetec.ngs.ver.entities.keys;

import com.taldetec.ngs.ver.entities.Analysis;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Key of AnalysisSpecimen: an analysis and one of its samples.
 */
@Embeddable
public class AnalysisSpecimenPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ANALYSIS_ID")
	private Analysis analysis;

	@Column(name = "SPECIMEN_ID", length = 64)
	private String specimenId;

	/**
	 * JPA requires this no-argument constructor for embeddables.
	 */
	public AnalysisSpecimenPK() {
	}

	public AnalysisSpecimenPK(Analysis analysis, String specimenId) {
		this.analysis = analysis;
		this.specimenId = specimenId;
	}

	public Analysis getAnalysis() {
		return analysis;
	}

	public void setAnalysis(Analysis analysis) {
		this.analysis = analysis;
	}

	public String getSpecimenId() {
		return specimenId;
	}

	public void setSpecimenId(String specimenId) {
		this.specimenId = specimenId;
	}

	@Override
	public int hashCode() {
		String analysisId = analysis == null ? null : analysis.getId();
		// Example: with a null analysis id and specimenId "S1", the result is 31*0 +
		// "S1".hashCode(), and int overflow wraps silently. The fields are mutable, so changing
		// them after the key enters a hash set or map makes it unfindable there.
		return 31 * (analysisId == null ? 0 : analysisId.hashCode()) + (specimenId == null ? 0 : specimenId.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnalysisSpecimenPK)) {
			return false;
		}
		AnalysisSpecimenPK other = (AnalysisSpecimenPK) obj;
		// An analysis with no id yet counts as null, so two keys for unsaved analyses with the
		// same sample id are equal.
		String analysisId = analysis == null ? null : analysis.getId();
		String otherAnalysisId = other.analysis == null ? null : other.analysis.getId();
		return (analysisId == null ? otherAnalysisId == null : analysisId.equals(otherAnalysisId))
				&& (specimenId == null ? other.specimenId == null : specimenId.equals(other.specimenId));
	}
}
