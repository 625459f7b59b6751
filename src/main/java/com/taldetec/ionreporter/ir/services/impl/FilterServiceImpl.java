/*
 * Spring service that lists the decision-support filters that apply to an organization or to one
 * analysis, converted to model filters and sorted by name, and looks up a single filter by its id.
 * Both findAll methods gather annotation sources, choose a variome type, and pass both to
 * getApplicableFilters. That method builds the filters, splits logical expressions into grouped or
 * simple parts, converts each part using a map of source names, and returns an ordered set. The
 * reading methods set the build root before any decision-support call. delete does nothing, exists
 * returns false and save returns null.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.AnnotationSourceWrapper;
import com.taldetec.ionreporter.ir.services.helpers.AnnotationSetHelper;
import com.taldetec.ionreporter.ir.services.util.DSEToServiceObject;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSource;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Expression;
import com.taldetec.ngs.decisionsupport.FilterBuilder;
import com.taldetec.ngs.decisionsupport.LogicalExpression;
import com.taldetec.ngs.decisionsupport.SimpleExpression;
import com.taldetec.ngs.decisionsupport.VariomeType;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("filterService")
public class FilterServiceImpl implements FilterService
{
	private static final Logger LOGGER = Logger.getLogger(FilterServiceImpl.class);
	
	@Autowired
	private ContainerDAO containerDAO;
	
	@Autowired
	private UserDAO userDAO;	
	
	@Autowired
	private AnnotationSourceDAO annotationSourceDAO;
	
	@Autowired
	private AnnotationSetHelper annotationSetHelper;
	
	@Autowired
	private AnnotationSourceWrapper annotationSourceWrapper;
	
	/**
	 * Organization-wide listing with VariomeType.Unknown; any exception is logged and rethrown
	 * with the fatal-error code, and the result is null when no filters are built.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public LinkedHashSet<Filter> findAll() 
	{
		LOGGER.info("Inside findAll()");
		
		LinkedHashSet<Filter> filters = null;
		
		List<AnnotationSource> dseAnnotationSources = null;
		
		try
		{
			Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
			dseAnnotationSources = annotationSetHelper.getDSEAnnotationSourcesForOrganization();

			filters = getApplicableFilters(dseAnnotationSources, VariomeType.Unknown);
			
		}
		catch(Exception e)
		{
			LOGGER.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), LOGGER, e);
		}
		
		return filters;
	}	
	
	/**
	 * The analysis id is used as the container id. Database errors, not-found errors and all other
	 * failures each map to their own error code; a null analysis throws a null-pointer exception
	 * and so gets the filters-not-found code.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public LinkedHashSet<Filter> findAll(Analysis analysis) 
	{
		LOGGER.info("Inside findAll(Analysis analysis)");
		LOGGER.info("analysis is :" + analysis);
		
		LinkedHashSet<Filter> filters = null;
		
		try
		{
			Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);

			Container container = containerDAO.getContainerById(analysis.getId());			
			
			// The workflow and reference assembly must be present; a null at either step throws
			// and ends in the generic catch.
			Set<com.taldetec.ngs.ver.entities.AnnotationSource> annoSources = container.getWorkflow()
					.getReferenceAssembly().getMappedAnnotationSources();			
			
			VariomeType type = getVariomeType(container.getWorkflow());			
		
			List<AnnotationSource> dseAnnotationSources = new ArrayList<AnnotationSource>();
			
			if (annoSources != null && !annoSources.isEmpty()) 
			{	
				for (com.taldetec.ngs.ver.entities.AnnotationSource annoSrc : annoSources)
				{
					// Mapped sources that have no matching decision-support source are logged and
					// skipped rather than failing the call.
					AnnotationSource dseAnnotationSource = annotationSourceWrapper.getAnnotationSource(annoSrc.getTableName());
					
					if(null != dseAnnotationSource)
					{
						dseAnnotationSources.add(dseAnnotationSource);
					}
					else
					{
						LOGGER.info("No annotation source found for ::" + annoSrc.getName() + ":: table name is :: " + annoSrc.getTableName());
					}
				}				
			}
			
			// The organization's own variant source is appended last. A null result here would
			// throw on getTableName and end in the generic catch.
			com.taldetec.ngs.ver.entities.AnnotationSource myVariantforOrganization = annotationSourceDAO.getMyVariantforOrganization(container.getOrganizationId());
			AnnotationSource dseAnnotationSource = annotationSourceWrapper.getAnnotationSource(myVariantforOrganization.getTableName());
			if(null != dseAnnotationSource)
			{
				dseAnnotationSources.add(dseAnnotationSource);
			}		
			// With no sources at all, filters stays null, so the caller gets null rather than an
			// empty set.
			if(dseAnnotationSources.size() > 0)
			{
				filters = getApplicableFilters(dseAnnotationSources, type);
			}
		}
		catch(GRDatabaseException e)
		{
			LOGGER.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);
		}
		catch (GREntityNotFoundException e)
		{
			LOGGER.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), LOGGER, e);
		}
		catch (Exception e)
		{
			LOGGER.error(e,e);
			throw Util.getErrorCodeException(EConstant.FilterException.FILTERS_NOT_FOUND.getValue(), LOGGER, e);
		}
		
		return filters;
	}
	
	/**
	 * Maps the workflow to a variome type using case-insensitive comparisons. An aneuploidy
	 * application type gives Aneuploidy. A DNA type gives Somatic for tumor-normal sequencing and
	 * GeneticDisease for the disease screener. Everything else, including any null along the way,
	 * falls through to Germline; for example, a DNA workflow with any other application type is
	 * Germline.
	 */
	private VariomeType getVariomeType(GRWorkflow workflow)
	{
		if(null != workflow)
		{
			GRWorkflowApplicationType grWorkflowApplicationType = workflow.getWorkflowApplicationType();
			if(null != grWorkflowApplicationType)
			{
				String applicationType = grWorkflowApplicationType.getApplicationType();				
				if(null != applicationType)
				{
					LOGGER.info("GRWorkflowApplicationType is "+applicationType);
					if (applicationType.equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.ANEUPLOIDY.getValue()))
					{
						return VariomeType.Aneuploidy;
					} 
					else if (applicationType.equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.DNA.getValue()))
					{
						String workflowApplicationType = workflow.getApplicationType();	
						LOGGER.info("WorkflowApplicationType is "+workflowApplicationType);
						
						if (null != workflowApplicationType)
						{
							if (workflowApplicationType
									.equalsIgnoreCase(Constants.WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING
											.getValue())) 
							{
								LOGGER.info("Returing VariomeType = Somatic");
								return VariomeType.Somatic;
							} 
							else if (workflowApplicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.GENETIC_DISEASE_SCREENER_RESEQUENCEING.getValue())) 
							{
								LOGGER.info("Returing VariomeType = GeneticDisease");
								return VariomeType.GeneticDisease;
							}
						}
					}
				}
			}
		}
				
		LOGGER.info("Returing VariomeType = Germline");
		return VariomeType.Germline;
	}
	
	/**
	 * Returns null when the builder yields null or an empty list. Otherwise it returns a set,
	 * which may be empty if no expression converts; conversions that return null are dropped.
	 */
	private LinkedHashSet<Filter> getApplicableFilters(List<AnnotationSource> dseAnnotationSources, VariomeType type) throws Exception
	{
		LinkedHashSet<Filter> filters = null;
		
		List<Filter> filtersList = null;
		
		Filter modelFilter = null;
		
		LOGGER.info("Fetching DSE filters started - " + System.currentTimeMillis());
		List<com.taldetec.ngs.decisionsupport.Filter> dseFilters = FilterBuilder.buildApplicableFilters(dseAnnotationSources, type);
		LOGGER.info("Fetching DSE filters Finished- " + System.currentTimeMillis());			
		if(null != dseFilters && !dseFilters.isEmpty())
		{			
			LOGGER.info("No. of DSE filters found : " + dseFilters.size());			
			filters = new LinkedHashSet<Filter>();			
			
			LOGGER.info("Start - populating annotation source name map");
			HashMap<String, String> annotationSrcNameMap = populateAnnotationSrcNameMap(dseAnnotationSources);
			LOGGER.info("Done - populating annotation source name map");			
			
			LOGGER.info("Creating model filters started - " + System.currentTimeMillis());
			
			for(com.taldetec.ngs.decisionsupport.Filter dseFilter : dseFilters)
			{
				Expression expression = dseFilter.getExpression();
				
				if(expression instanceof LogicalExpression)
				{
					LOGGER.info("Logical expression found");
					
					// A logical expression is split into parts that are converted one by one, so
					// one built filter can give several model filters.
					List<Expression> expressions = breakIntoGroupExpressions((LogicalExpression)expression);
					
					for (Expression exp : expressions)
					{
						modelFilter = DSEToServiceObject.dseFilterToServiceObjectFilter(exp, dseAnnotationSources, annotationSrcNameMap, false);
						if(null != modelFilter)
						{
							LOGGER.info("Model filter found for name : " + modelFilter.getName());					
							filters.add(modelFilter);
						}
					}
				}
				else
				{	
					LOGGER.info("Simple expression found");
					modelFilter = DSEToServiceObject.dseFilterToServiceObjectFilter(dseFilter.getExpression(), dseAnnotationSources, annotationSrcNameMap, false);
					if(null != modelFilter)
					{
						LOGGER.info("Model filter found for name : " +  modelFilter.getName());					
						filters.add(modelFilter);
					}				
				}
			}
			
			LOGGER.info("Starting Filter sort...");
			
			// The set is copied to a list for sorting. Rebuilding a LinkedHashSet keeps the sorted
			// order, because it keeps insertion order. Names are compared ignoring case, so
			// "alpha" sorts before "Beta"; a null name would throw.
			filtersList = new ArrayList<Filter>(filters); 
		    
		    Collections.sort(filtersList, new Comparator<Filter>() 
			{
		    	@Override
		    	public int compare(final Filter f1, final Filter f2) 
		    	{		        
		    		return f1.getName().compareToIgnoreCase(f2.getName()); 
		        }
		    });
		    
		    filters = new LinkedHashSet<Filter>(filtersList);
		    
		    LOGGER.info("Filters sorted!");		    
			
			LOGGER.info("Creating model filters finished - " + System.currentTimeMillis());			
		}
		
		LOGGER.info("Fetching filters finished - " + System.currentTimeMillis());
		
		return filters;		
	}
	
	private HashMap<String, String> populateAnnotationSrcNameMap(List<AnnotationSource> dseAnnotationSources)
	{
		HashMap<String, String> annotationSrcNameMap = new HashMap<String, String>();
		
		if(dseAnnotationSources != null)
		{
			for(AnnotationSource src : dseAnnotationSources)
			{
				// Keys are upper-cased, so lookups must upper-case their key too. A later source
				// with the same name overwrites the earlier entry, and a null name would throw.
				annotationSrcNameMap.put(src.getName().toUpperCase(), src.getDescriptiveName());
				
				LOGGER.debug("Annotation source name : " + src.getName() + " and descriptive name is :" + src.getDescriptiveName());
			}
		}		
		return annotationSrcNameMap;
	}
	
	/**
	 * Walks the left child, then the right child. A child marked as a group is kept whole even if
	 * it is logical, an ungrouped logical child is flattened recursively, and a simple child is
	 * kept. Null children are skipped and other types are only logged. For example, A AND (B OR C)
	 * with nothing grouped gives [A, B, C]; if (B OR C) is grouped, it gives [A, (B OR C)].
	 */
	private List<Expression> breakIntoGroupExpressions(LogicalExpression logicalExpression)
	{
		List<Expression> groupExpList = new ArrayList<Expression>();

		Expression[] childExpressionList =
		{ logicalExpression.left, logicalExpression.right };

		for (Expression childExpression : childExpressionList)
		{
			if (null != childExpression)
			{
				if (childExpression.getGroup())
				{
					groupExpList.add(childExpression);
				} 
				else if (childExpression instanceof LogicalExpression)
				{
					groupExpList.addAll(breakIntoGroupExpressions((LogicalExpression) childExpression));
				}
				else if (childExpression instanceof SimpleExpression)
				{
					groupExpList.add((SimpleExpression) childExpression);
				}
				else
				{
					LOGGER.error("Error: Control should not reach here: "
							+ childExpression);
				}
			}
		}
		return groupExpList;
	}
	
	@Override
	public void delete(Filter arg0) 
	{
	}

	@Override
	public boolean exists(Filter arg0) 
	{
		return false;
	}

	@Override
	public Filter save(Filter arg0) 
	{
		return null;
	}	
	
	/**
	 * Rejects a null filter, or one with a null id or name, with IllegalArgumentException. It
	 * searches only the organization's sources and returns null when no expression matches; unlike
	 * findAll, other failures are not wrapped in an error code.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@Override
	public Filter findOne(Filter filter)
	{
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
				
		if( null == filter)
		{
			throw new IllegalArgumentException(Util.getMessage(EConstant.FilterException.FILTER_NULL.getValue(), null, null));
		}	
		
		if(filter.getId() == null || filter.getName() == null)
		{
			throw new IllegalArgumentException(Util.getMessage(EConstant.FilterException.FILTER_ID_OR_NAME_NULL.getValue(), null, null));
		}
		
		// The filter's id, not its name, is what gets passed to the lookup by name.
		String filterName = filter.getId();		
		
		List<AnnotationSource> annotationSourcesForOrganization = annotationSetHelper.getDSEAnnotationSourcesForOrganization();
		
		Expression expression = DSEToServiceObject.getDSEFilterExpressionByName(filterName, annotationSourcesForOrganization);		
		
		if (null != expression) 
		{
			HashMap<String, String> annotationSrcNameMap = populateAnnotationSrcNameMap(annotationSourcesForOrganization);			
			
			return DSEToServiceObject.dseFilterToServiceObjectFilter(expression, annotationSourcesForOrganization, annotationSrcNameMap, false);			
		}		
		return null;
	}	
}
