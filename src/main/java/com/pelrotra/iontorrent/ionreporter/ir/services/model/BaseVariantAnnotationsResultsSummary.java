package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;
import java.util.List;

/**
 * Counts of the variants of a result after filtering, shared by the results of one analysis and
 * of several analyses together.
 */
public interface BaseVariantAnnotationsResultsSummary extends Serializable {

	/**
	 * Which variants a page of results shows.
	 */
	public enum VariantGroup {
		/** the variants that pass the filters */
		DEFAULT,
		/** the variants the filters remove */
		FILTERED_OUT,
		/** the variants the user has hidden */
		HIDDEN,
		/** the variants the user asked for by id */
		REQUESTED
	}

	/**
	 * How many variants pass one filter, and in how many genes.
	 */
	public interface FilterMetrics extends Serializable {

		Filter getFilter();

		int getTotalVariantsPassed();

		int getTotalGenesPassed();
	}

	List<SpecimenGroupRelationship> getSpecimenGroupMembers();

	int getTotalVariantsCalled();

	int getTotalVariantsFilteredIn();

	int getTotalVariantsFilteredOut();

	int getTotalVariantsRequested();

	int getTotalGenes();

	List<FilterMetrics> getFilterMetrics();

	VariantGroup getVariantGroup();
}
