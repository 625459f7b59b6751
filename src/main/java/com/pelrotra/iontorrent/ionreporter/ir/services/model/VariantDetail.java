package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Specimen;

import java.io.Serializable;
import java.util.List;

/**
 * Details of a variant: the samples it is looked at in and its annotations.
 */
public class VariantDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Specimen> specimens;
	private VariantAnnotations annotations;

	public List<Specimen> getSpecimens() {
		return specimens;
	}

	public void setSpecimens(List<Specimen> specimens) {
		this.specimens = specimens;
	}

	public VariantAnnotations getAnnotations() {
		return annotations;
	}

	public void setAnnotations(VariantAnnotations annotations) {
		this.annotations = annotations;
	}

}
