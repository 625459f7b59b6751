package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * Samples overview section of one filled-in report: the template section and the group of
 * samples the analysis ran on.
 */
public class SamplesOverviewSectionData implements Serializable {

	private static final long serialVersionUID = 1L;

	private SamplesOverviewSection template;
	private SpecimenGroup specimenGroup;

	public SamplesOverviewSection getTemplate() {
		return template;
	}

	public void setTemplate(SamplesOverviewSection template) {
		this.template = template;
	}

	public SpecimenGroup getSpecimenGroup() {
		return specimenGroup;
	}

	public void setSpecimenGroup(SpecimenGroup specimenGroup) {
		this.specimenGroup = specimenGroup;
	}

}
