/*
 * Passes filter construction through to the static FilterBuilder API. The two
 * getCanonicalValueRange overloads let exceptions reach the caller. getFusionTypeFilter and
 * buildApplicableFilters instead turn any exception into an unchecked error-code exception with
 * the fatal-error code, and hand this class's logger and the cause to Util.
 */
package com.taldetec.ionreporter.ir.services.decisionsupport.wrapper;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.FilterBuilder;
import com.taldetec.ngs.decisionsupport.SimpleExpression;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.decisionsupport.VariomeType;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Service class to wrap FilterBuilder APIs.
 * </p>
 */
@Service("filterBuilderWrapper")
public class FilterBuilderWrapper {
    private static final Logger logger = Logger.getLogger(FilterBuilderWrapper.class);

    public List<Object> getCanonicalValueRange(Variome primaryVariome) throws Exception {
        // The field path is fixed to "_id.c" and no regex is given, so the range covers only that
        // field of the primary variome.
        return FilterBuilder.getCanonicalValueRange(primaryVariome, "_id.c", null);
    }
    
    /**
     * Unlike the single-variome overload, this one lets the caller choose the expression and the
     * regex.
     */
    public List getCanonicalValueRange(List<AnnotationSource> aslist, SimpleExpression simpleExpression, String regex) throws Exception {
    	return FilterBuilder.getCanonicalValueRange(aslist, simpleExpression, regex);
    }
    public Filter getFusionTypeFilter(){
		try{
			return FilterBuilder.getFusionTypesFilter();
		} catch(Exception ex){
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
		 }
	}
    
    public List<Filter> buildApplicableFilters(List<AnnotationSource> aslist, VariomeType variomeType) {
  		try{
  	    	return FilterBuilder.buildApplicableFilters(aslist, variomeType);
  		} catch(Exception ex){
  			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
		 }
  	}
}
