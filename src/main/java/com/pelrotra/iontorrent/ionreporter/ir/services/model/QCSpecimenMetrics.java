package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Specimen;

import java.util.LinkedHashMap;

/**
 * QC metrics of one sample of an analysis, by metric label.
 */
public class QCSpecimenMetrics extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	private Specimen specimen;

	public Specimen getSpecimen() {
		return specimen;
	}

	public void setSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}

}
