package com.taldetec.ionreporter.ir.services.helpers;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.VariomeWrapper;
import com.taldetec.ionreporter.ir.services.ezstorage.wrapper.EZStorageWrapper;
import com.taldetec.ionreporter.ir.services.util.IRFileUploadUtil;
import com.taldetec.ionreporter.ir.services.util.WrapperRestAPI;
import com.taldetec.ionreporter.ir.services.validators.AnalysisValidator;
import com.taldetec.ionreporter.ir.services.validators.CNVBaseLineValidator;
import com.taldetec.ionreporter.mgc.services.OrganizationService;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.reports.events.BIRTReportManager;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.LTCreditTransactionDAO;
import com.taldetec.ngs.dataaccess.spring.api.PaymentPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerLTCreditDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.server.ver.lib.BAMSample;
import com.taldetec.ngs.server.ver.lib.BAMSampleValidator;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.payment.services.PaymentPreferencesService;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Helper service for analysis operations such as validating VCF and BAM samples,
 * checking for existing analyses and mapping sample relationships.
 */
@Service("analysisServiceHelper")
public class AnalysisServiceHelper {
    /**
     * Null and empty collaboration ids both fall back to the user's own folders. Only a non-empty
     * id limits the search to that collaboration's folders. The folder map is populated for the
     * user first so the lookups below find an entry.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public Set<String> getSpecimensIdsForContainerStatus(String[] statuses, String collaborationId,User user) throws Exception{
        Set<String> specimenIdSet = null;
        String folderIds = "";
        folderAccessMap.populateMapForUser(user.getId());
        if(null != collaborationId){
            if(collaborationId.isEmpty()){
               folderIds= (String)folderAccessMap.getUserFolderStringMap().get(user.getId());
            }else{
               folderIds = folderAccessMap.getFolderStringForCollab(collaborationId);
            }
        }else{
            folderIds = (String)folderAccessMap.getUserFolderStringMap().get(user.getId()); 
        }
        specimenIdSet = containerDAO.getSpecimensIdsForContainerStatus(folderIds,statuses); 
            
        return specimenIdSet;
    }
    /**
     * Access is granted when the container's folder is among the folders the user can reach. The
     * container is loaded by id through the user DAO used as a generic DAO.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public boolean hasAccess(String authenticatedUserId, String analysisId) throws GRDatabaseException, GREntityNotFoundException{
        boolean hasAccess = false;
        User user = this.userDAO.getUserById(authenticatedUserId);
        GenericDAO genricDAO = userDAO;
        Set<Folder> folderSet =this.folderDAO.getAccessibleFoldersForUser(user);
        BaseEntity baseEntity = (BaseEntity) genricDAO.getById(Container.class, analysisId);
        for(Folder f:folderSet){
            if(f.getId().equals(baseEntity.getFolderId())){
                hasAccess = true;
            }
        }
        return hasAccess;
    }
    /**
     * Thin wrapper over ProcessBuilder. The package-private constructor lets code in this package
     * supply the ProcessBuilder that is used.
     */
    public static class ProcBuilder{
        private ProcessBuilder delegate;

        ProcBuilder(ProcessBuilder delegate) {
            this.delegate = delegate;
        }

        public ProcBuilder() {
            this.delegate = new ProcessBuilder();
        }
        public ProcessBuilder command(String... command) {
            return this.delegate.command(command);
        }
        public Process start() throws IOException {
            return this.delegate.start();
        }
    }
    private Properties ionReporter_properties;
    @Autowired
    private FolderAccessMap folderAccessMap;
    @Autowired
    private ContainerDAO containerDAO;
    @Autowired
    private UserDAO userDAO;
    @Autowired
    private UserGroupDAO userGroupDAO;
    @Autowired
    private FolderDAO folderDAO;
    @Autowired
    private WorkflowDAO workflowDAO;
    @Autowired
    private SpecimenDAO specimenDAO;
    @Autowired
    protected AnalysisDAO analysisDAO;
    @Autowired
    private LTCredentialDAO ltCredentialDAO;
    @Autowired
    private SharedMetaDataDAO sharedMetaDataDAO;
    @Autowired
    private WrapperRestApi wrapperRestApi;
    @Autowired
    @Qualifier("verWrapperRestApi")
    private WrapperRestAPI  wrapperRestAPI;
    @Autowired
    private PaymentPreferenceDAO paymentPreferenceDAOR;
    @Autowired
    private PaymentPreferencesService paymentPreferencesService;
    @Autowired
    private SpecimenRelationDAO specimenRelationDAO;
    @Autowired
    private ReferenceAssemblyDAO referenceAssemblyDAO;
    @Autowired
    private ReferenceFileDAO referenceFileDAO;
    @Autowired
    private OrganizationServiceHelper organizationServiceHelper;
    @Autowired
    private BatchAnalysesServiceHelper batchAnalysesServiceHelper;
    @Autowired
    private LTCreditTransactionDAO ltCreditTransactionDAO;
    @Autowired
    private PluginHelper pluginHelper;
    @Autowired
    private SearchUtil searchUtil;
    @Autowired
    private EZStorageWrapper ezStorageWrapper;
    @Autowired
    private AnalyzerFactoryHelper analyzerFactoryHelper;
    @Autowired
    private VariomeWrapper variomeWrapper;
    @Autowired
    private FilterChainDAO filterChainDAO;
    private static Properties properties = null;
    private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);
    private final String UNDERSCORE = "_";
    /**
     * Both configurations are loaded once, when the class is initialised, and shared by all
     * instances.
     */
    private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
    private static final Properties WORKFLOW_PLUGIN_STATIC_MAPPING = VersionConstant.fetchConfig(VersionConstant.WORKFLOW_PLUGIN_STATIC_MAPPING_FILE_NAME);
    private static Properties variantKeyProperties = null;
    /**
     * Falls back to "MMMM dd, yyyy" when the version properties have no pdfDateFormat entry.
     */
    private final String pdfDateFormat = VERSION_PROPERTIES.getProperty("pdfDateFormat", "MMMM dd, yyyy");
    @Autowired
    protected AnalysisValidator analysisValidator;
    @Autowired
    private QcReportHelper qcReportHelper;
    @Autowired
    private ComergentUtil comergentUtil;
    @Autowired
    private IRFileDAO irFileDAO;
    @Autowired
    private VersionEntityFlagDAO versionEntityFlagDAO;
    @Autowired
    private VersionDAO versionDAO;
    private ProcBuilder processBuilder;
    @Autowired
    private LatestVersionProvider latestVersionProvider;
    @Autowired(required = true)
    private BIRTReportManager birtReportManager;
    @Autowired
    private UtilWrapper utilWrapper;
    @Autowired
    private LTCreditTransactionDAO creditTransactionDAO;
    @Autowired
    private ContainerLTCreditDAO containerLTCreditDAO;
    @Autowired
    private OrganizationService organizationService;
    @Autowired
    private CNVBaseLineValidator cnvBaseLineValidator;
    @Autowired
    private AccessControlManager accessControlManager;
    private static final String HG19DEFAULT = "hg19";
    @Autowired
    private VariantServiceHelper variantServiceHelper;
    
    
    /**
     * Returns true when any named analysis clashes with another container of the requesting user
     * that has the same name and workflow application version. Lookup failures are logged and
     * treated as no clash. Analyses with a null or empty name are skipped, and a null or empty set
     * gives false.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public Boolean isExist(Set<Analysis> analyses) {
        logger.info("start isExist for Analysis ");
        AuthenticatedUser authenticatedUser = Util.getRequestor();
        String userID = authenticatedUser.getId();
        Boolean isExist=false;
        if(null!=analyses && !analyses.isEmpty()){
            for(Analysis analysis: analyses){
                if(null!=analysis.getName() && !analysis.getName().isEmpty()){
                    Container container =null ;
                    try {
                        GRWorkflow workflow = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());
                        container = containerDAO.getContainerByName(analysis.getName(), userID, workflow.getAppVersion(),false);
                    } catch (GRDatabaseException | GREntityNotFoundException e) {
                        logger.warn(e.getMessage()); 
                    }
                    // Only a non-deleted ANALYSIS container counts. A match with the analysis's
                    // own id is the analysis itself, so saving an existing analysis under its
                    // current name is not reported as a duplicate.
                    if(null!=container && Constants.ContainerAnalysisType.ANALYSIS.getValue().equalsIgnoreCase(container.getAnalysisType()) && !Constants.ContainerStatus.DELETED.getValue().equalsIgnoreCase(container.getStatus())){
                        if(!container.getId().equals(analysis.getId())){
                            isExist =true;
                            break;
                        }
                    }

                }
            }
        }
        logger.info("end  isExist for Analysis returnig "+isExist);

        return isExist;
    }
    /**
     * Checks for a non-deleted CNV baseline of the requesting user with this name. A null version
     * means the latest version. Unlike the analysis check there is no id to exclude, so any match
     * counts.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public Boolean isExist(String name, Version appVersion) {
        AuthenticatedUser authenticatedUser = Util.getRequestor();
        String userID = authenticatedUser.getId();
        Boolean isExist=false;
        if(null != name && !name.isEmpty()){
            Container container =null ;
            try {
                if(appVersion==null){
                    appVersion = this.latestVersionProvider.getLatestVersion();
                }
                container = containerDAO.getContainerByName(name, userID,appVersion,false);
            } catch (GRDatabaseException | GREntityNotFoundException e) {
                logger.warn(e.getMessage()); 
            }
           if(null!=container && Constants.ContainerAnalysisType.CNV_BASELINE.getValue().equalsIgnoreCase(container.getAnalysisType()) && !Constants.ContainerStatus.DELETED.getValue().equalsIgnoreCase(container.getStatus())){
              isExist =true;
           }

        }

        return isExist;
    }
    /**
     * Each non-empty group of related samples resolves to one VCF, which is fetched if needed and
     * then validated. A null or empty list does nothing.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public void validateVcfSamples(List<Set<Specimen>> relatedSampleList, GRWorkflow entityWorkflow) throws GRDatabaseException, GREntityNotFoundException, Exception {
        logger.info("started validateVcfSamples");
        if(null!=relatedSampleList && !relatedSampleList.isEmpty()){
            for(Set<Specimen> samples:relatedSampleList){
                if(null!=samples && !samples.isEmpty()){
                    String vcfFilePath =getVcfFilepathForSample(samples) ;
                    IRFileUploadUtil.validateVCF(vcfFilePath);
                }
            }
        }
        logger.info("ended validateVcfSamples");
    }
	public String getVcfFilepathForSample(Set<Specimen> samples)
			throws GRDatabaseException, GREntityNotFoundException {
		String vcfFilePath = null;
        String organizationId = null;
        UserGroup organization = null;
        String username = null;
        // When several samples or read sets are given, the last read set seen supplies the path,
        // and the organization and creator come from that same sample. At least one sample must
        // have read sets; otherwise the path stays null and new File throws NullPointerException.
        for(Specimen sample: samples){
            if(null!=sample.getReadsetLI()){
                for(SpecimenReadset readSet: sample.getReadsetLI()){
                    vcfFilePath = readSet.getFilePath();
                }
                organizationId = sample.getOrganizationId();
                organization = (UserGroup) userGroupDAO.getById(UserGroup.class, organizationId);
                username = sample.getCreatedBy();
                
            }
        }
        File vcfFile = new File(vcfFilePath);
        // A file missing locally is fetched from EasyStorage under that sample's creator and
        // organization group name. Fetch failures are only logged, so the returned absolute path
        // may still name a file that does not exist, and it is the VCF validation that then
        // rejects it.
        if(!vcfFile.exists()){
            try {
                EasyStorage storage = this.ezStorageWrapper.getEasyStorage(username,organization.getGroupName());
                storage.retrieveFile(vcfFile);
            } catch (FileNotFoundException e) {
                logger.error("No vcfFile found: "+vcfFile.getPath());
            }catch (AmazonS3Exception e) {
                logger.error("At S3, vcfFile found: "+vcfFile.getPath());
            }
              catch (Exception e) {
                logger.error("ERROR while retriving the vcfFile from EasyStorage",e);
            }
                        
        }
        return vcfFile.getAbsolutePath();
	}
    
    /**
     * Validates the bam files of the given samples, unless the workflow's
     * application type is listed as prohibited for bam validation.
     * 
     * @param relatedSampleList
     * @param workflow
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     * @throws Exception
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public void validateBAMSamples(List<Set<Specimen>> relatedSampleList, GRWorkflow workflow) throws GRDatabaseException, GREntityNotFoundException, Exception {
    	 // With no workflow, nothing is validated.
    	 if (workflow != null) {
    		 String applicationType = workflow.getApplicationType();
    		 // A missing property still splits into one empty entry, so the array is never empty.
    		 // Entries are compared exactly, without trimming or case folding, so "A, B" matches
    		 // "A" and " B" but not "B".
    		 String[] prohibitedWorkflowsForBAMValidations = VERSION_PROPERTIES.getProperty("prohibitedWorkflowsForBAMValidations","").split(",");
    		 logger.info("prohibitedWorkflowsForBAMValidations from property file version.properties :: "+Arrays.toString(prohibitedWorkflowsForBAMValidations));
    		 if (null != prohibitedWorkflowsForBAMValidations && prohibitedWorkflowsForBAMValidations.length > 0) { 
    			 List<String> prohibitedWorkflowsForBAMValidationsList = Arrays.asList(prohibitedWorkflowsForBAMValidations); 
        		 if (prohibitedWorkflowsForBAMValidationsList != null && !prohibitedWorkflowsForBAMValidationsList.isEmpty()?prohibitedWorkflowsForBAMValidationsList.contains(applicationType):false) {
        			 logger.info("bam validation is prohibited for "+applicationType);
        			 return;
        		 }
    		 }     		
        try {
            if(null!=relatedSampleList && !relatedSampleList.isEmpty()){
                for(Set<Specimen> samples:relatedSampleList){
                    if(null!=samples && !samples.isEmpty()){
                        // Tumor-normal groups are validated together as one set of samples. Every
                        // other application type validates each sample on its own, so the samples
                        // of a group are never checked against each other.
                        if (Constants.WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING.getValue().equalsIgnoreCase(applicationType )) {
                            List<BAMSample> bamSamples = getBamSampleList(samples);
                            if(null != bamSamples && !bamSamples.isEmpty()) {
                                BAMSampleValidator bamSampleValidator = new BAMSampleValidator();
                                bamSampleValidator.validateBAMSamples(bamSamples, false, true);
                            }
                        } else {
                            for(Specimen sample: samples) {
                                Set<Specimen> list = new HashSet<Specimen>();
                                list.add(sample);
                                List<BAMSample> bamSamples = getBamSampleList(list);
                                if(null != bamSamples && !bamSamples.isEmpty()) {
                                    BAMSampleValidator bamSampleValidator = new BAMSampleValidator();
                                    bamSampleValidator.validateBAMSamples(bamSamples, false, true);
                                 }
                            }
                        }
                    }
                }
            } 
        } catch (Exception e) {
            // Logged and rethrown unchanged, so the caller still sees the validator's failure.
            logger.error(e.getMessage(),e);
            throw e;
        }
    	 }
    }
    
    /**
     * Case-insensitive suffix check; filePath must not be null. "sample.BAM" matches,
     * "sample.bam.bai" does not.
     */
    public boolean isBam(String filePath){
        filePath = filePath.toLowerCase(); 
        if(filePath.endsWith(".bam")){ 
            return true; 
        }    
        return false;        
    }
    
    /**
     * Case-insensitive suffix check; filePath must not be null. "calls.VCF" matches,
     * "calls.vcf.gz" does not.
     */
    public boolean isVCF(String filePath){
        filePath = filePath.toLowerCase(); 
        if(filePath.endsWith(".vcf")){ 
            return true; 
        }  
        return false;
    }
    /**
     * It returns List of BAMSample, one per sample that has read sets,
     * holding its existing bam files.
     * @param samples
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    private List<BAMSample> getBamSampleList(Set<Specimen> samples) throws GREntityNotFoundException, GRDatabaseException {
        List<BAMSample> bamSamples = new ArrayList<BAMSample>();
        for(Specimen sample: samples) {
            if(null != sample.getReadsetLI()) {

                List<File> bamFiles = new ArrayList<File>();
                for(SpecimenReadset readSet: sample.getReadsetLI()) {
                    File file = new File(readSet.getFilePath());
                    // Only bam files already on local disk are collected. Unlike the VCF path,
                    // nothing is fetched from storage here.
                    if(file.exists() && isBam(readSet.getFilePath())){
                        bamFiles.add(file);
                    }
                }
                // A sample with read sets but no existing bam file still yields a BAMSample with
                // an empty file list. Samples without read sets yield none.
                BAMSample bamSample = new BAMSample(bamFiles);
                bamSamples.add(bamSample);
            }
        }
        return bamSamples;
    }
    
    /**
     * @param commaSeperatedOrganizationIds - comma separated organization Ids
     * @param userId - login user Id
     * 
     */
    @Transactional(readOnly = false,propagation= Propagation.REQUIRED)
    public void resetContainerToCheckedinState(String userId, String commaSeperatedOrganizationIds) throws GRDatabaseException{
        // Null, blank or token-free input reaches the DAO as a null array, not an empty one.
        Set<String> orgIds = convertToSet(commaSeperatedOrganizationIds);
        String[] organizationIdsArray=null;
        if(orgIds!=null && !orgIds.isEmpty()){
            organizationIdsArray = orgIds.toArray(new String[orgIds.size()]);
        }
        containerDAO.resetContainerToCheckedinState(userId, organizationIdsArray);
        
    }
    /**
     * converts comma separated string to Set<string>, or null for a blank string
     * @param string
     */
    private Set<String> convertToSet(String string) {
        Set<String> strSet = null;
        if (string != null && !string.trim().equals("")){
            // StringTokenizer drops empty tokens and does not trim, so "a,,b, a" gives [a, b, "
            // a"], where " a" stays apart from "a". Exact duplicates collapse, and first-seen
            // order is kept.
            StringTokenizer strTokenizer = new StringTokenizer(string, ",");
            while (strTokenizer.hasMoreElements()) {
                // The set is created lazily, so input like "," that holds no tokens also returns
                // null rather than an empty set.
                if (strSet == null) strSet = new LinkedHashSet<String>();
                String str = strTokenizer.nextElement().toString();
                strSet.add(str);
            }
        }
        return strSet;
    }
    /**
     * Each service-model specimen is reloaded by id through the specimen DAO. Null input gives an
     * empty set.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public Set<Specimen> convertToEntitySpecimenSet(Set<com.taldetec.ionreporter.mgc.services.model.Specimen> specimens) throws GREntityNotFoundException, GRDatabaseException {
        Set<Specimen> entitySpecimens = new HashSet<Specimen>();
        if(null!=specimens){
            for(com.taldetec.ionreporter.mgc.services.model.Specimen specimen:specimens){
                Specimen entitySpecimen =specimenDAO.getSpecimenById(specimen.getId());
                if (null != entitySpecimen.getReadsetLI()) {
                    for (SpecimenReadset readSet : entitySpecimen.getReadsetLI()) {
                    }
                }
                entitySpecimens.add(entitySpecimen);
                
            }
        }
        return entitySpecimens;
    }
    /**
     * True as soon as any specimen has more than one read set. Null or empty input gives false.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public boolean isSampleContainsMultipleFilePath(Set<Specimen> specimens) {
        if(null!=specimens){
            for(Specimen specimen:specimens){
                Set<SpecimenReadset> readSets =specimen.getReadsetLI();
                if(null!=readSets && readSets.size()>1){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns the path of the first read set in the set's iteration order. Returns null when the
     * sample is null or has no read sets.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public String getFilePath(Specimen sample) {
        if(null!=sample){
            Set<SpecimenReadset> readSets =sample.getReadsetLI();
            if(null!=readSets){
                for(Iterator iterator =readSets.iterator();iterator.hasNext();){
                    SpecimenReadset sampleReadSet =(SpecimenReadset)iterator.next();
                    return sampleReadSet.getFilePath();
                }
            }
        }
        return null;
    }
    /**
     * Keyed by specimen id, so a later specimen with the same id replaces the earlier relation.
     * entitySpecimens must not be null.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public Map<String, String> getSampleRelations(Analysis analysis, Set<Specimen> entitySpecimens) {
        Map<String, String> sampleRelationsMapFromAnalysis = new HashMap<String, String>();
        for(Specimen specimen:entitySpecimens){
            String relationShip = getRelationShipString(analysis,specimen);
            sampleRelationsMapFromAnalysis.put(specimen.getId(), relationShip);
        }
        return sampleRelationsMapFromAnalysis;
    }
    /**
     * Every specimen maps to NONE, whatever the baseline holds.
     */
    @Transactional(readOnly = true,propagation= Propagation.REQUIRED)
    public Map<String, String> getSampleRelations(CNVBaseline baseline, Set<Specimen> entitySpecimens) {
        Map<String, String> sampleRelationsMapFromAnalysis = new HashMap<String, String>();
        for(Specimen specimen:entitySpecimens){
            String relationShip = Constants.SpecimenRelationshipTypes.NONE.getValue();
            sampleRelationsMapFromAnalysis.put(specimen.getId(), relationShip);
        }
        return sampleRelationsMapFromAnalysis;
    }
}
