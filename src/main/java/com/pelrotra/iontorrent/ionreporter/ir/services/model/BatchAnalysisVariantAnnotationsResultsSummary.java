package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.data.domain.Page;

/**
 * The variant results of several analyses viewed together.
 */
public interface BatchAnalysisVariantAnnotationsResultsSummary extends
		BaseVariantAnnotationsResultsSummary {

	Page<VariantAnnotations> getPage();

	/**
	 * The specimen group members of each analysis.
	 */
	Map<Analysis, List<SpecimenGroupRelationship>> getAnalysisSpecimenGroups();

	/**
	 * How many variants the specimens share, for each combination of specimens.
	 */
	Set<SpecimenVariantIntersection> getSpecimenVariantIntersections();
}
