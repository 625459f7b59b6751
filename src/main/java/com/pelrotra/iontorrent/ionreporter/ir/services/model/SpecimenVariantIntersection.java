/*
 * Pairs a Variomes value, naming the variomes compared, with a count of the variants they share.
 * The count is a plain int that starts at 0, so an unset object reads as no shared variants, and
 * nothing checks the count against the variomes.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;

/**
 * Number of variants that a set of variomes have in common.
 */
public class SpecimenVariantIntersection implements Serializable {

	private static final long serialVersionUID = 1L;

	private Variomes intersectingVariomes;
	private int numIntersectingVariants;

	public Variomes getIntersectingVariomes() {
		return intersectingVariomes;
	}

	public void setIntersectingVariomes(Variomes intersectingVariomes) {
		this.intersectingVariomes = intersectingVariomes;
	}

	public int getNumIntersectingVariants() {
		return numIntersectingVariants;
	}

	public void setNumIntersectingVariants(int numIntersectingVariants) {
		this.numIntersectingVariants = numIntersectingVariants;
	}

}
