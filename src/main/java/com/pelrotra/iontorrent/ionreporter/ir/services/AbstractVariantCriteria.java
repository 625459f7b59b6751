package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenVariantIntersection;

import java.util.Set;

/**
 * What all variant criteria share: an optional chromosome to show alone, and which samples'
 * variants to keep (for one analysis of several samples, or for several analyses together).
 */
public abstract class AbstractVariantCriteria implements VariantCriteria {

	private Chromosome chromosome;
	private VariantsBySpecimenFilter variantsBySpecimenFilter;
	private Set<SpecimenVariantIntersection> variantIntersections;

	/**
	 * Null for all chromosomes.
	 */
	public Chromosome getChromosome() {
		return chromosome;
	}

	public void setChromosome(Chromosome chromosome) {
		this.chromosome = chromosome;
	}

	public VariantsBySpecimenFilter getVariantsBySpecimenFilter() {
		return variantsBySpecimenFilter;
	}

	public void setVariantsBySpecimenFilter(VariantsBySpecimenFilter variantsBySpecimenFilter) {
		this.variantsBySpecimenFilter = variantsBySpecimenFilter;
	}

	/**
	 * The sample intersections to keep when several analyses are looked at together.
	 */
	public Set<SpecimenVariantIntersection> getVariantIntersections() {
		return variantIntersections;
	}

	public void setVariantIntersections(Set<SpecimenVariantIntersection> variantIntersections) {
		this.variantIntersections = variantIntersections;
	}
}
