/*
 * Maps one row of IR_ANALYSIS_SPECIMEN whose only content is its composite key; equality and
 * hashing delegate to that key, so two objects with the same analysis id and sample id compare
 * equal.
 */
package com.taldetec.ngs.ver.entities.mappings;

import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A sample of an analysis. Containers group these.
 */
@Entity
@Table(name = "IR_ANALYSIS_SPECIMEN")
public class AnalysisSpecimen implements Serializable {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private AnalysisSpecimenPK analysisSpecimenId;

	/**
	 * JPA requires this no-argument constructor.
	 */
	public AnalysisSpecimen() {
	}

	public AnalysisSpecimen(AnalysisSpecimenPK analysisSpecimenId) {
		this.analysisSpecimenId = analysisSpecimenId;
	}

	public AnalysisSpecimenPK getAnalysisSpecimenId() {
		return analysisSpecimenId;
	}

	public void setAnalysisSpecimenId(AnalysisSpecimenPK analysisSpecimenId) {
		this.analysisSpecimenId = analysisSpecimenId;
	}

	@Override
	public int hashCode() {
		// A null key hashes to 0, and two objects whose keys are both null are equal to each
		// other.
		return analysisSpecimenId == null ? 0 : analysisSpecimenId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnalysisSpecimen)) {
			return false;
		}
		AnalysisSpecimen other = (AnalysisSpecimen) obj;
		return analysisSpecimenId == null ? other.analysisSpecimenId == null
				: analysisSpecimenId.equals(other.analysisSpecimenId);
	}
}
