/*
 * Serves CNV baselines as a Spring service: each baseline is stored as a Container whose analysis
 * type is CNV_BASELINE, and the model object returned to callers is built from that container's
 * CNVInformatics. Searches build a Hibernate Criteria with convertToHibCriteria or the specimen
 * helper. SearchUtil then counts the matches for the requesting user, and a page is fetched only
 * when that count is positive. The getAllowed methods list the choices a new baseline may use, and
 * save validates and launches the creation analysis through AnalysisServiceHelper. delete runs its
 * guard checks before it removes the container and its analysis directories from storage.
 * Data-layer failures are logged and rethrown as ErrorCodeException values built by
 * Util.getErrorCodeException.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.SpecimenSearchCriteria;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.services.aop.AuthorizeEntity;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.helpers.SpecimenServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.CNVBaselineTypeDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.CNVInformatics;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.CNVBaselineSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.CNVBaselineService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineErrorLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Module;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;
import org.hibernate.Criteria;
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

@Service("cnvBaselineService")
public class CNVBaselineServiceImpl implements CNVBaselineService {

	private static Logger logger = Logger.getLogger(CNVBaselineServiceImpl.class);
	
	/**
	 * Reads the baseline types, and in convertToHibCriteria it also supplies the current Hibernate
	 * session on which search criteria are created.
	 */
	@Autowired
	private CNVBaselineTypeDAO cnvBaselineTypeDAO;
	
	@Autowired
	private ReferenceFileDAO referenceFileDAO;
	
	/**
	 * Runs the combined text-and-Criteria searches: one call returns the match count and another
	 * returns a single sorted page, and both are scoped by a user id.
	 */
	@Autowired 
	private SearchUtil searchUtil;
	
	/**
	 * Every baseline lookup here goes through containers, because a baseline is identified by its
	 * container id.
	 */
	@Autowired
	private ContainerDAO containerDAO;
	
	@Autowired
	private WorkflowDAO workflowDAO;
	
	@Autowired
	private UserDAO userDAO;
	
	@Autowired
	private UserGroupDAO userGroupDAO;
	
	private String SPACE = " ";
	
	/**
	 * Supplies the version argument for the target-region file query and for the workflow-template
	 * lookup.
	 */
	@Autowired
	private LatestVersionProvider latestVersionProvider;

	@Autowired
	private SpecimenServiceHelper specimenServiceHelper;
	
	/**
	 * Does the analysis work for this service: validation and launch in save, directory sizing,
	 * deletion and storage accounting in delete, and stopping analyses in abort.
	 */
	@Autowired
   	private AnalysisServiceHelper analysisServiceHelper;
	
	/**
	 * Returns one page of non-deleted CNV baselines. A null criteria object skips every query and
	 * yields an empty page with total 0. Otherwise the count runs first, and when it is 0 no page
	 * query runs, so a search text with no hits returns an empty page without a second search.
	 */
	@AuthorizeUser
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Page<CNVBaseline> findByCriteria(CNVBaselineSearchCriteria cnvBaselineSearchCriteria, Pageable pageable) {
		// Stays 0 unless the count query runs, and it is the value PageImpl reports as the total.
		int totalCnt=0;
		List<CNVBaseline> cnvBaselines = new ArrayList<CNVBaseline>();
		// The requestor's id is passed to both the count and the page search as SearchUtil's user
		// id.
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();
		List<Container> containers = null;
		
		if(cnvBaselineSearchCriteria!=null){
			Criteria searchCriteria = null;
			Criteria totalCriteria = null;
			
			String searchText = null;
			String[] searchFields = null;
			// Only a null search text skips validation, and it leaves both searchText and
			// searchFields null. An empty string is still validated and passed on to the search.
			if(cnvBaselineSearchCriteria.getSearchText()!=null){
				validateSearchText(cnvBaselineSearchCriteria.getSearchText());
				searchText = cnvBaselineSearchCriteria.getSearchText();
				try {
					// The searchable column names are read under the key
					// cnvBaselineSearchableColumns through the ir-level Util; an IOException while
					// reading them becomes an ErrorCodeException.
					searchFields = com.taldetec.ionreporter.ir.services.util.Util
							.getQueryStringArrayForSearchableColumn("cnvBaselineSearchableColumns");
				} catch (IOException e) {
					logger.error("IOException  "+e.getMessage(), e);
					throw Util.getErrorCodeException("30012",
							logger,e);
				} 
			}
			
			try {
				
				totalCriteria = convertToHibCriteria(cnvBaselineSearchCriteria);
				
				totalCnt = this.searchUtil.getSearchResultCount(
						Container.class, searchText, totalCriteria, searchFields, userID);
				if(totalCnt > 0){
					// Sort fields are derived from the Pageable only when a page is actually
					// fetched.
					IRSortField[] irSortFields = Util.getIRSortField(pageable);
					// A second Criteria is built for the page query instead of reusing
					// totalCriteria, so each search call gets its own Criteria instance carrying
					// the same restrictions.
					searchCriteria = convertToHibCriteria(cnvBaselineSearchCriteria);
					containers = searchUtil.getSearchResults(Container.class,
							searchText, pageable.getPageNumber(),
							pageable.getPageSize(), searchCriteria, searchFields,
							userID, irSortFields);
				}
				
				logger.info("Query total count is : "+totalCnt);
				
				if (containers!=null && containers.size() > 0) {
					for(Container container : containers) {
						// Each container's CNVInformatics is converted to the model baseline; the
						// containers themselves are not returned.
						cnvBaselines.add(EntityToServiceObject.cnvInformaticsToCNVBaseline(container.getCnvInformatics()));
					}
				}
				
			} catch (IOException e) {
				logger.error("IOException "+e.getMessage(), e);
				throw Util.getErrorCodeException("30012",
						logger,e);
			} catch (ParseException e) { 		
				// A ParseException from parsing the search text maps to a different error code
				// than an I/O failure does.
				logger.error("ParseException "+e.getMessage(), e);
				throw Util.getErrorCodeException("30013",
						logger,e);
			}
		}
		// PageImpl takes totalCnt as the total, not the list size. For example, 25 matches at page
		// size 10 report 3 pages while the content holds at most 10 baselines.
		Page<CNVBaseline> page = new PageImpl<CNVBaseline>(cnvBaselines, pageable, totalCnt);
		return page;
	}

	/**
	 * Runs SearchTextValidator on the raw text. Any rejection is thrown as a ValidationException
	 * bound to an empty CNVBaseline, and its binding result, named CNVBaselineSearchCriteria,
	 * carries the errors.
	 */
	private void validateSearchText(String searchText) throws ValidationException {
		SearchTextValidator searchTextValidator = new SearchTextValidator();
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(searchText,
				"CNVBaselineSearchCriteria");
		ValidationUtils.invokeValidator(searchTextValidator, searchText, result);
		if (result.hasErrors()) {
			CNVBaseline cnvBaseline = new CNVBaseline();
			throw new ValidationException(cnvBaseline, result);
		}
	}

	/**
	 * Lists every baseline type the DAO returns for an empty parameter map, converted to service
	 * objects. It never returns null: when there are no rows it returns an empty set.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<CNVBaselineType> getAllowedTypes(CNVBaseline baseline) {

		logger.info("start getAllowedTypes ");

		// A TreeSet orders the types by CNVBaselineType's natural ordering and drops any that
		// compare equal, so that type must be Comparable.
		Set<CNVBaselineType> cnvBaselineTypes = new TreeSet<CNVBaselineType>();
		Map<String, Object> parameters = new HashMap<String, Object>();

		List<com.taldetec.ngs.ver.entities.CNVBaselineType> cnvBaselineTypeList = cnvBaselineTypeDAO
				.getCNVBaselineTypes(parameters);

		if (cnvBaselineTypeList != null && cnvBaselineTypeList.size() > 0) {

			logger.info(" cnvBaselineTypeList size "
					+ cnvBaselineTypeList.size());

			for (com.taldetec.ngs.ver.entities.CNVBaselineType entityCnvBaselineType : cnvBaselineTypeList) {

				CNVBaselineType cnvBaselineType = EntityToServiceObject
						.cnvInformaticsTypeToCNVBaselineType(entityCnvBaselineType);

				// Entities that the converter maps to null are left out of the result.
				if (cnvBaselineType != null) {
					cnvBaselineTypes.add(cnvBaselineType);
				}
			}
		}
		logger.info("end getAllowedTypes ");
		return cnvBaselineTypes;
	}

	/**
	 * Returns the genomic reference files, queried with the requesting user's id, as Reference
	 * objects. When the DAO returns none, the result is null rather than an empty set.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<Reference> getAllowedReferenceGenomes(CNVBaseline baseline) {

		logger.info("start getAllowedReferenceGenomes ");

		Set<Reference> referenceGenomes = null;

		Map<String, Object> map = new HashMap<String, Object>();

		// The only filter is the file type; the map is handed to the DAO as its query parameters.
		map.put("fileType", Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue());
		AuthenticatedUser authenticatedUser = Util.getRequestor();

		try {

			List<ReferenceFile> referenceFiles = referenceFileDAO.getReferenceFileList(map, authenticatedUser.getId());

			if (referenceFiles != null && !referenceFiles.isEmpty()) {

				// The set is created only when at least one file exists, which is why an empty
				// lookup returns null.
				referenceGenomes = new HashSet<Reference>();

				for (ReferenceFile referenceFile : referenceFiles) {
					Reference reference = EntityToServiceObject
							.referenceFiletoServiceObjectReference(referenceFile);
					// Because this is a HashSet, references that are equal under Reference.equals
					// collapse into one entry.
					referenceGenomes.add(reference);
				}

			}

		} catch (GREntityNotFoundException e) {
			// A not-found from the DAO is reported with the reference-file-not-found code instead
			// of being treated as an empty result.
			logger.error("GREntityNotFoundException "+e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue(),
					logger,e);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException "+e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger,e);
		}
		
		logger.info("end getAllowedReferenceGenomes ");

		return referenceGenomes;
	}

	/**
	 * Returns BED files whose validation status is VALID, queried with the requestor's id and the
	 * latest version, as TargetRegion objects. Like the genome lookup, it returns null when none
	 * match.
	 */
	@AuthorizeUser
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Set<TargetRegion> getAllowedTargetRegions(CNVBaseline baseline) {

		logger.info("start getAllowedTargetRegions ");

		Set<TargetRegion> targetRegions = null;

		String fileType = Constants.ReferenceFileType.BED.getValue();
		
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();
		
		try {

			List<ReferenceFile> referenceFiles = referenceFileDAO.getReferenceFiles(FileValidationStatus.VALID.toString(), fileType, userID, true,
					latestVersionProvider.getLatestVersion());

			if (referenceFiles != null && !referenceFiles.isEmpty()) {

				targetRegions = new HashSet<TargetRegion>();

				for (ReferenceFile referenceFile : referenceFiles) {
					TargetRegion targetRegion = EntityToServiceObject
							.referenceFiletoServiceObjectTargetRegion(referenceFile);
					targetRegions.add(targetRegion);
				}
			}

		
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException "+e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue(),
					logger,e);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException "+e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger,e);
		}
		
		logger.info("end getAllowedTargetRegions ");

		return targetRegions;
	}

	/**
	 * Pages through specimens that have a readset whose file has media type BAM and an attribute
	 * whose value is Male. Null criteria skip all queries and give an empty page with total 0, and
	 * a count of 0 skips the page query.
	 */
	@AuthorizeUser
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Page<Specimen> getAllowedSpecimens(CNVBaseline baseline, SpecimenSearchCriteria criteria, Pageable pageable) {
		int totalCnt=0;
		List<Specimen> specimens = new ArrayList<Specimen>();
		Criteria searchCriteria = null;
		Criteria totalCriteria = null;
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		String userID = authenticatedUser.getId();
		
		if(null != criteria){
			
			String searchText = null;
			String [] searchFields = null;
			
			// A null or empty search text leaves searchText and searchFields null, so validation
			// is skipped and only the Criteria restrictions apply.
			if(null != criteria.getSearchText() && !criteria.getSearchText().isEmpty()){
				logger.info("GETALLOWEDSPECIMENS for CNV BaseLine : search text - " + criteria.getSearchText());
				searchText = criteria.getSearchText();
				if(searchText != null && !searchText.isEmpty()){
					validateSearchText(searchText);
				}
				try {
					
					// Column names are read under the key specimenSearchableColumns, through the
					// services-level Util rather than the ir-level Util used by findByCriteria.
					searchFields = Util.getQueryStringArrayForSearchableColumn("specimenSearchableColumns");
					
				} catch (IOException e) {
					logger.error("GRDatabaseException "+e.getMessage());
					throw Util.getErrorCodeException("30012",
							logger,e);
				}
			}
			
			// search for male samples with bam files
			totalCriteria = specimenServiceHelper.convertToHibCriteria(criteria);
			// Hibernate's createCriteria on an association joins it as an inner join by default.
			// Specimens that lack a BAM file or a Male attribute are therefore dropped, not
			// returned with empty fields.
			totalCriteria.createCriteria("readsetLI").createCriteria("irFile").
					add(Restrictions.eq("mediaType",Constants.MediaType.BAM.getValue()));
			
			totalCriteria.createCriteria("attributeLI").add(Restrictions.eq("value", "Male"));
			
			// The same restrictions are rebuilt on a new Criteria for the page query. A change
			// made to one of the two criteria must be made to the other, or the total and the page
			// contents will disagree.
			searchCriteria = specimenServiceHelper.convertToHibCriteria(criteria);
			searchCriteria.createCriteria("readsetLI").createCriteria("irFile").
				add(Restrictions.eq("mediaType",Constants.MediaType.BAM.getValue()));
			
			searchCriteria.createCriteria("attributeLI").add(Restrictions.eq("value", "Male"));

			try {
				
				// Uses the entity Specimen class, not the model Specimen that is returned to
				// callers.
				totalCnt = this.searchUtil.getSearchResultCount(
						com.taldetec.ngs.mgc.entities.Specimen.class, searchText, totalCriteria, searchFields, userID);
			
				List<com.taldetec.ngs.mgc.entities.Specimen> entitySpecimens = null;
				if(totalCnt > 0){
					IRSortField[] irSortFields = Util.getIRSortField(pageable);
					entitySpecimens = searchUtil.getSearchResults(
						com.taldetec.ngs.mgc.entities.Specimen.class, searchText,
						pageable.getPageNumber(), pageable.getPageSize(),
						searchCriteria, searchFields, userID, irSortFields);
				}
			
				if(entitySpecimens!=null && !entitySpecimens.isEmpty()){
					for(com.taldetec.ngs.mgc.entities.Specimen entitySpecimen : entitySpecimens){
						// Converted with the services-level EntityToServiceObject, not the
						// ir-level one used elsewhere in this class.
						Specimen modelSpecimen = com.taldetec.ionreporter.services.util.EntityToServiceObject.
										specimenToServiceObjectSpecimen(entitySpecimen);
						specimens.add(modelSpecimen);
					}
				}

			}catch (ParseException e) {
				logger.error("ParseException "+e.getMessage(), e);
				throw Util.getErrorCodeException("30013",
							logger,e);
			}  catch (IOException e) {
				logger.error("IOException "+e.getMessage(), e);
				throw Util.getErrorCodeException("30012",
						logger,e);
			} catch (Exception e) {
				// Any other failure inside the search, unchecked ones included, becomes
				// FATAL_ERROR. Validation errors from validateSearchText are thrown before this
				// try and reach the caller unchanged.
				logger.error("Exception "+e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
						logger,e);
			}
		}
		Page<Specimen> page = new PageImpl<Specimen>(specimens, pageable, totalCnt);
		return page;
	}

	/**
	 * Lists the modules of the workflow template named Baseline Creation Template at the latest
	 * version. It returns an empty set, not null, when no workflow comes back, when the workflow's
	 * parameter string is blank, or when it has no modules. A not-found lookup maps to
	 * WORKFLOW_NOTFOUND.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Set<Module> getAllowedModules(CNVBaseline baseline) {

		logger.info("start getAllowedModules ");

		GRWorkflow entityWorkflow = null;
		Set<Module> moduleSet = new HashSet<Module>();
		try {
			entityWorkflow = workflowDAO.getWorkflowByName("Baseline Creation Template",
					latestVersionProvider.getLatestVersion(), true);
		} catch (GRDatabaseException e) {
			logger.error("Failed to get workflow with exception",e);
			throw Util.getErrorCodeException( EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger,e);
		} catch (GREntityNotFoundException e) {
			logger.error("Failed to get workflow with exception",e);
			throw Util.getErrorCodeException( EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(),
					logger,e);
		}

		// deserialize workflow
		if (entityWorkflow != null
				&& null != entityWorkflow.getWorkflowParam()
				&& !entityWorkflow.getWorkflowParam().trim().isEmpty()) {

			logger.debug("Deserializing Workflow");
			// The module map is read only after the blank check on the parameter string, so
			// getEntitiesWorkflowObject is not called here for a workflow without parameters.
			Workflow serializableWorkflow = entityWorkflow.getEntitiesWorkflowObject();
			Map<String, com.taldetec.ngs.ver.entities.Module> entityModulesMap = serializableWorkflow.getModules();
			if(entityModulesMap != null && !entityModulesMap.isEmpty()){
				for(String key : entityModulesMap.keySet())	{
					// Each module is converted with its workflow's application type and null for
					// the two middle arguments; the map key is used only for the lookup.
					Module module = EntityToServiceObject.moduleToServiceObjectModule(entityModulesMap.get(key), null, null,entityWorkflow.getApplicationType());
					moduleSet.add(module);
				}
			}else{
				logger.warn("entityModulesMap is null or empty");
			}
		}
		
		logger.info("end getAllowedModules ");
		
		return moduleSet;
	}

	/**
	 * Launches a new baseline in its own transaction, because REQUIRES_NEW suspends any caller
	 * transaction. Null input throws IllegalArgumentException. When isValid returns false, the
	 * method returns null instead of throwing. An ErrorCodeException is logged and rethrown, and
	 * other runtime exceptions pass through without being logged here.
	 */
	@Override
	@AuthorizeUser
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public CNVBaseline save(CNVBaseline baseline) {
		if(null == baseline){
			throw new IllegalArgumentException("Null base line object");
		}
		
		CNVBaseline launchedBaseLine = null;
		try{
		if (analysisServiceHelper.isValid(baseline)) {
			Container container = launchCNVBaselineAnalysis(baseline);
			// The returned baseline is rebuilt from the launched container's CNVInformatics rather
			// than echoing the input object.
			launchedBaseLine = EntityToServiceObject
					.cnvInformaticsToCNVBaseline(container
							.getCnvInformatics());

		}
		}catch(ErrorCodeException e){
			logger.error("ErrorCodeException " + e,e);
			throw e;
		}
		return launchedBaseLine;
	}

	/**
	 * Wraps AnalysisServiceHelper.launch and turns each failure into a caller-facing exception. A
	 * constraint violation becomes a ValidationException on the name field with the not-unique
	 * code and its resolved message. The two GR exceptions become their own error codes, and
	 * anything else becomes FATAL_ERROR.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	private Container launchCNVBaselineAnalysis(CNVBaseline baseline) {
		Container container = null;

		try {
			container = analysisServiceHelper.launch(baseline);
		} catch (ConstraintViolationException e) {
			logger.error("GRUniqueConstraintViolationException occured "+e.getMessage(), e);
			BeanPropertyBindingResult resultForSet = new BeanPropertyBindingResult(baseline, "CNVBaseline");
			// rejectValue reads the name property of the baseline through bean access, so
			// CNVBaseline must expose that property. The call always records an error, which makes
			// the hasErrors check below pass.
			resultForSet.rejectValue("name", 
					EConstant.CNVBaseLineValidationException.BASELINE_NAME_NOT_UNIQUE_EXCEPTION.getValue(), null,
					Util.getMessage(EConstant.CNVBaseLineValidationException.BASELINE_NAME_NOT_UNIQUE_EXCEPTION.getValue(), null, null));
			
			if (resultForSet.hasErrors()) {
				throw new ValidationException(baseline,
						resultForSet);
			}
		} catch(GRDatabaseException e){
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch(GREntityNotFoundException e){
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(),logger, e);
		} catch(Exception e){
			logger.error(e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
		return container;  
	}

	/**
	 * Returns true only for an existing container whose analysis type equals CNV_BASELINE,
	 * ignoring case, and whose status is not DELETED. Null input, a not-found lookup and any
	 * mismatch all give false. A database error is rethrown as an error code.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean exists(CNVBaseline withId) {
		if(null != withId){			
			try {
				Container container = containerDAO.getContainerById(withId.getId());
				if(null == container || 
						!container.getAnalysisType().equalsIgnoreCase(Constants.ContainerAnalysisType.CNV_BASELINE.getValue())|| 
						container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.DELETED.getValue())) {
					return false;
				}
				return true;
			} catch (GREntityNotFoundException e) {
				logger.info("CNVBaseline not found for given id "+withId.getId());
				return false;
			}
			catch (GRDatabaseException e) {
				logger.error("Failed to get cnvBaseline with exception",e);
				throw Util.getErrorCodeException( EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
			}
		}
		return false;
	}	
	
	/**
	 * Applies the same checks as exists. A failing check, a missing CNVInformatics or a not-found
	 * lookup throws CNVBASELINE_NOT_FOUND instead of returning false, and null input returns null.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeEntity
	@AuthorizeUser
	public CNVBaseline findOne(CNVBaseline withId) {
		if(null != withId){			
			try {
				Container container = containerDAO.getContainerById(withId.getId());
				if(null == container || 
						!container.getAnalysisType().equalsIgnoreCase(Constants.ContainerAnalysisType.CNV_BASELINE.getValue())|| 
						container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.DELETED.getValue())) {
					throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.CNVBASELINE_NOT_FOUND.getValue(),logger, null);
				}
				
				CNVInformatics cnvInformatics = container.getCnvInformatics();
				
				if(null != cnvInformatics) {
					CNVBaseline cnvBaseline = EntityToServiceObject.cnvInformaticsToCNVBaseline(cnvInformatics);
					return cnvBaseline;
				}else {
					throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.CNVBASELINE_NOT_FOUND.getValue(),logger, null);
				}
			} catch (GRDatabaseException e) {
				logger.error("Failed to get cnvBaseline with exception",e);
				throw Util.getErrorCodeException( EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("Failed to get workflow with exception",e);
				throw Util.getErrorCodeException( EConstant.AnalysisSpecificException.CNVBASELINE_NOT_FOUND.getValue(),logger, e);
			}
		}
		return null;
	}

	/**
	 * Runs three guards in order before anything is removed: the container must not be a demo
	 * container, must not be linked to a workflow, and must not be referenced by a RUNNING or
	 * NOT_STARTED container. Only then is it deleted and detached in the DAO and its directories
	 * removed. Null input throws IllegalArgumentException.
	 */
	@Override
	@AuthorizeUser
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void delete(CNVBaseline objectWithIdToDelete) {
		logger.info("delete CNVBaseline");
		if(null == objectWithIdToDelete){
			throw new IllegalArgumentException("CNVBaseline ID is null");
		}
		logger.info("CNVBaseline-Container found for id "+objectWithIdToDelete.getId());
		
		try {
			Container cnvBaseline = this.containerDAO.getContainerById(objectWithIdToDelete.getId());
			// getDemoContainer returns a Boolean that may be null. Null counts as not a demo, so
			// only TRUE blocks the delete.
			if(cnvBaseline.getDemoContainer()!=null && cnvBaseline.getDemoContainer()){
				if(logger.isInfoEnabled()){
					logger.info("You cannot delete an Ion-default CNV Baseline.");
				}
				throw Util.getErrorCodeException(EConstant.CNVBaseLineException.CNV_BASELINE_CAN_NOT_DELETE_FACTORY_PROVIDED.getValue(), logger, null);
			}
		} catch (GRDatabaseException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch (GREntityNotFoundException e) {
			throw Util.getErrorCodeException(EConstant.CNVBaseLineException.CNV_BASELINE_NOT_FOUND.getValue(),logger, e);
		}
		
		//Check whether this baseline is associated with any workflow before deleting the baseline.
		try {
			// A not-found from this check means there is no workflow link, and the delete goes on;
			// only a true result blocks it.
			boolean isAssociatedToWorkflow = this.containerDAO.isBaselineAssociateWithWorkflow(objectWithIdToDelete.getId());
			if(isAssociatedToWorkflow){
				throw Util.getErrorCodeException(EConstant.CNVBaseLineException.CNV_BASELINE_DELETE_ERROR.getValue(),logger, null);
			}
		} catch (GREntityNotFoundException e) {
			logger.info("CNV baseline is not attached to any workflow");
		} catch (GRDatabaseException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		}
		
		try {
			boolean isDeleteAllowed = isDeleteAllowed(objectWithIdToDelete);
			
			if(isDeleteAllowed){
				// The database delete runs before the storage cleanup. Errors from the cleanup are
				// unchecked, since they are thrown from methods that declare nothing, so Spring's
				// default rule rolls back this REQUIRED transaction. Directories that were already
				// removed stay removed.
				containerDAO.deleteAndDetachCNVBaselineContainer(objectWithIdToDelete.getId());
				
				// Delete from easy storage
				deleteFromEazyStorage(objectWithIdToDelete);
				
			} else {
				throw Util.getErrorCodeException(EConstant.CNVBaseLineException.CNV_BASELINE_DELETE_ERROR.getValue(),logger, null);
			}
		} catch(GRDatabaseException e){
			logger.error("GRDatabaseException",e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch(GREntityNotFoundException e){
			logger.error("GREntityNotFoundException",e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(),logger, e);
		} 
	}
	
	/**
	 * Removes the baseline's analysis directories through an EasyStorage built for the container's
	 * creator and that creator's organization. It then passes the measured size to
	 * setOrganizationDataUsage with its flag set to true. When the container has no analyses,
	 * nothing is removed and usage is untouched.
	 */
	private void deleteFromEazyStorage(CNVBaseline objectWithIdToDelete) {
		
		// The container is read again by id after the DAO delete, so it must still be loadable at
		// this point; a not-found here surfaces as ANALYSIS_NOTFOUND.
		try {
			//Get the container
			Container cnvContanier = containerDAO.getContainerById(objectWithIdToDelete.getId());
			
			// Storage and usage are tied to the creator recorded on the container, not to the user
			// who requests the delete.
			User user=  getUserById(cnvContanier.getCreatedBy());
			
			//Get all the Analysis of the container
			Set<Analysis> analyses = containerDAO.getAllAnalysis(cnvContanier);
			
			// The group is looked up by the creator's organization id, and its name is passed with
			// the user name to Util.getEasyStorage.
			UserGroup organization= userGroupDAO.getGroupById(user.getOrganizationId());
			
			EasyStorage easyStorage = Util.getEasyStorage(user.getUserName(), organization.getGroupName());
			
			if (null != analyses && !analyses.isEmpty()) {
				
				// measured before the directories go
				Long dirSize = analysisServiceHelper.getAnalysisDirectorySize(analyses, easyStorage);
				
				logger.info("Deleting analysis directory ");
				deleteAnalysisDirectory(analyses, easyStorage);
				
				logger.info("Updating user data storage usisng Easy storage api");
				
				// updating user data storage
				analysisServiceHelper.setOrganizationDataUsage(user,  dirSize, true);
			}
			}catch(GRDatabaseException e){
				logger.error("GRDatabaseException",e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
			} catch(GREntityNotFoundException e){
				logger.error("GREntityNotFoundException",e);
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(),logger, e);
			} 
		
	}

	/**
	 * Loads a user by id, mapping a database error to GRDATABASE_EXCEPTION and a missing user to
	 * USER_NOTFOUND.
	 */
	private User getUserById(String createdBy) {
	
		try {
			return userDAO.getUserById(createdBy);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException",e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException",e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(),logger, e);
		}
		
	
	}

	/**
	 * Deletes each analysis directory in iteration order and stops at the first failure. Earlier
	 * directories stay deleted and later ones remain, and the caller's usage update is skipped as
	 * well. An IOException and any other exception get different error codes.
	 */
	private void deleteAnalysisDirectory(Set<Analysis> analyses, EasyStorage easyStorage) {
		
		for (Analysis analysis : analyses)
		{
			try {
				analysisServiceHelper.deleteAnalysisDirectory(analysis, easyStorage);
			} catch (IOException e) {
				logger.error("Failed to delete cnvbaseline outputs directory ",e);
				throw Util.getErrorCodeException("30012",logger, e);
			} catch (Exception e) {
				logger.error("Failed to delete cnvbaseline outputs directory ",e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),logger, e);
			}
		}
	}
	
	private String getWorkflowName(){
		return Constants.WorkflowTemplateMapping.getWorkflowName(Constants.WorkflowTemplateMapping.BASELINE_CREATION_TEMPLATE.getValue());
	}

	/**Check if no running or not started container uses the baseline
	 * 
	 * @param objectWithIdToDelete
	 * @return true if no running or not started container uses the baseline
	 */
	private boolean isDeleteAllowed(CNVBaseline objectWithIdToDelete){
		
		boolean isDeleteAllowed = true;
		int count = 0;
		AuthenticatedUser requestor = Util.getRequestor();
		Map<String, Object> params = new HashMap<String, Object>();
		
		Set<String> statuses = new HashSet<String>();
		statuses.add(Constants.ContainerStatus.RUNNING.getValue());
		statuses.add(Constants.ContainerStatus.NOT_STARTED.getValue());
		
		// The status entry is given both statuses as a set, and the cnvBaseline.id entry ties the
		// count to containers that reference this baseline.
		params.put("status", statuses);
		params.put("cnvBaseline.id", objectWithIdToDelete.getId());
		
		try {
			// The requestor's id is passed along with the parameters. For example, one RUNNING
			// container using this baseline gives a count of 1, so the method returns false and
			// delete throws CNV_BASELINE_DELETE_ERROR.
			count = this.containerDAO.getTotalContainerCount(params, requestor.getId());
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException",e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException",e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),logger, e);
		} 
		
		logger.info("Search count is : "+count);
		
		if(count > 0){
			isDeleteAllowed = false;
		}
		return isDeleteAllowed;
	}
	
	/* 
	 * Method to retrieve error log file  
	 * and return it as a CNVBaselineErrorLogFile
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public CNVBaselineErrorLogFile getErrorLogFile(CNVBaseline baseline) {
		
		// Stays null and is returned as null when the baseline or its id is null.
		CNVBaselineErrorLogFile cnvBaselineErrorLogFile = null;
		IRFile irFile = null;
		
		if(baseline != null && baseline.getId() != null){

			try {
				Container baselineContainer = containerDAO.getContainerById(
						baseline.getId());
				// A leading separator is put in front of the stored path, and the log is looked
				// for in that path's parent directory. For example, if getFilePath gives
				// a/b/out.txt, the directory searched is /a/b.
				String analysisFilePath = File.separator + AnalysisServiceHelper.getFilePath(baselineContainer);
				
				if(logger.isInfoEnabled()){
					logger.info("analysis file path is " + analysisFilePath);
				}
				
				File fileObj = new File(analysisFilePath);
				String analysisParentFilePath = fileObj.getParentFile().getPath();

				if(logger.isInfoEnabled()){
					logger.info("CNVBaseline ErrorLog Parent File Path : " + analysisParentFilePath);
				}

				File analysisErrorLogFilePath = new File(analysisParentFilePath, "analysis.err");

				// Lookup order: first analysis.err on local disk; then the storage copy of
				// analysis.err, retrieved when it exists; otherwise stderr.log in the same
				// directory, which is not checked for existence.
				if (!analysisErrorLogFilePath.exists()){
					EasyStorage storage = Util.getEasyStorage(EZSConfig.fromFile(), analysisParentFilePath);
					analysisErrorLogFilePath = storage.getVirtualFile(analysisErrorLogFilePath);
					if (storage.objectExists(analysisErrorLogFilePath)){
						storage.retrieveFile(analysisErrorLogFilePath);
					}else{
						analysisErrorLogFilePath = new File(analysisParentFilePath, "stderr.log");
					}
				}

				if(logger.isInfoEnabled()){
					logger.info("CNVBaseline Error Log File Path with file name : " + analysisErrorLogFilePath);
				}

				irFile = new IRFile();
				File file = analysisErrorLogFilePath;
				irFile.setId(file.getAbsolutePath());
				irFile.setFileName(file.getName());
				if(logger.isInfoEnabled()){
					logger.info("CNVBaseline Error Log File Path  :: "+file.getParentFile().getPath());
				}
				irFile.setFilePath(file.getParentFile().getPath());
				// File.length gives 0 for a file that does not exist, so a missing stderr.log
				// still yields an IRFile with length 0.
				Long length = file.length();
				if(logger.isInfoEnabled()){
					logger.info("Analysis Error Log File Length :: "+length);
				}
				irFile.setLength(length);
				// The media type is the text after the last dot, upper-cased below: analysis.err
				// gives ERR and stderr.log gives LOG. A name without a dot yields the whole name,
				// because lastIndexOf returns -1 and the substring then starts at 0.
				String mediaType = file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length());
				if(logger.isInfoEnabled()){
					logger.info("Analysis Error Log File Media Type :: "+mediaType);
				}
				irFile.setMediaType(mediaType.toUpperCase());
				irFile.setOperationType(Constants.IRFileFolderNames.DOWNLOAD.getValue());
				// The status is set to VALID without inspecting the file's contents.
				irFile.setStatus(FileValidationStatus.VALID.toString());
				if(logger.isInfoEnabled()){
					logger.info("Created IRFile with id :: " + irFile.getId());
				}
				cnvBaselineErrorLogFile = EntityToServiceObject.
						cnvBaselineErrorLogFileImplToServiceObjectCNVBaselineErrorLogFile(irFile);

			} catch (GRDatabaseException e) {
				logger.error("GRDBException occured "+e.getMessage(),e);
				throw Util.getErrorCodeException( EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException occured "+e.getMessage(),e);
				throw Util.getErrorCodeException( EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(),logger, e);
			} catch (Exception e) {
				// Any other failure, including runtime errors from storage or file handling, is
				// reported as ANALYSIS_NOTFOUND.
				logger.error(e.getMessage(),e);
				throw Util.getErrorCodeException( EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
			}

		}
		return cnvBaselineErrorLogFile;
	}
	
	/**
	 * Only when the container's status is RUNNING, ignoring case, and Util.isRoleAnalyzer is true
	 * does it ask for the analyses and call stopOrRestartAnalysis on each one. Otherwise nothing
	 * is stopped. The argument must not be null, and a null id does nothing.
	 */
	@Transactional (readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public void abort(CNVBaseline cnvBaseline) {
		
		try {
			if(null != cnvBaseline.getId()){
				Container baselineContainer = containerDAO.getContainerById(cnvBaseline.getId());
				
				if(null != baselineContainer){
					if(baselineContainer.getStatus().equalsIgnoreCase(Constants.ContainerStatus.RUNNING.getValue()) 
							&&Util.isRoleAnalyzer()){
						// stoppingContainer is given the baseline id and returns the analyses to
						// stop; a null or empty list stops nothing.
						List<Analysis> entityAnalyses = analysisServiceHelper.stoppingContainer(cnvBaseline.getId());
						if(entityAnalyses != null && !entityAnalyses.isEmpty()){
							for(Analysis ana : entityAnalyses){
								analysisServiceHelper.stopOrRestartAnalysis(ana);
							}
						}else{
							logger.info("CNVBaseline object is null or id not set");
						}
					}else{
						logger.info("User Role is not Analyser.");
					}
				}
			}
		}catch (GRDatabaseException e) {
			logger.error("GRDBException occured "+e.getMessage(),e);
			throw Util.getErrorCodeException( EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException occured "+e.getMessage(),e);
			throw Util.getErrorCodeException( EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),logger, e);
		}
		
	}
	
	
	/**
	 * Builds the base Container Criteria for baseline searches on the current session of
	 * cnvBaselineTypeDAO: analysis type CNV_BASELINE, status not DELETED, and the application
	 * version id when one is given. It needs a non-null argument and a current session. The search
	 * text is not part of it, since SearchUtil applies that separately. Each call returns a new
	 * Criteria.
	 */
	public Criteria convertToHibCriteria(CNVBaselineSearchCriteria criteria){
		
		Criteria crit = this.cnvBaselineTypeDAO.getCurrentSession().createCriteria(Container.class);
		
		crit.add(Restrictions.eq("analysisType", Constants.ContainerAnalysisType.CNV_BASELINE.getValue()));
		
		// exclude deleted containers
		Set<String> neStatus = new HashSet<String>();
		neStatus.add(Constants.ContainerStatus.DELETED.getValue());
		// Negating an in over a one-element set filters exactly like status not equal to DELETED;
		// further excluded statuses can be added to neStatus.
		crit.add(Restrictions.not(Restrictions.in("status", neStatus)));
		
		ApplicationVersion appVersion = criteria.getApplicationVersion();
		// Both the version and its id must be non-null; otherwise the results span all application
		// versions.
		if(null != appVersion && null != appVersion.getId()){
			crit.add(Restrictions.eq("appVersion.id", appVersion.getId()));
		}

		return crit;
	}


	}
