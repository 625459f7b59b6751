package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import org.springframework.data.domain.Page;

/**
 * Variant results of one analysis: the counts of the base summary, the counts of filtered and
 * hidden variants, and the requested page of annotated variants.
 */
public interface VariantAnnotationsResultsSummary extends BaseVariantAnnotationsResultsSummary {

	Page<VariantAnnotations> getPage();

	int getTotalVariantsFiltered();

	int getTotalVariantsHidden();
}
