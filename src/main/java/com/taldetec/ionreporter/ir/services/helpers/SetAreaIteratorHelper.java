/*
 * Holds one variant review request's variome list, set-area bit sets and filter, builds a
 * SetAreaIterator through a wrapper, and stores counts computed from that iterator. Call
 * initializeSetAreaIterator before any count method, because each count method calls methods on
 * setAreaIterator; any exception there is caught and logged, and the count keeps its previous
 * value. initilizedFilteredVariantCount can copy totalVariantCount, so initilizedTotalVariantCount
 * should run first. The isSame* methods and isNavigatedBackward compare a new request's
 * chromosome, filter chain, search text, bit sets, page size and page index against the stored
 * ones.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.SetAreaIteratorWrapper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.SetAreaIterator;
import com.taldetec.ngs.decisionsupport.Variome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;

import java.util.BitSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SetAreaIteratorHelper {

	private List<Variome> variomes = null;
	private Filter filter = null;
	/**
	 * Set-area selection handed to the iterator and compared by isSameBitSets; null counts as "no
	 * bit sets", and two nulls match.
	 */
	private List<BitSet> include = null;
	/**
	 * The three counts start at 0 and change only when the matching count call succeeds, so after
	 * a failure they still hold the last value.
	 */
	private int totalVariantCount = 0;
	private int filteredCount = 0;
	private int totalGenesCount = 0;
	/**
	 * Only read and written through its accessors; initializeSetAreaIterator uses its own
	 * parameter, not this field.
	 */
	private boolean filterOnFirstVariomeOnly = false;
	
	private SetAreaIterator setAreaIterator = null;
	private FilterChain filterChain = null;
	private Chromosome chromosome = null;
	private String searchText = null;
	private BaseVariantAnnotationsResultsSummary.VariantGroup variantGroup = null;
	/**
	 * Page indexes and sizes are set by the caller; isNavigatedBackward reads the indexes and
	 * isSamePageSize reads the sizes, where 0 means unset.
	 */
	private int currentPageIndex = 0;
	private int previousPageIndex = 0;
	private int currentPageSize = 0;
	private int previousPageSize = 0;

	private static Logger logger = Logger.getLogger(SetAreaIteratorHelper.class);
	
	public SetAreaIteratorHelper(List<Variome> variomes, Filter filter,
			List<BitSet> include) {
		this.variomes = variomes;
		this.filter = filter;
		this.include = include;
	}

	public List<BitSet> getInclude() {
		return include;
	}

	public void setInclude(List<BitSet> include) {
		this.include = include;
	}

	public Chromosome getChromosome() {
		return chromosome;
	}

	public void setChromosome(Chromosome chromosome) {
		this.chromosome = chromosome;
	}

	public FilterChain getFilterChain() {
		return filterChain;
	}

	public void setFilterChain(FilterChain filterChain) {
		this.filterChain = filterChain;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public BaseVariantAnnotationsResultsSummary.VariantGroup getVariantGroup() {
		return variantGroup;
	}

	public void setVariantGroup(BaseVariantAnnotationsResultsSummary.VariantGroup variantGroup) {
		this.variantGroup = variantGroup;
	}
	
	public int getTotalVariantCount() {
		return totalVariantCount;
	}

	public int getFilteredCount() {
		return filteredCount;
	}
	
	public SetAreaIterator getSetAreaIterator() {
		return setAreaIterator;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}
	
	public int getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(int currentPageIndex) {
		this.currentPageIndex = currentPageIndex;
	}
	
	/**
	 * If the wrapper throws, setAreaIterator keeps its prior value, which is null on the first
	 * call, and later count calls fail and are logged.
	 */
	public void initializeSetAreaIterator(boolean filterOnFirstVariomeOnly, SetAreaIteratorWrapper setAreaIteratorWrapper) {
		try {
			setAreaIterator = setAreaIteratorWrapper.getSetAreaIterator(variomes,include,filter,filterOnFirstVariomeOnly, logger);
		} catch (Exception e) {
			logger.error("Failed to initialize setAreaIterator: ", e);
		}
	}
	
	public void initilizedTotalVariantCount(boolean suppressGDSFilter, boolean includeSetAreas, Filter searchAndChromosomeFilter) {
		Util.logVariantReivewInfo(logger, "Inside initilizedTotalVariantCount.");
		Util.logVariantReivewInfo(logger, "SuppressGDSFilter is ::" + suppressGDSFilter);

		try {
			// When includeSetAreas is false, null is passed in place of include; the search and
			// chromosome filter is used either way, not the stored filter.
			if (includeSetAreas)
				totalVariantCount = setAreaIterator.count(variomes, include, searchAndChromosomeFilter, suppressGDSFilter);
			else
				totalVariantCount = setAreaIterator.count(variomes, null, searchAndChromosomeFilter, suppressGDSFilter);
		} catch (Exception e) {
			logger.error("Failed to get variats counts for batch analyses:: ", e);
		}
		Util.logInfo(logger, "Variant total count is ::" + totalVariantCount);
		Util.logVariantReivewInfo(logger, "Exit initilizedTotalVariantCount.");
	}
	
	public void initilizedFilteredVariantCount(boolean suppressGDSFilter, boolean isSameBitSets, boolean isSamePageSize) {
		Util.logVariantReivewInfo(logger, "Inside initilizedFilteredVariantCount.");
		Util.logVariantReivewInfo(logger, "SuppressGDSFilter is ::" + suppressGDSFilter);
		try {
			// With no filter, unchanged bit sets and an unchanged positive page size, the total
			// count is reused and the second count call is skipped; if the total was never
			// computed, 0 is copied.
			if (null == filter && isSameBitSets && isSamePageSize ) {
				Util.logInfo(logger, "Filter applied is null and applied same bitset along with same page size. Returning total count.");
				filteredCount = totalVariantCount;
			} else {
				filteredCount = setAreaIterator.count(variomes, include, filter, suppressGDSFilter);
			} 
		} catch (Exception e) {
			logger.error("Failed to get variats counts:: ", e);
		}
		Util.logInfo(logger, "Variant count is ::" + filteredCount);
		Util.logVariantReivewInfo(logger, "Exit initilizedFilteredVariantCount.");
		
	}

	public void initilizedTotalGenesCount(boolean suppressGDSFilter, Filter searchAndChromosomeFilter) {
		Util.logVariantReivewInfo(logger, "Inside initilizedTotalGenesCount.");
		Util.logVariantReivewInfo(logger, "SuppressGDSFilter is ::" + suppressGDSFilter);

		try {
			// Passes null for the bit sets and reads only the "gene" entry; a null map, an empty
			// map or a missing key leaves totalGenesCount unchanged.
			Map<String, Integer> totalAndGenesMap = setAreaIterator.countTotalAndGene(variomes, null, searchAndChromosomeFilter, suppressGDSFilter);
			if(null != totalAndGenesMap && !totalAndGenesMap.isEmpty() && totalAndGenesMap.containsKey("gene")) {
				totalGenesCount = totalAndGenesMap.get("gene");
			}
		} catch (Exception e) {
			logger.error("Failed to get total genes count counts:: ", e);
		}
		Util.logInfo(logger, "Total Genes Count is ::" + totalGenesCount);

	}


	/**
	 * True only when both chains are null, or both ids are non-null and equal ignoring case, e.g.
	 * "ABC" and "abc". A null id on either side, including two null ids, gives false.
	 */
	public boolean isSameFilterChain(FilterChain filterChain) {
		if (null == this.filterChain) {
			if (null == filterChain) {
				Util.logVariantReivewInfo(logger, "No filter chain is applied.");
				return true;
			}
		} else {
			if (null != filterChain) {
				String id = this.filterChain.getId();
				String comparingId = filterChain.getId();
				if (id == null) {
					if (null == comparingId) {
						Util.logVariantReivewInfo(logger, "Transient filter was applied before..Again found transient filter");
					}
				}
				else {
					if (null == comparingId) {
						Util.logVariantReivewInfo(logger, "Transient filter is applied now");
					} else if(id.equalsIgnoreCase(comparingId)){
						Util.logVariantReivewInfo(logger, "Found same filter chain.");
						return true;
					}
				}
				
			}
		}
		return false;
	}

	/**
	 * True when both are null or the names match ignoring case; the stored chromosome's name is
	 * dereferenced, so it must be non-null when a chromosome is passed.
	 */
	public boolean isSameChromosome(Chromosome chromosome) {
		if (null == this.chromosome) {
			if (null == chromosome) {
				Util.logVariantReivewInfo(logger, "No Chromosome filter is applied.");
				return true;
			}
		} else {
			if (null != chromosome) {
				String chrName = this.chromosome.getName();
				String comparingChrName = chromosome.getName();
				if (chrName.equalsIgnoreCase(comparingChrName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Both sizes must be positive and equal: 50 and 50 give true, while 0 and 0 give false, so
	 * unset sizes never match.
	 */
	public boolean isSamePageSize() {
		if (currentPageSize > 0 && previousPageSize > 0 && currentPageSize == previousPageSize)
			{
			return true;
			}
		return false;
	}
	/**
	 * Case-sensitive comparison, unlike the filter chain and chromosome checks; two nulls match,
	 * one null does not.
	 */
	public boolean isSameSearchText(String searchText) {
		if (null == this.searchText) {
			if (null == searchText) {
				Util.logVariantReivewInfo(logger, "No search text applied.");
				return true;
			}
		} else {
			if (null != searchText) {
				if (searchText.equals(this.searchText)) {
					Util.logVariantReivewInfo(logger, "Both search strings are equal.");
					return true;
				}
			}
		}
		return false;
	}

	
	/**
	 * Lists must have the same length and equal BitSets at each position, in order; e.g. [{1,3}]
	 * against [{3,1}] is true, while [{1}] against [{1},{2}] is false. Stored elements are
	 * dereferenced, so they must be non-null.
	 */
	public boolean isSameBitSets(List<BitSet> include) {
		if (null == this.include) {
			if (null == include) {
				Util.logVariantReivewInfo(logger, "No bit sets applied text applied.");
				return true;
			}
		} else {
			if ((null != include) && (this.include.size() == include.size())) {
				Util.logVariantReivewInfo(logger, "Both bit sets size equal.");
				for (int i = 0 ; i<this.include.size(); i++) {
					BitSet bitSet = this.include.get(i);
					BitSet comparingBitSet = include.get(i);
					if (!bitSet.equals(comparingBitSet)) {
						Util.logVariantReivewInfo(logger, "bitSets are different.");
						return false;
					}
				}
				return true;
			} 
		}
		return false;
	}
	
	/**
	 * True only when the current index is strictly below the previous one: current 2, previous 5
	 * gives true; equal or higher indexes give false.
	 */
	public boolean isNavigatedBackward() {
		Util.logVariantReivewInfo(logger, "Applied page index ::" + currentPageIndex);
		Util.logVariantReivewInfo(logger, "Last page index ::" + previousPageIndex);
		if (previousPageIndex == currentPageIndex) {
			Util.logVariantReivewInfo(logger, "Variant grid is applied with same page number.");
		} else {
			if (currentPageIndex < previousPageIndex ) {
				return true;
			}
		}
		return false;
		
	}

	public int getPreviousPageIndex() {
		return previousPageIndex;
	}

	public void setPreviousPageIndex(int previousPageIndex) {
		this.previousPageIndex = previousPageIndex;
	}

	public int getTotalGenesCount() {
		return totalGenesCount;
	}

	public boolean isFilterOnFirstVariomeOnly() {
		return filterOnFirstVariomeOnly;
	}

	public void setFilterOnFirstVariomeOnly(boolean filterOnFirstVariomeOnly) {
		this.filterOnFirstVariomeOnly = filterOnFirstVariomeOnly;
	}

	public void setCurrentPageSize(int currentPageSize) {
		this.currentPageSize = currentPageSize;
	}

	public void setPreviousPageSize(int previousPageSize) {
		this.previousPageSize = previousPageSize;
	}
}
