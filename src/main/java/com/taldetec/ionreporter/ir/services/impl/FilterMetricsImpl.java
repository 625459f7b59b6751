/*
 * Computes, once at construction, how many variants and genes pass a model filter together with
 * any extra filters, and exposes the results through getters. The constructor turns the model
 * filters into a decision-support chain and appends the optional search, chromosome and fusion
 * filters. It then fills the variant count before the gene count, both from that finished chain.
 * The variant count either reuses the summary's filtered-in total for the final filter, or comes
 * from folding every chain filter into one combined filter and counting with the summary. Both
 * counts stay zero when the variome or the converted chain is null.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.helpers.SetAreaVariantsCountHelper;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToDSE;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.decisionsupport.FilterChain;
import com.taldetec.ngs.decisionsupport.Variome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class FilterMetricsImpl implements BaseVariantAnnotationsResultsSummary.FilterMetrics {
	private Filter filter = null;
	private FilterChain dseFilterChain = null;
	private int totalVariantPassed = 0;
	private int totalGenesPassed = 0;
	
	private final transient Logger logger = Logger.getLogger(FilterMetricsImpl.class);
	public FilterMetricsImpl(
			Variome variome,
			Filter filter, 
			List<Filter> additionalFilters, 
			com.taldetec.ngs.decisionsupport.Filter searchFilter,
			com.taldetec.ngs.decisionsupport.Filter chromosomeFilter, 
			com.taldetec.ngs.decisionsupport.Filter defaultFusionFilter, 
			List<Variome> variomes,
			VariantAnnotationsResultsSummaryImpl variantAnnotationsResultsSummaryImpl,
			boolean isFinalFilter
			) {
		super();
		this.filter = filter;

		com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain modelFilterChain = new com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain();
		// The main filter always comes first, followed by additionalFilters in their given order;
		// additionalFilters must not be null, since size() is called on it.
		List<com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter> filters = new ArrayList<Filter>();
		filters.add(this.filter);
		if (additionalFilters.size() > 0) {
			for (com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter additionalFilter : additionalFilters) {
				filters.add(additionalFilter);
			}
		}
		modelFilterChain.setFilters(filters );
		this.dseFilterChain = ServiceObjectToDSE.serviceObjectToDSEFilterChainWithParentDSEFilters(modelFilterChain);
		Util.logVariantReivewInfo(logger,"Adding search Filter to filter metrics. ::" + searchFilter);
		// Null filters are skipped, so the chain gets only the filters actually supplied, appended
		// in the order search, chromosome, fusion after the converted model filters.
		if(null != searchFilter){
			Util.logVariantReivewInfo(logger,"Added search Filter to metrics ::" + searchFilter);
			dseFilterChain.addFilter(searchFilter);
		}
		Util.logVariantReivewInfo(logger,"Chromosome filter ::" + chromosomeFilter);
		if(null != chromosomeFilter){
			dseFilterChain.addFilter(chromosomeFilter);
		}
		if (null != defaultFusionFilter) {
			dseFilterChain.addFilter(defaultFusionFilter);
		}
		// Both counts read dseFilterChain, so every filter must already be added here; filters
		// added later would not change the counts.
		initializeTotalVariantsPassed(variome, variomes, variantAnnotationsResultsSummaryImpl, isFinalFilter);
		initializeTotalGenesPassed(variome);
		
		
	}
	private void initializeTotalGenesPassed(Variome variome) {
			if (null != variome && null != dseFilterChain) {
				try {
					// Passes the chain's full size as the second argument; any failure becomes a
					// fatal-error exception without the logger or the cause.
					this.totalGenesPassed =(int) dseFilterChain.getFilterGeneCount(variome, dseFilterChain.getFilters().size());
				} catch (Exception e) {
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
				}
			}
	}
	private void initializeTotalVariantsPassed(Variome variome, List<Variome> variomes, VariantAnnotationsResultsSummaryImpl variantAnnotationsResultsSummaryImpl, boolean isFinalFilter) {
		if (null != variome && null != dseFilterChain) {
			try {

				// The final filter reuses the summary's already computed filtered-in total instead
				// of counting again.
				if(isFinalFilter) {
					Util.logVariantReivewInfo(logger,"Featching filtered in count for final filter.");
					totalVariantPassed = variantAnnotationsResultsSummaryImpl.getTotalVariantsFilteredIn();
				}
				else
				{
					com.taldetec.ngs.decisionsupport.Filter combinedFilter = getCombinedFilter(dseFilterChain);
					SetAreaVariantsCountHelper batchAnalysesVariantsCountHelper = null;
					// With more than one variome, a set-area helper does the counting, restricted
					// to the first variome only when there are exactly three. The hidden count is
					// then subtracted, e.g. 120 counted minus 20 hidden gives 100. With one
					// variome or none, the helper stays null and is passed as null.
					if(variomes.size()>1)
					{
						boolean filterOnFirstVariomeOnly = variomes.size() == 3;
						int hiddenCount = variantAnnotationsResultsSummaryImpl.getTotalVariantsHidden();
						batchAnalysesVariantsCountHelper = new SetAreaVariantsCountHelper(variomes,combinedFilter,variantAnnotationsResultsSummaryImpl.getBitSet());
						batchAnalysesVariantsCountHelper.initializeCount(filterOnFirstVariomeOnly);
						totalVariantPassed = variantAnnotationsResultsSummaryImpl.getVariantsCount(combinedFilter, batchAnalysesVariantsCountHelper);
						totalVariantPassed = totalVariantPassed-hiddenCount;
					}else {
						totalVariantPassed = variantAnnotationsResultsSummaryImpl.getVariantsCount(combinedFilter, batchAnalysesVariantsCountHelper);
					}
				}
				
				Util.logVariantReivewInfo(logger,"Total variants passed ::" + totalVariantPassed);
			} catch (Exception e) {
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
	}

	public Filter getFilter() {
		return filter;
	}

	public int getTotalVariantsPassed() {
		return totalVariantPassed;
	}

	public int getTotalGenesPassed() {
		return totalGenesPassed;
	}
	
	/**
	 * Folds the chain from left to right: for filters [A, B, C] the result is A combined with B,
	 * then that result combined with C. Returns null for a null or empty chain.
	 */
	private  com.taldetec.ngs.decisionsupport.Filter getCombinedFilter(FilterChain filterChain) {
		com.taldetec.ngs.decisionsupport.Filter dssFilter = null;
		if (null != filterChain) {
			if (null != filterChain.getFilters() && filterChain.getFilters().size() > 0) {
				int counter =0;
				for (com.taldetec.ngs.decisionsupport.Filter filter : filterChain.getFilters()) {
					if (counter == 0) {
						dssFilter = filter;

					} else {
						dssFilter = dssFilter.getCombinedFilter(filter);
					}
					counter++;
				}
			}
			Util.logVariantReivewInfo(logger,"Combined filter in Filter metrics is ::" + (dssFilter == null ? "NULL" : dssFilter.toString()) );
		}
		return dssFilter;
	}
}
