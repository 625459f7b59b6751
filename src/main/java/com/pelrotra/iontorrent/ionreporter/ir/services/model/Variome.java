package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiable;
import com.taldetec.ionreporter.mgc.services.model.Specimen;

/**
 * The variants called for one sample in one analysis. The id is the variome's table name.
 */
public class Variome extends BaseIdentifiable {

	private static final long serialVersionUID = 1L;

	private Specimen specimen;
	private Analysis analysis;

	public Specimen getSpecimen() {
		return specimen;
	}

	public void setSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}

	public Analysis getAnalysis() {
		return analysis;
	}

	public void setAnalysis(Analysis analysis) {
		this.analysis = analysis;
	}

}
