/*
 * Handles multi-sample visualization requests. It checks that the requesting user may read the
 * given analyses, variomes and filter chain, then forwards their ids and a filter expression to an
 * external Python service over HTTP and returns that service's response as it comes back.
 * getResponse drives this flow. authenticateAnalysisAndGetIds rewrites each Analysis id to
 * "containerId:analysisId" and collects the entity analysis ids, authenticateVariomesAndGetIds
 * checks each variome through a sample id taken from its id, authenticateFilterChain checks the
 * chain, and toMongo turns the chain into an expression string. getAnalysisInfo depends on that
 * same id rewrite, then builds trimmed Analysis objects through containerToAnalysisObject,
 * getSpecimenGroup and getSpecimen. The only shared state is the Spring-injected collaborators.
 */
package com.taldetec.ionreporter.visualization.services.impl;

import com.taldetec.ionreporter.common.services.model.Revision;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToDSE;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.mgc.services.model.Attribute;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.FilterChain;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.SpecimenRelation;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.pelrotra.iontorrent.ionreporter.ir.services.FilterChainService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType.SpecimenRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variomes;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.visualization.services.MultiSampleVizService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

/**
 * Registered as the Spring bean "multiSampleVizService"; every field below is injected by Spring,
 * so no request data is kept between calls.
 */
@Service("multiSampleVizService")
public class MultiSampleVizServiceImpl implements  MultiSampleVizService{

	/**
	 * Shared logger; most progress messages go through the private log(String) helper, which
	 * writes them at WARN level.
	 */
	private static Logger     log                                  = Logger.getLogger(MultiSampleVizServiceImpl.class);
	/**
	 * Key looked up in the server property file to find the base URL of the Python service that
	 * getResponse calls.
	 */
	public static final String PYTHON_SERVER_URL                 = "python.server.url";
	
	@Autowired
	private ApplicationContext appContext;
	
	/**
	 * Used by getSpecimen to find the specimen holding a given relation type inside a container.
	 */
	@Autowired
	private SpecimenRelationDAO specimenRelationDAO;
	
	@Autowired
	private SpecimenDAO specimenDAO;
	
	/**
	 * Reads containers by id, both for getAnalysisInfo and for resolving a container id to its
	 * entity analysis id.
	 */
	@Autowired
	private ContainerDAO containerDAO;

	/**
	 * Decides whether a user may access a container; consulted once per analysis in
	 * authenticateAnalysisAndGetIds.
	 */
	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;
	
	/**
	 * Resolves a filter chain from a template that carries only its id; used by toMongo.
	 */
	@Autowired
	private FilterChainService filterChainService;

	/**
	 * Access check for samples; variome access is granted or refused through the sample id taken
	 * from the variome id.
	 */
	@Autowired
	private AccessControlManager<Specimen> sampleAccessControlManager;

	/**
	 * Performs the single outbound GET to the Python service in getResponse.
	 */
	@Autowired
	private RestTemplate restTemplate;
	/**
	 * Access check for the filter chain passed to getResponse; a null chain skips the check
	 * entirely.
	 */
	@Autowired
    private AccessControlManager<FilterChain> filterChainAccessControlManager;
	
    /**
     * Runs in a read-only transaction that joins any existing one. All three access checks run
     * before any outbound call, and each throws an error-code exception on refusal. As a side
     * effect, the caller's Analysis objects leave with rewritten ids.
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public ResponseEntity<String> getResponse(String module, String method,  Analyses analyses, Variomes variomes, com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain,  String params) {

    	AuthenticatedUser authenticatedUser = Util.getRequestor();

    	log("========== START MultiSampleVizServiceImpl");
    	// Rewrites each analysis id in place to "containerId:analysisId" and returns the entity
    	// analysis ids. An analysis the user may not access ends the request here.
    	String[] analysisIds = authenticateAnalysisAndGetIds(analyses, authenticatedUser);
    	// Returns the original variome ids unchanged once each one passes the sample-level access
    	// check. A null Variomes yields an empty array, not null.
    	String[] variomeIds = authenticateVariomesAndGetIds(variomes, authenticatedUser);
    	if(analysisIds!=null)
    		log("Got analysiIds: " + Arrays.toString(analysisIds));
    	if(variomeIds!=null)
    		log("Got variomeIds: " + Arrays.toString(variomeIds));
    	// Runs before the client is built, so a refused filter chain stops the request before any
    	// URL is assembled or sent.
    	authenticateFilterChain(filterChain, authenticatedUser);

    	// The base URL comes from the server property file under PYTHON_SERVER_URL; module and
    	// method are handed to the client with it.
    	PythonAPIClient python = new PythonAPIClient( VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME).getProperty(PYTHON_SERVER_URL), module, method);
		// The configured database server address is passed along, so the Python side reads from
		// the same store as this server.
		String mongo = (String) Config.get(Config.SERVER);
		log("Using Mongo server on: " + mongo);
		python.addParameter("mongoserver", mongo);
    	
    	// Both id arrays come back non-null from the authenticate methods; an empty input gives an
    	// empty array.
    	python.addParameter("analysisids", analysisIds);
    	python.addParameter("variomeids", variomeIds);
    	// varfilter is added only when a chain was given. toMongo can still return null when the
    	// chain is not found or cannot be converted, and that null is then passed as the value.
    	if(filterChain!=null) {
    		String mongoFilterChain = toMongo(filterChain.getId(), variomes);
    		python.addParameter("varfilter", mongoFilterChain);
    	}

    	// Caller-supplied parameters are added after the fixed ones above.
    	python.addInputParameters(params);
    	log("Calling python with url:\n" + python.getFullUrl());
    	// Any failure, such as a RestTemplate error for a 4xx or 5xx reply, is logged with its
    	// message and rethrown unchanged to the caller.
    	try {
    	    // the full URL is encoded already: as a URI it is sent as it is, not encoded once more
    	    ResponseEntity<String> response = restTemplate.getForEntity( java.net.URI.create(python.getFullUrl()), String.class);
    	    return response;
    	} catch( Exception e ) {
    	    log.error( "Python request failed with " + e.getMessage(), e );
    	    throw e;
    	}
    }
    
	/**
	 * Returns one trimmed Analysis for each entry whose container resolves to a non-null result.
	 * It must run the access check first: that call both refuses unauthorized entries and rewrites
	 * each id to "containerId:analysisId", which the loop below splits again.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public List<Analysis> getAnalysisInfo(Analyses analyses) {
		log("========== START getAnalysisInfo");
	    AuthenticatedUser authenticatedUser = Util.getRequestor();
	    // The returned id array is not needed here; the call is made for its access check and for
	    // the in-place id rewrite.
	    authenticateAnalysisAndGetIds(analyses, authenticatedUser);
	    
	    List<Analysis> serviceAnalysis = new ArrayList<Analysis>();
	    // Of these options, the shown converters read only IGNORE_WORKFLOW_CONVERSION, which cuts
	    // the workflow down to id and name. IGNORE_SPECIMEN_CONVERSION is not added, so specimens
	    // are converted in full. Repeated entries collapse, because this is a HashSet.
	    Set<ConversionOptions> options = new HashSet<ConversionOptions>();
	    options.add(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION);
	    options.add(ConversionOptions.IGNORE_FILTER_CONVERSION);
	    options.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
	    options.add(ConversionOptions.IGNORE_ANALYSIS_MODULE_CONVERSION);
	    options.add(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);
	    options.add(ConversionOptions.IGNORE_ANALYSISTEMPLATE_CONVERSION);
	    options.add(ConversionOptions.IGNORE_ANNOTATION_SET_CONVERSION);
	    options.add(ConversionOptions.IGNORE_ANALYSISTEMPLATE_CONVERSION);
	    options.add(ConversionOptions.IGNORE_CNVBASELINE_CONVERSION);
	    options.add(ConversionOptions.IGNORE_CHILD_ACTIONS);
	    options.add(ConversionOptions.IGNORE_ORGANIZATION_CONVERSION);
	    options.add(ConversionOptions.IGNORE_REPORT_TEMPLATE_CONVERSION);
	    options.add(ConversionOptions.IGNORE_SPECIMEN_FILES_CONVERSION);
	    options.add(ConversionOptions.IGNORE_WORKFLOW_MODULE_CONVERSION);
	    options.add(ConversionOptions.IGNORE_CONTAINER_PLUGIN_CONVERSION);
	    options.add(ConversionOptions.IGNORE_USER_CONVERSION);
	    options.add(ConversionOptions.IGNORE_WORKFLOW_MODULE_CONVERSION);
	    options.add(ConversionOptions.IGNORE_WORKFLOW_CONVERSION);
	    options.add(ConversionOptions.IGNORE_WORKFLOW_BASELINE_CONVERSION);
	    options.add(ConversionOptions.IGNORE_WORKFLOW_PRIMER_CONVERSION);
	    options.add(ConversionOptions.IGNORE_WORKFLOW_REFERENCEFILE_CONVERSION);
	    options.add(ConversionOptions.IGNORE_WORKFLOW_PLUGIN_CONVERSION);
	    options.add(ConversionOptions.IGNORE_FLAGS_CONVERSION);
	    options.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
	    options.add(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);
	    
	    for(Analysis analysis : analyses) {
	    	String fullid = analysis.getId();
	    	try {
	    		// Recovers the container id from the rewritten id. For example, "C12:A34" has its
	    		// colon at 3, giving cid "C12". An id with no colon, or with one at index 0, is
	    		// used whole.
	    		int col = fullid.indexOf(":");
	    		String cid = col>0?fullid.substring(0, col):fullid;
	    		Container entityContainer = containerDAO.getContainerById(cid);
	    	    Analysis san = containerToAnalysisObject(entityContainer, options);
	    	    if(san!=null) {
	    	    	log.info("Got analysis for fullid="+fullid + ":" + san);
	    	    	log.info("Got analysis for cid="+cid + ": name="+san.getName()+", specs=" + san.getSpecimens()
	    	    	);
	    	    	log.info("Got analysis for cid="+cid + ": specimengroup" + san.getSpecimenGroup()
	    	    	);
	    	    	// These parts of the result are cleared so they do not travel back to the
	    	    	// caller.
	    	    	san.setActions(null);
	    	    	san.setModules(null);
	    	    	san.setPlugins(null);
	    	    	san.setPrimers(null);
	    	    	san.setSharedBy(null);
	        	    serviceAnalysis.add(san);
	    	    }
	    	    else {
	    	    	// A null conversion result is only logged; that entry is left out and the loop
	    	    	// goes on.
	    	    	log.error("Got no analysis for full id " + fullid + ", cid=" + cid);
	    	    }
	    	} catch (GRDatabaseException e) {
	    		log.error("GRDatabaseException : "+e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), log, e);
			} catch (GREntityNotFoundException e) {
				log.error("GREntityNotFoundException : "+e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), log, e);
			} 
	    }
	    return serviceAnalysis;
	}
	
	
	/**
	 * Converts entity Container to service layer Analysis.
	 * 
	 * @param container
	 * @return Analysis
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	public Analysis containerToAnalysisObject(Container container, Set<ConversionOptions>... options) throws GREntityNotFoundException, GRDatabaseException {

		// Only the first set in the varargs is honoured; when none is passed, an empty set means
		// full workflow conversion. Fields are copied only for a non-null container, and the
		// options are passed on unchanged to getSpecimenGroup.
		log.info("containerToAnalysisObject for " + container.getId());
		Set<ConversionOptions> set = new HashSet<ConversionOptions>();
		if (null != options && options.length > 0) {
			set = options[0];
		}

		long startTime = Calendar.getInstance().getTimeInMillis();
		Analysis analysis = new Analysis();

		if (container != null) {
			analysis.setId(container.getId());
			analysis.setName(container.getName());

			// With IGNORE_WORKFLOW_CONVERSION, only the workflow's id and name are copied, so the
			// container's workflow must be non-null on that branch.
			if (!set.contains(ConversionOptions.IGNORE_WORKFLOW_CONVERSION)) {
				Workflow workflow = workflowtoServiceObjectWorklow(container.getWorkflow());
				analysis.setWorkflow(workflow);
			} else {
				Workflow workflow = new Workflow();
				workflow.setId(container.getWorkflow().getId());
				workflow.setName(container.getWorkflow().getName());
				analysis.setWorkflow(workflow);
			}
			
			analysis.setDescription(container.getDescription());

			// A null progress leaves the Analysis progress at its default rather than setting
			// zero.
			if (container.getProgress() != null) {
				analysis.setProgress(container.getProgress().intValue());
			}
			SpecimenGroup specimenGroup = getSpecimenGroup(container, options);
			analysis.setSpecimenGroup(specimenGroup);
		}
		
		GRWorkflowApplicationType workflowApplicationType = container.getWorkflowApplicationType();
		// The application type is set only when the entity has one and it converts to a non-null
		// service value.
		if (null != workflowApplicationType) {
			ApplicationType applicationType = EntityToServiceObject.grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(workflowApplicationType);
			if (null != applicationType) {
				analysis.setApplicationType(applicationType);
			}
		}
		
		// Elapsed time since startTime is logged under this method's name.
		Util.logTimeTaken(startTime, "containerToAnalysisObject");
		return analysis;
	}
	
	/**
	 * Translates entity Specimen object to ServiceObject Specimen
	 * 
	 * @param specimen
	 * @param conversionOptions
	 * @return
	 */
	public com.taldetec.ionreporter.mgc.services.model.Specimen specimenToServiceObjectSpecimen(final Specimen specimen, Set<ConversionOptions>... conversionOptions) {
		// Builds a service Specimen holding id, name and a reduced attribute set. Organization and
		// metadata are explicitly cleared to keep the result small.
		com.taldetec.ionreporter.mgc.services.model.Specimen modelSpecimen = new com.taldetec.ionreporter.mgc.services.model.Specimen();
		modelSpecimen.setId( specimen.getId());
		modelSpecimen.setName( specimen.getName());
		// Passed to the attribute converter as its skip-child-action flag for every attribute of
		// this specimen.
		boolean skipChildAction = true;
		Set<SpecimenAttribute> specimenAttributes = new HashSet<SpecimenAttribute>();
        Set<com.taldetec.ngs.mgc.entities.SpecimenAttribute> entities = specimen.getAttributeLI();
        if(null != entities){
            for(com.taldetec.ngs.mgc.entities.SpecimenAttribute specimenAttribute : entities){
            	// Clears the controlled vocabulary on the loaded entity attribute itself before
            	// conversion, so the converter never sees it. This changes the in-memory entity,
            	// not just the copy.
            	specimenAttribute.getAttribute().setControlledVocab(null);
            	SpecimenAttribute satt = com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenAttributeToServiceObjectSpecimenAttribute(specimenAttribute, modelSpecimen, skipChildAction);
            	Attribute att = satt.getAttribute();
            	// remove what we don't need
            	att.setControlledVocabulary(null);
            	att.setCreatedBy(null);
            	att.setOrganization(null);
            	att.setOwner(null);
            	att.setLastModifiedBy(null);
            	att.setLastModifiedOn(null);
            	att.setStatus(null);
            	att.setType(null);
            	att.setDisplayOrder(null);
            	
            	// Collected in a HashSet, so attributes that compare equal under
            	// SpecimenAttribute.equals are kept once.
            	specimenAttributes.add(satt);
            	log.info("Got att: " + specimenAttribute.getAttribute().getName() + ":" + specimenAttribute.getValue());
			}
        }
        // remove what we don't need
		modelSpecimen.setOrganization(null);
		modelSpecimen.setMetadata(null);
  	    modelSpecimen.setAttributes(specimenAttributes);
        return modelSpecimen;
	}

	/**
	 * Returns the specimen that holds relationType in the container. It returns null when the
	 * container is null, when relationType is null or empty, or when no relation matches. With
	 * ignoreSpecimenConversion set, only id and name are filled; otherwise the full conversion is
	 * used.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public com.taldetec.ionreporter.mgc.services.model.Specimen getSpecimen(Container container, String relationType, boolean ignoreSpecimenConversion) throws GREntityNotFoundException, GRDatabaseException {

		if ((null != container) && (null != relationType) && !relationType.isEmpty()) {
			log.info("fetching specimen with given relationship in provided container " + container.getId() + "  relationship " + relationType);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("relationType", relationType);
			params.put("container.id", container.getId());
			
			// The query matches on relation type and container id together, so the same specimen
			// id can appear under different roles.
			List<SpecimenRelation> list = specimenRelationDAO.getList(SpecimenRelation.class, params);
			Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
			conversionOptions.add(ConversionOptions.IGNORE_FLAGS_CONVERSION);
			conversionOptions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
			conversionOptions.add(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);

			if (null != list && !list.isEmpty()) {
				// When several relations match, only the first in the DAO's returned order is
				// used.
				SpecimenRelation specimenRelation = list.get(0);
				log.info("converting specimen to model " + specimenRelation.getSpecimenId());
				Specimen specimen = specimenDAO.getSpecimenById(specimenRelation.getSpecimenId());
				if(ignoreSpecimenConversion) {
					// only id and name are needed here
					com.taldetec.ionreporter.mgc.services.model.Specimen modelSpecimen = new com.taldetec.ionreporter.mgc.services.model.Specimen();
					modelSpecimen.setId( specimen.getId());
					modelSpecimen.setName( specimen.getName());
					return modelSpecimen;
				}
				else {
					return specimenToServiceObjectSpecimen(specimen, conversionOptions);
				}
			}
		}
		log.info("end getSpecimen ");
		return null;
	}
	
	/**
	 * Builds the specimen group of a container from its relationship type.
	 * 
	 * @param container
	 * @param conversionOptions
	 * @return
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	public SpecimenGroup getSpecimenGroup(Container container, Set<ConversionOptions>... conversionOptions) throws GREntityNotFoundException, GRDatabaseException {
		// Builds the SpecimenGroup for a container from its relationship type, compared
		// case-insensitively. The type must be non-null, since equalsIgnoreCase is called on it. A
		// type that matches no branch yields a group with no group type set and no members.
		log.info("populating specimen group information for " + container.getName());

		Set<ConversionOptions> options = new HashSet<ConversionOptions>();
		if (conversionOptions != null && conversionOptions.length > 0) {
			options = conversionOptions[0];
		}
		// Read from the first options set only; when set, members carry a specimen with just id
		// and name.
		boolean ignoreSpecimenConversion = options.contains(ConversionOptions.IGNORE_SPECIMEN_CONVERSION);
		
		SpecimenGroup specimenGroup = new SpecimenGroup();
		Set<SpecimenGroupRelationship> specimenGroupRelationships = new LinkedHashSet<SpecimenGroupRelationship>();
		// This local DAO, fetched by bean name, shadows the injected specimenDAO field for the
		// rest of this method.
		SpecimenDAO specimenDAO = (SpecimenDAO) ApplicationContextProvider.getBean("specimenDAO");

		specimenGroup.setMembers(specimenGroupRelationships);

		// SELF and SINGLE_RNA_FUSION share one path and differ only in the group type they set.
		if (container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.SELF.getValue()) || container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.SINGLE_RNA_FUSION.getValue())) {
			if (container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.SELF.getValue())) {
				specimenGroup.setGroupType(SpecimenGroupType.SINGLE);
			} else {
				specimenGroup.setGroupType(SpecimenGroupType.SINGLE_RNA_FUSION);
			}
			// A single PROBAND member is created. The loop sets its specimen once per analysis
			// specimen, so with several analysis specimens the last one iterated is kept.
			SpecimenGroupRelationship specimenGroupRelationship = new SpecimenGroupRelationship(specimenGroup);
			specimenGroupRelationship.setRole(SpecimenRelationship.PROBAND);
			specimenGroupRelationship.setGroup(specimenGroup);
			Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
			if (null != analysisSpecimens) {
				Iterator<AnalysisSpecimen> iterator = analysisSpecimens.iterator();
				while (iterator.hasNext()) {
					AnalysisSpecimen analysisSpecimen = iterator.next();
					Specimen specimen = specimenDAO.getSpecimenById(analysisSpecimen.getAnalysisSpecimenId().getSpecimenId());
					if(ignoreSpecimenConversion) {
						com.taldetec.ionreporter.mgc.services.model.Specimen modelSpecimen = new com.taldetec.ionreporter.mgc.services.model.Specimen();
						modelSpecimen.setId( specimen.getId());
						modelSpecimen.setName( specimen.getName());
						specimenGroupRelationship.setSpecimen(modelSpecimen);
					}
					else {
						specimenGroupRelationship.setSpecimen(specimenToServiceObjectSpecimen(specimen, conversionOptions));
					}
				}
			}
			specimenGroupRelationships.add(specimenGroupRelationship);
		} else if (container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.MULTI.getValue())) {
			// MULTI gets one NONE-role member per analysis specimen. The LinkedHashSet keeps them
			// in the order the container's set iterates.
			specimenGroup.setGroupType(SpecimenGroupType.MULTI);
			Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
			if (null != analysisSpecimens) {
				
				Iterator<AnalysisSpecimen> iterator = analysisSpecimens.iterator();
				while (iterator.hasNext()) {
					AnalysisSpecimen analysisSpecimen = iterator.next();
					SpecimenGroupRelationship specimenGroupRelationship = new SpecimenGroupRelationship(specimenGroup);
					specimenGroupRelationship.setRole(SpecimenRelationship.NONE);
					specimenGroupRelationship.setGroup(specimenGroup);

					Specimen specimen = specimenDAO.getSpecimenById(analysisSpecimen.getAnalysisSpecimenId().getSpecimenId());
					if(ignoreSpecimenConversion) {
						com.taldetec.ionreporter.mgc.services.model.Specimen modelSpecimen = new com.taldetec.ionreporter.mgc.services.model.Specimen();
						modelSpecimen.setId( specimen.getId());
						modelSpecimen.setName( specimen.getName());
						specimenGroupRelationship.setSpecimen(modelSpecimen);
					}
					else {
						specimenGroupRelationship.setSpecimen(specimenToServiceObjectSpecimen(specimen, conversionOptions));
					}
					specimenGroupRelationships.add(specimenGroupRelationship);
				}
			}

		} else if (container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue())) {
			// Paired groups always get both a SAMPLE and a CONTROL member. Either member may hold
			// a null specimen when getSpecimen finds no relation.
			specimenGroup.setGroupType(SpecimenGroupType.PAIRED);
			SpecimenGroupRelationship sampleSpecimenGroupRelationship = new SpecimenGroupRelationship(specimenGroup);
			sampleSpecimenGroupRelationship.setRole(SpecimenRelationship.SAMPLE);
			SpecimenGroupRelationship controlSpecimenGroupRelationship = new SpecimenGroupRelationship(specimenGroup);
			controlSpecimenGroupRelationship.setRole(SpecimenRelationship.CONTROL);

			sampleSpecimenGroupRelationship.setGroup(specimenGroup);
			controlSpecimenGroupRelationship.setGroup(specimenGroup);
			// Failures are logged, not rethrown, so the members are still added. If the SAMPLE
			// lookup throws, the CONTROL lookup is never tried and both specimens stay unset.
			try {
				com.taldetec.ionreporter.mgc.services.model.Specimen specimen = getSpecimen(container, SpecimenRelationship.SAMPLE.toString(), ignoreSpecimenConversion);
				sampleSpecimenGroupRelationship.setSpecimen(specimen);
				specimen = getSpecimen(container, SpecimenRelationship.CONTROL.toString(), ignoreSpecimenConversion);
				controlSpecimenGroupRelationship.setSpecimen(specimen);
			} catch (Exception ex) {
				log.error(ex, ex);
				log.error("ERROR OCCURRED WHILE SETTING SPECIMEN IN SpecimenGroupRelationship " + SpecimenGroupType.PAIRED.toString());
			}
			specimenGroupRelationships.add(sampleSpecimenGroupRelationship);
			specimenGroupRelationships.add(controlSpecimenGroupRelationship);

		} else if (container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue())) {
			// Same pattern as the sample/control branch, with TUMOR and NORMAL roles looked up by
			// the enum names.
			specimenGroup.setGroupType(SpecimenGroupType.PAIRED_TUMOR_NORMAL);
			SpecimenGroupRelationship specimenGroupRelationshipTumor = new SpecimenGroupRelationship(specimenGroup);
			specimenGroupRelationshipTumor.setRole(SpecimenRelationship.TUMOR);
			SpecimenGroupRelationship specimenGroupRelationshipNormal = new SpecimenGroupRelationship(specimenGroup);
			specimenGroupRelationshipNormal.setRole(SpecimenRelationship.NORMAL);

			specimenGroupRelationshipTumor.setGroup(specimenGroup);
			specimenGroupRelationshipNormal.setGroup(specimenGroup);
			try {
				com.taldetec.ionreporter.mgc.services.model.Specimen specimen = getSpecimen(container, SpecimenRelationship.TUMOR.toString(), ignoreSpecimenConversion);
				specimenGroupRelationshipTumor.setSpecimen(specimen);
				specimen = getSpecimen(container, SpecimenRelationship.NORMAL.toString(), ignoreSpecimenConversion);
				specimenGroupRelationshipNormal.setSpecimen(specimen);

			} catch (Exception ex) {
				log.error(ex, ex);
				log.error("ERROR OCCURRED WHILE SETTING SPECIMEN IN SpecimenGroupRelationship " + SpecimenGroupType.PAIRED_TUMOR_NORMAL.toString());

			}
			specimenGroupRelationships.add(specimenGroupRelationshipTumor);
			specimenGroupRelationships.add(specimenGroupRelationshipNormal);

		} else if (container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.MENDELIAN.getValue())) {
			// MENDELIAN is reported as MULTI but gets no members, unlike the MULTI branch above.
			specimenGroup.setGroupType(SpecimenGroupType.MULTI);
		} else if (container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.TRIO.getValue())) {
			// Three members, PROBAND, FATHER and MOTHER, are always added. An exception stops the
			// remaining lookups, so later roles keep a null specimen.
			specimenGroup.setGroupType(SpecimenGroupType.TRIO);
			SpecimenGroupRelationship specimenGroupRelationshipProband = new SpecimenGroupRelationship(specimenGroup);
			specimenGroupRelationshipProband.setRole(SpecimenRelationship.PROBAND);
			SpecimenGroupRelationship specimenGroupRelationshipFather = new SpecimenGroupRelationship(specimenGroup);
			specimenGroupRelationshipFather.setRole(SpecimenRelationship.FATHER);
			SpecimenGroupRelationship specimenGroupRelationshipMother = new SpecimenGroupRelationship(specimenGroup);
			specimenGroupRelationshipMother.setRole(SpecimenRelationship.MOTHER);

			specimenGroupRelationshipProband.setGroup(specimenGroup);
			specimenGroupRelationshipFather.setGroup(specimenGroup);
			specimenGroupRelationshipMother.setGroup(specimenGroup);
			try {

				com.taldetec.ionreporter.mgc.services.model.Specimen specimen = getSpecimen(container, SpecimenRelationship.PROBAND.toString(), ignoreSpecimenConversion);
				specimenGroupRelationshipProband.setSpecimen(specimen);
				specimen = getSpecimen(container, SpecimenRelationship.FATHER.toString(), ignoreSpecimenConversion);
				specimenGroupRelationshipFather.setSpecimen(specimen);
				specimen = getSpecimen(container, SpecimenRelationship.MOTHER.toString(), ignoreSpecimenConversion);
				specimenGroupRelationshipMother.setSpecimen(specimen);

			} catch (Exception ex) {
				log.error(ex, ex);
				log.error("ERROR OCCURRED WHILE SETTING SPECIMEN IN SpecimenGroupRelationship " + SpecimenGroupType.TRIO.toString());

			}
			specimenGroupRelationships.add(specimenGroupRelationshipProband);
			specimenGroupRelationships.add(specimenGroupRelationshipFather);
			specimenGroupRelationships.add(specimenGroupRelationshipMother);

		} else if (container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue())) {
			// Unlike the other paired branches, the stored relation names here come from
			// convertToSpecimenRelationshipTypes rather than the enum's toString.
			specimenGroup.setGroupType(SpecimenGroupType.DNA_RNA_FUSION);
			SpecimenGroupRelationship specimenGroupRelationshipDNA = new SpecimenGroupRelationship(specimenGroup);
			specimenGroupRelationshipDNA.setRole(SpecimenRelationship.DNA_FUSION);
			SpecimenGroupRelationship specimenGroupRelationshipRNA = new SpecimenGroupRelationship(specimenGroup);
			specimenGroupRelationshipRNA.setRole(SpecimenRelationship.RNA_FUSION);

			specimenGroupRelationshipDNA.setGroup(specimenGroup);
			specimenGroupRelationshipRNA.setGroup(specimenGroup);
			try {
				String specimenRelationshipDNA = ServiceObjectToEntity.convertToSpecimenRelationshipTypes(SpecimenRelationship.DNA_FUSION);
				com.taldetec.ionreporter.mgc.services.model.Specimen specimen = getSpecimen(container, specimenRelationshipDNA, ignoreSpecimenConversion);
				specimenGroupRelationshipDNA.setSpecimen(specimen);
				String specimenRelationshipRNA = ServiceObjectToEntity.convertToSpecimenRelationshipTypes(SpecimenRelationship.RNA_FUSION);
				specimen = getSpecimen(container, specimenRelationshipRNA, ignoreSpecimenConversion);
				specimenGroupRelationshipRNA.setSpecimen(specimen);

			} catch (Exception ex) {
				log.error(ex, ex);
				log.error("ERROR OCCURRED WHILE SETTING SPECIMEN IN SpecimenGroupRelationship " + SpecimenGroupType.DNA_RNA_FUSION.toString());
			}
			specimenGroupRelationships.add(specimenGroupRelationshipDNA);
			specimenGroupRelationships.add(specimenGroupRelationshipRNA);
		}
		// This is the same set object already attached above, so the call leaves the members
		// unchanged.
		specimenGroup.setMembers(specimenGroupRelationships);
		log.info("Information populated for specimen group " + container.getName());
		return specimenGroup;
	}
	
	/**
	 * Converts entity workflow to service layer Workflow.
	 * 
	 * @param entityWorkflow
	 * @param options
	 * @return
	 */
	public static Workflow workflowtoServiceObjectWorklow(GRWorkflow entityWorkflow, Set<ConversionOptions>... options) {
		// Static and independent of instance state. A null entity yields an empty Workflow with no
		// fields copied. Revision is always set but named only when a workflow version exists. The
		// grouping type is set only when a sample relation exists.
		long startTime = Calendar.getInstance().getTimeInMillis();
		Workflow modelWorkflow = new Workflow();
		if (entityWorkflow != null) {
			modelWorkflow.setId(entityWorkflow.getId());
			modelWorkflow.setName(entityWorkflow.getName());
			modelWorkflow.setDescription(entityWorkflow.getDescription());
			modelWorkflow.setFactoryProvided(entityWorkflow.isFactoryProvided());
			modelWorkflow.setCreatedOn(Util.getJodaDateTimeFromUtilDate(entityWorkflow.getCreatedOn()));
			modelWorkflow.setStatus(EntityToServiceObject.getWorkflowStatus(entityWorkflow.getStatus()));
			modelWorkflow.setApplicationType(EntityToServiceObject.grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(entityWorkflow.getWorkflowApplicationType()));
			
			Revision revision = new Revision();
			if (null != entityWorkflow.getWorkflowVersion()) {
				revision.setName(entityWorkflow.getWorkflowVersion().toString());
			}
			modelWorkflow.setRevision(revision);
			if (entityWorkflow.getWorkflowSampleRelation() != null) {
			    modelWorkflow.setGroupingType(EntityToServiceObject.grWorkflowSampleRelationtoWorkflowSpecimenGroupType(entityWorkflow.getWorkflowSampleRelation()));
			}
		}
		Util.logTimeTaken(startTime, "workflowtoServiceObjectWorklow");
		return modelWorkflow;
	}
	
	/**
	 * Routes the service's progress messages at WARN level through the shared logger.
	 */
	private void log(String s) {
		log.warn(s);
	}
	
	/**
	 * Resolves a container id to the analysis id behind its first analysis specimen, or null when
	 * the container has none or that specimen has no key. Any exception, including a missing
	 * container, is logged and replaced by an ANALYSIS_NOTFOUND error-code exception.
	 */
	public String getEntityAnalysisId( String containerId ) {
		
		String entityAnalsisId = null;
		try {
			Container container = containerDAO.getContainerById(containerId);
			Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
			
			if( null == analysisSpecimens || analysisSpecimens.size() <= 0) {
				return entityAnalsisId;
			}
			Iterator<AnalysisSpecimen> iterator = analysisSpecimens.iterator();
			// Only the first element from the set's iterator is read; any other analysis specimens
			// are ignored.
			AnalysisSpecimen analysisSpecimen = iterator.next();
			AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
			
			if(null == analysisSpecimenPK) {
				return entityAnalsisId;
			} else {
				return analysisSpecimenPK.getAnalysis().getId();
			}

		} catch(Exception ex) {
			log.error("Could not get getEntityAnalysisId for container " + containerId, ex);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), log, null);
		}
	}
	
	/**
	 * Thin private wrapper so the authentication loop resolves analysis ids through
	 * getEntityAnalysisId.
	 */
	private String getAnalysisId(String container_id) {
		return getEntityAnalysisId(container_id);
	}
	
	/**
	 * Checks access per analysis and stops at the first refusal with ACCESS_DENIED. For container
	 * "C12" with analysis "A34", "A34" is collected and the analysis id becomes "C12:A34". A null
	 * analysis id from getEntityAnalysisId becomes "C12:null". The rewrite is in place, so a
	 * second pass over the same objects would check the rewritten id.
	 */
	private String[] authenticateAnalysisAndGetIds(Analyses analyses, AuthenticatedUser authenticatedUser) {
		List<String> analysisIds = new ArrayList<String>();
		if (analyses != null) {
			String authenticatedUserId = authenticatedUser.getId();
			for (Analysis analysis : analyses) {
				try {
					String containerId = analysis.getId();
					log("authenticateAnalysisAndGetIds: checking " + containerId);
					
					if (!analysisServiceHelper.hasAccess(authenticatedUserId, containerId)) {
						log.error(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue());
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue(), log, null);
					}
					String aid = getAnalysisId(containerId);
					analysisIds.add(aid);
					// replace the id with container_id:analysis_id
					analysis.setId(containerId+":"+aid);
				} catch (GREntityNotFoundException e) {
					log.error(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), e);
					throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), log, e);
				} catch (GRDatabaseException e) {
					log.error(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), log, e);
				}
			}
		}
		return analysisIds.toArray(new String[analysisIds.size()]);
	}
	
	/**
	 * Takes the text before the first underscore and drops a leading "s" when a digit follows it.
	 * For example, "s123_x" gives "s123" and then "123", while "abc_x" gives "abc". An id with no
	 * underscore, or a prefix of just "s", makes substring or charAt throw; the caller turns that
	 * into access denied.
	 */
	private String getSampleIdFromVariomeId(String variomeid) {
		String sampleid = variomeid.substring( 0, variomeid.indexOf("_") );	// can be sample_referece or reference_sample
		if(sampleid.startsWith("s") && Character.isDigit(sampleid.charAt(1)))
			sampleid = sampleid.substring(1);
		log("Got sampleid " + sampleid + " from variomeid " + variomeid);
		return 	sampleid;
	}
	
	/**
	 * Each variome is checked through its sample id. Any failure, including a malformed id or a
	 * missing sample, leaves hasAccess false and ends the request with ACCESS_DENIED. The original
	 * variome ids, not the sample ids, are returned.
	 */
	private String[] authenticateVariomesAndGetIds(Variomes variomes, AuthenticatedUser authenticatedUser) {
		List<String> variomeIds = new ArrayList<String>();
		if (variomes != null) {
			String authenticatedUserId = authenticatedUser.getId();
			for (Variome variome : variomes) {
				log("authenticateVariomesAndGetIds: variome id=" + variome.getId());
				boolean hasAccess = false;
				try {
					String sampleid = getSampleIdFromVariomeId(variome.getId());
					hasAccess = sampleAccessControlManager.hasAccess(Specimen.class, authenticatedUserId, sampleid);
				} catch (GREntityNotFoundException e) {
					log.error(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), e);
				} catch (GRDatabaseException e) {
					log.error(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), e);
				}
				catch(Exception ex) {
					log.error("Could not authenticate variome id " + variome.getId() + " because " + ex.getMessage(), ex);
				}
				if (!hasAccess) {
					log.error(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue());
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue(), null, null);
				}
				variomeIds.add(variome.getId());
			}
		}
		return variomeIds.toArray(new String[variomeIds.size()]);
	}
	
	/**
	 * A null chain means no filter was requested and passes without a check. Every lookup failure
	 * is logged and then treated as a refusal, raising ACCESS_DENIED.
	 */
	private void authenticateFilterChain(com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain, AuthenticatedUser authenticatedUser) {
		if (filterChain == null) {
			return;
		}
		boolean hasAccess = false;
		try {
			hasAccess = filterChainAccessControlManager.hasAccess( FilterChain.class, authenticatedUser.getId(), filterChain.getId() );
		}
		catch(GREntityNotFoundException e) {
			log.error(EConstant.FilterChainException.FILTER_NOTFOUND.getValue(), e);
			log("Could not authenticateFilterChain " + filterChain.getId() + " because: " + e.getMessage());
		}	
		catch(GRDatabaseException e) {
			log.error(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), e);
			log("Could not authenticateFilterChain " + filterChain.getId() + " because: " + e.getMessage());
		}	
		catch(Exception ex) {
			log("Could not authenticateFilterChain " + filterChain.getId() + " because: " + ex.getMessage());
		}
		if (!hasAccess) {
			log.error(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue(), null, null);
		}
	}
	
	/**
	 * Builds the varfilter text in four steps. First, it gathers the union of gene models across
	 * all variomes; a failure there raises FATAL_ERROR. Second, it finds the chain by id,
	 * returning null if absent. Third, it converts the chain, with its parent filters, into
	 * decision-support form, again returning null on failure. Finally, it combines the filters,
	 * attaches the gene models and evaluates the expression to a string.
	 */
	private String toMongo(String filterchainid, Variomes variomes) {
		// Kept in a HashSet, so duplicate gene models across variomes appear once and the list
		// given to the filter has no fixed order.
		Set<String> geneModels = new HashSet<String> ();	// it is a union
		//Get FilterChain
		com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain;
		com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain template = new com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain();
		template.setId(filterchainid);
		
		try {
			
			// With null or empty variomes the gene model set stays empty, and the filter is
			// evaluated with an empty list.
			if( null != variomes  && !variomes.isEmpty() ){
	
				for(Variome variome : variomes ){
					
					com.taldetec.ngs.decisionsupport.Variome dseVariome = com.taldetec.ngs.decisionsupport.Variome.getVariome(variome.getId());
					List<String> dseGeneModels = dseVariome.getGeneModels();
					geneModels.addAll(dseGeneModels);
				}
			}
		}
		catch( Exception ex ){
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), log,
					ex);
		}
		
		log("Finding filterchain with id="+filterchainid);
		log("GeneModels::" + geneModels);
		// The template carries only the id, so the lookup is by id alone.
		filterChain = filterChainService.findOne(template);
		if(filterChain==null) {
			log.error("No filter chain found with filterchainid " + filterchainid);
			return null;
		}
		log("Got filterchain " + filterChain.getName() + " with filters " + filterChain.getFilters());
		//Convert Filters to DSE format
		com.taldetec.ngs.decisionsupport.FilterChain dseFilterChain = ServiceObjectToDSE.serviceObjectToDSEFilterChainWithParentDSEFilters(filterChain);
		if(dseFilterChain==null) {
			log.error("Could not create dseFilterChain");
			return null;
		}
		//Parse and get final expression
		try {
			Filter dseFilter = ServiceObjectToDSE.getCombinedFilter(dseFilterChain);
			dseFilter.setGeneModels(new ArrayList<>(geneModels));
			// Every double quote becomes a single quote; for example, x == "a" is sent as x ==
			// 'a'.
			return dseFilter.getExpression().evaluate().toString().replaceAll("\"", "'");		// double quotes become single quotes
		}
	    catch (Exception e) {
	    	// Any failure while combining or evaluating raises FILTER_FATALERROR instead of
	    	// returning null.
	    	log.error(EConstant.FilterException.FILTER_FATALERROR.getValue());
	     	throw Util.getErrorCodeException(EConstant.FilterException.FILTER_FATALERROR.getValue(), log, e);
	    }
	}	
}
