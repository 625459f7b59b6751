/*
 * Pairs a filter with counts of passed variants and passed genes for a batch results summary. Both
 * counts start at zero, and nothing in this class changes them.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;

import org.apache.log4j.Logger;

public class BatchFilterMetricsImpl implements BaseVariantAnnotationsResultsSummary.FilterMetrics {

	/**
	 * Set only by the constructor; the getter returns it unchanged.
	 */
	private Filter filter = null;

	private int totalVariantPassed = 0;

	private int totalGenesPassed = 0;

	private final transient Logger logger = Logger
			.getLogger(BatchFilterMetricsImpl.class);

	public BatchFilterMetricsImpl(Filter filter) {
		this.filter = filter;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public int getTotalVariantsPassed() {
		return totalVariantPassed;
	}

	@Override
	public int getTotalGenesPassed() {
		return totalGenesPassed;
	}

}
