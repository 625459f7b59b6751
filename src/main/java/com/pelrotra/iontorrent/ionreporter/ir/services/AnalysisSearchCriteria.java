package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStage;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;

/**
 * Criteria to search analyses: free text, one of the search options offered to the user's roles,
 * and optionally an application type, a sample id and an application version.
 */
public class AnalysisSearchCriteria extends ApplicationVersionableCriteria {

	/**
	 * The options of the analysis list. Each names the stage and the status that an analysis must
	 * be in to match; null means no restriction on that side. ANY, CHECKED_OUT, SHARED and FLAGGED
	 * restrict neither: the search adds their own restriction (checked out, shared with the user,
	 * flagged by the user).
	 */
	public enum AnalysisSearchOption {
		ANY(null, null),
		RUNNING(null, AnalysisStatus.RUNNING),
		COMPLETED(null, AnalysisStatus.SUCCESSFUL),
		ERROR(null, AnalysisStatus.FAILED),
		PENDING_REVIEW(AnalysisStage.VARIANT_REVIEW, null),
		PENDING_REPORT_GENERATION(AnalysisStage.PENDING_REPORT, null),
		CHECKED_OUT(null, null),
		SHARED(null, null),
		FLAGGED(null, null);

		private final AnalysisStage associatedStage;
		private final AnalysisStatus associatedStatus;

		private AnalysisSearchOption(AnalysisStage associatedStage, AnalysisStatus associatedStatus) {
			this.associatedStage = associatedStage;
			this.associatedStatus = associatedStatus;
		}

		public AnalysisStage getAssociatedStage() {
			return associatedStage;
		}

		public AnalysisStatus getAssociatedStatus() {
			return associatedStatus;
		}
	}

	private String searchText;
	private AnalysisSearchOption option = AnalysisSearchOption.ANY;
	private ApplicationType applicationType;
	private String specimenId;

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	/**
	 * ANY unless set.
	 */
	public AnalysisSearchOption getOption() {
		return option;
	}

	public void setOption(AnalysisSearchOption option) {
		this.option = option;
	}

	public ApplicationType getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(ApplicationType applicationType) {
		this.applicationType = applicationType;
	}

	/**
	 * Id of a sample that the analyses must include; null or blank for any sample.
	 */
	public String getSpecimenId() {
		return specimenId;
	}

	public void setSpecimenId(String specimenId) {
		this.specimenId = specimenId;
	}
}
