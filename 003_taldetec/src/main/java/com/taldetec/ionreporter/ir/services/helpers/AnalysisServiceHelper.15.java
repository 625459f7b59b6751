package com.taldetec.ionreporter.ir.services.helpers;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.validators.AnalysisValidator;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;

@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

    private Properties ionReporter_properties;

    @Autowired
    private ContainerDAO containerDAO;

    @Autowired
    private UserGroupDAO userGroupDAO;

    @Autowired
    private SearchUtil searchUtil;

    private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);

    @Autowired
    protected AnalysisValidator analysisValidator;


    /**
     * A null grWorkflow only checks that groupType names a SpecimenGroupType, ignoring case.
     * Otherwise the workflow relation must map to the same type.
     */
    private void validateSpecimenGroupType(String groupType, GRWorkflow grWorkflow) {
        logger.info("start validateSpecimenGroupType "+groupType);
        if(null == groupType || groupType.isEmpty()) {
            logger.error("Null or empty grouptype ");
            logger.error(Util.getMessage(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), null, null));
            throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), null, null);
        }
        SpecimenGroupType specimenGroupTypeFromCSV = null;
        try {
            // An unknown name makes valueOf throw, which is reported as NOTFOUND, distinct from
            // INVALID for null, empty or mismatching values.
            specimenGroupTypeFromCSV = SpecimenGroupType.valueOf(groupType.toUpperCase());
        }catch(Exception e) {
            logger.error(e.getMessage());
            logger.error(Util.getMessage(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_NOTFOUND.getValue(), null, null));
            throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_NOTFOUND.getValue(), null, null);
        }

        String specimenGroupType = null;
        if(null != grWorkflow) {
            specimenGroupType = grWorkflow.getWorkflowSampleRelation().getRelation();
            logger.info("specimenGroupType from grWorkflow is "+specimenGroupType+" and group type from CSV is = "+groupType+"for given grWorkflow = "+grWorkflow);
            SpecimenGroupType specimenGroupTypeFromGRWorkflow = EntityToServiceObject.getSpecimenGroupType(specimenGroupType);
            logger.info("specimenGroupTypeFromCSV from CSV is : "+specimenGroupTypeFromCSV + " : specimenGroupTypeFromGRWorkflow : "+specimenGroupTypeFromGRWorkflow);
            if(specimenGroupType == null || specimenGroupTypeFromGRWorkflow == null || !specimenGroupTypeFromGRWorkflow.equals(specimenGroupTypeFromCSV)) {
                logger.error("Null specimenGroupType from grWorkflow object or specimenGroupType not matching provided grouptype "+specimenGroupType);
                logger.error(Util.getMessage(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), null, null));
                throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), null, null);
            }
        }
        logger.info("end validateSpecimenGroupType ");
    }
     /**
      * Builds an unsaved Analysis from "name[:flag][:relation]" entries separated by ';'. Null or
      * empty input fails with WORKFLOW_GROUPINGTYPE_INVALID, as does a workflow relation that maps
      * to no group type.
      */
     private Analysis populateSpecimenInfo(String specimenGroupInfo, GRWorkflow grWorkflow, String userId) {
         logger.info("creating specimenGroup for "+specimenGroupInfo);
        if(null == specimenGroupInfo || specimenGroupInfo.isEmpty()) {
            logger.error("Null or empty specimenGroupInfo  "+specimenGroupInfo);
            throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), null, null);
        }
        Analysis analysis = new Analysis();
        SpecimenGroup specimenGroup = new SpecimenGroup();

        String relation = grWorkflow.getWorkflowSampleRelation().getRelation();

        // A blank workflow relation is allowed and leaves the group type unset. A non-blank one
        // that fails to map is an error.
        if(relation == null || relation.trim().isEmpty()) { // no relation found with workflow, group type stays unset
            logger.info("SpecimenGroupType not found for workflow : "+grWorkflow.getName());
        }else {
            logger.info("getting specimenGroupType from EntityToServiceObject.getSpecimenGroupType :: "+relation);
            SpecimenGroupType specimenGroupType = EntityToServiceObject.getSpecimenGroupType(relation);
            if(specimenGroupType == null) {
                logger.error("Null specimenGroupType from grWorkflow object...");
                throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_INVALID.getValue(), logger, null);
            }
            logger.info("setting relation in specimenGroup :: "+specimenGroupType);
            specimenGroup.setGroupType(specimenGroupType);
        }

        // split drops trailing empty strings, so "S1;" gives one entry, but ";" alone gives an
        // empty array; the group then has no members and the name becomes "_" plus the time.
        String[] sampleRelationInfo = specimenGroupInfo.split(";");

        Set<SpecimenGroupRelationship> specimenGroupRelationships = new HashSet<SpecimenGroupRelationship>();
        String primarySpecimenName = "";
        if(null != sampleRelationInfo && sampleRelationInfo.length > 0) {
            for(String sampleRelationship : sampleRelationInfo) {
                // each entry is sampleName, sampleName:relation or sampleName:defaultSample:relation
                if (null != sampleRelationship && !sampleRelationship.isEmpty()) {
                    // Fields are split the same way, so "S1:" yields only the name. With four or
                    // more fields the relation is still read from index 1.
                    String[] sampleAndRelationArray = sampleRelationship.split(":");
                    String sampleName = sampleAndRelationArray[0];
                    // The emptiness check runs before trimming, so a blank name such as " " passes
                    // here and is looked up as "".
                    if(null != sampleName && !sampleName.isEmpty()) {
                        // check if we have optional parameter default sample, look for it to be yes or no
                        Boolean isIonDefaultSample = null;
                        if (sampleAndRelationArray.length > 1) {
                            String ionDefaultSample = sampleAndRelationArray[1];
                            if(ionDefaultSample != null && !ionDefaultSample.trim().isEmpty()) {
                                // Any value other than yes or no (case-insensitive) leaves the
                                // flag null, and getSpecimen receives it as is.
                                if(Constants.ConfirmationOption.YES.getValue().equalsIgnoreCase(ionDefaultSample)) {
                                    isIonDefaultSample = true;
                                }else if(Constants.ConfirmationOption.NO.getValue().equalsIgnoreCase(ionDefaultSample)) {
                                    isIonDefaultSample = false;
                                }
                            }
                        }
                        // using sample name search for it in the database
                        Specimen entitySpecimen = null;
                        sampleName = sampleName.trim();
                        try {
                            logger.info("fetching specimen from DB with name "+sampleName);
                            entitySpecimen =  getSpecimen(sampleName, userId, isIonDefaultSample);
                        }catch(GREntityNotFoundException | GRDatabaseException e) {
                            logger.error("SPECIMENNOTFOUND_ERROR_CODE : "+EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue());
                            throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), null, null);
                        }
                        // A null result from getSpecimen skips the entry silently. Lookup
                        // exceptions instead fail the whole call with SPECIMENNOTFOUND.
                        if(entitySpecimen != null) {
                            com.taldetec.ionreporter.mgc.services.model.Specimen specimen = com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenToServiceObjectSpecimen(entitySpecimen);

                            SpecimenGroupRelationship specimenGroupRelationship = new SpecimenGroupRelationship();
                            specimenGroupRelationship.setSpecimen(specimen);

                            SpecimenGroupType.SpecimenRelationship relationship = null;

                            // With two fields, index 1 is read both as the yes/no default-sample
                            // flag and as the relation. So "S1:yes" sets the flag and then fails
                            // the relation lookup unless "YES" is a relation name.
                            if(sampleAndRelationArray.length > 1) {
                                int relationIndex = 1;
                                try {
                                    // Only exactly three fields move the relation to index 2, as
                                    // in "S1:no:tumor".
                                    if(sampleAndRelationArray.length == 3) {
                                        relationIndex = 2; // index for relation
                                    }
                                    logger.info("Relation : "+sampleAndRelationArray[relationIndex]);
                                    relationship = SpecimenGroupType.SpecimenRelationship.valueOf(sampleAndRelationArray[relationIndex].toUpperCase());
                                    // Each entry with one of these five roles overwrites the name,
                                    // so the last such entry in input order names the analysis.
                                    // Other roles never change it.
                                    if(relationship.equals(SpecimenGroupType.SpecimenRelationship.PROBAND) || relationship.equals(SpecimenGroupType.SpecimenRelationship.TUMOR) || relationship.equals(SpecimenGroupType.SpecimenRelationship.CONTROL) || relationship.equals(SpecimenGroupType.SpecimenRelationship.DNA_FUSION) || relationship.equals(SpecimenGroupType.SpecimenRelationship.NONE)) {
                                        primarySpecimenName = entitySpecimen.getName();
                                    }
                                } catch(Exception e) { // any invalid relation in CSV will throw this exception
                                    logger.error("relationship is invalid "+EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue());
                                    throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue(), null, null);
                                }

                            }else {
                                // no relation given, relation will be Proband, or None for metagenomics
                                relationship = SpecimenGroupType.SpecimenRelationship.PROBAND;
                                // Metagenomics workflows default to NONE instead of PROBAND. NONE
                                // still makes the sample primary.
                                if(Constants.WorkflowApplicationType.METAGENOMICS.getValue().equalsIgnoreCase(grWorkflow.getApplicationType())) {
                                    relationship = SpecimenGroupType.SpecimenRelationship.NONE;
                                }
                                // An entry without a relation always counts as primary, so a later
                                // bare name overrides an earlier primary relation.
                                primarySpecimenName = entitySpecimen.getName();
                            }
                            specimenGroupRelationship.setRole(relationship);
                            specimenGroupRelationship.setGroup(specimenGroup);
                            specimenGroupRelationships.add(specimenGroupRelationship);
                        }
                    } else {  // if sample name is not valid or null or empty
                        logger.info("null sampleName: "+EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_NULL.getValue());
                        throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_NULL.getValue(), null, null);
                    }
                } else { // if sampleRelation is not valid or null or empty
                    logger.info("null sampleRelationship: "+EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue());
                    throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.INVALID_SAMPLE_RELATIONS.getValue(), null, null);
                }
            }
        }
        specimenGroup.setMembers(specimenGroupRelationships);
        analysis.setSpecimenGroup(specimenGroup);
        // For example, primary sample "S1" at time 1234567890123 gives "S1_1234567890123".
        analysis.setName(primarySpecimenName+"_"+Calendar.getInstance().getTimeInMillis());
        return analysis;
    }

    /**
     * Never returns false. It either returns true or throws.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public boolean isValid(Analysis analysis) {
        try{
            BeanPropertyBindingResult errors = new BeanPropertyBindingResult(analysis, "analysis");
            analysisValidator.validate(analysis, errors);
            if(errors.hasErrors()) {
                throw new ValidationException(analysis, errors);
            }
            return true;
        }catch(ServiceException e) {
            throw e;
        }catch(Exception e) {
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
    }

    /**
    * @Desc This method is used to check whether a particular filter chain is being used in processing some analysis
    * @param filterChainId
    * @return true if an analysis using the filter chain is running, false otherwise or on a database error
    */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean isAnalysisRunningForFilterChain(String filterChainId) {
		boolean isAnalysisRunningForFilterChain = false;
      	try {
			// Property path workflowFilterChain.id on the container is matched against the given
			// id.
			String columnName = "workflowFilterChain";
			String columnKey = "id";
			isAnalysisRunningForFilterChain = containerDAO.isAnalysisRunningOnEntity(filterChainId, columnName, columnKey);
        } catch (GRDatabaseException e) {
        	logger.info("error while retriveing the container for filterchain");
        	logger.warn(e.getMessage());
        }
        return isAnalysisRunningForFilterChain;
	}

	 /**
    * @Desc This method is used to check whether a particular CNV baseline is being used in processing some analysis
    * @param CNVInformaticsId
    * @return true if an analysis using the CNV baseline is running, false otherwise or on a database error
    */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean isAnalysisRunningForCNVInformatics(String CNVInformaticsId) {
		boolean isAnalysisRunningForCNVInformatics = false;
        try {

			// Same lookup as for filter chains, on the path cnvBaseline.id.
			String columnName = "cnvBaseline";
			String columnKey = "id";
			isAnalysisRunningForCNVInformatics = containerDAO.isAnalysisRunningOnEntity(CNVInformaticsId, columnName, columnKey);
        } catch (GRDatabaseException e) {
        	logger.info("error while retriveing the container for CVNInformatics");
        	logger.warn(e.getMessage());
        }
        return isAnalysisRunningForCNVInformatics;
	}

    // searches non-deleted analysis containers, restricted by the user's screen
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public List<Container> getSearchResult(String searchText, String[] searchFields, Map<String, Object> params,
                                            User user, IRSortField... irSortFields) throws Exception {
        Criteria searchCriteria = containerDAO.getCurrentSession().createCriteria(Container.class);
        // Restrictions from params are added first. The fixed ones below are ANDed on, so params
        // cannot bring back deleted or non-analysis containers.
        searchCriteria = containerDAO.getCriteriaFromMap(params, searchCriteria, null);
        searchCriteria.add(Restrictions.ne("status", Constants.ContainerStatus.DELETED.getValue()));
        searchCriteria.add(Restrictions.eq("analysisType", Constants.ContainerAnalysisType.ANALYSIS.getValue()));
        String screenName = "";
        // A user with MED_GEN who also has the lab director or lab technician role gets the
        // unrestricted Analysis screen, even if the next branch would also match.
        if (containsRole(user, Constants.User_Roles.MED_GEN.getValue()) && (containsRole(user, Constants.User_Roles.LAB_DIR.getValue()) || containsRole(user, Constants.User_Roles.LAB_TECH.getValue()))) {
            screenName = "Analysis";
        } else if (containsRole(user, "MEDICAL GENETICIST")) {
            screenName = "Interpret Results";
        } else {
            screenName = "Analysis";
        }
        this.setCriteria(screenName, user, searchCriteria);
        return searchUtil.getSearchResults(Container.class, searchText, null, null, searchCriteria,
                                        searchFields, user.getId(), irSortFields);
    }

    /**
     * Role names match ignoring case. A user with an empty role set has no role.
     */
    private boolean containsRole(User user, String roleString) {
        boolean contains = false;
        Set<Role> roleSet = user.getRoleSet();
        for (Role role : roleSet) {
            if (role.getRoleName().equalsIgnoreCase(roleString)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void setCriteria(String screenName, User user, Criteria crit) {
        // Any other screen name, including null, adds no restriction.
        if (screenName != null && screenName.equalsIgnoreCase("Interpret Results")){
                crit.add(Restrictions.or(Restrictions
                                .eq("primaryReportRoleUser",
                                        user.getId()), Restrictions.eq("secondaryReportRoleUser", user.getId())));
        }
    }

    /**
     * Not read-only because saveIRFile writes a record. Everything thrown from here is unchecked,
     * so the transaction rolls back on failure.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public AnalysisResultsBundle getResultsBundle(Analysis analysis, String authenticatedUserId, boolean isMatrixFileRequire) {
        final String LOGGER_ERROR_PREFACE = "++++++++++++ Error in getResultsBundle ++++++++++ ";
        logger.info("start getResultsBundle ");
        try {
            // set the build root used when generating the result bundle
            Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
            List<Variome> variomes = new ArrayList<Variome>();
            List<com.taldetec.ngs.ver.entities.Analysis> analyses = new ArrayList<com.taldetec.ngs.ver.entities.Analysis>();
            List<String> fileNames = new ArrayList<String>();
            List<Specimen> samples = new ArrayList<Specimen>();
            List<String> relations = new ArrayList<String>();

            // The passed analysis is used only for its id and is replaced by the one loaded from
            // the container.
            Container container = containerDAO.getContainerById(analysis.getId());
            analysis = EntityToServiceObject.containerToAnalysisObject(container);

            // Check user access to analysis
            if (authenticatedUserId != null && !hasAccess(authenticatedUserId, analysis.getId())) {
                logger.info(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR.getValue());
                throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR.getValue(), null, null);
            }

            //candidate Variome list put into list passed
            logger.info("Populating lists for result bundle ");
            Map<String, Specimen> specimenRelationMap = populateLists(container, analyses, samples, variomes, fileNames, relations);
            // Generate result bundle
            File zipFile = generateZipForVariome(container, variomes, null, samples, relations, specimenRelationMap, null, authenticatedUserId, isMatrixFileRequire);
            logger.info(null != zipFile ? "Zip file created : "+zipFile.getAbsoluteFile() : "Zip file creation failed ");
            //save irfile
            IRFile irFile = saveIRFile(zipFile, authenticatedUserId);
            EasyStorage storage = getEasyStorage(container, userGroupDAO);
            //move file to EasyStorage
            storage.moveFileToEZS(zipFile);
            AnalysisResultsBundle analysisResultBundle = EntityToServiceObject
                .irFileToServiceObjectAnalysisResultsBundle(irFile, analysis);
            logger.info(" id:" + analysisResultBundle.getId());
            logger.info("end getResultsBundle ");
            return analysisResultBundle;
        } catch (ErrorCodeException e) {
            logger.error(LOGGER_ERROR_PREFACE + e.getErrorCode().getErrorCode());
            throw e;
        } catch (Exception e) {
            logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue());
            throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue(), logger, e);
        }
    }

    private Properties getIonReporterProperties() {
        // Loaded on first use and kept. A null result is fetched again on the next call.
        if (ionReporter_properties == null) {
            ionReporter_properties = VersionConstant
                    .fetchConfig(VersionConstant.IONREPORTER_PROPERTY_PATH);
        }
        return ionReporter_properties;
    }
}
