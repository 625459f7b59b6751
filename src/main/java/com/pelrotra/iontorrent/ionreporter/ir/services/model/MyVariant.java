package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * A variant of the organization's My Variants list, shown by its locus and genes.
 */
public class MyVariant extends Variant {

	private static final long serialVersionUID = 1L;

	private Annotation locus;
	private Annotation gene;

	public Annotation getLocus() {
		return locus;
	}

	public void setLocus(Annotation locus) {
		this.locus = locus;
	}

	public Annotation getGene() {
		return gene;
	}

	public void setGene(Annotation gene) {
		this.gene = gene;
	}

}
