/*
 * Declares variant-result calls for an Analyses group that mirror the single-analysis ones in
 * AnalysisService, with the same VariantAnnotationsSearchCriteria and AnnotationCriteria. Keys,
 * classifications and chromosomes come back as LinkedHashSet, which keeps insertion order.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysisVariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.taldetec.ionreporter.mgc.services.SecureIRService;

import java.util.LinkedHashSet;

import org.springframework.data.domain.Pageable;

/**
 * Variant results of several analyses looked at together.
 */
public interface BatchAnalysesService extends SecureIRService {

	/**
	 * Takes a Pageable but returns a batch summary type rather than a Page.
	 */
	BatchAnalysisVariantAnnotationsResultsSummary findVariantAnnotationsByCriteria(Analyses analyses, VariantAnnotationsSearchCriteria criteria, Pageable pageable);

	LinkedHashSet<DescriptiveAnnotationKey> findAllAnnotationKeys(Analyses analyses, AnnotationCriteria criteria);

	LinkedHashSet<AnnotationClassification> getAnnotationClassifications(Analyses analyses);

	LinkedHashSet<Chromosome> getChromosomes(Analyses analyses);

	/**
	 * The single-analysis getFilteredResultsBundle takes only the analysis, but this call takes
	 * the FilterChain explicitly.
	 */
	AnalysesResultsBundle getFilteredResultsBundle(Analyses analyses, FilterChain filterChain);
}
