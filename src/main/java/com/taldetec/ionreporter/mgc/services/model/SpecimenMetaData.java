package com.taldetec.ionreporter.mgc.services.model;

import java.util.LinkedHashMap;

/**
 * Run metadata of a specimen, keyed by metadata name, with a link back to its specimen.
 */
public class SpecimenMetaData extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = -7420265378417035628L;

	private Specimen specimen;

	public Specimen getSpecimen() {
		return specimen;
	}

	public void setSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}
}
