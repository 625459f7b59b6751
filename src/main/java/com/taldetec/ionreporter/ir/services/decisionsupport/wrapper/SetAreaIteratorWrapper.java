/*
 * Builds set-area iterators over several variomes and counts their contents. getSetAreaIterator
 * picks one of two Variome.getSetAreas overloads through getVariantsIterator. The resulting
 * iterator is then given to getBitSetMap, which asks it to count against the same variomes and a
 * filter. The caller supplies the logger.
 */
package com.taldetec.ionreporter.ir.services.decisionsupport.wrapper;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.SetAreaIterator;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.Variome;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Service class to wrap Variome , Filter and SetAreaIterator APIs.
 * </p>
 */
@Service("setAreaIteratorWrapper")
public class SetAreaIteratorWrapper {
	
	public SetAreaIterator getSetAreaIterator(List<Variome> variomes, List<BitSet> include, Filter f, boolean filterOnFirstVariomeOnly, Logger logger) throws Exception{
		Iterator<Variant[]> iterator = getVariantsIterator(variomes, include,f, filterOnFirstVariomeOnly, logger);
		SetAreaIterator iter = (SetAreaIterator) iterator;
		return iter;
	}
	
    private Iterator<Variant[]> getVariantsIterator(List<Variome> variomes, List<BitSet> include, Filter filter, boolean filterOnFirstVariomeOnly, Logger logger) throws Exception {
		// When filtering applies to the first variome only, a note is logged and the flag is
		// forwarded to the four-argument overload. Otherwise the three-argument overload is used
		// and nothing is logged.
		if(filterOnFirstVariomeOnly){
			Util.logVariantReivewInfo(logger, "Returning set area iterator for trio.");
			return Variome.getSetAreas(variomes, include, filter, filterOnFirstVariomeOnly);
		}
		else
			return Variome.getSetAreas(variomes, include,filter);
	}
	
	public Map<BitSet, Integer> getBitSetMap(SetAreaIterator setAreaIterator, List<Variome> variomes, Filter filter, boolean suppressGDSFilter) throws Exception{
		Map<BitSet, Integer> bitSetMap = setAreaIterator.count(variomes, filter, suppressGDSFilter);
		return bitSetMap;
	}
    
}
