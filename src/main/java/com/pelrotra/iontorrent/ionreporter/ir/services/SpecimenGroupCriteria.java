package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.taldetec.ionreporter.mgc.services.ServiceCriteria;

/**
 * Criteria to list the sample groups that an analysis may use. A null flag counts as false.
 */
public class SpecimenGroupCriteria implements ServiceCriteria {

	/**
	 * True to offer only samples that no analysis has used yet.
	 */
	private Boolean unanalyzed;

	public Boolean getUnanalyzed() {
		return unanalyzed;
	}

	public void setUnanalyzed(Boolean unanalyzed) {
		this.unanalyzed = unanalyzed;
	}
}
