package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiable;
import com.taldetec.ionreporter.mgc.services.model.Commentable;

/**
 * A variant as seen in one or more analyses, the object that comments on a variant are attached
 * to. The id is the key the comments are stored under.
 */
public class AnalysesVariant extends BaseIdentifiable implements Commentable {

	private static final long serialVersionUID = 1L;

	private Variant variant;

	private Analyses analyses;

	public Variant getVariant() {
		return variant;
	}

	public void setVariant(Variant variant) {
		this.variant = variant;
	}

	public Analyses getAnalyses() {
		return analyses;
	}

	public void setAnalyses(Analyses analyses) {
		this.analyses = analyses;
	}
}
