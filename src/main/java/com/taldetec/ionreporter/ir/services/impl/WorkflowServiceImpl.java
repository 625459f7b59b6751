/*
 * Implements the workflow service: it finds, validates, saves, copies, locks and deletes workflow
 * templates, and lists the options a workflow editor may pick, such as annotation sets,
 * application types, filter chains, report templates, reference files, plugins, baselines and
 * specimen group types. Most methods take a service-model Workflow, resolve its application
 * version to an entity through ServiceObjectToEntity, query a DAO or WorkflowServiceHelper, and
 * convert the entities back through EntityToServiceObject. Most lookups are scoped to the
 * requesting user from Util.getRequestor. Data-access exceptions are mapped to EConstant error
 * codes through Util.getErrorCodeException, while ValidationException carries field errors back to
 * the caller. Saving runs isValid first, picks create or edit from the presence of an id, and then
 * hands revision handling and persistence to the helper in that order.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.ir.services.helpers.PluginHelper;
import com.taldetec.ionreporter.ir.services.helpers.WorkflowServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.ir.services.validators.WorkflowValidator;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.NotYetImplementedException;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.services.aop.AuthorizeEntity;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.QCProtocolDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReportTemplateDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowApplicationTypeDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowSampleRelationDAO;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.server.ver.workflow.WorkflowTemplateManagementUtil;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSet;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchWorkflowsResult;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanel;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Module;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowFilterChains;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflows;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowsAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;
import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

/**
 * The Class WorkflowServiceImpl.
 */
@Service("workflowService")
public class WorkflowServiceImpl implements WorkflowService {

	/** The logger. */
	private static Logger logger = Logger
			.getLogger(WorkflowServiceImpl.class);

	/** The QC protocol dao. */
	@Autowired
	private QCProtocolDAO qcProtocolDAO;
	
	/** The report template dao. */
	@Autowired
	private ReportTemplateDAO reportTemplateDAO;

	/** The user dao r. */
	@Autowired
	private UserDAO userDAOR;

	/** The user group dao. */
	@Autowired
	private UserGroupDAO userGroupDAO;

	/** The workflow dao. */
	@Autowired
	private WorkflowDAO workflowDAO;

	/** The workflow aplication dao. */
	@Autowired
	private WorkflowApplicationTypeDAO workflowApplicationDAO;

	/** The workflow sample relation dao. */
	@Autowired
	private WorkflowSampleRelationDAO workflowSampleRelationDAO;

	/** The search util. */
	@Autowired
	private SearchUtil searchUtil;

	/** The reference file dao. */
	@Autowired
	private ReferenceFileDAO referenceFileDAO;

	/** The reference assembly dao. */
	@Autowired
	private ReferenceAssemblyDAO referenceAssemblyDAO;

	/** The analysis filter dao. */
	@Autowired
	private FilterChainDAO analysisFilterDAO;
	
	/** The folder access map. */
	@Autowired
	private FolderAccessMap folderAccessMap;
	
	/** The validator. */
	@Autowired
	private WorkflowValidator validator;

	/** The filter chain dao. */
	@Autowired
	private FilterChainDAO filterChainDAO;

	/** The annotation source dao. */
	@Autowired
	private AnnotationSourceDAO annotationSourceDAO;

	/** The workflow service helper. */
	@Autowired
	private WorkflowServiceHelper workflowServiceHelper;

	/** The latest version provider. */
	@Autowired
	private LatestVersionProvider latestVersionProvider;

	/** The container dao. */
	@Autowired
	private ContainerDAO containerDAO;
	
	/** The workflow management util. */
	@Autowired
	private WorkflowTemplateManagementUtil workflowTemplateManagementUtil;
	
	/** The plugin helper. */
	@Autowired
	private PluginHelper pluginHelper;

	/** The Util wrapper to call decision support methods*/
	@Autowired
	private UtilWrapper utilWrapper;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService
	 * #delete(com.pelrotra.iontorrent.ionreporter
	 * .ir.services.model.Workflow)
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public void delete(Workflow workflow) {
		// Hands the whole deletion to WorkflowServiceHelper. The batch delete below calls the same
		// helper once per workflow and records an ErrorCodeException as a per-item failure; here
		// any such exception reaches the caller.
		logger.info("Entering in WorkflowService.delete(workflow)");
		workflowServiceHelper.delete(workflow);
		logger.info("Exiting from WorkflowService.delete(workflow)");
	}

	/**
	 * This method is used by search.
	 * 
	 * @param workflowSearchCriteria
	 *            the workflow search criteria
	 * @param pageable
	 *            the pageable
	 * @return the page
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<Workflow> findByCriteria(
			WorkflowSearchCriteria workflowSearchCriteria, Pageable pageable) {

		// totalCnt stays 0 and the list stays empty when the criteria are null or nothing matches.
		// The page built at the end is then empty but still carries the caller's pageable.
		int totalCnt = 0;

		List<Workflow> workflows = new ArrayList<Workflow>();

		/* Get current user */
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();

		String searchText = null;
		String[] searchFields = null;

		// Null criteria skip the whole search: no DAO is called and an empty page with a total of
		// 0 is returned.
		if (workflowSearchCriteria != null) {

			if (workflowSearchCriteria.getSearchText() != null) {
				searchText = workflowSearchCriteria.getSearchText();

				// prepare parameter for calling searchresults.
				if (searchText != null && !searchText.isEmpty()) {
					// Searchable fields are loaded only for non-empty text. With empty text,
					// searchFields is passed as null to the count and page queries. The text is
					// validated first, so an invalid string fails as a ValidationException before
					// the column list is read.
					validateSearchText(searchText);
					try {
						searchFields = com.taldetec.ionreporter.ir.services.util.Util
								.getQueryStringArrayForSearchableColumn("workflowSearchableColumns");
					} catch (IOException e) {
						// An IOException while reading the searchable-column list maps to 30012,
						// the same code used below for an IOException from the search itself.
						logger.error("IOException " + e.getMessage());
						throw Util.getErrorCodeException("30012", logger, e);
					}
				}

			}
			List<GRWorkflow> entityWorkflows = null;
			try {

				// The count is taken first and becomes the page total. The page query runs only
				// when at least one row matches, so empty results cost a single query.
				Criteria totalCriteria = workflowServiceHelper
						.convertToHibCriteria(workflowSearchCriteria);

				totalCnt = searchUtil.getSearchResultCount(GRWorkflow.class, 
								searchText, totalCriteria, searchFields, userID);

				// if there are any workflows matching the criteria
				if (totalCnt > 0) {

					// creates hibernate criteria used for retrieving the
					// records
					Criteria searchCriteria = workflowServiceHelper
							.convertToHibCriteria(workflowSearchCriteria);

					// The page query gets a Criteria built afresh from the same search criteria
					// rather than reusing totalCriteria. Sort fields come from the pageable, and
					// its page number and size select a window of the same user-scoped results
					// that were counted above.
					IRSortField[] irSortFields = Util.getIRSortField(pageable);

					entityWorkflows = searchUtil.getSearchResults(
							GRWorkflow.class, searchText,
							pageable.getPageNumber(), pageable.getPageSize(),
							searchCriteria, searchFields, userID, irSortFields);

				}
				
				// Preparing the list of ConversionOptions to be ignored in the serviceobject.
				// workflows summary view should not display these attributes
				Set<ConversionOptions> conversionOptionSet = new HashSet<ConversionOptions>();
				// Each option tells the converter to skip one association. Summary rows therefore
				// carry the workflow's own fields but not its modules, reference files, annotation
				// sets, plugins, filter chain, primers, baselines or report template.
				conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_MODULE_CONVERSION);
				conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_REFERENCEFILE_CONVERSION);
				conversionOptionSet.add(ConversionOptions.IGNORE_ANNOTATION_SET_CONVERSION);
				conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_PLUGIN_CONVERSION);
				conversionOptionSet.add(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION);
				conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_PRIMER_CONVERSION);
				conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_BASELINE_CONVERSION);
				conversionOptionSet.add(ConversionOptions.IGNORE_REPORT_TEMPLATE_CONVERSION);

				// entityWorkflows is still null when the count was 0, and in that case the list
				// stays empty.
				if (entityWorkflows != null) {
					for (GRWorkflow entityWorkflow : entityWorkflows) {

						workflows.add(EntityToServiceObject
								.workflowtoServiceObjectWorklow(entityWorkflow,
										conversionOptionSet));

					}
				}

			} catch (ParseException e) {
				// A ParseException from the query text maps to 30013, which is distinct from the
				// IOException code 30012.
				logger.error("InvalidSearchQueryException " + e.getMessage(), e);
				throw Util.getErrorCodeException("30013", logger, e);
			} catch (IOException e) {
				logger.error("IOException " + e.getMessage(), e);
				throw Util.getErrorCodeException("30012", logger, e);

			}
		}

		// The total given here is the count query's result, not the size of this page. With 45
		// matches and a page size of 20, each page holds at most 20 workflows but reports 45 in
		// total.
		Page<Workflow> page = new PageImpl<Workflow>(workflows, pageable,totalCnt);

		return page;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService
	 * #getAllowedAnnotationSets
	 * (com.pelrotra.iontorrent.ionreporter.ir.services
	 * .model.Workflow)
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<AnnotationSet> getAllowedAnnotationSets(Workflow workflow) {

		/* Get current user */
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		// Works in two DAO steps. First it resolves the workflow's application type and version to
		// a GRWorkflowApplicationType. Then it lists the reference assemblies linked to that
		// type's id through their annotation sources for the same version. The LinkedHashSet keeps
		// the resulting order.
		String userId = authenticatedUser.getId();

		Set<AnnotationSet> annotationSets = new LinkedHashSet<AnnotationSet>();

		// Fetch the workflow application type ID based on workflow application
		GRWorkflowApplicationType workflowApplicationType = null;

		try {
			Version appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
			workflowApplicationType = workflowApplicationDAO.getWorkflowApplicationTypeByApplicationType(workflow.getApplicationType().toString(),appVersion);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.WorkflowException.WORKFLOW_APPLICATIONTYPE_NOTFOUND.
						getValue(),
					logger, e);
		}

		// The DAO may return null instead of throwing. This guard raises the same
		// WORKFLOW_APPLICATIONTYPE_NOTFOUND code as the exception path, but with no logger and no
		// cause.
		if (workflowApplicationType == null) {
			logger.error("Unknown Workflow Application type. No corrosponding entry found in database.");
			throw Util.getErrorCodeException(
					EConstant.WorkflowException.WORKFLOW_APPLICATIONTYPE_NOTFOUND
							.getValue(), null, null);
		}

		// Fetch all reference sets (Annotations Sets) for the app type.
		List<ReferenceAssembly> referenceAssemblySet = new ArrayList<ReferenceAssembly>();

		try {
			Version appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
			Map<String, Object> propertyMap = new HashMap<String, Object>();
			// The map mixes filters and sort instructions. The "-status" DELETED entry, the
			// application type id reached through
			// mappedAnnotationSources.asWorkflowApplicationTypes, and the version id select rows.
			// sortedBy and sortingType ask for name order A to Z, which reorderAnnotationSets
			// later changes only at the first position.
			propertyMap.put("-status", Constants.GenericPublishStatus.DELETED.getValue());
			propertyMap.put("mappedAnnotationSources.asWorkflowApplicationTypes.workflowApplicationTypeId", workflowApplicationType.getId());
			propertyMap.put("appVersion.id", appVersion.getId());
			propertyMap.put("sortedBy", "name");
			propertyMap.put("sortingType","ASC");
			referenceAssemblySet = referenceAssemblyDAO.getReferenceAssemblyList(
					propertyMap, userId);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.AnnotationSetExceptions.ANNOTATIONSET_NOTFOUND.
						getValue(),
					logger, e);
		}

		// With no assemblies, the empty LinkedHashSet created above is returned rather than null.
		if (referenceAssemblySet != null && referenceAssemblySet.size() > 0) {
			annotationSets = reorderAnnotationSets(workflowApplicationType,
					referenceAssemblySet);
		}

		logger.debug("getAllowedAnnotationSets : Number of Annotation Sets found : "
				+ annotationSets.size());
		return annotationSets;
	}

	/**
	 * Method to reorder annotation sets.
	 *
	 * @param workflowApplicationType
	 *            the workflow application type
	 * @param referenceAssemblySet
	 *            the reference assembly set
	 * @return the sets the
	 */
	Set<AnnotationSet> reorderAnnotationSets(
			GRWorkflowApplicationType workflowApplicationType,
			List<ReferenceAssembly> referenceAssemblySet) {

		// Moves one factory-provided set to the front: "All" for every application type except
		// Aneuploidy, and "Aneuploidy" for Aneuploidy. Names compare case-insensitively, and only
		// the first match counts. A set with the same name whose getFactoryProvided is false is
		// passed over.
		Set<AnnotationSet> annotationSets = new LinkedHashSet<AnnotationSet>();

		// The "All" Annotation set should be the first option for
		// "all applications". For Aneuploidy app type,"" Aneuploidy"
		// Annotation set should be the first option.

		int index = 0;
		boolean isWorkflowAneuploidy = workflowApplicationType
				.getApplicationType().equals(
						Constants.GRWorkflowApplicationTypes.ANEUPLOIDY
								.getValue()) ? true : false;

		// Example: for a non-Aneuploidy type and the name-sorted list [Aneuploidy, All, Exome]
		// with All factory provided, the loop stops at index 1, and the swap below gives [All,
		// Aneuploidy, Exome].
		for (int i = 0; i < referenceAssemblySet.size(); i++) {
			ReferenceAssembly referenceAssembly = referenceAssemblySet.get(i);
			if (referenceAssembly.getName().equalsIgnoreCase("All")
					&& referenceAssembly.getFactoryProvided()
					&& !isWorkflowAneuploidy) {
				index = i;
				break;
			} else if (referenceAssembly.getName().equalsIgnoreCase(
					"Aneuploidy")
					&& referenceAssembly.getFactoryProvided()
					&& isWorkflowAneuploidy) {
				index = i;
				break;
			}
		}

		// index stays 0 both when nothing matches and when the match is already first, so in
		// either case the list is left as it is. Collections.swap exchanges two elements rather
		// than shifting them: [Amplicon, Exome, All] becomes [All, Exome, Amplicon]. The former
		// first element lands where the match was, and the caller's list is reordered in place.
		if (index != 0) {
			Collections.swap(referenceAssemblySet, index, 0);
		}

		for (ReferenceAssembly referenceAssembly : referenceAssemblySet) {
			annotationSets.add(EntityToServiceObject
					.referenceAssemblytoServiceObjectAnnotationSet(referenceAssembly));
		}

		return annotationSets;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService
	 * #getAllowedApplicationTypes(com.pelrotra.iontorrent
	 * .ionreporter.ir.services.model.Workflow)
	 */
	
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<ApplicationType> getAllowedApplicationTypes(Workflow workflow) {

		// Application types are read with one fixed Criterion that drops the CNV Baseline type,
		// plus an appVersion.id parameter added only when a workflow is supplied. With a null
		// workflow, types of every version are returned.
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Remove the workflow template application type with name
		// "CNV Baseline".
		Criterion crit = Restrictions 
				.ne("applicationType",Constants.GRWorkflowApplicationTypes.CNV_BASELINE.getValue());
		
		try {
			if(null != workflow){
				Version appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
				parameters.put("appVersion.id", appVersion.getId());
			}
			
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger,e);
		}catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_APPLICATIONTYPE_NOTFOUND.getValue(), logger, e);
		}
				
		List<GRWorkflowApplicationType> grWorkflowApplicationTypes = workflowApplicationDAO
				.getWorkflowApplicationTypes(parameters,crit);

		List<ApplicationType> appTypes = new ArrayList<ApplicationType>();

		if (grWorkflowApplicationTypes != null
				&& grWorkflowApplicationTypes.size() > 0) {

			for (GRWorkflowApplicationType grWorkflowApplicationType : grWorkflowApplicationTypes) {
				ApplicationType workflowApplicationType = EntityToServiceObject
						.grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(grWorkflowApplicationType);

				// The converter can return null for an entity; such entries are skipped rather
				// than added.
				if (workflowApplicationType != null) {
					appTypes.add(workflowApplicationType);
				}
			}
		}

		// Sort based on action and return.
		Util.sortActionsAlphabatically(appTypes);
		// The LinkedHashSet keeps the alphabetical order produced by the sort just above.
		return new LinkedHashSet<ApplicationType>(appTypes);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService
	 * #getAllowedFilterChains(com.pelrotra
	 * .iontorrent.ionreporter.ir.services.model.Workflow)
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<FilterChain> getAllowedFilterChains(Workflow workflow) {
		// Shares its lookup with getAllowedFilterChainsAndWarnings, so the METAGENOMICS rule and
		// the version filter apply to both.
		return getAllowedFilterChainsForWorkflow(workflow);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService
	 * #getAllowedFinalReportTemplates
	 * (com.pelrotra.iontorrent.ionreporter
	 * .ir.services.model.Workflow)
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<FinalReportTemplate> getAllowedFinalReportTemplates(Workflow workflow) {
		
		
		List<ReportTemplate> reportTemplates;

		/* Get current user */
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();

		Set<FinalReportTemplate> finalReportTemplates = new LinkedHashSet<FinalReportTemplate>();

		try {
			Version appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
			Map<String, Object> propertyMap = new HashMap<String, Object>();
			// Lists only report templates of type "MG", excluding the "-status" DELETED value.
			// Results are limited to the workflow's version, sorted by name ascending and scoped
			// to the requesting user. Unlike most lookups here, a failure becomes a plain
			// ServiceException carrying the DAO message rather than an error code.
			propertyMap.put("type", "MG");
			propertyMap.put("-status", Constants.GenericPublishStatus.DELETED.getValue());
			propertyMap.put("appVersion.id", appVersion.getId());
			propertyMap.put("sortedBy", "name");
			propertyMap.put("sortingType", "ASC");
			reportTemplates = reportTemplateDAO.getReportTemplateList(propertyMap, userID);

		} catch (GRDatabaseException e) {

			logger.error("GRDatabaseException " + e.getMessage(), e);
			e.printStackTrace();
			throw new ServiceException(e.getMessage());
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException " + e.getMessage(), e);
			e.printStackTrace();
			throw new ServiceException(e.getMessage());
		}

		// A null list from the DAO yields an empty set, not null.
		if (reportTemplates != null) {

			for (ReportTemplate reportTemplate : reportTemplates) {

				finalReportTemplates
						.add(EntityToServiceObject
								.reportTemplatetoServiceObjectFinalReportTemplate(reportTemplate));
			}
		}

		logger.debug("getAllowedFinalReportTemplates : Number of Final Report Templates Found : "
				+ finalReportTemplates.size());
		return finalReportTemplates;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService
	 * #getAllowedHotSpotRegions(com.pelrotra.iontorrent
	 * .ionreporter.ir.services.model.Workflow)
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<HotspotRegion> getAllowedHotSpotRegions(Workflow workflow) {
		// hotspotRegions stays null when no valid HOTSPOT_BED file is found, so callers receive
		// null rather than an empty set. Target regions and reference genomes behave the same way.
		Set<HotspotRegion> hotspotRegions = null;
		String fileType = Constants.ReferenceFileType.HOTSPOT_BED.getValue();
		/* Get current user */
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();
		
		try {
			Version appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
			// Asks for files with VALID status and the hotspot BED type for this user and version.
			// Every getReferenceFiles call in this class passes the boolean argument as true.
			List<ReferenceFile> referenceFiles = referenceFileDAO.getReferenceFiles(
												FileValidationStatus.VALID.toString(),
												fileType, userID, true,appVersion);

			if (referenceFiles != null && !referenceFiles.isEmpty()) {
				hotspotRegions = new LinkedHashSet<HotspotRegion>();

				for (ReferenceFile referenceFile : referenceFiles) {
					HotspotRegion hotSpotRegion = EntityToServiceObject
							.referenceFiletoServiceObjectHotSpotRegion(referenceFile);
					hotspotRegions.add(hotSpotRegion);
				}
			}
		} catch (GREntityNotFoundException e) {
			// The log line records the error code rather than the exception message; the cause is
			// still passed on to getErrorCodeException.
			logger.error(" GREntityNotFoundException "
					+ EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND
							.getValue());
			throw Util.getErrorCodeException(
					EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND
							.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error(
					"GRDatabaseException " + e.getMessage(),
					e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		}

		return hotspotRegions;
	}

	/* (non-Javadoc)
	 * @see com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService#getAllowedPlugins(com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow)
	 */
	@Transactional(readOnly=true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<Plugin> getAllowedPlugins(Workflow workflow) {
		logger.info("========================  start Workflow service getAllowedPlugins (sorted)");

		// return sorted on name
		Set<Plugin> irPlugins=new TreeSet<Plugin>(new PluginComparable());

		// The workflow's application type and version name select the plugins through
		// PluginHelper, and each AppMeta becomes a Plugin. Plugins whose inWorkflow flag is false
		// still appear in the result, but not as selectable. Because the result is a TreeSet, two
		// plugins that PluginComparable ranks as equal are kept only once.
		ApplicationType applicationType = workflow.getApplicationType();
		Version appVersion = null;

		try {
			appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
		} catch (GREntityNotFoundException e) {
			logger.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}

		// A null version skips the plugin lookup and returns the empty sorted set.
		if (appVersion != null) {
			List<AppMeta> appMetaList=pluginHelper.getAllowedPlugins(applicationType.toString(),appVersion.getVersionName());

			if(appMetaList != null && !appMetaList.isEmpty())  {
				logger.debug(appMetaList.size() + " App Meta records found.");
				for (AppMeta appMeta : appMetaList) {
					// An IOException while converting any single AppMeta aborts the whole listing
					// with the IOEXCEPTION code; that plugin is not simply skipped.
					try {
						Plugin plugin=EntityToServiceObject.appMetaPluginToServiceObjectPlugin(appMeta);
						// plugin is selectable only if it can be used in a workflow
						if(appMeta.getInWorkflow()) {
							plugin.setSelectable(true);
						} else {
							plugin.setSelectable(false);
						}
						logger.info("Adding plugin " + plugin.getName());
						irPlugins.add(plugin);
					} catch (IOException e) {
						logger.error("IOException " + e.getMessage(), e);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), logger, e);
					}
				}
			} else {
				logger.info("No App Meta records found.");
			}
		}
		logger.info("end Workflow service getAllowedPlugins");
		return irPlugins;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService
	 * #getAllowedReferenceGenomes
	 * (com.pelrotra.iontorrent.ionreporter.ir
	 * .services.model.Workflow)
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<Reference> getAllowedReferenceGenomes(Workflow workflow) {

		// Checks its input before any query: a null workflow or a null application type fails with
		// ILLEGAL_PARAMS.
		if(null == workflow || null == workflow.getApplicationType()){
			logger.info(
					"Workflow application type is expected " + EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue());

			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(),
					null, null);
		}

		Set<Reference> referenceGenomes = null;
		Map<String, Object> map = new HashMap<String, Object>();
		logger.info("Workflow Name is : " + workflow.getName());
		map.put("fileType",
				Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue());

		logger.info("Workflow applicationtype : "
				+ workflow.getApplicationType().toString());

		// If MGi Workflow, fetch only the MGi Reference files, else for non-MGi
		// workflow fetch all reference files.
		if (ApplicationType.METAGENOMICS.equals(workflow.getApplicationType())) {
			// A METAGENOMICS workflow asks for reference files whose applicationType equals its
			// own. Every other type passes the METAGENOMICS value under the "-applicationType" key
			// instead, the same "-" form used for the DELETED status below.
			map.put("applicationType", workflow.getApplicationType().toString());
		} else {
			map.put("-applicationType",
					Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue());
		}

		/* Get current user */
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();

		try {
			Version appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
			logger.info("fetching referencefiles input map size is "
					+ map.size());
			// The version id and status entries are added after the size is logged. The logged
			// size therefore counts only the file type and application type entries, which is
			// always 2.
			map.put("appVersion.id", appVersion.getId());
			map.put("-status", Constants.GenericPublishStatus.DELETED.getValue());
			List<ReferenceFile> referenceFiles = referenceFileDAO
					.getReferenceFileList(map, userID);

			if (referenceFiles != null && !referenceFiles.isEmpty()) {
				logger.info("Total refernceFiles obtained from DAO:"
						+ referenceFiles.size());
				List<Reference> refLI = new ArrayList<Reference>();
				for (ReferenceFile referenceFile : referenceFiles) {
					logger.info("referenceFileName : "
							+ referenceFile.getName());
					Reference reference = EntityToServiceObject
							.referenceFiletoServiceObjectReference(referenceFile);

					refLI.add(reference);
				}

				logger.info("returning to UI with referenceGenomes size :: "
						+ refLI.size());
				// For METAGENOMICS the references go through sortReferenceAlphabatically and are
				// then reversed, so the result comes back in that sort's order backwards. Other
				// types keep the order the DAO returned.
				if (ApplicationType.METAGENOMICS.equals(workflow
						.getApplicationType())) {

					// Sort it alphabatically
					EntityToServiceObject.sortReferenceAlphabatically(refLI);
					// Reverse order result while returning it
					Collections.reverse(refLI);

				}

				referenceGenomes = new LinkedHashSet<Reference>(refLI);
			}
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException "
					+EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue() );
			throw Util.getErrorCodeException(EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue(), logger, e);
			
		}catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " 
					+ EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		}

		return referenceGenomes;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService
	 * #getAllowedSpecimenGroupTypes
	 * (com.pelrotra.iontorrent.ionreporter
	 * .ir.services.model.Workflow)
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<SpecimenGroupType> getAllowedSpecimenGroupTypes(
			Workflow workflow) {

		// Specimen group types come from the sample relations attached to the workflow's
		// application type for its version. METAGENOMICS keeps only relations of the MULTI kind,
		// while every other type keeps all of them. Null conversions are dropped, and the rest are
		// sorted before being wrapped in an order-keeping set.
		List<SpecimenGroupType> spGrpType = new ArrayList<SpecimenGroupType>();
		try {

			Version appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
			GRWorkflowApplicationType grWorkflowApplicationType = workflowApplicationDAO
					.getWorkflowApplicationTypeByApplicationType(workflow
							.getApplicationType().name(),appVersion);

			Set<GRWorkflowSampleRelation> workflowSampleRelations = grWorkflowApplicationType
					.getSampleRelations();

			if (workflowSampleRelations != null
					&& workflowSampleRelations.size() > 0) {

				for (GRWorkflowSampleRelation grWorkflowSampleRelation : workflowSampleRelations) {

					if (workflow
							.getApplicationType()
							.name()
							.equalsIgnoreCase(
									Constants.GRWorkflowApplicationTypes.METAGENOMICS
											.getValue())) {

						if (grWorkflowSampleRelation.getRelation()
								.equalsIgnoreCase(
										Constants.ContainerRelationshipTypes.MULTI
												.getValue())) {
							SpecimenGroupType workflowSpecimenGroupType = EntityToServiceObject.grWorkflowSampleRelationtoWorkflowSpecimenGroupType(grWorkflowSampleRelation);
							if (workflowSpecimenGroupType != null) {
								spGrpType.add(workflowSpecimenGroupType);
							}
						}

					} else {
						SpecimenGroupType workflowSpecimenGroupType = EntityToServiceObject.grWorkflowSampleRelationtoWorkflowSpecimenGroupType(grWorkflowSampleRelation);
						if (workflowSpecimenGroupType != null) {
							spGrpType.add(workflowSpecimenGroupType);
						}

					}

				}

			}
		} catch (GRDatabaseException e) {
			// Data-access failures here surface as a RuntimeException with no message or error
			// code; only the log line keeps the cause.
			logger.error("GRDatabaseException " + e.getMessage(), e);
			e.printStackTrace();
			throw new RuntimeException();
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException " + e.getMessage(), e);
			e.printStackTrace();
			throw new RuntimeException();
		}

		// Sort based on action and return.
		Util.sortActionsAlphabatically(spGrpType);
		return new LinkedHashSet<SpecimenGroupType>(spGrpType);
	}

	/* (non-Javadoc)
	 * @see com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService#getAllowedTargetRegions(com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow)
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<TargetRegion> getAllowedTargetRegions(Workflow workflow) {
		// Same query shape as the hotspot lookup but for the BED file type. Null comes back when
		// no valid BED file exists.
		Set<TargetRegion> targetRegions = null;
		String fileType = Constants.ReferenceFileType.BED.getValue();
		/* Get current user */
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();

		try {
			Version appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
			List<ReferenceFile> referenceFiles = referenceFileDAO.getReferenceFiles(
					FileValidationStatus.VALID.toString(),
					fileType, userID, true,appVersion);

			if (referenceFiles != null && !referenceFiles.isEmpty()) {
				targetRegions = new LinkedHashSet<TargetRegion>();

				for (ReferenceFile referenceFile : referenceFiles) {
					TargetRegion targetRegion = EntityToServiceObject
							.referenceFiletoServiceObjectTargetRegion(referenceFile);

					targetRegions.add(targetRegion);
				}
			}
		} catch (GREntityNotFoundException e) {
			logger.error(" GREntityNotFoundException "
					+ EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue());
			throw Util.getErrorCodeException(EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND
							.getValue(), logger, e);
		}catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(), e);
			throw Util
					.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		}

		return targetRegions;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService
	 * #isValid(com.pelrotra.iontorrent.ionreporter
	 * .ir.services.model.Workflow)
	 */
	
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean isValid(Workflow workflow) {

		// Runs WorkflowValidator through Spring's ValidationUtils and collects errors under the
		// object name "Workflow". The method never returns false: it either returns true or throws
		// a ValidationException carrying the binding result. save and saveAfterCopy use it as a
		// gate that throws.
		BeanPropertyBindingResult resultForSet = new BeanPropertyBindingResult(
				workflow, "Workflow");
		ValidationUtils.invokeValidator(validator, workflow, resultForSet);

		if (resultForSet.hasErrors()) {
			throw new ValidationException(workflow, resultForSet);
		}

		return true;
	}

	/**
	 * Save work flow.
	 *
	 * @param workflow workflow from web service
	 * @return the saved work flow service object if save is successful,
	 * otherwise throws exception:
	 * <ol>
	 * <li>ValidationException - when the workflow is invalid or its name
	 * already exists</li>
	 * <li>ErrorCodeException - for all other failures</li>
	 * </ol>
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Workflow save(Workflow workflow) {
		// The id decides between create and edit. With no id the operation is CREATE and there is
		// no original entity. With an id the operation is EDIT: the stored entity is loaded, a
		// name change is detected, and a LOCKED workflow is refused with ACCESS_DENIED before any
		// conversion.
		Workflow savedWorkflow = null;
		String workflowUserOperation = Constants.WorkflowUserOperations.CREATE
				.getValue();
		boolean isWorkflowNameChanged = false;
		try {
			if (isValid(workflow)) {
				
				// Stores original GRWorkflow entity
				GRWorkflow originalGRWorkflow = null;
				if (workflow.getId() != null) {
					try {
						workflowUserOperation = Constants.WorkflowUserOperations.EDIT
								.getValue();
						originalGRWorkflow = workflowDAO.getWorkflowById(workflow.getId());
						
						isWorkflowNameChanged = workflowServiceHelper.isWorkflowNameChanged(
								workflow.getName(), originalGRWorkflow);

						if (originalGRWorkflow.getStatus().equalsIgnoreCase(
								Constants.GenericPublishStatus.LOCKED.getValue())) {
							// locked workflows cannot be edited
							logger.error("Invalid entity access occured while retrieving GRWorkflow :: "
											+ EConstant.GenericCodeExcpetion.ACCESS_DENIED
													.getValue());
							// This ErrorCodeException is raised inside the inner try, whose catch
							// clauses do not match it. It reaches the outer ErrorCodeException
							// clause and is rethrown unchanged.
							throw Util
									.getErrorCodeException(
											EConstant.GenericCodeExcpetion.ACCESS_DENIED
													.getValue(), logger, null);
						}

					} catch (GRDatabaseException e) {
						logger.error(
								"GRDB Exception occured while retrieving GRWorkflow :: "
										+ EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
												.getValue(), e);
						throw Util
								.getErrorCodeException(
										EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
												.getValue(), logger, e);
					} catch (GREntityNotFoundException e) {
						logger.error(
								"GREntityNotFoundException occured while retrieving GRWorkflow :: "
										+ EConstant.WorkflowException.WORKFLOW_NOTFOUND
												.getValue(), e);
						throw Util.getErrorCodeException(
								EConstant.WorkflowException.WORKFLOW_NOTFOUND
										.getValue(), logger, e);
					}
				}

				// The converter receives the operation and the original entity, which is null on
				// create. Its result is the entity that gets persisted and later converted back
				// for the return value.
				GRWorkflow grWorkflowAfterSOToEntityConversion = ServiceObjectToEntity
						.serviceObjectToWorkflow(workflowUserOperation,
								workflow, originalGRWorkflow);
				
				

				// fix the last editor
				AuthenticatedUser authenticatedUser = Util.getRequestor();
				String loggedInUser = authenticatedUser.getId();

				logger.info("isCreateOperation = " + workflowUserOperation
						+ " for workflow " + workflow.getName());

				// Revision handling and persistence go through the private save below, with the
				// requesting user's id passed as the editor.
				save(workflowUserOperation, isWorkflowNameChanged,
						originalGRWorkflow, grWorkflowAfterSOToEntityConversion,
						loggedInUser);

				logger.info("Workflow with name"
						+ grWorkflowAfterSOToEntityConversion.getName()
						+ " saved successfully");

				// The returned object is converted from the same entity object that was handed to
				// the helper, so anything the helper set on it during saving is reflected.
				savedWorkflow = EntityToServiceObject
						.workflowtoServiceObjectWorklow(grWorkflowAfterSOToEntityConversion);

			}
		} catch (ErrorCodeException e) {

			logger.error(e.getMessage());
			throw e;
		}catch (ConstraintViolationException e) {
			// A Hibernate constraint violation during the save is reported as a name clash: a
			// field error on "name" with WORKFLOW_NAME_ALREADY_EXISTS and its message text.
			// rejectValue always records that error, so the check below is true and a
			// ValidationException is thrown.
			logger.error("GRUniqueConstraintViolationException occured "
					+ e.getMessage(), e);

			BeanPropertyBindingResult resultForSet = new BeanPropertyBindingResult(
					workflow, "Workflow");
			resultForSet.rejectValue("name",
					EConstant.WorkflowException.WORKFLOW_NAME_ALREADY_EXISTS
							.getValue(), null, Util.getMessage(
							EConstant.WorkflowException.WORKFLOW_NAME_ALREADY_EXISTS
									.getValue(), null, null));

			if (resultForSet.hasErrors()) {
				throw new ValidationException(workflow, resultForSet);
			}

		} catch (ValidationException e) {
			// A ValidationException from isValid is rethrown as it is. Without this clause the
			// Exception handler below would wrap it as FATAL_ERROR, since the ErrorCodeException
			// clause above cannot match it.
			throw e;
		} catch (Exception e) {
			// Any other failure becomes FATAL_ERROR with the cause attached.
			logger.error(e.getMessage());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR
							.getValue(), logger, e);
		}

		logger.info("isIonDefaultPrimersAvailable = "
				+ savedWorkflow.isIonDefaultPrimersAvailable()
				+ " and isUsingIonDefaultPrimers = "
				+ savedWorkflow.isUsingIonDefaultPrimers() + " for workfow "
				+ savedWorkflow.getName());

		return savedWorkflow;
	}

	/**
	 * This method is used to save the workflow.
	 *
	 * @param workflowUserOperation the workflow user operation
	 * @param isWorkflowNameChanged the is workflow name changed
	 * @param originalGRWorkflow the original gr workflow
	 * @param grWorkflowTobeSaved the gr workflow tobe saved
	 * @param loggedInUser the logged in user
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	private void save(String workflowUserOperation,
			boolean isWorkflowNameChanged, 
			GRWorkflow originalGRWorkflow, GRWorkflow grWorkflowTobeSaved,
			String loggedInUser) {
		
	
		// Revision handling runs before doSaveWorkflow and receives the operation, the name-change
		// flag, the original entity and the new entity. doSaveWorkflow then persists the entity as
		// the helper left it.
		workflowServiceHelper.manageGRWorkflowForRevision(
			workflowUserOperation, isWorkflowNameChanged, originalGRWorkflow, 
			grWorkflowTobeSaved, loggedInUser);
	

		workflowServiceHelper.doSaveWorkflow(grWorkflowTobeSaved, loggedInUser);
		
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService
	 * #isValidPrimerSequence(java.lang.String)
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean isValidPrimerSequence(String sequence) {

		// Accepts text split into lines on LF or CRLF, where each line is either a header starting
		// with ">" or a run of letters only. The first failing line returns false at once.
		// ">p1\nACGT" gives true, ">p1\nAC GT" gives false, and null gives false. "" gives false
		// because its single empty part fails the letters check. "ACGT\n" gives true because split
		// drops trailing empty strings, but an empty line in the middle fails.
		boolean isValidPrimerSequence = false;

		if (sequence != null) {
			// Split by new line
			String[] sequencePart = sequence.split("\\r?\\n");

			for (String part : sequencePart) {
				if (part.startsWith(">")) {
					isValidPrimerSequence = true;
				} else {
					isValidPrimerSequence = isValidDataInSequence(part);
				}

				if (!isValidPrimerSequence) {
					return isValidPrimerSequence;
				}
			}
			return isValidPrimerSequence;
		} else {
			return isValidPrimerSequence;
		}

	}

	/**
	 * This method is used to check sequence has only characters and is not
	 * empty.
	 * 
	 * @param sequence
	 *            the sequence
	 * @return true, if is valid data in sequence
	 */
	private boolean isValidDataInSequence(String sequence) {
		// Anchored at both ends and using +, the pattern needs at least one letter and nothing
		// else. Digits, spaces, "-" and an empty string all fail.
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		Matcher matcher = pattern.matcher(sequence);
		return matcher.find();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService
	 * #exists
	 * (com.pelrotra.iontorrent.ionreporter.ir.services.model
	 * .Workflow)
	 */
	
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean exists(Workflow workflow) {

		// Returns false for a null workflow or for an id with no stored workflow, but throws
		// IllegalArgumentException when the workflow has no id. Not-found is recognised in three
		// ways: a null from the DAO, a GREntityNotFoundException, or a GRDatabaseException whose
		// cause is a GREntityNotFoundException. Other database errors map to GRDATABASE_EXCEPTION.
		if (null != workflow) {

			if (null == workflow.getId()) {
				logger.error("Workflow id is null");
				throw new IllegalArgumentException("ID is null");
			}

			try {
				GRWorkflow grWorkflow = workflowDAO.getWorkflowById(workflow.getId());
				
				if (null == grWorkflow) {

					return false;

				} else {
					
					return true;

				}

			} catch (GRDatabaseException e) {
				
				if(e.getCause() instanceof GREntityNotFoundException){
					
					logger.info("Workflow not found for given id ");
					return false;
					
				}else{
					
					logger.error("GRDatabaseException : " + e.getMessage(), e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
					
				}
				
			} catch (GREntityNotFoundException e) {
				
				logger.info("Workflow not found for given id ");
				return false;
				
			}

		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService
	 * #findOne
	 * (com.pelrotra.iontorrent.ionreporter.ir.services.model
	 * .Workflow)
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@AuthorizeEntity
	public Workflow findOne(Workflow workflow) {

		
		// A null workflow returns null. An id with no stored workflow either returns null, when
		// the DAO returns null, or fails with WORKFLOW_NOTFOUND, when the DAO throws.
		if (null != workflow) {

			try {
				GRWorkflow grWorkflow = workflowDAO.getWorkflowById(workflow
						.getId());
				if (null == grWorkflow) {

					return null;

				} else {
					Workflow modelWorkflow = EntityToServiceObject
							.workflowtoServiceObjectWorklow(grWorkflow);
					
					
					// For a user whose only role is LTAdmin, the LAUNCH_ANALYSIS action is taken
					// off the converted workflow before it is returned. The list from getActions
					// is changed in place and then set back.
					if (isLTAdmin()) {
						List<WorkflowAction> workFlowActions = modelWorkflow.getActions();
						workFlowActions.remove(WorkflowAction.LAUNCH_ANALYSIS);
						modelWorkflow.setActions(workFlowActions);
					}
					return modelWorkflow;
				}

			} catch (GRDatabaseException e) {
				logger.error("Failed to get workflow with exception", e);

				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("Failed to get workflow with exception", e);
				throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), logger, e);
			}
		}

		return null;
	}

	/**
	 * Reads the user through UtilWrapper rather than Util.getRequestor. The result is true only
	 * for a role set of size 1 whose single role name equals ROLE_LTADMIN, ignoring case. Roles
	 * {ROLE_LTADMIN plus any other role} give false.
	 */
	private boolean isLTAdmin() {

		AuthenticatedUser authenticatedUser = utilWrapper.getAuthenticateUser();
		//User has to have one and only role: LTAdmin role to return true,
		//else false

		Set<Role> roleSet = authenticatedUser.getRoles();
		if (roleSet.size() == 1) {
			Iterator iterator = roleSet.iterator();
			if (iterator.hasNext()) {
				Role role = (Role)iterator.next();
				return role.name().equalsIgnoreCase(Role.ROLE_LTADMIN.name());
			}
		}
		return false;
	}

	
	/**
	 * Returns whether search text is valid data for search
	 * @param object
	 * @throws com.taldetec.ionreporter.mgc.services.exceptions.ValidationException
	 */
	private static void validateSearchText(Object object) throws ValidationException {

			// The search text itself is the validation target, bound under the name
			// "WorkflowSearchCriteria". Errors are thrown in a ValidationException whose target is
			// a new empty Workflow.
			SearchTextValidator searchTextValidator = new SearchTextValidator();
			BeanPropertyBindingResult result = new BeanPropertyBindingResult(
					object, "WorkflowSearchCriteria");
			ValidationUtils.invokeValidator(searchTextValidator, object, result);

			if (result.hasErrors()) {
				Workflow workflow = new Workflow();
				throw new ValidationException(workflow, result);
			}
	}

	
	
	/**
	 * Get the reference file of type BED that is a part of the entity Workflow
	 * @param entityWorkflow
	 * @return the last matching reference file, or null
	 */
	private ReferenceFile getPanelFile(GRWorkflow entityWorkflow) {
		
		// Returns a BED-type file from the entity's reference files. When several match, the last
		// one in the set's iteration order wins, because the loop keeps overwriting and never
		// breaks. A null entity, no files, or no BED file all give null.
		ReferenceFile referenceFile = null;
		
		if (entityWorkflow != null) {
			 Set<ReferenceFile> referenceFiles = entityWorkflow
					.getReferenceFiles();
		
			 if (referenceFiles != null && !referenceFiles.isEmpty()) {
				for (ReferenceFile rf : referenceFiles) {
					if (rf.getFileType().equals(
							Constants.ReferenceFileType.BED.getValue())) {
						referenceFile = rf;
					}
				}
			}
		}
		return referenceFile;
	}

	

	/* (non-Javadoc)
	 * @see com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService#getAllowedModules(com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow)
	 */
	@Transactional(readOnly=true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<Module> getAllowedModules(Workflow workflow) {
		logger.info("============== getAllowedModules ============");
		// Module listing is handled entirely by WorkflowServiceHelper.
		return workflowServiceHelper.getAllowedModules(workflow);
	}

	@Override
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	public Workflow setFavorite(Workflow workflow) {
		// With an id present, the workflow is reloaded by id and returned as converted from the
		// stored entity. A database error maps to ERROR_WHILE_MARKING_AS_FAVORITE, and a not-found
		// entity maps to WORKFLOW_NOTFOUND.
		if (null != workflow && null != workflow.getId()) {
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			authenticatedUser.getId();
			try {
				
				GRWorkflow grWorkflow = workflowDAO.getWorkflowById(workflow.getId());
				workflow = EntityToServiceObject.workflowtoServiceObjectWorklow(grWorkflow);
				 
				return workflow;
			} 
			
			catch (GRDatabaseException e) {
				
				logger.error(e,e);
				throw Util.getErrorCodeException(EConstant.WorkflowException.ERROR_WHILE_MARKING_AS_FAVORITE.getValue(), logger, e);
				
			} catch (GREntityNotFoundException e) {
				
				logger.error(e,e);
				throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), logger, e);
				
			}

		}
		
		// Reached only when the workflow or its id is null. A new Exception is passed as the cause
		// to carry the explanatory message.
		throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_NOTFOUND .getValue(), logger, new Exception("Workflow object cannot be null."));
		
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public Workflow unsetFavorite(Workflow workflow) {

		// Takes the same reload-and-convert path as setFavorite, but a null workflow or id is not
		// an error here: the argument is returned unchanged, possibly null.
		if (null != workflow && null != workflow.getId()) {
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			authenticatedUser.getId();
			try {

				GRWorkflow grWorkflow = workflowDAO.getWorkflowById(workflow
						.getId());
				workflow = EntityToServiceObject
						.workflowtoServiceObjectWorklow(grWorkflow);

			} catch (GRDatabaseException e) {

				logger.error(e, e);
				throw Util.getErrorCodeException(
						EConstant.WorkflowException.ERROR_WHILE_MARKING_AS_UNFAVORITE
								.getValue(), logger, e);

			} catch (GREntityNotFoundException e) {

				logger.error(e, e);
				throw Util.getErrorCodeException(
						EConstant.WorkflowException.WORKFLOW_NOTFOUND
								.getValue(), logger, e);

			}

		}

		return workflow;
	}

	
	@Transactional(readOnly=true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<CNVBaseline> getAllowedCNVBaselines(Workflow workflow) {
		logger.info("GetAllowedCNVBaselines started");
		Set<CNVBaseline> cnvbaselines=null;
		// Baseline containers come from the helper with an empty parameter map, and each
		// container's CNV informatics record is converted to a CNVBaseline. Null is returned both
		// for a null workflow and when no containers are found. A GREntityNotFoundException maps
		// to USER_NOTFOUND.
		if(null != workflow) {
			try {
				List<Container> cnvbaselineContainers = workflowServiceHelper.getAllowedBaselines(workflow, new HashMap<String, Object>());
				if(null != cnvbaselineContainers && !cnvbaselineContainers.isEmpty()) {
					logger.info("No. of CNVBasekineContaines found : "+ cnvbaselineContainers.size());
					cnvbaselines = new LinkedHashSet<CNVBaseline>();
					for (Container cnvInformatics : cnvbaselineContainers) {
						CNVBaseline cnvInformaticsToCNVBaseline = 
								EntityToServiceObject.cnvInformaticsToCNVBaseline(cnvInformatics.getCnvInformatics());
					
						cnvbaselines.add(cnvInformaticsToCNVBaseline);
					}
				}
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException " + e.getMessage());
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
			}
		}
		
		return cnvbaselines;
	}
	
	/**
	 * Reads all baseline types, creating lucene compatable query, formats into
	 * cnvInformatics.cnvBaselineType.name:("XX_XXX_XXX" OR "XX_XXX_XXX_XXX")
	 * @param baselineTypes
	 * @return String query for multiple baseline types
	 */
	
	private String getQueryForMultipleBaselineTypes(List<String> baselineTypes) {
		// Builds a Lucene field query over baseline type names by quoting each name and joining
		// them with OR. [A, B, C] gives cnvInformatics.cnvBaselineType.name:("A" OR "B" OR "C")
		// followed by a trailing space, and an empty list gives name:() with the same trailing
		// space. The else-if condition holds for every element after the first, because counter
		// stays below the size inside the loop.
		int counter = 0;
		StringBuffer query = new StringBuffer("(");
		for (String baseLineType : baselineTypes ) {
			if (counter == 0) {
				query.append("\"" + baseLineType + "\"");
			} else if (counter < baselineTypes.size()){
				query.append(" OR \"" + baseLineType + "\"");
			} 
			counter++;
		}
		query.append(") ");
		String finalQuery = query.toString();
		String combinedQuery = "cnvInformatics.cnvBaselineType.name:" + finalQuery ;
		// Only the bracketed part is logged, without the field prefix.
		logger.info("Combined Query  is " + finalQuery);
		return combinedQuery;
	}

	@Transactional(readOnly=false,propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@AuthorizeEntity
	public Workflow lock(Workflow workflow) {

		GRWorkflow entityWorkflow = null;

		// Locks the workflow first, then in separate steps its filter chain, reference assembly
		// and report template. Each related entity is changed only when present and not already
		// LOCKED, and the converted workflow is returned at the end. A null id throws
		// IllegalArgumentException.
		if (workflow.getId() != null) {

			try {
				logger.info("Workflow id is : " + workflow.getId());

				entityWorkflow = workflowDAO.getWorkflowById(workflow.getId());

			} catch (GRDatabaseException e) {

				logger.error("GRDB Exception occured while retrieving GRWorkflow", e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
				
			} catch (GREntityNotFoundException e) {

				logger.error("GREntityNotFoundException occured while retrieving GRWorkflow", e);
				throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), logger, e);
			}

			try {

				// An already LOCKED workflow fails with WORKFLOW_STATUS_LOCKED, and a DELETED one
				// is reported as WORKFLOW_NOTFOUND. Neither case changes anything.
				logger.info("work flow status is :" + entityWorkflow.getStatus());

				// Check the status of the object.
				if (entityWorkflow.getStatus().equals(Constants.GenericPublishStatus.LOCKED.getValue())) {
					logger.error("Exception in WorkflowServiceImpl.lock, workflow status is already locked");
					throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_STATUS_LOCKED.getValue(), logger, null);
					
				} else if (entityWorkflow.getStatus().equals(Constants.GenericPublishStatus.DELETED.getValue())) {
					throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), logger, null);
				} else {

					// The business object has been read in
					// set the status to "LOCKED" and persist in the DB.
					entityWorkflow.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());					
					workflowDAO.saveOrUpdate(entityWorkflow);
					
					// Get the filterchain associated with the work flow,if any.
					com.taldetec.ngs.ver.entities.FilterChain filterChain = entityWorkflow.getFilterChain();
					// Filter chains that are already locked are skipped and not saved again.
					if (filterChain != null && !filterChain.getStatus().equals(Constants.GenericPublishStatus.LOCKED.getValue())) {
						filterChain.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
						
						filterChainDAO.saveOrUpdate(filterChain);
					}

				}
			} catch (GRUniqueConstraintViolationException e) {
				logger.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
				
			} catch (GRDatabaseException e) {
				logger.error("GRDBException occured while saving workflow in WorkflowServiceImpl.lock" + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
				
			} catch (ErrorCodeException e) {
				// The LOCKED and DELETED error codes thrown above arrive here and pass through
				// unchanged. This clause sits before the Exception handler, which would otherwise
				// replace them with FATAL_ERROR.
				throw e;
			} catch (Exception e) {
				logger.error("Exception in WorkflowServiceImpl.lock while retrieving filterChain " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		
			// Each related entity is locked in its own try block, so the log message names the
			// step that failed.
			try{
				logger.info("fetching referenceAssembly");
				ReferenceAssembly referenceAssembly = entityWorkflow.getReferenceAssembly();
				
				if (referenceAssembly != null && !referenceAssembly.getStatus().equals(Constants.GenericPublishStatus.LOCKED.getValue())) {
					
					referenceAssembly.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
					referenceAssemblyDAO.saveOrUpdate(referenceAssembly);
					
				}
				
			} catch (GRUniqueConstraintViolationException e) {
				logger.error("GRUniqueConstraintViolationException occured "+ e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
				
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
				
			} catch (Exception e) {				
				logger.error("Exception in WorkflowServiceImpl.lock while retrieving referenceAssembly" +e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}

			try{
				logger.info("fetching report template");

				ReportTemplate reportTemplate = entityWorkflow.getReportTemplate();
				
				if (reportTemplate != null	&& !reportTemplate.getStatus().equals(Constants.GenericPublishStatus.LOCKED.getValue())) {

					reportTemplate.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
					reportTemplateDAO.saveOrUpdate(reportTemplate);

				}
				
				// The conversion happens after all three related entities are locked, so the
				// returned workflow shows the new LOCKED status.
				Workflow modelWorkflow = EntityToServiceObject.workflowtoServiceObjectWorklow(entityWorkflow);

				return modelWorkflow;

			} catch (GRUniqueConstraintViolationException e) {
				logger.error("GRUniqueConstraintViolationException occured "+ e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
				
			} catch (GRDatabaseException e) {
				logger.error("GRDBException occured while saving workflow in WorkflowServiceImpl.lock" + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
				
			} catch (Exception e) {
				logger.error("Exception in WorkflowServiceImpl.lock while retrieving report template " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
				
			}

		}  else {
			logger.error("Workflow id is null");
			throw new IllegalArgumentException("Workflow ID is null");
		}
		
	}

	/**
	 * Gets the allowed filter chains and warnings.
	 *
	 * @param workflow the workflow
	 * @return the allowed filter chains and warnings
	 * This is used for getting list of compatible filter chains for given workflow
	 */
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public WorkflowFilterChains getAllowedFilterChainsAndWarnings(Workflow workflow) {
		
		logger.info("Inside getAllowedFilterChainsAndWarnings");
		Set<FilterChain> allowedFilterChainsForWorkflow = getAllowedFilterChainsForWorkflow(workflow);
	
		// Only the allowed filter chains carry data; the warnings map is always a new empty map.
		WorkflowFilterChains workflowFilterChains = new WorkflowFilterChains();
		workflowFilterChains.setAllowedFilterChains(allowedFilterChainsForWorkflow);
		
		Map<FilterChain, List<Filter>> warnings = new HashMap<FilterChain, List<Filter>>();
		
		workflowFilterChains.setWarnings(warnings);
		logger.info("Exiting getAllowedFilterChainsAndWarnings");
		return workflowFilterChains;
	}
	
	
	/**
	 * Gets the allowed filter chains for workflow.
	 *
	 * @param workflow the workflow
	 * @return the allowed filter chains for workflow
	 */
	private Set<FilterChain> getAllowedFilterChainsForWorkflow(Workflow workflow) {
		logger.info("Inside getAllowedFilterChainsForWorkflow");
		
		//Setting the version Path
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		
		// Config.setBuildRoot is called on every invocation, before the METAGENOMICS early return.
		// The decision-support build root is therefore set to BIOSCOPEROOT_VERSION_PATH even when
		// no chains are looked up.
		Set<FilterChain> filterChainSet = new LinkedHashSet<FilterChain>();

		
		// A METAGENOMICS workflow gets an empty set without any query.
		if (workflow != null && workflow.getApplicationType() != null
				&& workflow.getApplicationType().equals(ApplicationType.METAGENOMICS)) {
			logger.info("Workflow application type found as METAGENOMICS. Thus returning empty set.");
			return filterChainSet;
		}

		List<com.taldetec.ngs.ver.entities.FilterChain> analysisFilterList = null;

		/* Get current user */
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();

		try {
			Version appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
			Map<String, Object> params = new HashMap<String, Object>();
			// The version filter is added only when the resolved version is non-null. The
			// "-status" DELETED entry and name sort are always sent, and the DAO's third argument
			// is passed as null.
			if( null != appVersion ){
				params.put("appVersion.id", appVersion.getId());
			}
			params.put("-status", Constants.GenericPublishStatus.DELETED.getValue());
			params.put("sortedBy", "name");
			params.put("sortingType", "ASC");
			analysisFilterList = analysisFilterDAO.getNonSecOpAnalysisFilterList(params, userID,null);

		} catch (GRDatabaseException e) {

			logger.error("GRDBException occured" + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {

			logger.error("GREntityNotFoundException occured :: FILTER_NOTFOUND "
					+ e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.FilterChainException.FILTER_NOTFOUND.getValue(), logger, e);
		}
		
		
		// Conversion skips each chain's filters, users and actions, so the returned chains do not
		// include their filter contents.
		Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
		conversionOptions.add(ConversionOptions.IGNORE_FILTER_CONVERSION);
		conversionOptions.add(ConversionOptions.IGNORE_USER_CONVERSION);
		conversionOptions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
		
		if (analysisFilterList != null && analysisFilterList.size() > 0) {
			for (com.taldetec.ngs.ver.entities.FilterChain analysisFilter : analysisFilterList) {

				filterChainSet.add(EntityToServiceObject.analysisFilterToServiceObjectFilterChain(analysisFilter,conversionOptions));
			}
		}
		logger.debug("getAllowedFilterChains : Number of FilterChain(s) found : "	+ filterChainSet.size());
		logger.info("Exiting getAllowedFilterChainsForWorkflow");
		return filterChainSet;
		
	}

	
	
	
	
	/* (non-Javadoc)
	 * @see com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService#save(com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflows)
	 */
	@Override
	@AuthorizeUser
	public BatchWorkflowsResult save(Workflows object) {
		// Batch save is not supported here; every call throws NotYetImplementedException.
		throw new NotYetImplementedException();
	}
	

	/**
	 * Retrieves the list of batch actions that can be performed on selected workflows.
	 * 
	 * @param workflows -
	 *            The list of workflows on which batch action to be performed
	 * @return The list of batch actions which can be performed on selected
	 *         workflows
	 * Can perform DELETE action only for following criteria:
	 * <ul>
	 * <li>Workflow Template must not be used in a running analysis</li>
	 * <li>Workflow template must not be factory provided</li>
	 * </ul>
	 * 
	 */
	 
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public List<WorkflowsAction> getBatchActions(Workflows workflows) {

		// A null Workflows yields an empty list. Otherwise all ids are checked together by two
		// helper calls, so one running or factory-provided workflow removes DELETE for the whole
		// selection. For example, three workflows of which one is factory provided give an empty
		// list. The error logs record why DELETE was withheld.
		List<WorkflowsAction> workFlowAction = new ArrayList<WorkflowsAction>();
		List<String> workflowIds = new ArrayList<String>();

		if (null != workflows) {

			for (Workflow workflow : workflows) {
				workflowIds.add(workflow.getId());
			}

			boolean isUsedInAnalysis = workflowServiceHelper.isAnalysisRunningForWorkFlows(workflowIds);
			boolean isAnyFactoryProvided = workflowServiceHelper.isAnyWorkFlowsFactoryProvided(workflowIds);

			// Not used in any analysis && Not factory provided -> 
			// delete is allowed
			if (!isUsedInAnalysis && !isAnyFactoryProvided) {

				workFlowAction.add(WorkflowsAction.DELETE);

			}

			if (isUsedInAnalysis) {
				logger.error("WorkFlows are currently being used in an analysis");
			}

			if (isAnyFactoryProvided) {
				logger.error("User selected WorkFlow(s) that are factory provided");
			}

		}

		return workFlowAction;
	}

	 /**
	 * Deletes workflows.
	 * 
	 * @param workflows
	 *            The list of workflows to be deleted from IR
	 * @return Success or failure message for each workflow
	 */
	@Override
	@Transactional(readOnly=false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public BatchWorkflowsResult delete(Workflows workflows) {
		logger.info("workflow batch delete starts");
		BatchWorkflowsResult batchWorkflowsResult = new BatchWorkflowsResult();
		List<BatchResult.ItemResult<Workflow>> itemResultList = new ArrayList<BatchResult.ItemResult<Workflow>>();

		// Each workflow is deleted through the helper on its own. An ErrorCodeException marks only
		// that item as failed and the loop goes on, while any other exception stops the batch and
		// propagates. A null or empty Workflows gives a result with an empty list.
		if (workflows != null && !workflows.isEmpty()) {
			for (Workflow workflow : workflows) {

				String errorMessage = "";

				try {
					workflowServiceHelper.delete(workflow);
					BatchResult.ItemSuccessfulResult<Workflow> successResult = new BatchResult.ItemSuccessfulResult<Workflow>(workflow);
					itemResultList.add(successResult);
				} catch (ErrorCodeException e) {
					logger.error(e, e);
					// The failure text is the error code, then " : ", then the message looked up
					// for that code, so code C with message M becomes "C : M".
					errorMessage = e.getErrorCode().getErrorCode() + " : " + Util.getMessage(e.getErrorCode().getErrorCode(), null, null);
				}

				// The failure text always contains " : ", so a caught failure never trims to
				// empty. Every workflow therefore gets exactly one success or failure entry.
				if (!errorMessage.trim().isEmpty()) {
					logger.info("workflow delete errorMessage : "+ errorMessage);
					BatchResult.Error error = BatchResult.Error.build(errorMessage);
					BatchResult.ItemFailedResult<Workflow> failedResult = new BatchResult.ItemFailedResult<Workflow>(
							workflow, error);
					itemResultList.add(failedResult);
				}

			}
		}

		batchWorkflowsResult.setResults(itemResultList);
		logger.info("workflow batch delete ends");
		return batchWorkflowsResult;
	}
	/* (non-Javadoc)
	 * @see com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService#getAllowedFusionPanels(com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow)
	 */
	@Transactional(readOnly=true,propagation=Propagation.REQUIRED)
	public Set<FusionPanel> getAllowedFusionPanels(Workflow workflow) {
		Set<FusionPanel> fusionPanels = null;
		ApplicationType applicationType = workflow.getApplicationType();
		// Fusion panels apply only to DNA_RNA and RNA workflows; any other or null application
		// type gets an immutable empty set. For those two types, valid FUSION_PANEL files become
		// panels in a HashSet with no set order, and null is returned when none exist.
		if (null != applicationType && (applicationType.equals(ApplicationType.DNA_RNA) || applicationType.equals(ApplicationType.RNA))) {
			String fileType = Constants.ReferenceFileType.FUSION_PANEL.getValue();
			
			/* Get current user */
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			String userID = authenticatedUser.getId();

			try {
				Version appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
				List<ReferenceFile> referenceFiles = referenceFileDAO.getReferenceFiles(
						FileValidationStatus.VALID.toString(),
						fileType, userID, true,appVersion);

				if (referenceFiles != null && !referenceFiles.isEmpty()) {
					fusionPanels = new HashSet<FusionPanel>();

					for (ReferenceFile referenceFile : referenceFiles) {
						FusionPanel fusionPanel = EntityToServiceObject.referenceFiletoServiceObjectFusionPanel(referenceFile);
						fusionPanels.add(fusionPanel);
					}
				}
			} catch (GREntityNotFoundException e) {
				logger.error(" GREntityNotFoundException "
						+ EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue());
				throw Util.getErrorCodeException(EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND
								.getValue(), logger, e);
			}catch (GRDatabaseException e) {
				logger.error("GRDatabaseException " + e.getMessage(), e);
				throw Util
						.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
								.getValue(), logger, e);
			}

		} else {
			fusionPanels = Collections.emptySet();
		}
		return fusionPanels;
	}
	
	@Transactional(readOnly=false,propagation=Propagation.REQUIRED)
	@AuthorizeUser
	public Workflow copy(Workflow workflow) {
		// The helper creates the copy, and conversion passes null as the conversion options. An
		// ErrorCodeException from the helper passes through unchanged, and any other failure
		// becomes ERROR_WHILE_COPYING.
		Workflow clonedWorkflow = null;
			try {
				GRWorkflow clonedGRWorkflow = 
						workflowServiceHelper.copy(workflow);
				clonedWorkflow = EntityToServiceObject.workflowtoServiceObjectWorklow(clonedGRWorkflow,null);
				logger.info("Cloned Model workflow with id="+clonedWorkflow.getId()+ " has been created for given id= "+workflow.getId());
			} catch (ErrorCodeException e) {
				throw e;
			} catch (Exception e) {
				logger.error("Problem while Cloning workflow with id " + workflow.getId(), e);
				throw Util.getErrorCodeException(EConstant.WorkflowException.ERROR_WHILE_COPYING.getValue(),logger, e);
			} 
		return clonedWorkflow;
	}
	
	/* saveAfterCopy
	 * Saves a copied workflow template as an edit of the already stored copy,
	 * using WorkflowUserOperations.EDIT_AFTER_COPY.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public Workflow saveAfterCopy(Workflow workflow) {
		Workflow savedWorkflow = null;
		try {
			// isValid throws rather than returning false, so a ValidationException propagates
			// untouched, while an ErrorCodeException from processing is logged and rethrown. Other
			// exceptions are already mapped to FATAL_ERROR inside processSaveAfterCopyRequest.
			if (isValid(workflow)) {
				savedWorkflow = processSaveAfterCopyRequest(workflow);
			}
		}catch (ErrorCodeException e) {
			logger.error(e.getMessage());
			throw e;
		}
		return savedWorkflow;
		
	}

	private Workflow processSaveAfterCopyRequest(Workflow workflow) {
		// Follows the edit path of save(Workflow) with EDIT_AFTER_COPY as the operation. It needs
		// the id of a stored workflow, loads it, converts the incoming workflow against it, and
		// saves through the same private save. Here a name change is found by plain equals on the
		// names rather than through the helper.
		Workflow savedWorkflow = null;
		try {
			// Stores original GRWorkflow entity
			GRWorkflow alreadySavedGRWorkflow = workflowDAO.getWorkflowById(workflow.getId());
			if (null == alreadySavedGRWorkflow) {
				logger.error("Requested Workflow with ID " + workflow.getId() +
						" not found :: " + EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue());
				// This not-found error is thrown inside the try and passes through the
				// ErrorCodeException clause below untouched, instead of becoming FATAL_ERROR.
				throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), logger, null);
			}
			
			// fix the last editor
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			String loggedInUser = authenticatedUser.getId();
			
			boolean isWorkflowNameChanged = false;
			// The comparison is exact and case-sensitive, so renaming "Panel" to "panel" counts as
			// a name change.
			if (!workflow.getName().equals(alreadySavedGRWorkflow.getName())) {
				isWorkflowNameChanged = true;
			}	
			
			String workflowUserOperation = Constants.WorkflowUserOperations.EDIT_AFTER_COPY.getValue();
			
			GRWorkflow grWorkflowTobeSaved = ServiceObjectToEntity.serviceObjectToWorkflow(
					workflowUserOperation,workflow,alreadySavedGRWorkflow);
			
			save(workflowUserOperation, isWorkflowNameChanged, alreadySavedGRWorkflow, grWorkflowTobeSaved, loggedInUser);
			
			logger.info("Workflow with name " + grWorkflowTobeSaved.getName()
					+ " saved successfully");
			
			savedWorkflow = EntityToServiceObject
					.workflowtoServiceObjectWorklow(grWorkflowTobeSaved);
				
		}catch (GRDatabaseException e) {
				logger.error(
						"GRDB Exception occured while retrieving GRWorkflow :: "
								+ EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
						.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
				logger.error(
						"GREntityNotFoundException occured while retrieving GRWorkflow :: "
								+ EConstant.WorkflowException.WORKFLOW_NOTFOUND
										.getValue(), e);
				throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_NOTFOUND
						.getValue(), logger, e);
		}catch (ErrorCodeException e) {
				throw e;
		}catch (Exception e) {
				logger.error(e.getMessage());
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR
								.getValue(), logger, e);
		}
		return savedWorkflow;
	}
}
