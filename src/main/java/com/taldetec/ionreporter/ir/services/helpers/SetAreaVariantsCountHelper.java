/*
 * Counts set-area variants for a list of variomes under a filter and bit-set selection.
 * initializeCount gets an iterator from Variome.getSetAreas, casts it to SetAreaIterator, keeps
 * it, and asks it for the count; getVariantCount and getSetAreaIterator return those results. If
 * any step throws, the error is logged, the count stays 0 and the iterator may stay null.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.SetAreaIterator;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.Variome;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class SetAreaVariantsCountHelper {

	private static Logger logger = Logger.getLogger(SetAreaVariantsCountHelper.class);

	private List<Variome> variomes = null;
	private Filter filter = null;
	private List<BitSet> include = null;
	private int variantCount = 0;
	private SetAreaIterator setAreaIterator = null;

	public SetAreaVariantsCountHelper(List<Variome> variomes, Filter filter,
			List<BitSet> include) {
		this.variomes = variomes;
		this.filter = filter;
		this.include = include;
	}

	public void initializeCount(boolean filterOnFirstVariomeOnly) {
		Util.logVariantReivewInfo(logger, "Inside initializeCount method of SetAreaVariantsCountHelper.");
		try {
			setAreaIterator = getSetAreaIterator(include, filter);
			// The fourth argument is the negation of filterOnFirstVariomeOnly, so passing true
			// sends false.
			variantCount = setAreaIterator.count(variomes, include, filter, !filterOnFirstVariomeOnly);
			Util.logInfo(logger, "Variant count is ::" + variantCount);
		} catch (Exception e) {
			logger.error("Failed to get variats counts for batch analyses:: ", e);
		}
		
		Util.logVariantReivewInfo(logger, "Exit initializeCount method of SetAreaVariantsCountHelper.");

	}

	private SetAreaIterator getSetAreaIterator(List<BitSet> include, Filter f)
			throws Exception {
		Iterator<Variant[]> variantsIterator = getVariantsIterator(include, f);
		// The cast requires getSetAreas to return a SetAreaIterator; otherwise the
		// ClassCastException is caught in initializeCount.
		SetAreaIterator setAreaIterator = (SetAreaIterator) variantsIterator;
		return setAreaIterator;
	}

	private Iterator<Variant[]> getVariantsIterator(List<BitSet> include,
			Filter filter) throws Exception {
		return Variome.getSetAreas(variomes, include, filter);
	}

	public int getVariantCount() {
		Util.logVariantReivewInfo(logger, "Variant count from  getVariantCount::" + variantCount);
		return variantCount;
	}

	public SetAreaIterator getSetAreaIterator() {
		return setAreaIterator;
	}

}
