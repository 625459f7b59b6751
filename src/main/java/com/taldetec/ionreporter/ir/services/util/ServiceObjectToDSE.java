/*
 * Converts model-layer filter settings, variant classifications, plugins and search text into DSE
 * decision-support objects. For filter chains, template DSE filters are first fetched from the
 * annotation sources of an organization and indexed by expression name. Each model filter is then
 * matched by id to one template expression. setValues dispatches on the model filter type and
 * copies configured values, operators and flags into that expression in place, recursing through
 * logical groups. All methods are static and share no state but the logger, and the template index
 * is rebuilt on every chain conversion.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.FilterBuilderWrapper;
import com.taldetec.ionreporter.ir.services.helpers.AnnotationSetHelper;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.Expression;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.FilterChain;
import com.taldetec.ngs.decisionsupport.FilterConfig;
import com.taldetec.ngs.decisionsupport.LogicalExpression;
import com.taldetec.ngs.decisionsupport.LogicalExpression.LogicalOperation;
import com.taldetec.ngs.decisionsupport.SimpleExpression;
import com.taldetec.ngs.decisionsupport.SimpleExpression.SimpleOperation;
import com.taldetec.ngs.decisionsupport.ToggleState;
import com.taldetec.ngs.decisionsupport.ValueType;
import com.taldetec.ngs.decisionsupport.VariantClassification;
import com.taldetec.ngs.decisionsupport.VariomeSearch;
import com.taldetec.ngs.decisionsupport.VariomeType;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.AbstractMultipleValueSelectionFilter.MultipleValueSelectionFilterOption;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.DynamicMultipleSelectFilter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.FixedLowRangeFilter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.LogicOperator;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.LogicalFilterGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.MultipleSelectFilter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.Range;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.RangeFilter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.SingleSelectFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;

/**
 * Stateless static helper; each conversion fetches what it needs through its arguments or Spring
 * beans looked up at call time.
 */
public class ServiceObjectToDSE {
	
	private static final Logger logger = Logger.getLogger(ServiceObjectToDSE.class);
	
	/**
	 * Maps each model classification to its DSE constant, DELETERIOUS becoming pathogenic and
	 * SUSPECTED_DELETERIOUS becoming suspected_pathogenic. A null input returns null, and any
	 * value not listed falls back to unclassified.
	 */
	public static VariantClassification serviceObjectToDSEVariantClassification(com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantClassification modelClassification) {
		logger.info("serviceObjectToDSEVariantClassification started");
		VariantClassification variantClassification = null;
		if(modelClassification != null) {
			if(modelClassification.equals(com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantClassification.BENIGN))
				variantClassification = VariantClassification.benign;
			else if(modelClassification.equals(com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantClassification.DELETERIOUS))
				variantClassification = VariantClassification.pathogenic;
			else if(modelClassification.equals(com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantClassification.SUSPECTED_BENIGN))
				variantClassification = VariantClassification.suspected_benign;
			else if(modelClassification.equals(com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantClassification.SUSPECTED_DELETERIOUS))
				variantClassification = VariantClassification.suspected_pathogenic;
			else if(modelClassification.equals(com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantClassification.UNKNOWN))
				variantClassification = VariantClassification.unknown;
			else if(modelClassification.equals(com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantClassification.UNCLASSIFIED))
				variantClassification = VariantClassification.unclassified;
			else
				variantClassification = VariantClassification.unclassified;
		}
		
		logger.info("serviceObjectToDSEVariantClassification ended");
		return variantClassification;
	}
	
	/**
	 * Folds the chain's filters left to right, so [A, B, C] yields
	 * A.getCombinedFilter(B).getCombinedFilter(C). A single filter is returned unchanged, and a
	 * null chain or an empty or null filter list returns null.
	 */
	public static Filter getCombinedFilter(FilterChain filterChain){
		
		Filter dssFilter=null;
		if(null != filterChain){
            if(null!=filterChain.getFilters() && filterChain.getFilters().size() > 0){
                // counter only marks the first element, which seeds the fold instead of being
                // combined with a null accumulator.
                int counter = 0;
                for(Filter filter:filterChain.getFilters()){
                    if(counter == 0){
                    	dssFilter = filter;
                    } else{
                    	dssFilter = dssFilter.getCombinedFilter(filter);
                    }
                    counter++;
                }
            }
            logger.info("Combined filter is : "+ (dssFilter==null? "NULL" : dssFilter.toString()) );            
		}
		        return dssFilter;
		
	}
	
	/**
	 * Builds a DSE chain from the organization-default templates; the model chain and its filter
	 * list must be non-null, because size() is called on the list before any check.
	 */
	@SuppressWarnings("unused")
	public static FilterChain serviceObjectToDSEFilterChain(com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain modelFilterChain,Container...container){
		logger.info("Inside serviceObjectToDSEFilterChain");
		FilterChain dseFilterChain = new FilterChain();
		List<com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter> filters = modelFilterChain.getFilters();
		logger.info("Total model filters found :"+filters.size());
		Map<Map<String,Expression>, Filter> dseFiltersMap = null;
		Container entityContainer = null;
		if(null!=container && container.length > 0){
			entityContainer = container[0];
		}
			// Called with no user, so populateDSEFilters takes its default-organization branch.
			dseFiltersMap = populateDSEFilters();
		List<Filter> selectedDSEFilters = new ArrayList<Filter>();
		// Fills selectedDSEFilters in model-filter order, skipping model filters with no matching
		// template expression.
		setValuesinDSEFilter(filters,dseFiltersMap,selectedDSEFilters);
		dseFilterChain.setFilters(selectedDSEFilters);
		logger.info("Total DSE filters found :"+selectedDSEFilters.size());
		logger.info("Finished serviceObjectToDSEFilterChain");
		return dseFilterChain;
	}
    /**
     * Sets values from model filters to DSE filters . 
     * @param filters List<com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter>
     * @param dseFiltersMap Map<Map<String,Expression>, Filter>
     * @param selectedDSEFilters List<Filter>
     */
	private static void setValuesinDSEFilter(
			List<com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter> filters,
			Map<Map<String, Expression>, Filter> dseFiltersMap,
			List<Filter> selectedDSEFilters) {
		
		// For each non-null model filter, scans the template maps and stops at the first map
		// holding a key for its id. Within a map an exact id key is preferred, then a key
		// contained in the id. Because the outer map is a HashMap, which map is tried first is not
		// fixed when several could match.
		for(com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter filter:filters){
			if(null != filter){
				logger.info("Finding DSE filter for id :"+filter.getId()+" and name :"+filter.getName());
				Filter dseFilter = null;
				Expression expression = null;
				for(Map<String, Expression> nameExpressionMap:dseFiltersMap.keySet()){
					if(nameExpressionMap.keySet().isEmpty()){
						continue;
					}
					if(nameExpressionMap.keySet().contains(filter.getId())){
						expression = nameExpressionMap.get(filter.getId());
						// The new Filter carries only the matched expression, not the template
						// filter's name, type or other sub-expressions.
						dseFilter= new Filter();
						dseFilter.setExpression(expression);
						logger.info("DSE filter found for filter id : "+filter.getId());
						break;
					}else{
						String filterKey = getEquivalentDSEFilterKey(nameExpressionMap.keySet(),filter.getId());
						if(null == filterKey){
							continue;
						}else{
							expression = nameExpressionMap.get(filterKey);
							dseFilter= new Filter();
							dseFilter.setExpression(expression);
							logger.info("Equivalent DSE filter found for filter id : "+filter.getId());
							break;
						}
					}
				}
				
				// Only a match that found an expression is kept. setValues then writes the
				// configured values into that same expression object, which is also the one
				// referenced from the template map.
				if(null != dseFilter && null != expression){
					selectedDSEFilters.add(dseFilter);
					setValues(filter,expression);
				}
			}
		}
	}

	/**
	 * Returns the first DSE filter key which is contained in the model filter key. This method is used when the
	 * parent filter id is different from the equivalent DSE filter name.
	 * @param keySet Set<String>
	 * @param modelFilterKey String
	 * @return String
	 */
	private static String getEquivalentDSEFilterKey(Set<String> keySet, String modelFilterKey) {
		// Returns the first key that is a substring of the model id, for example key "abc" for id
		// "abc_parent". keySet iteration order decides between several such keys; a null id or no
		// contained key gives null.
		for(String filterKey:keySet){
			if(null != filterKey && null != modelFilterKey && modelFilterKey.contains(filterKey)){
					return filterKey;
			}
		}
		return null;
	}
	
	/**
	 * Populates filter stored in DSE. Returns Map with key as id of filter and its value as expression object related to that filter
	 * ,and value is Filter Object which is retrieved from DSE the key filter name. This method is capable of retrieving filters specific to
	 * organization. 
	 * @return Map<Map<String,Expression>, Filter>
	 */
	private static Map<Map<String, Expression>, Filter> populateDSEFilters(User...user) {	
	    logger.info("Inside populateDSEFilters");
		Map<Map<String, Expression>, Filter> filterExpressionMap;
		try{
			AnnotationSetHelper annotationSetHelper = (AnnotationSetHelper)ApplicationContextProvider.getBean("annotationSetHelper");
			List<AnnotationSource> annotationSourcesForOrganization = null;
			logger.info("Inside populateDSEFilters 1:: "+user);
			// Stays empty when no user is passed, so the warning below then names no user.
			String userID = "";
			
			// A non-null first user selects that user's organization; a missing or null user falls
			// back to the no-argument lookup.
			if(null!=user && user.length > 0){
				if(user[0]!=null){
					userID = user[0].getId();
					logger.info("Inside populateDSEFilters 2:: "+userID);
					annotationSourcesForOrganization = annotationSetHelper.getDSEAnnotationSourcesForOrganization(userID);
				}else{
					logger.info("Inside populateDSEFilters 3 User is Null");
					annotationSourcesForOrganization = annotationSetHelper.getDSEAnnotationSourcesForOrganization();
				}
				
			}else{
				logger.info("Inside populateDSEFilters 4 User is Null");
				annotationSourcesForOrganization = annotationSetHelper.getDSEAnnotationSourcesForOrganization();
			}
			// No annotation sources is treated as fatal. This throw sits inside the try, so the
			// catch below logs it and wraps it again as the cause of a second FATAL_ERROR
			// exception.
			if(null == annotationSourcesForOrganization || annotationSourcesForOrganization.isEmpty()){
				String errMsg = "Annotation sources for Organiztaion of requester User "+userID + " found to be null or empty... ";
				logger.warn(errMsg);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
			}
			FilterBuilderWrapper filterBuilderWrapper = (FilterBuilderWrapper)ApplicationContextProvider.getBean("filterBuilderWrapper");
			// VariomeType.Unknown is passed for every lookup, so the template set depends only on
			// the annotation sources.
			List<Filter> dseFilterList = filterBuilderWrapper.buildApplicableFilters(annotationSourcesForOrganization, VariomeType.Unknown);
			filterExpressionMap = populateDSEFiltersMapFromList(dseFilterList);
			logger.info("Finished populateDSEFilters");
			return filterExpressionMap;
		}catch(Exception e){
			logger.error("Exception occured "+e.getMessage(),e);
			// Rethrows any helper, bean lookup or building failure as the generic fatal error,
			// keeping the original as cause.
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
		
	}

	/**
	 * Populates Map with key as id of filter and its value as expression object related to that filter
	 * ,and value is Filter Object which is retrieved from DSE the key filter name.  
	 * @param dseFilterList List<Filter>
	 * @return Map<Map<String,Expression>, Filter> 
	 */
	private static Map<Map<String, Expression>, Filter> populateDSEFiltersMapFromList(
			List<Filter> dseFilterList) {
		logger.info("Inside populateDSEFiltersMapFromList");
		Map<Map<String,Expression>, Filter> filterExpressionMap = new HashMap<Map<String,Expression>, Filter>();
		for(Filter dseFilter:dseFilterList){
			logger.info("Filter name inside populating map is "+dseFilter.getName());
			logger.info("Total Filter expression : "+dseFilter.toString());
			Map<String, Expression> nameExpressionMap = new HashMap<String, Expression>();
			// A null expression on a template filter fails on getName() in the else branch, so
			// every template filter is expected to carry an expression.
			Expression expression = dseFilter.getExpression();
			if(expression instanceof LogicalExpression){
				logger.info("Logical Expression found");
				// Logical expressions are indexed by their group and simple children, so each
				// child can be matched to its own model filter id. Children with the same name
				// overwrite one another, the last one winning.
				List<Expression> expressions = breakIntoGroupExpressions((LogicalExpression)expression);
				for(Expression exp:expressions){
					logger.info("Logical Simple filter expression name "+expression.getName());
					nameExpressionMap.put(exp.getName(), exp);
				}
			}else{
				logger.info("Simple filter expression name "+expression.getName());
				nameExpressionMap.put(expression.getName(), expression);
			}
			// The value keeps the whole template filter, which the parent-filter conversion
			// returns instead of a bare wrapper.
			filterExpressionMap.put(nameExpressionMap, dseFilter);
		}
		logger.info("Finished populateDSEFiltersMapFromList");
		return filterExpressionMap;
 }
	
	/**
	 * This method gets the group expressions and simple leaf nodes of logical expression
	 * @param logicalExpression LogicalExpression
	 * @return List<Expression>
	 */
	private static List<Expression> breakIntoGroupExpressions(
			LogicalExpression logicalExpression){
		logger.info("Breaking logical expression into group expressions");
		List<Expression> groupExpList = new ArrayList<Expression>();
		Expression[] childExpressionList = {logicalExpression.left,logicalExpression.right};
		for(Expression childExpression:childExpressionList){
			
			if(null == childExpression){
				continue;
			}
			
			if(childExpression.getGroup()){
				groupExpList.add(childExpression);
			}else if(childExpression instanceof LogicalExpression){
				groupExpList.addAll(breakIntoGroupExpressions((LogicalExpression)childExpression));
			}else if(childExpression instanceof SimpleExpression){
				groupExpList.add((SimpleExpression)childExpression);
			}else{
				// Reached only by an expression that is neither grouped, logical nor simple; it is
				// logged and left out of the result.
				logger.error("Error: Control should not reach here: "+childExpression);
			}
		}
		return groupExpList;
	}


	
	/**
	 * Sets values from annotation model filter to DSE SimpleExpression.
	 * @param modelFilter com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter
	 * @param simpleExpression SimpleExpression
	 */
	private static void setMultipleSelectFilterValuesToDSEFilter(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter modelFilter,
			SimpleExpression simpleExpression) {
		logger.info("Model filter is "+modelFilter.getClass());
		MultipleSelectFilter multipleSelectFilter = (MultipleSelectFilter)modelFilter;
		// A null or empty configured set leaves the template's existing value. Otherwise the
		// values are copied into a new list, so the expression does not hold the model's
		// collection.
		if(multipleSelectFilter.getConfiguredValues() != null && !multipleSelectFilter.getConfiguredValues().isEmpty()){
			List<String> configuredValueList = new ArrayList<String>(multipleSelectFilter.getConfiguredValues());
			simpleExpression.setValue(configuredValueList);
		}
		logger.info("Getting enabled as :: for multiselect filter ::"+modelFilter.isEnabled()); 	
		simpleExpression.setEnabled(modelFilter.isEnabled());
		// includeMissing is a public field, written directly, not through a setter.
		simpleExpression.includeMissing = modelFilter.isConfiguredIncludeMissing();
		
	}
	
	/**
	 * Sets values from annotation model filter to DSE SimpleExpression.
	 * @param modelFilter com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter
	 * @param simpleExpression SimpleExpression
	 */
	private static void setSingleSelectFilterValuesToDSEFilter(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter modelFilter,
			SimpleExpression simpleExpression) {
		logger.info("Model filter is "+modelFilter.getClass());
		SingleSelectFilter singleSelectFilter = (SingleSelectFilter)modelFilter;
		// Only the IN and NIN configured values, compared case-insensitively, change the value, to
		// ToggleState ON and OFF respectively. Any other value keeps the template value, while the
		// enabled and include-missing flags are always copied.
		if(singleSelectFilter.getConfiguredValue() != null){
			if(singleSelectFilter.getConfiguredValue().equalsIgnoreCase(Constants.VariantDBTypeFilterValues.IN.getValue())){
				simpleExpression.setValue(ToggleState.ON);
			}else if(singleSelectFilter.getConfiguredValue().equalsIgnoreCase(Constants.VariantDBTypeFilterValues.NIN.getValue())){
				simpleExpression.setValue(ToggleState.OFF);
			}
		}
		logger.info("Getting enabled as :: for Single filter ::"+modelFilter.isEnabled()); 
		simpleExpression.setEnabled(modelFilter.isEnabled());
		simpleExpression.includeMissing = singleSelectFilter.isConfiguredIncludeMissing();
		logger.info("singleSelectFilter isconfiguredvalue :"+singleSelectFilter.isConfiguredIncludeMissing());
		logger.info("simpleExpression.includeMissing :"+simpleExpression.includeMissing);
		
	}
	

	/**
	 * Sets values from annotation model filter to DSE SimpleExpression.
	 * @param modelFilter com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter
	 * @param simpleExpression SimpleExpression
	 */
	private static void setRangeFilterValuesToDSEFilter(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter modelFilter,
			SimpleExpression simpleExpression) {
		logger.info("Model filter is "+modelFilter.getClass());
		RangeFilter rangeFilter = (RangeFilter)modelFilter;
		Range range = rangeFilter.getConfiguredRange();
		// A configured range becomes a two-element [from, to] list with operator IN, so 0.1 to 0.5
		// gives value [0.1, 0.5]. With no range, value and operator keep their template settings.
		if(range != null){
			List<Number> rangeList = new ArrayList<Number>();
			rangeList.add(range.getFrom());
			rangeList.add(range.getTo());
			simpleExpression.setValue(rangeList);
			simpleExpression.setOp(SimpleOperation.IN);
		}
		simpleExpression.setEnabled(modelFilter.isEnabled());
		simpleExpression.includeMissing = rangeFilter.isConfiguredIncludeMissing();
		// Whether the from and to ends themselves pass is carried separately in includeBoundaries,
		// not in the operator.
		simpleExpression.includeBoundaries = rangeFilter.isConfiguredInclusive();
		logger.info("rangeFilter.isConfiguredIncludeMissing() :"+rangeFilter.isConfiguredIncludeMissing());
	}
	

	/**
	 * Sets values from annotation model filter to DSE SimpleExpression.
	 * @param modelFilter com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter
	 * @param simpleExpression SimpleExpression
	 */
	private static void setFixedLowRangeFilterValuesToDSEFilter(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter modelFilter,
			SimpleExpression simpleExpression) {
		logger.info("Model filter is "+modelFilter.getClass());
		FixedLowRangeFilter fixedLowRangeFilter = (FixedLowRangeFilter)modelFilter;
		Number configuredHigh = fixedLowRangeFilter.getConfiguredHigh();
		// Only the upper bound is configurable; a null high keeps the template value, but the
		// operator below is still overwritten.
		if(configuredHigh != null){
			simpleExpression.setValue(configuredHigh);
			
		}
		
		// An inclusive bound selects LE and an exclusive one LT. For example high 5 inclusive
		// becomes value <= 5, while exclusive becomes < 5.
		if(fixedLowRangeFilter.isConfiguredInclusive()){
			simpleExpression.setOp(SimpleOperation.LE);
		}else{
			simpleExpression.setOp(SimpleOperation.LT);
		}
		logger.info("Getting enabled as :: for FixedLowRange filter ::"+modelFilter.isEnabled()); 		
		simpleExpression.setEnabled(modelFilter.isEnabled());
		simpleExpression.includeMissing = fixedLowRangeFilter.isConfiguredIncludeMissing();
		// The include-missing flag also drives whether that option is enabled on the expression,
		// not only its current value.
		simpleExpression.setEnableIncludeMissingOption(fixedLowRangeFilter.isConfiguredIncludeMissing());
		
	}
	
	/**
	 * Sets values from annotation model filter to DSE LogicalExpression.
	 * @param modelFilter com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter
	 * @param logicalExpression LogicalExpression
	 */
	private static void setLogicalFilterValuestoDSEFilter(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter modelFilter,
			LogicalExpression logicalExpression) {
		logger.info("Model filter is "+modelFilter.getClass());
		LogicalFilterGroup logicalFilterGroup = (LogicalFilterGroup)modelFilter;
		Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter> filters = logicalFilterGroup.getFilters();
		List<SimpleExpression> simpleExpressions = breakIntoSimpleExpressions(logicalExpression);
		for(com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter filter:filters){
			if(null != filter){
				for(SimpleExpression simpleExpression:simpleExpressions){
					// Child names are compared by name here, while top-level matching uses ids; a
					// child whose getName() is null would throw.
					if(filter.getName().equalsIgnoreCase(simpleExpression.getName())){
						// Each matched child goes through the same type dispatch as a top-level
						// filter, so it must be a type whose branch casts to SimpleExpression.
						setValues(filter,simpleExpression);
					}
				}
			}
		}
		LogicalOperation operator = getLogicOperator(logicalFilterGroup.getOperator(),logicalExpression);
		logicalExpression.setOp(operator);
		// The whole subtree shares one operator, so a model group set to OR turns every nested AND
		// in the template into OR as well.
		setLogicalOpratorToChildren(operator,logicalExpression);
	}
	
	/**
	 * Sets the logical operator on every descendant child of type LogicalExpression.
	 * @param operator LogicalOperation
	 * @param logicalExpression LogicalExpression
	 */
	private static void setLogicalOpratorToChildren(LogicalOperation operator,LogicalExpression logicalExpression){
		logger.info("START setLogicalOpratorToChildren(..) for LogicalExpression :"+logicalExpression.getName());
		Expression leftExp = logicalExpression.left;
		Expression rightExp = logicalExpression.right;
		if(null != leftExp && leftExp instanceof LogicalExpression){
			LogicalExpression logicalLeftExp = (LogicalExpression)leftExp;
			logicalLeftExp.setOp(operator);
			setLogicalOpratorToChildren(operator,logicalLeftExp);
		}
		if(null != rightExp && rightExp instanceof LogicalExpression){
			LogicalExpression logicalRightExp = (LogicalExpression)rightExp;
			logicalRightExp.setOp(operator);
			setLogicalOpratorToChildren(operator,logicalRightExp);
		}
		logger.info("END setLogicalOpratorToChildren(..) for LogicalExpression :"+logicalExpression.getName());
	}
	
	
	/** 
	 * Returns the DSE operator (AND/OR) equivalent to the model operator, or the current operator of the
	 * LogicalExpression if there is no equivalent.
	 * @param modelLogicOp LogicOperator
	 * @param logicalExpression LogicalExpression
	 * @return LogicalOperation 
	 */
	private static LogicalOperation getLogicOperator(LogicOperator modelLogicOp,LogicalExpression logicalExpression) {
		// Starts from the expression's current operator, so a null or unlisted model operator
		// leaves the template operator in place.
		LogicalOperation logicalOperation = logicalExpression.getOp();
		if(null!=modelLogicOp){
			if(modelLogicOp.equals(LogicOperator.AND)){
				logicalOperation = LogicalOperation.AND;
			}else if(modelLogicOp.equals(LogicOperator.OR)){
				logicalOperation = LogicalOperation.OR;
			}
		}
		logger.info("Returning DSE logical operator "+logicalOperation);
		return logicalOperation;
	}

	/**
	 * This method gets the simple leaf nodes of logical expression
	 * @param logicalExpression LogicalExpression
	 * @return List<SimpleExpression>
	 */
	private static List<SimpleExpression> breakIntoSimpleExpressions(
			LogicalExpression logicalExpression){
		
		List<SimpleExpression> simpleExpList = new ArrayList<SimpleExpression>();
		Expression[] childExpressionList = {logicalExpression.left,logicalExpression.right};
		for(Expression childExpression:childExpressionList){
			
			if(childExpression == null){
				continue;
			}
			
			if(childExpression instanceof LogicalExpression){
				simpleExpList.addAll(breakIntoSimpleExpressions((LogicalExpression)childExpression));
			}else if(childExpression instanceof SimpleExpression){
				simpleExpList.add((SimpleExpression)childExpression);
			}
		}
		return simpleExpList;
	}
	
	/**
	 * Sets values from annotation model filter to DSE expression according to the type of model filter.
	 * @param filter com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter
	 * @param expression Expression
	 */
	private static void setValues(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter filter,
			Expression expression) {
		logger.info("Setting values in DSE filter");
		// The first matching instanceof branch wins, so a subtype of an earlier-listed type takes
		// that earlier branch. The cast requires the matched expression to be of the kind the
		// branch expects. A filter of any other type leaves the expression unchanged.
		if(filter instanceof MultipleSelectFilter){
			setMultipleSelectFilterValuesToDSEFilter(filter,(SimpleExpression)expression);
		}else if(filter instanceof SingleSelectFilter){
			setSingleSelectFilterValuesToDSEFilter(filter,(SimpleExpression)expression);
		}else if(filter instanceof RangeFilter){
			setRangeFilterValuesToDSEFilter(filter,(SimpleExpression)expression);
		}else if(filter instanceof FixedLowRangeFilter){
			setFixedLowRangeFilterValuesToDSEFilter(filter,(SimpleExpression)expression);
		}else if(filter instanceof LogicalFilterGroup){
			setLogicalFilterValuestoDSEFilter(filter,(LogicalExpression)expression);
		}else if(filter instanceof DynamicMultipleSelectFilter){
			setDynamicMultiSelectFilterValuesToDSEFilter(filter,(SimpleExpression)expression);
		}
		logger.info("Finished setting values in DSE filter");
	}
	
	
	
	
	/**
	 * Sets values from annotation model filter to DSE SimpleExpression.
	 * @param filter com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter
	 * @param expression SimpleExpression
	 */
	private static void setDynamicMultiSelectFilterValuesToDSEFilter(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter filter,
			SimpleExpression expression) {
		logger.info("Model filter is "+filter.getClass());
		DynamicMultipleSelectFilter dynamicMultipleSelectFilter = (DynamicMultipleSelectFilter)filter;
		MultipleValueSelectionFilterOption configuredFilterOption = dynamicMultipleSelectFilter.getConfiguredFilterOption();
		logger.info("MultipleValueSelectionFilterOption is :"+configuredFilterOption);
		// A null option leaves value and operator as in the template; only the enabled and
		// include-missing flags are copied.
		if(null != configuredFilterOption){
			// CONFIGURED copies an explicit value list, skipping a null or empty one, and keeps
			// the template operator.
			if(configuredFilterOption.equals(MultipleValueSelectionFilterOption.CONFIGURED)){
				if(dynamicMultipleSelectFilter.getConfiguredValues() != null && !dynamicMultipleSelectFilter.getConfiguredValues().isEmpty()){	
					logger.info("Configured values are "+dynamicMultipleSelectFilter.getConfiguredValues()+" for filter id : "+filter.getId());
					List<String> configuredValueList = new ArrayList<String>(dynamicMultipleSelectFilter.getConfiguredValues());
					expression.setValue(configuredValueList);
				}
			}else{
				// Every other option replaces the value with the wildcard "*". EXCLUDE pairs it
				// with NIN and INCLUDE with IN, and any other option keeps the template operator.
				expression.setValue("*");
				if(configuredFilterOption.equals(MultipleValueSelectionFilterOption.EXCLUDE)){
					expression.setOp(SimpleOperation.NIN);
				}else if(configuredFilterOption.equals(MultipleValueSelectionFilterOption.INCLUDE)){
					expression.setOp(SimpleOperation.IN);
				}
				
			}
			
		}
		
		logger.info("Getting enabled as :: for Dynamic Multiselect filter ::"+filter.isEnabled());
		expression.setEnabled(filter.isEnabled());
		expression.includeMissing = dynamicMultipleSelectFilter.isConfiguredIncludeMissing();
		
	}
	


	/**
	 * Returns AppMeta object from Plugin object
	 * @param plugin Plugin
	 * @param appVersion
	 * @return AppMeta
	 */
    public static AppMeta pluginToAppMeta(Plugin plugin, String appVersion){
    	
    	// A null plugin id returns null without building a runner. Exceptions from getAppMeta are
    	// logged and also give null, but an exception from the AppRunner constructor, which runs
    	// outside the try, propagates.
    	logger.info("Converting Plugin object to appmeta");
    	AppMeta appMeta = null;
    	if(plugin.getId() != null){
    		logger.info("plugin id is "+plugin.getId());
    		logger.info("app version is "+appVersion);
    		// The runner reads app metadata from the install path of the given version and from
    		// the fixed root path in VersionConstant.
    		String versionInstallPath = VersionConstant.getVersionPath(appVersion);
    		AppRunner appRunner =  new AppRunner(new File(versionInstallPath), new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH));
    		try 
    		{    			
    			if( null != appRunner){
    				logger.info("apprunner object is non null");
    				appMeta = appRunner.getAppMeta(plugin.getId());
    			}
    		}
    		catch (Exception e) 
    		{
    			logger.error(e,e);
    		}    		    		
    	}
    	return appMeta;
    	
    }


	/**
	 * Like serviceObjectToDSEFilterChain, but templates are scoped to the chain creator's
	 * organization and whole template filters are returned. Entries of the model filter list must
	 * be non-null, as getId() is called on each without a check.
	 */
	public static FilterChain serviceObjectToDSEFilterChainWithParentDSEFilters(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain) {
		
		logger.info("Inside serviceObjectToDSEFilterChainWithParentDSEFilters");
		logger.info("Inside serviceObjectToDSEFilterChainWithParentDSEFilters :: "+filterChain.getCreatedBy());
		Map<Map<String, Expression>, Filter> filterExpressionMap = populateDSEFilters(filterChain.getCreatedBy());
		List<com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter> filtersList = filterChain.getFilters();
		FilterChain dseFilterChain = new FilterChain();
		// An empty or null model list is only logged; the returned chain then has no filters set
		// by this method.
		if(null == filtersList || filtersList.isEmpty()){
			logger.error("No model filter found for filterchain id : "+filterChain.getId());
		}else{
			logger.info("Total model filters found : "+filtersList.size());
			List<Filter> modifiedFiltersList = new ArrayList<Filter>();
			for(com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter filter:filtersList){
				String filterName = filter.getId();
				logger.info("Finding dse filter for filter id "+filterName);
				Filter dseFilter = null;
				Expression expression = null;
				for(Map<String, Expression> nameExpressionMap:filterExpressionMap.keySet()){
				   if(nameExpressionMap.keySet().isEmpty()){
						continue;
					}
				   // Finds the template key for the model id, preferring an exact match ignoring
				   // case over a key contained in the id. Maps with no such key are skipped.
				   String dseFilterName = getDSEFilterName(nameExpressionMap.keySet(),filterName);
				   if(null == dseFilterName){
						continue;
					}
					expression = nameExpressionMap.get(dseFilterName);
					
					// Looks up the full template filter by its own index key, so the chain keeps
					// the template's name, type and sibling expressions, with the matched
					// expression updated in place below.
					dseFilter = filterExpressionMap.get(nameExpressionMap);
					if(dseFilter.getExpression() instanceof LogicalExpression){
						
						LogicalExpression logEx = (LogicalExpression)dseFilter.getExpression();
							// For a gene-model template, a new filter keeps only the matched
							// expression. It is wrapped as the left side of a fresh AND group
							// named "genes" with the gene-model flag set, so the template's other
							// sub-expressions are dropped.
							if(logEx.getGeneModel()){
								logger.info("Found Gene model true");
								logger.info("Filter name is "+ filterName);
								dseFilter = getNewDSEFilter(dseFilter);
								LogicalExpression  logical= new LogicalExpression("genes", true);
								logical.setLeft(expression);
								logical.setOp(LogicalOperation.AND);
								logical.setGeneModel(true);
								dseFilter.setExpression(logical);
														
							}
							
					}
					logger.info("DSE filter found for filter id : "+filterName);
					// The first template map with a matching key ends the search, so later maps
					// are not tried for this model filter.
					break;
				}

				
				// setValues writes into the matched expression, which the returned filter contains
				// directly or under the "genes" wrapper.
				if(null != dseFilter && null != expression){
					setValues(filter,expression);
					modifiedFiltersList.add(dseFilter);
				}
			}
			logger.info("Total DSE filters found : "+modifiedFiltersList.size());
			dseFilterChain.setFilters(modifiedFiltersList);
		}
		logger.info("Finished serviceObjectToDSEFilterChainWithParentDSEFilters");
		return dseFilterChain;
	}
	
	// Returns the key equal to the filter name (ignoring case) or an equivalent DSE filter key
	private static String getDSEFilterName(Set<String> keySet, String filterName) {
		if(null != keySet && !keySet.isEmpty() && null != filterName){
			for(String key:keySet){				
				if(null != key && key.equalsIgnoreCase(filterName)){
					return key;
				}
			}
			String equivalentDSEFilterKey = getEquivalentDSEFilterKey(keySet, filterName);
			if(null != equivalentDSEFilterKey){
				return equivalentDSEFilterKey;
			}
		}
		return null;
	}

	// create new DSE filter copying name, type and enabled flag
	private static Filter getNewDSEFilter(Filter dseFilter){
		
		Filter newDSEFilter = new Filter();
		newDSEFilter.setName(dseFilter.getName());
		newDSEFilter.setType(dseFilter.getType());
		newDSEFilter.setEnabled(dseFilter.getEnabled());
		return newDSEFilter;
	}
	/**
	 * Builds a single-expression filter matching the chromosome part of the record id by equality,
	 * with the display name taken from FilterConfig. The value is left null.
	 */
	public static Filter getChromosomeFilter(){

		SimpleExpression chr = new SimpleExpression(
				FilterConfig.getKeyValue("NAME_CHR"), true);
		chr.key= "_id.c";
		chr.type = ValueType.DICTIONARY;
		chr.op = SimpleOperation.EQ;
		chr.value = null;
		Filter f1 = new Filter();
		f1.setExpression(chr);

		return f1;

		
		
	}

	/**
	 * A null criteria or empty search text returns null, with no filter applied. Otherwise the
	 * text is validated and converted, and any failure, validation errors included, is rethrown as
	 * error code "30011" with the original as cause.
	 */
	public static Filter getMongoSearchFilter(VariantAnnotationsSearchCriteria criteria, Analysis analysis) {
	    logger.info("in getMongoSearchFilter");
		if(criteria!=null){	
			String searchText = criteria.getSearchText();
			logger.info("Criteria search text :"+searchText);
            try {
				if(searchText == null || searchText.isEmpty()) return null;
				validateSearchText(searchText, analysis);
				Filter filter = VariomeSearch.convertToFilter(searchText);
                logger.info("Criteria search filter :"+filter);
            	return filter;
			}
			catch (Exception e) {
				throw Util.getErrorCodeException("30011",logger, e);
			}
		}

		return null;
	}
	
	/**
	 * Runs SearchTextValidator over the raw text through Spring's binding-result mechanism, and
	 * throws a ValidationException carrying the analysis and all collected errors if any were
	 * recorded.
	 */
	private static void validateSearchText(Object object, Analysis analysis) throws ValidationException{
        SearchTextValidator searchTextValidator = new SearchTextValidator();
        Errors errors = new BeanPropertyBindingResult(object, "VariantAnnotationsSearchCriteria");
        ValidationUtils.invokeValidator(searchTextValidator, object,errors);
        if(errors.hasErrors()) {
    		throw new ValidationException(analysis,errors);
        }

	}
}
