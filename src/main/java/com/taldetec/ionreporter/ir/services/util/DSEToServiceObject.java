/*
 * Converts decision-support (DSE) objects into the service model: variants with their
 * classification and allowed actions, filter expressions into model filters, variant notes into
 * comments, and knowledge-base entries into My Variants models. Filter conversion starts at
 * dseFilterToServiceObjectFilter. A logical tree is flattened into its leaf expressions, and
 * getModelFilter sends each leaf to a builder chosen by the DSE filter type. The
 * isEntityFilterContent flag decides whether values land in configured (workflow) or default
 * (organization) fields. Variant actions combine the requestor's roles from Util.getRequestor with
 * the container's checkout state. Every member is static, and the only shared state is the logger;
 * Spring beans are looked up from ApplicationContextProvider on each call.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.ionreporter.ir.services.helpers.VariantAnnotationValueHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantServiceHelper;
import com.taldetec.ionreporter.ir.services.impl.AnnotationKeyImpl;
import com.taldetec.ionreporter.ir.services.impl.SingleAnnotationValueImpl;
import com.taldetec.ionreporter.ir.services.model.impl.VariantIdGenerator;
import com.taldetec.ionreporter.ir.services.review.VariantNote;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.Comment;
import com.taldetec.ionreporter.mgc.services.model.Commentable;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.services.model.impl.CommentImpl;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.Expression;
import com.taldetec.ngs.decisionsupport.FilterBuilder;
import com.taldetec.ngs.decisionsupport.FilterConfig;
import com.taldetec.ngs.decisionsupport.GeneOntology;
import com.taldetec.ngs.decisionsupport.LogicalExpression;
import com.taldetec.ngs.decisionsupport.MyVariant;
import com.taldetec.ngs.decisionsupport.MyVariantIterator;
import com.taldetec.ngs.decisionsupport.Ontology;
import com.taldetec.ngs.decisionsupport.OntologyEntity;
import com.taldetec.ngs.decisionsupport.SimpleExpression;
import com.taldetec.ngs.decisionsupport.ToggleState;
import com.taldetec.ngs.decisionsupport.ValueType;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.VariantType;
import com.taldetec.ngs.decisionsupport.VariomeType;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsState;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.AbstractMultipleValueSelectionFilter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.DynamicMultipleSelectFilter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.FixedLowRangeFilter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.LogicOperator;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.LogicalFilterGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.Range;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.RangeFilter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.filter.SingleSelectFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.springframework.util.StringUtils;

/**
 * Class to convert DSE objects to model service objects
 */
public class DSEToServiceObject {

	private static final Logger
		logger = Logger.getLogger(DSEToServiceObject.class);

	/**
	 * Method which converts the dse variant model into a model object variant
	 * @param variant
	 *            DSE Variant
	 * @return modelVariant
	 *            Model Variant
	 */
	public static Variant dseVariantToServiceObjectVariant(com.taldetec.ngs.decisionsupport.Variant variant, Container container, boolean isHidden) {
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Converting dse Variant to model variant");
		// The variant type is read from the "t" value and passed down so that action rules can key
		// off it without reading it again.
		String variantType = variant.getValueOf("t");
		Variant modelVariant = new Variant();
		modelVariant.setId(variant.getIDAsString());
		// The DSE classification must be non-null, because the mapper calls equals on it.
		modelVariant.setClassification(dseVariantClassificationToServiceObjectVariantClassification(variant.getClassification()));
		modelVariant.setAllowedActions(dseToServiceObjectVariantAction(variant, container, variantType, isHidden));
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "End dse Variant to model variant");
		return modelVariant;
	}

	/**
	 * Method which retrives the allowed actions for the variants.
	 * @return List<VariantAction>
	 * 			Returns the actions that are allowed for the variants
	 */
	public static List<VariantAction> dseToServiceObjectVariantAction(com.taldetec.ngs.decisionsupport.Variant variant, Container container, String variantType, boolean isHidden) {
		// Actions are added in a fixed order: CLASSIFY, then ADD_TO_VARIANT_KB, then HIDE or
		// UNHIDE. For example, take a null-type variant that is not hidden and not locked by
		// another user, and a requestor with both report and analyze roles. The result is
		// [CLASSIFY, ADD_TO_VARIANT_KB, HIDE]. Any failure inside, including a missing requestor,
		// is logged and rethrown as a FATAL_ERROR error-code exception.
		List<VariantAction> action = new ArrayList<VariantAction>();
		boolean isExpressoinORExpressionMakerType = false;
		boolean isCheckedOut = false;
		try {
			// The container counts as locked only if three things hold: it names a checkout user,
			// its checked-out flag is true, and that user differs case-insensitively from the
			// requestor's id. A checkout by the requestor themselves never blocks anything.
			if(container!=null && null!=container.getCheckedOutBy()){
				String checkOutUser = container.getCheckedOutBy();
				String currentUsreId = com.taldetec.ionreporter.services.util.Util.getRequestor().getId();
				if(null!=container.getCheckedOut()){
					if(!checkOutUser.equalsIgnoreCase(currentUsreId) && container.getCheckedOut()){
						isCheckedOut = true;
					}
				}
			}
			// This local check is case-sensitive and covers EXPR_CONTROL only, unlike the static
			// helper of the same name, which also covers ASSAYS_5P_3P. A 5p/3p variant can
			// therefore still receive CLASSIFY.
			if(null!=variantType && variantType.equals(VariantType.EXPR_CONTROL.name())){
				isExpressoinORExpressionMakerType = true;
			}
			// CLASSIFY needs both a type that is not expression control and the report role on the
			// requestor.
			if(!isExpressoinORExpressionMakerType && isRoleReport()){
				if(logger.isInfoEnabled()){
					com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Only report role can classify variants. ::");
				}
				action.add(VariantAction.CLASSIFY);
			}
			// Adding to the knowledge base is refused for expression-control and 5p/3p types, and
			// also while another user holds the container checked out.
			if(isAllowedToAddToVKB(variantType) && !isCheckedOut){
				action.add(VariantAction.ADD_TO_VARIANT_KB);
			}
			// Only analyze-role users get a visibility action; isHidden picks the opposite of the
			// variant's current state, so a hidden variant is offered UNHIDE.
			if(isRoleAnalyze()){
				if (isHidden){
					action.add(VariantAction.UNHIDE);
				} else {
					action.add(VariantAction.HIDE);
				}
			}
			return action;
		} catch (Exception e) {
			logger.error("Exception " + e.getMessage(), e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	}
	
	public static boolean isExpressoinORExpressionMakerType(String variantType, 
																	com.taldetec.ngs.decisionsupport.Variant dsVariant) {
		// A null type is resolved from the variant's "t" value, so callers may pass null when they
		// have not read the type yet.
		if(null == variantType) {
			variantType = dsVariant.getValueOf("t");
		}
		// Matching ignores case, so "expr_control" and "EXPR_CONTROL" both qualify; a type still
		// null after the fallback gives false.
		if(null != variantType && (variantType.equalsIgnoreCase(VariantType.EXPR_CONTROL.name()) || 
				variantType.equalsIgnoreCase(VariantType.ASSAYS_5P_3P.name()))) {
			return true;
		}
		return false;
	}

	public static boolean isVariantFlaged(com.taldetec.ngs.decisionsupport.Variant variant, 
												   Container container, String variantType) {
		VariantServiceHelper variantServiceHelper = (VariantServiceHelper) ApplicationContextProvider.getBean("variantServiceHelper");
		VariantKnowledgeBase vkb = null;
		// variantType must be non-null here, because equalsIgnoreCase is called on it.
		// Expression-control and 5p/3p types count as flagged without any knowledge-base lookup.
		if(variantType.equalsIgnoreCase(VariantType.EXPR_CONTROL.name()) || 
				variantType.equalsIgnoreCase(VariantType.ASSAYS_5P_3P.name())) {
			return true;
		}
		// Other types are flagged only when the container's organization has a knowledge base that
		// contains the variant; a null container or a missing knowledge base yields false.
		if( container!=null ){
		    String organizationId = container.getOrganizationId();
			vkb = variantServiceHelper.getOrganizationVKB(organizationId, null);
			if (null != vkb) {
				return variantServiceHelper.isVariantPresentInVKB(variant, vkb);  
			} 
		}
		return false;
	}
	
	public static VariantKnowledgeBase getOrganizationVKB(String organizationId){
		// The helper bean is fetched from the Spring context on every call, and null is passed as
		// the second argument just as isVariantFlaged does.
		VariantServiceHelper variantServiceHelper = (VariantServiceHelper) ApplicationContextProvider.getBean("variantServiceHelper");
		VariantKnowledgeBase vkb =variantServiceHelper.getOrganizationVKB(organizationId, null);
		return vkb;
	}

	/**
	 * Method which converts the classification value to model object.
	 * @param dseClassification
	 *            DSE classification
	 * @return classification
	 *            Model classification
	 */
	public static VariantClassification dseVariantClassificationToServiceObjectVariantClassification(
			com.taldetec.ngs.decisionsupport.VariantClassification dseClassification) {

		VariantClassification classification = null;
		// Each DSE value is compared in turn; a value not listed below leaves the result null.
		if (dseClassification.equals(com.taldetec.ngs.decisionsupport.VariantClassification.benign)) {
			classification = VariantClassification.BENIGN;
		} else if (dseClassification.equals(com.taldetec.ngs.decisionsupport.VariantClassification.unknown)) {
			classification = VariantClassification.UNKNOWN;
		} else if (dseClassification.equals(com.taldetec.ngs.decisionsupport.VariantClassification.suspected_benign)) {
			classification = VariantClassification.SUSPECTED_BENIGN;
		} else if (dseClassification.equals(com.taldetec.ngs.decisionsupport.VariantClassification.pathogenic)) {
			// The DSE pathogenic levels map to the model's DELETERIOUS names, so pathogenic
			// becomes DELETERIOUS and suspected_pathogenic becomes SUSPECTED_DELETERIOUS.
			classification = VariantClassification.DELETERIOUS;
		} else if (dseClassification.equals(com.taldetec.ngs.decisionsupport.VariantClassification.suspected_pathogenic)) {
			classification = VariantClassification.SUSPECTED_DELETERIOUS;
		} else if(dseClassification.equals(com.taldetec.ngs.decisionsupport.VariantClassification.unclassified)) {
			classification = VariantClassification.UNCLASSIFIED;
		}

		return classification;
	}

	/**
	 * Method to convert the DSE filter object to model filter object
	 * @param expression
	 *            DSE expression
	 * @return modelFilter
	 *            model filter
	 */
	public static Filter dseFilterToServiceObjectFilter(Expression expression, List<AnnotationSource> dseAnnotationSources, HashMap<String, String> annotationSrcNameMap, boolean isEntityFilterContent) {
		Filter modelFilter = null;
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "boolean isEntityFilterContent : " + isEntityFilterContent);
		
		// Annotation sources are checked before the expression, so a null or empty list fails with
		// FATAL_ERROR even when the expression could be converted without them.
		if (null == dseAnnotationSources || dseAnnotationSources.isEmpty()) {
			logger.warn("Annotation sources found to be null or empty...");
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
		}
		
		// An expression that is null, or neither simple nor logical, falls through and the method
		// returns null.
		if (expression instanceof SimpleExpression) {
			modelFilter = getModelFilter((SimpleExpression) expression, dseAnnotationSources, annotationSrcNameMap, isEntityFilterContent);
		} else if (expression instanceof LogicalExpression) {
			modelFilter = getLogicalGroupFilter((LogicalExpression) expression, dseAnnotationSources, annotationSrcNameMap, isEntityFilterContent);
		}
		
		return modelFilter;
	}

	/**
	 * Method to convert a LogicalExpression to LogicalGroupFilter
	 * @param logicalExpression
	 * @return LogicalFilterGroup
	 */
	private static LogicalFilterGroup getLogicalGroupFilter(LogicalExpression logicalExpression, List<AnnotationSource> dseAnnotationSources, HashMap<String, String> annotationSrcNameMap, 
			boolean isEntityFilterContent) {
		LogicalExpression expression = logicalExpression;
		// The tree is flattened, so nesting is lost. For example, A AND (B OR C) becomes a single
		// group over A, B and C that uses only the top-level operator, AND.
		List<SimpleExpression> simpleExpressions = breakIntoSimpleExpressions(expression);
		List<Filter> modelFiltersList = new ArrayList<Filter>();
		Filter modelFilter = null;
		for (SimpleExpression simpleExpression : simpleExpressions) {
			modelFilter = getModelFilter(simpleExpression, dseAnnotationSources, annotationSrcNameMap, isEntityFilterContent);
			modelFiltersList.add(modelFilter);
		}
		
		LogicalFilterGroup logicalFilter = new LogicalFilterGroup();
		// The LinkedHashSet keeps leaf order from left to right and keeps only one of any filters
		// that compare equal.
		logicalFilter.setFilters(new LinkedHashSet<Filter>(modelFiltersList));
		LogicOperator logicalOperator = getLogicalOperator(expression);
		logicalFilter.setOperator(logicalOperator);
		logicalFilter.setId(logicalExpression.getName());
		
		try { 
			// If the descriptive-name lookup throws, the group keeps its raw expression name as
			// its display name instead of failing the conversion.
			String descriptiveName = Util.getFilterDescriptiveName(logicalExpression.getName(), annotationSrcNameMap);
			logicalFilter.setName(descriptiveName);
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Descriptive name is : " + descriptiveName + " for Filter Name :" + logicalExpression.getName());
			
		} catch(Exception e) {
			logger.error("Error while getting descriptive name for filter name : " + logicalExpression.getName());
			logicalFilter.setName(logicalExpression.getName());
		}
		
		return logicalFilter;
	}

	/**
	 * Method to retrieve LogicOperator from logicalExpression
	 * i.e AND
	 * @param logicalExpression
	 * @return LogicOperator
	 */
	private static LogicOperator getLogicalOperator(
			LogicalExpression logicalExpression) {
		LogicalExpression.LogicalOperation logicalOperation = logicalExpression.getOp();
		LogicOperator modelLogicOp = LogicOperator.AND;
			// The operator falls back to AND when the expression has no operation or one other
			// than AND and OR.
			if (null!=logicalExpression.getOp()) {
				if (logicalOperation.equals(LogicalExpression.LogicalOperation.AND)) {
					modelLogicOp = LogicOperator.AND;
				} else if(logicalOperation.equals(LogicalExpression.LogicalOperation.OR)) {
					modelLogicOp = LogicOperator.OR;
				}
			}
			
		return modelLogicOp;
	}

	/**
	 * Method to set some obvious simple properties of model filter from simple expression
	 * @param modelFilter
	 * @param simpleExpression
	 */
	private static void setOtherPropertiesToModelFilter(Filter modelFilter,
			SimpleExpression simpleExpression, HashMap<String, String> annotationSrcNameMap) {
		
		// The id and display name are set only for named expressions. A failed descriptive-name
		// lookup falls back to the raw name, just as it does for logical groups.
		if (null != simpleExpression.getName()) {
			modelFilter.setId(simpleExpression.getName());
			try {  
				String descriptiveName = Util.getFilterDescriptiveName(simpleExpression.getName(), annotationSrcNameMap);
				modelFilter.setName(descriptiveName);
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Descriptive name is : " + descriptiveName + " for Filter Name :" + simpleExpression.getName());
				
			} catch(Exception e) {
					logger.error("Error while getting descriptive name for filter name : " + simpleExpression.getName());
			 		modelFilter.setName(simpleExpression.getName());
				}
		}
		modelFilter.setEnabled(simpleExpression.getEnabled());
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "simpleExpression.getEnableIncludeMissingOption() :" +  simpleExpression.getEnableIncludeMissingOption());
		// The configured and default include-missing flags both come from the expression's
		// includeMissing field, while handleMissing reflects whether the option may be shown at
		// all.
		modelFilter.setConfiguredIncludeMissing(simpleExpression.includeMissing);
		modelFilter.setHandleMissing(simpleExpression.getEnableIncludeMissingOption());
		modelFilter.setDefaultIncludeMissing(simpleExpression.includeMissing);
	}

	/**
	 * Method for filtering out the simple expressions from logical expression
	 * @param logicalExpression
	 * @return
	 */
	private static List<SimpleExpression> breakIntoSimpleExpressions(LogicalExpression logicalExpression) {
		List<SimpleExpression> simpleExpList = new ArrayList<SimpleExpression>();
			
		// Children are visited left then right, depth first. For example, ((A AND B) OR C) yields
		// [A, B, C]. Null children are skipped.
		Expression[] childExpressionList = new Expression[] {logicalExpression.left, logicalExpression.right};
		for (Expression childExpression : childExpressionList) {
			if (childExpression == null) {
				continue;
			}else if (childExpression instanceof LogicalExpression) {
				// Nested logical nodes are recursed into, so leaves at any depth reach the result
				// in order.
				simpleExpList.addAll(breakIntoSimpleExpressions((LogicalExpression) childExpression));
			} else if (childExpression instanceof SimpleExpression) {
				simpleExpList.add((SimpleExpression) childExpression);
			} else {
				// A child that is neither logical nor simple aborts the whole conversion with a
				// FATAL_ERROR error-code exception.
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
			}
		}
		return simpleExpList;
	}
	/**
	 * Method to get model filter from DSE SimpleExpression
	 * @param simpleExpression
	 * @param dseAnnotationSources
	 * @param annotationSrcNameMap
	 * @param isEntityFilterContent
	 * 				boolean true for workflow filter and false for organization filter
	 * @return the filter object for entity
	 */
	private static Filter getModelFilter(SimpleExpression simpleExpression,
			List<AnnotationSource> dseAnnotationSources, HashMap<String, String> annotationSrcNameMap, boolean isEntityFilterContent) {
		Filter modelFilter = null;
		simpleExpression.getSrc();
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "simpleExpression.getName(): " + simpleExpression.getName() );
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "FilterConfig.getKeyValue(NAME_CHR): " + FilterConfig.getKeyValue("NAME_CHR") );
		// Unnamed expressions, the one whose name equals the configured NAME_CHR key value, and
		// any named "hdn" (case-insensitive) produce no filter, and the method returns null for
		// them.
		if (simpleExpression.getName() != null && !simpleExpression.getName().equals(FilterConfig.getKeyValue("NAME_CHR")) && !"hdn".equalsIgnoreCase(simpleExpression.getName())) {
			com.taldetec.ngs.decisionsupport.Filter dseFilter = new  com.taldetec.ngs.decisionsupport.Filter();
			dseFilter.setExpression(simpleExpression);
			// The filter type is worked out by wrapping the expression in a temporary DSE Filter,
			// which is used only for this lookup and for its selection option.
			com.taldetec.ngs.decisionsupport.Filter.FilterType filterType = dseFilter.getFilterType();
			if (null!= filterType) {
				if (filterType.equals(com.taldetec.ngs.decisionsupport.Filter.FilterType.DynamicMultipleSelectFilter)) {
					// Multiple-select expressions whose value type is ONTOLOGY get their values
					// translated through the gene ontology; all others keep their raw string
					// values.
					if (simpleExpression.getType().equals(ValueType.ONTOLOGY)) {
						modelFilter = getOntologyFilter(simpleExpression, isEntityFilterContent);
					} else {
						modelFilter = getDynamicMultipleSelectFilter(dseFilter, simpleExpression, isEntityFilterContent);
					}
				} else if(filterType.equals(com.taldetec.ngs.decisionsupport.Filter.FilterType.SingleSelectFilter)) {
					modelFilter = getSingleSelectFilter(simpleExpression, isEntityFilterContent);
				} else if(filterType.equals(com.taldetec.ngs.decisionsupport.Filter.FilterType.RangeFilter)) {
					// IN and NIN range expressions carry a two-bound range and become a
					// RangeFilter. Any other operator, such as LE or LT, describes a single upper
					// bound and becomes a FixedLowRangeFilter.
					if (simpleExpression.op == SimpleExpression.SimpleOperation.IN || simpleExpression.op == SimpleExpression.SimpleOperation.NIN) {
						modelFilter = getRangeFilter(simpleExpression, dseAnnotationSources, isEntityFilterContent);
					} else { 
						modelFilter = getFixedLowRangeFilter(simpleExpression, dseAnnotationSources, isEntityFilterContent);
					}
				}
			}
			
		}
		// The shared id, name, enabled and include-missing settings are applied after the
		// type-specific builder, so they override whatever that builder set for the same
		// properties.
		if (null != modelFilter) {
			setOtherPropertiesToModelFilter(modelFilter, simpleExpression, annotationSrcNameMap);
		}
		return modelFilter;
	}
	
	
	/**
	 * Converts a gene ontology expression into a multiple select filter
	 * holding the names of the selected ontology entities.
	 */
	private static Filter getOntologyFilter(SimpleExpression simpleExpression, boolean isEntityFilterContent) {
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Converting DSE gene ontology to model");
		DynamicMultipleSelectFilter filter = new DynamicMultipleSelectFilter();
			// Organization-level content (flag false) returns an empty filter here; its enabled
			// and missing-value settings are still filled in later by
			// setOtherPropertiesToModelFilter.
			if(isEntityFilterContent){
			try {
				Ontology ontology = GeneOntology.getOntology();
				// The value must be an ArrayList. Any other type throws ClassCastException, and
				// the catch below turns that into a FATAL_ERROR error-code exception.
				List<?> values = (ArrayList<?>) simpleExpression.getValue();
				boolean enableIncludeMissingOption = simpleExpression.getEnableIncludeMissingOption();
				
				if (null != values) {
					com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Expression values are : " + values);
					List<String> selectedOntologyEntityList = new ArrayList<String>();
					
					for(Object value : values){
						// Each value is looked up by its string form. Ids with no ontology entity
						// are dropped, and entity names, not ids, are stored. For example, two
						// values of which only one is known give a one-name set.
						OntologyEntity ontologyEntity = ontology.getEntity(value.toString());
						if (null != ontologyEntity) {
							selectedOntologyEntityList.add(ontologyEntity.getName());
						}
					}
					com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Selected values are : " + selectedOntologyEntityList);
					
					// Storing the names in a HashSet removes duplicates and does not keep their
					// order.
					filter.setConfiguredValues(new HashSet<String>(selectedOntologyEntityList));
				}
				
				filter.setEnabled(simpleExpression.getEnabled());
				filter.setHandleMissing(enableIncludeMissingOption);
			} catch (Exception e) {
				logger.error("Failed to set configured values of gene ontolgy to DynamicMultipleSelectFilter with exception :",	e);
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		
		return filter;
	}

/**
 * Multiple select filter
 * such as List<String>
 *   				disease_annotation, gene  etc.
 * @param dseFilter
 * @param simpleExpression
 * @param isEntityFilterContent
 * @return DynamicMultipleSelectFilter
 */
	private static Filter getDynamicMultipleSelectFilter(com.taldetec.ngs.decisionsupport.Filter dseFilter, SimpleExpression simpleExpression, boolean isEntityFilterContent) {
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Converting DSE filter to getDynamicMultipleSelectFilter for id: " + simpleExpression.getName());
		DynamicMultipleSelectFilter filter = new DynamicMultipleSelectFilter();
		com.taldetec.ngs.decisionsupport.Filter.MultipleValueSelectionFilterOption multipleValueSelectionFilterOption = dseFilter.getMultipleValueSelectionFilterOption();
			
			Object value = simpleExpression.getValue();
			boolean enableIncludeMissingOption = simpleExpression.getEnableIncludeMissingOption();
			SimpleExpression.SimpleOperation op = simpleExpression.getOp();
			
			// The option is chosen by the value's shape: the string "*" yields INCLUDE or EXCLUDE,
			// a non-empty list yields CONFIGURED with those values, and any other value yields
			// CONFIGURED with no values.
			if (value instanceof String) { 
				String val = (String) value;
				// Only "*" is handled among strings, and only with IN or NIN; any other string or
				// operator leaves the option unset.
				if (val.equals("*")) {
					 if (op.equals(SimpleExpression.SimpleOperation.IN)) { 
						filter.setConfiguredFilterOption(AbstractMultipleValueSelectionFilter.MultipleValueSelectionFilterOption.INCLUDE); 
					} else if (op.equals(SimpleExpression.SimpleOperation.NIN)) {
						filter.setConfiguredFilterOption(AbstractMultipleValueSelectionFilter.MultipleValueSelectionFilterOption.EXCLUDE);
					}
				}
			} else if (value instanceof List<?>) {
				// An empty list sets neither the option nor any values; a non-empty one fills
				// configured values for workflow content and default values for organization
				// content.
				@SuppressWarnings("unchecked")
				List<String> values = (List<String>) value;
				if (null != values && !values.isEmpty()) {
					com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Expression values are : " + values);
					filter.setConfiguredFilterOption(AbstractMultipleValueSelectionFilter.MultipleValueSelectionFilterOption.CONFIGURED);
					if (isEntityFilterContent) {
						filter.setConfiguredValues(new HashSet<String>(values));
					} else {	
						filter.setDefaultValues(new HashSet<String>(values));
					}
				}
			} else {
				// A null value also reaches this branch, because instanceof is false for null, so
				// a null-valued filter is marked CONFIGURED.
				filter.setConfiguredFilterOption(AbstractMultipleValueSelectionFilter.MultipleValueSelectionFilterOption.CONFIGURED);
			}
			
			filter.setEnabled(simpleExpression.getEnabled());
			// The option control is shown unless the DSE filter reports Nonapplicable for its
			// multiple-value selection option.
			filter.setDisplayFilterOption(!multipleValueSelectionFilterOption.equals(com.taldetec.ngs.decisionsupport.Filter.MultipleValueSelectionFilterOption.Nonapplicable));
			filter.setHandleMissing(enableIncludeMissingOption);
			
		return filter;
	}


	private static FixedLowRangeFilter getFixedLowRangeFilter(SimpleExpression simpleExpression, List<AnnotationSource> dseAnnotationSources, 
			boolean isEntityFilterContent) {
		FixedLowRangeFilter fixedLowRangeFilter = new FixedLowRangeFilter();
		
		try {
			
			// The canonical range is the annotation's full value span from FilterBuilder. Only its
			// first two entries are read, as the lower and upper bound.
			List<?> canonicalValueRange = FilterBuilder.getCanonicalValueRange(dseAnnotationSources, simpleExpression, null);
			boolean enableIncludeMissingOption = simpleExpression.getEnableIncludeMissingOption();

			if(null!=canonicalValueRange){
				Number from = com.taldetec.ionreporter.services.util.Util.getNumberObject(canonicalValueRange.get(0));
				Number to = com.taldetec.ionreporter.services.util.Util.getNumberObject(canonicalValueRange.get(1));
				Range canonicalR = new Range(from, to);
				fixedLowRangeFilter.setCanonical(canonicalR);
			} 

			// The expression's single value is the upper bound. For example, a value of 0.05 with
			// op LE on workflow content gives configuredHigh 0.05 and configuredInclusive true.
			Number fixedHigh = com.taldetec.ionreporter.services.util.Util.getNumberObject(simpleExpression.getValue());

			if (null != fixedHigh){
				if(isEntityFilterContent){
					fixedLowRangeFilter.setConfiguredHigh(fixedHigh);
				}else {
					fixedLowRangeFilter.setDefaultHigh(fixedHigh);
				}
			}

			// LE means inclusive and LT exclusive; any other operator leaves the inclusive flag
			// unset on both the configured and default sides.
			if(isEntityFilterContent){
				if(simpleExpression.op.equals(SimpleExpression.SimpleOperation.LE)) {
					fixedLowRangeFilter.setConfiguredInclusive(true);
				} else if(simpleExpression.op.equals(SimpleExpression.SimpleOperation.LT)) {
					fixedLowRangeFilter.setConfiguredInclusive(false);
				}	
			} else {
				if(simpleExpression.op.equals(SimpleExpression.SimpleOperation.LE)) {
					fixedLowRangeFilter.setDefaultInclusive(true);
				} else if (simpleExpression.op.equals(SimpleExpression.SimpleOperation.LT)) {
					fixedLowRangeFilter.setDefaultInclusive(false);
				}		
			}
			fixedLowRangeFilter.setEnabled(simpleExpression.getEnabled());
			fixedLowRangeFilter.setHandleMissing(enableIncludeMissingOption);

		} catch (Exception e) {
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
		return fixedLowRangeFilter;
	}


	private static RangeFilter getRangeFilter(SimpleExpression simpleExpression, List<AnnotationSource> dseAnnotationSources, boolean isEntityFilterContent) {
		RangeFilter rangeFilter = new RangeFilter(); 
		
		try {
			// Failures anywhere in the canonical and default range setup are wrapped as
			// FATAL_ERROR; the configured-range step further down sits outside this try.
			List<?> canonicalValueRange = FilterBuilder.getCanonicalValueRange(dseAnnotationSources, simpleExpression, null);

			if(null!=canonicalValueRange){
				Number from = com.taldetec.ionreporter.services.util.Util.getNumberObject(canonicalValueRange.get(0));
				Number to = com.taldetec.ionreporter.services.util.Util.getNumberObject(canonicalValueRange.get(1));
				Range canonicalR = new Range(from, to);
				rangeFilter.setCanonical(canonicalR);
			}

			if(null != simpleExpression.getKey()) {
				// The default range comes from FilterConfig by expression key. A value that is not
				// a List is logged and replaced by the canonical range, so the default can match
				// the full span.
				Object range = FilterConfig.getDefaultRange(simpleExpression.getKey());

					com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Range Filter: filter key - " + simpleExpression.getKey() + ",  range: " + range);
					List<?> defaultRange = null;
					if(range instanceof List<?>){
						defaultRange = (List<?>) range ;
					}else {
						logger.warn("range is not of type list: " + range + " for key " + simpleExpression.getKey());
					}
					if(null==defaultRange ) {
						defaultRange = canonicalValueRange; 
					}
				if (null != defaultRange) {
					com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Range Filter: Default range in not null");
					Number from = com.taldetec.ionreporter.services.util.Util.getNumberObject(defaultRange.get(0));
					Number to = com.taldetec.ionreporter.services.util.Util.getNumberObject(defaultRange.get(1));
					Range defaultR = new Range(from, to);
					// The default inclusive flag is set only when FilterConfig also supplies a
					// default operator for the key; otherwise it stays at the filter's own
					// default.
					SimpleExpression.SimpleOperation defaultRangeOperator = FilterConfig.getDefaultRangeOperator(simpleExpression.getKey());

					rangeFilter.setDefaultRange(defaultR);
					com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Default Range Operator found " + defaultRangeOperator + " for key " + simpleExpression.getKey());
					if(null!=defaultRangeOperator) {
						rangeFilter.setDefaultInclusive(getInclusive(defaultRangeOperator));
					}
				}
			}
		}catch (Exception e) {
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
		
		// The configured range is taken from the first two list elements. For example, [10, 500]
		// with IN gives range 10 to 500 and inclusive true, while the same list with NIN gives
		// inclusive false.
		ArrayList<?> valuesList = (ArrayList<?>) simpleExpression.getValue();
		boolean enableIncludeMissingOption = simpleExpression.getEnableIncludeMissingOption();
		if (null != valuesList) {
			Number from = com.taldetec.ionreporter.services.util.Util.getNumberObject(valuesList.get(0));
			Number to = com.taldetec.ionreporter.services.util.Util.getNumberObject(valuesList.get(1));
			Range range = new Range(from, to);
			rangeFilter.setConfiguredRange(range);
			rangeFilter.setConfiguredInclusive(getInclusive(simpleExpression.op));
		}
		rangeFilter.setEnabled(simpleExpression.getEnabled());
		rangeFilter.setHandleMissing(enableIncludeMissingOption);
		return rangeFilter;
	}

	
	private static SingleSelectFilter getSingleSelectFilter(SimpleExpression simpleExpression, boolean isEntityFilterContent) {
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Found VARIANTDB");
		SingleSelectFilter singleSelectFilter = new SingleSelectFilter();
		HashSet<String> canonicalValues = new HashSet<String>();
		boolean addInNotInOptions = simpleExpression.getAddInNotInOptions();
		boolean enableIncludeMissingOption = simpleExpression.getEnableIncludeMissingOption();
		// The canonical choices are filled from every VariantDBTypeFilterValues constant, but only
		// when the expression offers in/not-in options; otherwise the canonical set stays unset.
		if (addInNotInOptions) {
			Constants.VariantDBTypeFilterValues[] values = Constants.VariantDBTypeFilterValues.values();
			 for (Constants.VariantDBTypeFilterValues filterValue : values) {
				 canonicalValues.add(filterValue.getValue());
			 }
			singleSelectFilter.setCanonical(canonicalValues);
		}

		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Expression value is :" + simpleExpression.getValue());

		if (null != simpleExpression.getValue()) {
			if (addInNotInOptions) {
				String expValue = simpleExpression.getValue().toString();
				String value = null;

				// ToggleState ON maps to the IN choice and OFF to the NIN choice; any other string
				// leaves both configured and default values unset.
				if (expValue.equals(ToggleState.ON.toString())) {
					value = Constants.VariantDBTypeFilterValues.IN.getValue();
				} else if (expValue.equals(ToggleState.OFF.toString())) {
					value = Constants.VariantDBTypeFilterValues.NIN.getValue();
				} 
				if (value!=null) {
					if(isEntityFilterContent){
						singleSelectFilter.setConfiguredValue(value);
					} else {
						singleSelectFilter.setDefaultValue(value);
					}
				}
			} 
		}
		singleSelectFilter.setEnabled(simpleExpression.getEnabled());
		singleSelectFilter.setHandleMissing(enableIncludeMissingOption);
		return singleSelectFilter;
	}

	private static boolean getInclusive(SimpleExpression.SimpleOperation operator) {
		// Only IN counts as inclusive; NIN and every other operator, including LE, return false.
		if (operator.equals(SimpleExpression.SimpleOperation.IN)) {
			return true;
		} else if(operator.equals(SimpleExpression.SimpleOperation.NIN)) {
			return false;
		}
		return false;			
	}
	

	/** Method to get the DSE filter for the input filter name
	 * @param filterName
	 * 			name of filter whose DSE filter has to be retrieved
	 * @param annotationSourcesForOrganization
	 * 			the DSE annotation sources
	 * @return DSE filter
	 */
	public static Expression getDSEFilterExpressionByName(String filterName, List<AnnotationSource> annotationSourcesForOrganization) {
		Expression expression = null;
		
		try {
			// Filters are rebuilt from the organization's annotation sources for
			// VariomeType.Unknown on every call, so each lookup costs a full filter build.
			List<com.taldetec.ngs.decisionsupport.Filter> dseFilters = FilterBuilder.buildApplicableFilters(annotationSourcesForOrganization, VariomeType.Unknown);
			
			if (null != dseFilters && dseFilters.size()>0) {
				 Map<Map<String, Expression>, com.taldetec.ngs.decisionsupport.Filter> filterExpressionMap = populateDSEFiltersMapFromList(dseFilters);
				 
				 // The outer map is a HashMap, so if several filters contain the same name, which
				 // match is found first is not fixed. The method returns null when no filter
				 // contains the name.
				 for(Map<String, Expression> nameExpressionMap : filterExpressionMap.keySet()) {
					 if (nameExpressionMap.keySet().isEmpty()) {
						 continue;
					 }
					 // The name is matched against group-level and leaf names, so a named
					 // sub-group of a logical filter can be returned rather than only whole
					 // filters.
					 if (nameExpressionMap.keySet().contains(filterName)) {
						 expression = nameExpressionMap.get(filterName);
						 com.taldetec.ionreporter.services.util.Util.logInfo(logger, "DSE filter found for filter id : " + filterName);
						 break;
					 }
				 }			
				
			} 
		} catch(Exception e) {
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.FilterException.FILTER_NOT_FOUND.getValue(), logger, e);
		}
		
		return expression;
		
	}
	
	/**
	 * Method to set Map of Filter(DSE) name and corresponding Expression object
	 * @param dseFilterList
	 * @return Map of Filter Name and Expression
	 */
	private static Map<Map<String, Expression>, com.taldetec.ngs.decisionsupport.Filter> populateDSEFiltersMapFromList(List<com.taldetec.ngs.decisionsupport.Filter> dseFilterList) {
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Inside populateDSEFiltersMapFromList");
		Map<Map<String, Expression>, com.taldetec.ngs.decisionsupport.Filter> filterExpressionMap = new HashMap<Map<String,Expression>, com.taldetec.ngs.decisionsupport.Filter>();
		 
		 for (com.taldetec.ngs.decisionsupport.Filter dseFilter : dseFilterList ) {
			// Each DSE filter gets its own name-to-expression map, which then serves as the key of
			// the outer map.
			Map<String, Expression> nameExpressionMap = new  HashMap<String, Expression>();
			Expression expression = dseFilter.getExpression();
			// Logical expressions are split down to their group boundaries; a simple expression is
			// stored under its own name, and a null name is kept as a null key.
			if (expression instanceof LogicalExpression) {
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Logical Expression found");
				List<Expression> expressions = breakIntoGroupExpressions((LogicalExpression) expression);
				for (Expression exp: expressions) {
					nameExpressionMap.put(exp.getName(), exp);
				}
				
			}else { 
				nameExpressionMap.put(expression.getName(), expression);
			}
			// The inner maps are keys compared by content, so two filters that yield equal name
			// maps share one entry, and the later filter replaces the earlier.
			filterExpressionMap.put(nameExpressionMap, dseFilter);
			
		}
		
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Finished populateDSEFiltersMapFromList");
		return filterExpressionMap;
				
	}
	
	/**
	 * Method for filtering out the simple expressions from LogicalExpression
	 * @param logicalExpression
	 * @return List of Expression
	 */
	private static List<Expression> breakIntoGroupExpressions(LogicalExpression logicalExpression) {
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Breaking logical expression into group expressions");
		List<Expression> groupExpList = new ArrayList<Expression>();
			
		// Unlike breakIntoSimpleExpressions, descent stops at any child flagged as a group and
		// keeps that child whole. For example, (G OR (A AND B)) with G a group yields [G, A, B].
		Expression[] childExpressionList = new Expression[] {logicalExpression.left, logicalExpression.right};
		for (Expression childExpression : childExpressionList) {
			if (null != childExpression) {
				// The group flag of the starting expression itself is not checked here; only its
				// children are tested.
				if (childExpression.getGroup()) {
					groupExpList.add(childExpression);
				} else {
					// An unknown child type is only logged and dropped, where
					// breakIntoSimpleExpressions would throw.
					if (childExpression instanceof LogicalExpression) {
						groupExpList.addAll(breakIntoGroupExpressions((LogicalExpression) childExpression));
					} else if (childExpression instanceof SimpleExpression) {
						groupExpList.add((SimpleExpression) childExpression);
					} else {
						logger.error("Error: Control should not reach here: " + childExpression);
					}
					
				}
				
			}
		}
		return groupExpList;
	}
	
	
	/***
	 * Gets a comment from the variant note
	 * @param commentable Parent entity for which the variant comment needs to be added as a COmmentImpl
	 * @param note VariantNote
	 * @return a comment  
	 */
	public static Comment getVariantComment(Commentable commentable, VariantNote note) {
		UserDAO userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
		CommentImpl modelComment = null;
		// A null note skips every lookup and returns null.
		if (null != note) {
			try {
				String createdById = note.getCreatedByUserId();
				User createdByModelUser = null;
				// The creator is resolved only when the note records a creator id; otherwise
				// createdByModelUser stays null.
				if (null != createdById) {
					com.taldetec.ngs.mgc.entities.User createdByUser = userDAO.getUserById(createdById);
					createdByModelUser = com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(createdByUser); 
				}
				Date createdOn = note.getCreatedOn();
				DateTime createdOnTime = com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(createdOn);
				String updatedById = note.getUpdatedByUserId();
				User updatedByModelUser = null;
				// The updater is fetched only when its id differs from the creator's, which saves
				// a second lookup. Two null ids count as equal, so neither lookup runs.
				if (!Objects.equals(createdById, updatedById)) {
					com.taldetec.ngs.mgc.entities.User updatedByUser = userDAO.getUserById(updatedById);
					updatedByModelUser = com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(updatedByUser);
				} 
				// When no distinct updater was resolved, the creator is reused as the updater,
				// which can leave both null.
				if (null == updatedByModelUser) {
					updatedByModelUser = createdByModelUser;
				}
				Date updatedOn = note.getUpdatedOn();
				DateTime updatedOnTime = com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(updatedOn);
			
				// Every comment action is attached to the comment, so variant comments offer each
				// action the enum defines.
				List<Comment.CommentAction> variantCommentsActions = getVariantCommentActions(); 
				
				modelComment = new CommentImpl(note.getId(), createdByModelUser, createdOnTime, updatedByModelUser, 
												updatedOnTime, commentable, note.getMessage(), variantCommentsActions);
				
				// Only database and entity-not-found failures are caught, each rethrown with its
				// own error code; any other runtime exception propagates unchanged.
				modelComment.setContainer(note.getContainer());
				
			} catch (GRDatabaseException ex) {
				logger.error("getVariantComment Failed with grdb exception ", ex);
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, ex);
			} catch (GREntityNotFoundException ex) {
				logger.error("getVariantComment Failed with gr entity not found exception ", ex);	
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, ex);
			}
		}
		
		return modelComment;

	}
	

	private static List<Comment.CommentAction> getVariantCommentActions() {
		List<Comment.CommentAction> actions= new ArrayList<Comment.CommentAction>();
		// Actions are returned in enum declaration order, in a new list built on each call.
		for (Comment.CommentAction action : Comment.CommentAction.values()) {
			actions.add(action);
		}	
		return actions;
	}
	
	public static boolean isRoleReport() {
		AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
		// A requestor must be present and must have a roles set, because the loop reads both
		// without a null check.
		Set<Role> roles = requestor.getRoles();
		for (Role role : roles) {
			// Roles are matched by enum name, and the method returns true on the first match.
			if (role.name().equals(Role.ROLE_REPORT.name())) {
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "User has Report Role :: " + role.name());
				return true;
			}
		}
		return false;
	}
	
	public static boolean isRoleAnalyze() {
		AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
		Set<Role> roles = requestor.getRoles();
		for (Role role : roles) {
			// Same name-based test as isRoleReport, here for the analyze role, which controls the
			// hide and unhide actions.
			if (role.name().equals(Role.ROLE_ANALYZE.name())) {
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "User has Analyze Role :: " + role.name());
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Method to get the My Variants state of the next variant from the knowledge base iterator
	 * @param vkb
	 * @param dsVariant
	 * @return
	 */
	public static MyVariantsState dseVariantmyVariantsState(
			VariantKnowledgeBase vkb,com.taldetec.ngs.decisionsupport.Variant dsVariant,MyVariantIterator variantKnowledgeIterator) {
		MyVariantsState variantStatus = null;
		String status = "";
		// Each call consumes one element of the iterator, so successive calls move through the
		// knowledge base; when nothing remains, the result is null.
		if(null!=variantKnowledgeIterator && variantKnowledgeIterator.hasNext()){
			MyVariant myvariant = variantKnowledgeIterator.next();
			if(null!=myvariant.getLabel().name()) {
			    status = myvariant.getLabel().name(); 
			}
			// Only a label named IMPORTANT (case-insensitive) gives IMPORTANT; every other label
			// gives IGNORE.
			if (status.equalsIgnoreCase("IMPORTANT")) {
				variantStatus = MyVariantsState.IMPORTANT;
			}
			else {
				variantStatus = MyVariantsState.IGNORE;
			}
		}
		return variantStatus;
	}

	/**
	 * Call to the model object to generate the Map from the input variantString
	 * @param variantId
	 * @return
	 */
	public static Map<String, Object> getVariantIdMap(String variantId) {
		Map<String, Object> map1 = new LinkedHashMap<String, Object>();
		// The generator parses the id string, and its map replaces the empty LinkedHashMap created
		// above.
		VariantIdGenerator variantIdGenerator = new VariantIdGenerator(variantId);//calling the model object to generate the map
		map1 = variantIdGenerator.getVariantIdMap();
		logger.info("variant map passed:" + map1.toString());
		return map1;
	}

	public static String getVariantIdString(Map<String, Object> variantMap) {
		// This is the reverse of getVariantIdMap: the generator renders the key map back into its
		// string form.
		VariantIdGenerator variantIdGenerator = new VariantIdGenerator(variantMap);
		String variantId = variantIdGenerator.toString();
		logger.info("variant String passed:" + variantId);
		return variantId;
	}

	public static String generatetVariantIdString(String variantString) {
		logger.info("variant String passed:" + variantString);
		String[] temp = null;
		String[] temp1 = null;
		String stringKeyValue = "";
		String stringKey = "";
		String stringValue = "";
		// Input must hold at least one "__" after any chr rewrite. Spring's StringUtils.split
		// returns null when the delimiter is missing, and indexing that null array would throw.
		if (variantString.startsWith("chr")) {
			// A "chr" locus is rewritten into the key form first. For example, "chr7:100" becomes
			// "c:7__p:100", which yields "c#p:7#100". The chromosome is taken as the text from
			// index 3 on.
			String[] sChromosomePosition = StringUtils.split(variantString, ":");
			variantString = "c:"+sChromosomePosition[0].substring(3)+"__"+"p:"+sChromosomePosition[1];
		}
		int count = StringUtils.countOccurrencesOf(variantString, "__");
		if (count > 1) {// a -> k:v__k:v__k:v
			// Spring's StringUtils.split cuts only at the first delimiter, which is why the
			// remainder is split a second time. For example, "c:7__p:100__r:A" gives
			// "c#p#r:7#100#A". Only the first three pairs are separated; any further "__" text
			// stays inside the third value.
			temp = StringUtils.split(variantString, "__");
			stringKeyValue =temp[0];
			stringKey = stringKeyValue.split(":")[0];
			stringValue = stringKeyValue.split(":")[1];

			temp1 = StringUtils.split(temp[1], "__");
			
			stringKeyValue = temp1[0];
			stringKey = stringKey+"#"+stringKeyValue.split(":")[0];
			stringValue = stringValue+"#"+stringKeyValue.split(":")[1];
			
			stringKeyValue = temp1[1];
			stringKey = stringKey+"#"+stringKeyValue.split(":")[0];
			stringValue = stringValue+"#"+stringKeyValue.split(":")[1];
			
		} else {// a -> k:v__k:v
			// The two-pair form joins the keys and the values. For example, "c:7__p:100" gives
			// keys "c#p" and values "7#100".
			temp = StringUtils.split(variantString, "__");
			
			stringKeyValue = temp[0];
			stringKey = stringKeyValue.split(":")[0];
			stringValue = stringKeyValue.split(":")[1];
			
			stringKeyValue = temp[1];
			stringKey = stringKey+"#"+stringKeyValue.split(":")[0];
			stringValue = stringValue+"#"+stringKeyValue.split(":")[1];
		}
		// The result joins keys and values with one colon, such as "c#p:7#100".
		String finalStringReturn = stringKey+":"+stringValue;
		logger.info("variant String passed:" + finalStringReturn);
		return finalStringReturn;
	}

	
	//method to evaluate if the variant type is 5p/3p, Expression Control,
	//fusion, gene expression or RNA hotspot
	public static boolean isFusionType(String variantType) {
		// Matching ignores case, and a null type returns false.
		if(null != variantType && (variantType.equalsIgnoreCase(VariantType.EXPR_CONTROL.name()) || 
				variantType.equalsIgnoreCase(VariantType.ASSAYS_5P_3P.name()) ||
				variantType.equalsIgnoreCase(VariantType.FUSION.name()) ||
				variantType.equalsIgnoreCase(VariantType.GENE_EXPRESSION.name()) ||
				variantType.equalsIgnoreCase(VariantType.RNA_HOTSPOT.name()))) {
			return true;
		}
		return false;
	}
	
	public static boolean isAllowedToAddToVKB(String variantType) {
		// A null type is allowed, so unknown types may be added; only expression-control and 5p/3p
		// types are refused.
		if(null != variantType && (variantType.equalsIgnoreCase(VariantType.EXPR_CONTROL.name()) || 
				variantType.equalsIgnoreCase(VariantType.ASSAYS_5P_3P.name()))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Method to convert
	 * @param myVariant
	 * @return
	 */
	public static com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant getModelMyVariant(MyVariant myVariant, 
						VariantAnnotationValueHelper variantAnnotationValueHelper, MyVariantsState myVariantsState) {
		com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant modelVariant = new com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant();  
		// The label and key name given here also drive the branch in getModelAnnotation:
		// "a.gene.combined" reads gene values, and any other key reads the locus.
		Annotation locus = getModelAnnotation("Locus", "locus", myVariant, variantAnnotationValueHelper);
		Annotation genes = getModelAnnotation("Genes", "a.gene.combined", myVariant, variantAnnotationValueHelper);
		// The state comes from the helper rather than the myVariantsState argument; when the
		// helper returns null, the model keeps its own default state.
		MyVariantsState state = variantAnnotationValueHelper.getMyVariantsState(myVariant);
		if (null != state) {
			modelVariant.setMyVariantsState(state);
		}
		modelVariant.setLocus(locus);
		modelVariant.setGene(genes);
		return modelVariant;
	}

	/**
	 * Method to convert DSE Annotation to Annotation
	 * @param label
	 * @param keyName
	 * @param myVariant
	 * @param variantAnnotationValueHelper
	 * @return
	 */
	private static Annotation getModelAnnotation(String label, String keyName, MyVariant myVariant,
			VariantAnnotationValueHelper variantAnnotationValueHelper) {
		Annotation annotation = new Annotation();
		// A fresh random UUID is used as the id, so converting the same variant twice gives
		// annotations with different ids.
		annotation.setId(String.valueOf(UUID.randomUUID()));
		AnnotationKey annotationKey = new AnnotationKeyImpl(label, keyName) ;
		List<AnnotationValue> annotationValues = new ArrayList<AnnotationValue>();
		// The gene key yields one value per gene, which can be none. Every other key yields
		// exactly one value holding the locus, even when the locus is null.
		if ("a.gene.combined".equalsIgnoreCase(keyName)) {
			Set<String> annotationKeyValues = variantAnnotationValueHelper .getGenesValuesForVKB(myVariant);
			if (null != annotationKeyValues && !annotationKeyValues.isEmpty()) {
				for (String annotationKeyValue : annotationKeyValues) {
					AnnotationValue annotationValue = new SingleAnnotationValueImpl(annotationKeyValue, null);
					annotationValues.add(annotationValue);
				}
			}
		} else {
			String annotationKeyValue = myVariant.getLocus();
			AnnotationValue annotationValue = new SingleAnnotationValueImpl( annotationKeyValue, null);
			annotationValues.add(annotationValue);
		} 
		annotation.setKey(annotationKey);
		annotation.setValues(annotationValues);
		return annotation;
	}
}
