package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.WorkflowServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.SpecimenSearchCriteria;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.helpers.SpecimenServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.SpecimenGroupCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowStatus;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Paged lookups of the workflows, specimen groups and specimens a user may pick for an analysis.
 * Every page total is counted with the same filters as the page contents.
 */
@Service("analysisService")
public class AnalysisServiceImpl implements AnalysisService {

    @Autowired
    protected WorkflowDAO workflowDAO;

    @Autowired
    private SpecimenDAO specimenDAO;

    @Autowired
    protected ContainerDAO containerDAO;

    @Autowired
    private AnalysisServiceHelper analysisServiceHelper;

    @Autowired
    protected SearchUtil searchUtil;

    @Autowired
    protected FolderAccessMap folderAccessMap;

    @Autowired
    private WorkflowServiceHelper workflowServiceHelper;

    @Autowired
    private SpecimenServiceHelper specimenServiceHelper; 
    
    private final static Logger logger = Logger.getLogger(AnalysisServiceImpl.class);

    /**
     * Returns one page of the requestor's workflows, leaving out PENDING ones. A null criteria
     * object gives an empty page with a total of 0, not an error.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public Page<Workflow> getAllowedWorkflows(Analysis analysis, WorkflowSearchCriteria workflowSearchCriteria, Pageable pageable) {
		logger.info("Entering in getAllowedWorkflows()");
    	int totalCnt = 0;
        List<Workflow> workflows = new ArrayList<Workflow>();
        AuthenticatedUser authenticatedUser = Util.getRequestor();
        String userID = authenticatedUser.getId();
        if(workflowSearchCriteria != null) {
        	logger.info("workflowSearchCriteria IS NOT NULL");
        	List<GRWorkflow> entityWorkflows = null;
        	logger.info("workflowSearchCriteria PARAMETERS :: "+workflowSearchCriteria.getFavorite() + " :: "+workflowSearchCriteria.getType() + " :: "+workflowSearchCriteria.getFactoryProvided() + " :: "+workflowSearchCriteria.getStatuses() + " :: "+workflowSearchCriteria.getTargetTechnique() + " :: "+workflowSearchCriteria.getSearchText()+ " :: "+workflowSearchCriteria.getSpecimenGroupTypes());
	        String searchText = "";
	        if(workflowSearchCriteria.getSearchText() != null){
	    		searchText = workflowSearchCriteria.getSearchText();
	    		// Validation and normalisation run only for non-empty text, so an empty or null
	    		// search text reaches the search as "".
	    		if (searchText != null && !searchText.isEmpty()) {
	                validateSearchText(searchText);
	                searchText = com.taldetec.ngs.mgc.util.VersionConstant.replaceSpaces(searchText).toLowerCase();
	             }
			}
	        String[] searchableFields = null;
			try {
				searchableFields = com.taldetec.ionreporter.ir.services.util.Util.getQueryStringArrayForSearchableColumn("workflowSearchableColumns");
			} catch (IOException e) {
				logger.error("IOException " + e.getMessage());
	            throw Util.getErrorCodeException("30012", logger, e);
			}
	        try {
	        	// The count and the page each get their own Criteria built from the same search
	        	// criteria. Both must carry the same restrictions or the page total will not match
	        	// the rows.
	        	Criteria totalCriteria = workflowServiceHelper.convertToHibCriteria(workflowSearchCriteria);
	        	totalCriteria.add(Restrictions.ne("status", WorkflowStatus.PENDING.getValue()));
	        	totalCnt = searchUtil.getSearchResultCount(GRWorkflow.class, searchText, totalCriteria, searchableFields, userID);
	            // With a zero count the result query is skipped, and the page is built from an
	            // empty list.
	            if(totalCnt > 0) {
	            	Criteria searchCriteria = workflowServiceHelper.convertToHibCriteria(workflowSearchCriteria);
	            	searchCriteria.add(Restrictions.ne("status", WorkflowStatus.PENDING.getValue()));
	            	IRSortField[] irSortFields = Util.getIRSortField(pageable);
	            	entityWorkflows = searchUtil.getSearchResults(GRWorkflow.class, searchText, pageable.getPageNumber(), pageable.getPageSize(), searchCriteria, searchableFields, userID, irSortFields);
	            }
	            logger.info("Total workflow found : "+totalCnt);
	            if(entityWorkflows != null) {
	            	 // These options skip converting the workflow's nested modules, reference
	            	 // files, plugins, primers, baselines, filter chains, annotation sets and
	            	 // report templates. The list entries carry only top-level workflow fields.
	            	 Set<ConversionOptions> conversionOptionSet = new HashSet<ConversionOptions>();
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_MODULE_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_REFERENCEFILE_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_ANNOTATION_SET_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_PLUGIN_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_PRIMER_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_WORKFLOW_BASELINE_CONVERSION);
	            	 conversionOptionSet.add(ConversionOptions.IGNORE_REPORT_TEMPLATE_CONVERSION);
			            for(GRWorkflow entityWorkflow : entityWorkflows) {
			            	workflows.add(EntityToServiceObject.workflowtoServiceObjectWorklow(entityWorkflow, conversionOptionSet));
			        }
	            }
	        } catch (ParseException e) {
            logger.error("ParseException " + e.getMessage(),e);
            throw Util.getErrorCodeException("30013", logger, e);
	        } catch (IOException e) {
	            logger.error("IOException " + e.getMessage(),e);
	            throw Util.getErrorCodeException("30012", logger, e);
	        }
        }
        Page<Workflow> page = new PageImpl<Workflow>(workflows, pageable, totalCnt);
        logger.info("Exiting in getAllowedWorkflows()");
        return page;
    }

	/**
	 * Returns one page of specimen groups for the analysis's workflow, grouped by the workflow's
	 * sample relation. The criteria only supply the unanalyzed flag, and a null flag counts as
	 * false.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<SpecimenGroup> getAllowedSpecimenGroups(Analysis analysis, SpecimenGroupCriteria criteria, Pageable pageable) {

		int totalCnt = 0;
    	
    	List<SpecimenGroup> specimenGroups = new ArrayList<SpecimenGroup>();
    	
    	AuthenticatedUser authenticatedUser = Util.getRequestor();
        String userID = authenticatedUser.getId();
        List<Set<SpecimenUploaderDetail>> specimenUploaderDetails = null;
        if(null != criteria){
        try {
        	
			String folderIds = getFolderIdString(userID);
			// The specimen ids are gathered before the workflow is checked, so a folder or
			// database failure is reported even when no workflow is selected.
			Set<String> specimenIds =  getAnalyzedOrUnanalyzedSpecimenIds(null!=criteria.getUnanalyzed()? criteria.getUnanalyzed() : false, folderIds);
        	Workflow workflow = analysis.getWorkflow();
        	// A missing workflow, a null id and an empty id are all reported as no workflow
        	// selected.
        	if(workflow == null || workflow.getId() ==null || workflow.getId().isEmpty()){
        		throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.NO_WORKFLOW_SELECTED.getValue(), logger, null);
        	}
        	GRWorkflow grWorkflow = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());
        	if(null == grWorkflow){
        		throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.NO_WORKFLOW_SELECTED.getValue(), logger, null);
        	}
        	GRWorkflowSampleRelation grWorkflowSampleRelation = grWorkflow.getWorkflowSampleRelation();
        	// A workflow with no sample relation cannot be grouped, so this is reported as
        	// specimen not found.
        	if(null == grWorkflowSampleRelation){
        		throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), null, null);
        	}
        	String relationName = grWorkflowSampleRelation.getRelation();
        	
        	// With no candidate specimens, the count stays 0 and no groups are fetched.
        	if(null != specimenIds && (!specimenIds.isEmpty())){
        		
        		totalCnt = specimenDAO.getSpecimenUploaderDetailCountGroupByRelation(specimenIds, relationName);
        		
        		specimenUploaderDetails = specimenDAO.getSpecimenUploaderDetailGroupByRelation(specimenIds, relationName, pageable.getPageNumber(), pageable.getPageSize());
        	}
        	if(specimenUploaderDetails != null && !specimenUploaderDetails.isEmpty()){
				for(Set<SpecimenUploaderDetail> spUploaderDetails :  specimenUploaderDetails){
					SpecimenGroup specimenGroup = EntityToServiceObject.SpecimenUploaderDetailToSpecimenGroup(spUploaderDetails);
					specimenGroups.add(specimenGroup);
				}
        	}
		} catch(GRDatabaseException e){
			logger.error("GRDatabaseException " + e.getMessage());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch(GREntityNotFoundException e){
			logger.error("GREntityNotFoundException " + e.getMessage());
			throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e);
		} 
		catch (Exception e) {
			logger.error("Exception " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
        }
        Page<SpecimenGroup> page = new PageImpl<SpecimenGroup>(specimenGroups, pageable, totalCnt);
		
		return page;
	}
	
	/**
	 * Fills the folder access map for this user, then reads that user's folder id string. Gives
	 * null if the map has no entry for the user.
	 */
	private String getFolderIdString(String userID) throws GRDatabaseException, GREntityNotFoundException {
        folderAccessMap.populateMapForUser(userID);
        Map<String, String> userFolderStringMap = folderAccessMap.getUserFolderStringMap();
        return userFolderStringMap.get(userID);
    }
	
	/**
	 * Analyzed specimens are those in a container with any of the listed statuses. With the flag
	 * set, those ids are passed as the set to leave out, and DELETED and PENDING specimens are
	 * dropped too. The flag is unboxed, so callers must not pass null.
	 */
	private Set<String> getAnalyzedOrUnanalyzedSpecimenIds(Boolean isUnanalyzed, String folderIds) throws HibernateException,
            GRDatabaseException {
        Set<String> specimenIdSet = containerDAO.getSpecimensIdsForContainerStatus(folderIds,
                new String[] { Constants.ContainerStatus.NOT_STARTED.getValue(), Constants.ContainerStatus.RUNNING.getValue(),
                        Constants.ContainerStatus.COMPLETED.getValue(), Constants.ContainerStatus.FAILED.getValue(),
                        Constants.ContainerStatus.PAUSED.getValue(), Constants.ContainerStatus.RESUMING.getValue(),
                        Constants.ContainerStatus.STOPPING.getValue() });
        if (isUnanalyzed) {
            return specimenDAO.getUnAnalyzedSpecimens(folderIds, new String[] { Constants.SampleStatus.DELETED.toString(),
                    Constants.SampleStatus.PENDING.toString() }, specimenIdSet);
        }
        return specimenIdSet;
    }

    
    /**
     * Returns one page of the requestor's specimens that have a file type usable by the analysis's
     * workflow, leaving out PENDING and DELETED specimens. A null criteria object gives an empty
     * page with a total of 0.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public Page<Specimen> getAllowedSpecimens(Analysis analysis, SpecimenSearchCriteria criteria, Pageable pageable) {
    	int totalCnt = 0;
    	
    	List<Specimen> specimens = new ArrayList<Specimen>();
    	
    	AuthenticatedUser authenticatedUser = Util.getRequestor();
        String userID = authenticatedUser.getId();
        
        Criteria totalCriteria = null;
        Criteria searchCriteria = null;
        String searchText = "";
        String[] searchFields = null;
    	if(null != criteria){
    		
    		if(null != criteria.getSearchText() && (!criteria.getSearchText().isEmpty())){
	    		logger.info("GETALLOWEDSPECIMENS : search text - "+criteria.getSearchText());
	    		searchText = criteria.getSearchText();
	    		if (searchText != null && !searchText.isEmpty()) {
	                validateSearchText(searchText);
	                // Searchable columns are loaded only for non-empty search text. Without text,
	                // searchFields stays null.
	                try {
						searchFields = Util.getQueryStringArrayForSearchableColumn("specimenSearchableColumns");
					} catch (IOException e) {
						 logger.error("GRDatabaseException " + e.getMessage());
						 throw Util.getErrorCodeException("30012", logger, e);
					}
	             }
    		}
    		// The count and the page again use separate Criteria objects. Every join and
    		// restriction below is added to both, so the total matches the page.
    		totalCriteria = specimenServiceHelper.convertToHibCriteria(criteria);
    		searchCriteria = specimenServiceHelper.convertToHibCriteria(criteria);
        	Workflow workflow = analysis.getWorkflow();
        	
        	if(workflow == null || workflow.getId() ==null || workflow.getId().isEmpty()){
        		throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.NO_WORKFLOW_SELECTED.getValue(), logger, null);
        	}    	
        	GRWorkflow grWorkflow = null;
        	try {
        		grWorkflow = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());
        	} catch (GRDatabaseException e1) {
				logger.error("GRDatabaseException " + e1.getMessage());
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e1);
			} catch (GREntityNotFoundException e1) {
				logger.error("GREntityNotFoundException " + e1.getMessage());
				throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e1);
			}
        	
        	// The application type is compared without regard to case. A null type falls to the
        	// BAM branch.
        	if(null != grWorkflow.getApplicationType() && Constants.WorkflowApplicationType.ANNOTATION.getValue().equalsIgnoreCase(grWorkflow.getApplicationType())){
        		//If workflow is annotation workflow search for specimens having vcf files
        		totalCriteria.createCriteria("readsetLI").createCriteria("irFile").add(Restrictions.eq("mediaType", Constants.MediaType.VCF.getValue()));
        		searchCriteria.createCriteria("readsetLI").createCriteria("irFile").add(Restrictions.eq("mediaType", Constants.MediaType.VCF.getValue()));
        		
        	}else{
        		totalCriteria.createCriteria("readsetLI").createCriteria("irFile").add(Restrictions.eq("mediaType", Constants.MediaType.BAM.getValue()));
        		searchCriteria.createCriteria("readsetLI").createCriteria("irFile").add(Restrictions.eq("mediaType", Constants.MediaType.BAM.getValue()));
        	}
        	// PENDING and DELETED specimens are left out, matching the statuses excluded from
        	// unanalyzed specimen groups.
        	Set<String> neStatus = new HashSet<String>();
        	neStatus.add(Constants.SampleStatus.PENDING.toString()); 
        	neStatus.add(Constants.SampleStatus.DELETED.toString());

        	totalCriteria.add(org.hibernate.criterion.Restrictions.not(org.hibernate.criterion.Restrictions.in("status", neStatus)));
        	searchCriteria.add(org.hibernate.criterion.Restrictions.not(org.hibernate.criterion.Restrictions.in("status", neStatus)));
	        
    		try {
    			List<com.taldetec.ngs.mgc.entities.Specimen> entitySpecimens = null;
    			totalCnt = searchUtil.getSearchResultCount(com.taldetec.ngs.mgc.entities.Specimen.class, searchText, totalCriteria, searchFields, userID);
    			if(totalCnt >0){
    				IRSortField[] irSortFields = Util.getIRSortField(pageable);
		            entitySpecimens = searchUtil.getSearchResults(com.taldetec.ngs.mgc.entities.Specimen.class, searchText, pageable.getPageNumber(), pageable.getPageSize(), searchCriteria, searchFields, userID, irSortFields);
		        }
    			// The user, organization and action parts of each specimen are not converted.
    			Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
    			conversionOptions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
    			conversionOptions.add(ConversionOptions.IGNORE_ORGANIZATION_CONVERSION);
    			conversionOptions.add(ConversionOptions.IGNORE_USER_CONVERSION);
    			
    			if(entitySpecimens != null && (!entitySpecimens.isEmpty())){
        			for(com.taldetec.ngs.mgc.entities.Specimen entitySpecimen : entitySpecimens){
        				Specimen modelSpecimen = com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenToServiceObjectSpecimen(entitySpecimen, conversionOptions);
        				specimens.add(modelSpecimen);
        			}
        		}
    			
    		} catch (ParseException e) {
    	        logger.error("ParseException " + e.getMessage(),e);
    	        throw Util.getErrorCodeException("30013", logger, e);
    	    } catch (IOException e) {
    	        logger.error("IOException " + e.getMessage(),e);
    	        throw Util.getErrorCodeException("30012", logger, e);
    	    } catch (Exception e) {
    			logger.error("Exception " + e.getMessage(), e);
    			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
    		}
    	}
    	logger.info("total count" + totalCnt);
    	Page<Specimen> page = new PageImpl<Specimen>(specimens, pageable, totalCnt);
 		return page;
 	}
    
    /**
     * Validation is passed to the helper inside a read-only transaction.
     */
    @Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean isValid(Analysis analysis) {
		return analysisServiceHelper.isValid(analysis);
	}
    
}
