package com.taldetec.ionreporter.ir.services.helpers;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.server.ver.Analyzer;
import com.taldetec.ngs.server.ver.impl.AnalysisData;
import com.taldetec.ngs.server.ver.impl.AnalyzerFactory;
import com.taldetec.ngs.ver.entities.CNVInformatics;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("analysisServiceHelper")
public class AnalysisServiceHelper {
    @Autowired
    private ContainerDAO containerDAO;

    @Autowired
    private UserDAO userDAO;

    @Autowired
    private UserGroupDAO userGroupDAO;

    @Autowired
    private WorkflowDAO workflowDAO;

    @Autowired
    private SpecimenDAO specimenDAO;

    @Autowired
    protected AnalysisDAO analysisDAO;

    @Autowired
    private AnalyzerFactoryHelper analyzerFactoryHelper;

    private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);

    private static final Properties WORKFLOW_PLUGIN_STATIC_MAPPING =
            VersionConstant.fetchConfig(VersionConstant.WORKFLOW_PLUGIN_STATIC_MAPPING_FILE_NAME);


    @Transactional(readOnly=false, propagation=Propagation.REQUIRED)
    public void launchAnalysis(String relationSetId, String containerName, String collabId, User user)
    throws Exception {
        Map<String, String> sampleRelationsMap = new HashMap<String, String>();
        List<SpecimenUploaderDetail> spUploaderDetails = null;
        Set<Specimen> specimenLI = new HashSet<Specimen>();
        try{
            spUploaderDetails = specimenDAO.getSpecimenUploaderDetails(relationSetId);

            // With no uploader rows the method returns without creating anything and without
            // signalling an error.
            if(spUploaderDetails != null && !spUploaderDetails.isEmpty()) {

                String workFlowName = null;
                StringBuffer relationShipType = new StringBuffer(SConstants.SINGLE_TYPE_OF_RELATION);
                List<Boolean> blockAnalysisLI = new ArrayList<Boolean>();
                Map<String, List<String>> sampleFileUploadPaths = new HashMap<String, List<String>>();
                GRWorkflow workflow = null;
                for(SpecimenUploaderDetail sud : spUploaderDetails) {
                    // The workflow is resolved from the first row only. Later rows' workflow names
                    // and app versions are not consulted.
                    if (workFlowName == null) {
                        workFlowName = sud.getWorkflowName();
                        Boolean isIonDefaultWorkflow = sud.isIonDefaultWorkflow();
                        // With no default-workflow flag, the factory shipped workflow is tried
                        // first. Only if it is not found is a custom workflow of the same name
                        // looked up. A miss there propagates and is wrapped as a fatal error
                        // below.
                        if(isIonDefaultWorkflow == null){
                            try {
                                workflow = workflowDAO.getWorkflowByName(workFlowName, user.getId(), sud.getAppVersion(), true);
                            } catch (GREntityNotFoundException e) {
                                logger.warn(String.format("Workflow with name %s is not found for factory shipped workflow. now looking for custom created.",workFlowName));
                                workflow = workflowDAO.getWorkflowByName(workFlowName, user.getId(), sud.getAppVersion(), false);
                            }
                        }else{
                            workflow = workflowDAO.getWorkflowByName(workFlowName, user.getId(), sud.getAppVersion(), isIonDefaultWorkflow);
                        }
                    }

                    // Overwritten on every row, so the relation of the last row is the one used
                    // for the container.
                    relationShipType = new StringBuffer(sud.getRelation());

                    String relationRole = sud.getRelationRole(); // if not defined, defaults to 'Self'
                    // An empty role is allowed only for single-sample relations. Any multi-sample
                    // relation must name a role for every sample. The plain Exception thrown here
                    // is caught by the generic handler and rethrown as FATAL_ERROR.
                    if (null==relationRole || relationRole.isEmpty()){
                        relationRole = SConstants.SELF_RELATIONSHIP_KEY;
                        if (!relationShipType.toString().equalsIgnoreCase(SConstants.SINGLE_TYPE_OF_RELATION)){
                            logger.error("IRVerWebserviceExt : startAnalysis : More than one sample is needed for analysis and Sample relation role is not specified. Set to Self");
                            //TODO : localize
                            throw new Exception("More than one sample is needed for analysis and Sample relation role is not specified. Set to Self");
                        }
                    }
                    // List of bulkUpload bool
                    blockAnalysisLI.add(sud.getSpecimen().isBulkUpload());

                    List<String> uploadDirectoryLI = new ArrayList<String>();
                    uploadDirectoryLI.add(sud.getUploadDirectory());

                    // Map of sample, upload path
                    sampleFileUploadPaths.put(sud.getSpecimen().getId(), uploadDirectoryLI);

                    specimenLI.add(sud.getSpecimen());

                    // Keyed by specimen id, so a specimen appearing in two rows keeps the role
                    // from the later row.
                    sampleRelationsMap.put(sud.getSpecimen().getId(),relationRole);


                    logger.info("IRVerWebservice : startAnalysis : sud : sampleName : "+sud.getSpecimen().getName());
                    logger.info("IRVerWebservice : startAnalysis : sud : workflowName : "+workFlowName);
                    logger.info("IRVerWebservice : startAnalysis : sud : relation : "+relationShipType);
                    logger.info("IRVerWebservice : startAnalysis : sud : relationRole : "+relationRole);
                    logger.info("IRVerWebservice : startAnalysis : sud : bulk : "+sud.getSpecimen().isBulkUpload());
                }
                Set<Specimen> sortedEntitySpecimenSet = getSpecimensOrderByRelationRole(specimenLI,sampleRelationsMap);
                logger.info("IRVerWebservice : Workflow Application Type is  : "+workflow.getApplicationType());

                List<String> containerNamesList = new ArrayList<String>();
                containerNamesList.add(containerName);


                AnalysisData analysisData = new AnalysisData(workflow.getApplicationType());
                analysisData.setUserAnalysisName(containerName);

                // Plugins are passed as null here. startAnalysis then builds its own set from the
                // static workflow mapping.
                Map<String,String> analysisStatusMap = startAnalysis(sampleRelationsMap, workflow, sortedEntitySpecimenSet, null, analysisData, null, null);
                Specimen primarySample = getPrimarySpecimen(sampleRelationsMap,sortedEntitySpecimenSet);

                Analysis analysis = new Analysis();
                // The Analysis is new and empty, so its plugin set comes only from the static
                // mapping for this workflow.
                this.addStaticMappedWorkflowPlugin(workflow,analysis);
                Set<ContainerPlugin> containerPluginsFromAnalysis = this.getContainerPluginsFromModelAnalysis(analysis, workflow);
                logger.info("FORANALYSIS_LAUNCH : containerPluginsFromAnalysis : "+containerPluginsFromAnalysis);
                // With Spring's default proxy-based transactions, this self-call bypasses the
                // proxy, so createContainer runs in launchAnalysis's transaction whatever its own
                // annotation says.
                this.createContainer(sortedEntitySpecimenSet, analysisStatusMap,
                        workflow, containerNamesList, sampleRelationsMap, relationShipType, user.getId(),primarySample,containerPluginsFromAnalysis, null, null,null);
            }
        }catch(GRUniqueConstraintViolationException e){
            logger.error("GRUniqueConstraintViolationException occured "+e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
        }
        catch(GRDatabaseException e){
            logger.error("GRDatabaseException "+e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
    }

    private void addStaticMappedWorkflowPlugin(GRWorkflow workflow,Analysis analysis){
        // The mapping value is a comma-separated list of plugin ids keyed by workflow name. Ids
        // are not trimmed, so "a, b" yields " b".
        String pluginsInMapping = WORKFLOW_PLUGIN_STATIC_MAPPING.getProperty(workflow.getName());
        Set<Plugin> plugins = new HashSet<Plugin>();
        if(analysis!=null){
            plugins = analysis.getPlugins();
        }

        // A null plugin set on the analysis is replaced by a new set attached to it, so the
        // additions below are visible to the caller.
        if(plugins==null&&analysis!=null){
            plugins = new HashSet<Plugin>();
            analysis.setPlugins(plugins);
        }
        if(pluginsInMapping!=null&&!pluginsInMapping.isEmpty()){
            String[] pluginIDs = pluginsInMapping.split(",");

            for (String pluginId : pluginIDs) {
                boolean pluginAlreadyExist = false;
                for (Plugin p : plugins) {
                    // Ids are compared case-insensitively. With mapping "a,b" and an existing
                    // plugin "A", only "b" is added. Repeated ids in the mapping are added once,
                    // because each addition joins the set being checked.
                    if(p.getId().equalsIgnoreCase(pluginId)){
                        pluginAlreadyExist = true;
                        break;
                    }
                }
                // only add the static mapped plugin if it is not already exist in the plugin list
                if(!pluginAlreadyExist){
                    Plugin p = new Plugin();
                    p.setId(pluginId);
                    plugins.add(p);
                }
            }
        }
    }

    @Transactional(readOnly=false, propagation = Propagation.REQUIRED)
    public Container createContainer(Set<Specimen> entitySpecimens, Map<String, String> analysisStatusMap, GRWorkflow workflow, List<String> containerNamesList, Map<String, String> sampleRelationsMapFromAnalysis, StringBuffer relationshipType, String userID, Specimen primarySample,Set<ContainerPlugin> containerPlugin,String description,String collaborationId,CNVInformatics informatics)
    throws GRUniqueConstraintViolationException,GRDatabaseException,GREntityNotFoundException{

        logger.info("FORANALYSIS_LAUNCH : Inside createContainer : ");
        Container container = null;
        User user = userDAO.getUserById(userID);
        logger.info("FORANALYSIS_LAUNCH : Analysis status Map : "+analysisStatusMap);
        // A null or empty status map means no analysis was started. In that case no container is
        // created and null is returned.
        if (null != analysisStatusMap && !analysisStatusMap.isEmpty()) {
            List<AnalysisSpecimen> entityAnalysisSpecimen = new ArrayList<AnalysisSpecimen>();
            String containerName = null;
            if(containerNamesList != null){
                // Only the first name in the list is used.
                containerName = containerNamesList.get(0);
            }
            setEntityAnalysis(sampleRelationsMapFromAnalysis, analysisStatusMap, entitySpecimens, entityAnalysisSpecimen);
            List<String> relations = new ArrayList<String>();
            // relations must stay parallel to entityAnalysisSpecimen, because the container DAO
            // receives both lists with matching positions.
            for (int i = 0; i < entityAnalysisSpecimen.size(); i++) {
                relations.add(sampleRelationsMapFromAnalysis.get(entityAnalysisSpecimen.get(i).getAnalysisSpecimenId().getSpecimenId()));
            }
            // The DAO always receives an array of collaboration ids: one element when given,
            // otherwise empty.
            if(collaborationId!=null){
                container = containerDAO.createContainerOfAnalysisSpecimens(containerName, workflow, entityAnalysisSpecimen, relations, relationshipType.toString(), primarySample, containerPlugin, user,informatics, description, new String[]{collaborationId});
            }else{
                container = containerDAO.createContainerOfAnalysisSpecimens(containerName, workflow, entityAnalysisSpecimen, relations, relationshipType.toString(), primarySample, containerPlugin, user,informatics, description, new String[0]);
            }
        }

        return container;
    }

    @Transactional(readOnly=true, propagation=Propagation.REQUIRED)
    public String getRelationShipString(Analysis analysis, Specimen specimen) {
        SpecimenGroup specimenGroup = analysis.getSpecimenGroup();
        // A group with no members is a hard error, not a default to Self.
        if(null == specimenGroup || null == specimenGroup.getMembers() || specimenGroup.getMembers().isEmpty()){
            logger.error("Specimen group object or specimen group members null can not proceed");
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
        }
        Set<SpecimenGroupRelationship> members = specimenGroup.getMembers();
        // Self is returned when the specimen is not among the members. If several members match,
        // the last one iterated wins.
        String relationShip   = Constants.ContainerRelationshipTypes.SELF.getValue();
        if(null != members && !members.isEmpty()){
            for (SpecimenGroupRelationship member : members) {
                com.taldetec.ionreporter.mgc.services.model.Specimen memberSpecimen = member.getSpecimen();
                if(null != memberSpecimen && memberSpecimen.getId().equalsIgnoreCase(specimen.getId())){
                    relationShip = ServiceObjectToEntity.convertToSpecimenRelationshipTypes(member.getRole());
                }
            }
        }
        return relationShip;
    }

    @Transactional(readOnly=true, propagation=Propagation.REQUIRED)
    public void setEntityAnalysis(Map<String, String> specimenRelationFromAnalysis, Map<String, String> analysisStatusMap, Set<Specimen> containerSamples,
            List<AnalysisSpecimen> entityAnalysisSpecimen) throws GRDatabaseException,
            GREntityNotFoundException {
        // Entries for every analysis id go into the same list, so with more than one analysis the
        // positional inserts interleave across analyses. createContainer reads relations back from
        // this list in the same order.
        for (String analysisId : analysisStatusMap.keySet()) {

            analysisDAO.getAnalysisById(analysisId);

            // Each insert shifts the later entries. Two index-0 roles such as SAMPLE and TUMOR
            // both land at 0, and the one inserted last ends up first.
            for (Specimen sample : containerSamples) {
                String relationShip = specimenRelationFromAnalysis.get(sample.getId());
                if(Constants.SpecimenRelationshipTypes.SAMPLE.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(0, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.CONTROL.getValue().equalsIgnoreCase(relationShip)){
                    // add(1, ...) needs at least one entry already in the list, so a CONTROL,
                    // NORMAL, FATHER or RNA sample reached before any index-0 sample throws
                    // IndexOutOfBoundsException. The iteration order of containerSamples therefore
                    // matters.
                    entityAnalysisSpecimen.add(1, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.TUMOR.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(0, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.NORMAL.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(1, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.SELF.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(0, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.FATHER.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(1, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.MOTHER.getValue().equalsIgnoreCase(relationShip)){
                    // add(2, ...) needs two entries already present. A MOTHER sample must come
                    // after one index-0 and one index-1 sample. For example, a trio iterated as
                    // self, father, mother yields [self, father, mother].
                    entityAnalysisSpecimen.add(2, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.DNA.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(0, getAnalysisSpecimen(analysisId,sample.getId()));
                }
                else if(Constants.SpecimenRelationshipTypes.RNA.getValue().equalsIgnoreCase(relationShip)){
                    entityAnalysisSpecimen.add(1, getAnalysisSpecimen(analysisId,sample.getId()));
                }else{
                    entityAnalysisSpecimen.add(0, getAnalysisSpecimen(analysisId,sample.getId()));
                }
            }
        }
    }

    @Transactional(readOnly=true, propagation=Propagation.REQUIRED)
    public Set<ContainerPlugin> getContainerPluginsFromModelAnalysis(Analysis analysis,GRWorkflow grWorkflow){
        Set<Plugin> plugins = analysis.getPlugins();
        Set<ContainerPlugin> containerPlugins = null;
        // Lowercased to match the app version format used in startAnalysis.
        String appVersion = grWorkflow.getAppVersion().getVersionName().toLowerCase();
        // Returns null rather than an empty set when the analysis has no plugins.
        if(plugins!=null&&!plugins.isEmpty()){
            containerPlugins=new HashSet<ContainerPlugin>();
            for (Plugin plugin : plugins) {
                ContainerPlugin containerPlugin = ServiceObjectToEntity.serviceObjectToContainerPlugin(plugin, appVersion, Constants.PluginSelectionType.LAUNCH_ANALYSIS.getValue());
                containerPlugins.add(containerPlugin);
            }
        }
        return containerPlugins;
    }

    private AnalysisSpecimen getAnalysisSpecimen(String analysisId, String sampleId) throws GRDatabaseException, GREntityNotFoundException {
        return containerDAO.getAnalysisSpecimen(analysisId, sampleId);
    }

    @Transactional(readOnly=false, propagation = Propagation.REQUIRED)
    public Map<String, String> startAnalysis(Map<String, String> specimenRelationsFromAnalysis,GRWorkflow workflow, Set<Specimen> samples,
            CNVBaseline cnvBaseline, AnalysisData analysisData,String collaborationId,Set<ContainerPlugin> containerPluginsFromAnalysis) throws Exception {
        List<Boolean> blockAnalysisLI = new ArrayList<Boolean>();
        // Returns null when there are no samples. createContainer treats a null map as nothing to
        // store.
        if ((samples != null) && (samples.size() > 0)){
            logger.info("AnalysisManagerImpl : startAnalysis : started");
            logger.info("AnalysisServiceHelper : startAnalysis : specimen samples size is " + samples.size());
            for(Specimen s:samples){
                logger.info("Analyzing sample: " + s.getName());
            }
            logger.info("AnalysisServiceHelper : startAnalysis : specimen samples size is " + samples.size());
            if(cnvBaseline!=null){
                analysisData.setCnvBaselineType(getCNVBaselineType(cnvBaseline));
            }
            List<Specimen> specimenSet = new ArrayList<Specimen>();
            String relationType = Constants.SpecimenRelationshipTypes.SELF.getValue();
            // The relation passed to the analyzer comes from the workflow, not from the per-sample
            // roles. Per-sample roles only go into analysisData.
            String relationShipType = workflow.getWorkflowSampleRelation().getRelation();
            logger.info("AnalysisServiceHelper : startAnalysis : specimen samples size is " + samples.size());
            for (Specimen sample : samples) {
                logger.info("sample name: " + sample.getName());
                // Replaces the Self default on every pass. A sample missing from the map is added
                // with a null role.
                relationType = specimenRelationsFromAnalysis.get(sample.getId());
                analysisData.addSampleId(sample.getId(),relationType);
                analysisData.addSampleName(sample.getName());
                for(SpecimenAttribute att:sample.getAttributeLI()){
                    // Only the first attribute named exactly "Gender" (case-sensitive) is
                    // recorded. A sample without one adds no gender, so the gender list can be
                    // shorter than the name list.
                    if ("Gender".equals(att.getAttribute().getName())) {
                        analysisData.addSampleGender(att.getValue());
                        break;
                    }
                }
                specimenSet.add(sample);
                logger.info("AnalysisManagerImpl : startAnalysis : sample : "+sample.getName());
                logger.info("AnalysisManagerImpl : startAnalysis : relationType : "+relationType);
            }
            // The requesting user is taken from the current request context, not from any user
            // passed by the caller.
            AuthenticatedUser authenticatedUser = Util.getRequestor();
            String userID = authenticatedUser.getId();
            User user = userDAO.getUserById(userID);
            analysisData.setAsync(true);
            String workflowAppVersion = workflow.getAppVersion().getVersionName().toLowerCase();
            logger.info("workflow version= " + workflowAppVersion);
            analysisData.setAppVersion(workflowAppVersion);
            if(containerPluginsFromAnalysis==null){
                containerPluginsFromAnalysis = new HashSet<ContainerPlugin>();
            }
            // Same static mapping and case-insensitive dedup as addStaticMappedWorkflowPlugin,
            // applied to entity plugins here. It runs even when the caller already mapped the
            // model plugins.
            String plugins = WORKFLOW_PLUGIN_STATIC_MAPPING.getProperty(workflow.getName());
            if(plugins!=null&&!plugins.isEmpty()){
                String[] pluginIDs = plugins.split(",");
                for (String pluginId : pluginIDs) {
                    boolean pluginAlreadyExist = false;
                    for (ContainerPlugin p : containerPluginsFromAnalysis) {
                        if(p.getPluginId().equalsIgnoreCase(pluginId)){
                            pluginAlreadyExist = true;
                            break;
                        }
                    }
                    // only add the static mapped plugin if it is not already exist in the plugin list
                    if(!pluginAlreadyExist){
                        ContainerPlugin p = new ContainerPlugin();
                        p.setPluginId(pluginId);
                        containerPluginsFromAnalysis.add(p);
                    }
                }
            }
            return startAnalysis(workflow, specimenSet, relationShipType, user,
                    blockAnalysisLI, collaborationId, analysisData, containerPluginsFromAnalysis);

        }
        return null;
    }

    public static String getCNVBaselineType(CNVBaseline cnvBaseline){
        CNVBaselineType type = cnvBaseline.getType();
        // A null type makes the switch throw NullPointerException. A constant not listed here
        // throws IllegalArgumentException.
        switch(type) {
        case AMPLISEQ:
            return "AmpliSeq";
        case AMPLISEQ_EXOME:
            return "AmpliSeq_Exome";
        case TARGETSEQ_EXOME:
            return "TargetSeq_Exome";
        case WHOLEGENOME_LOWCOVERAGE:
            return "WholeGenome_LowCoverage";
        default:
            throw new IllegalArgumentException("Unknown CNVBaselineType");
        }
    }

    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public Map<String, String> startAnalysis(GRWorkflow grw, List<Specimen> sampleLI, String relationType,
            User user, List<Boolean> blockAnalysisLI,String collaborationId,AnalysisData analysisData,Set<ContainerPlugin> containerPluginsFromAnalysis) throws Exception {
        if (null == sampleLI || sampleLI.isEmpty()) {
            logger.info("Sample list is empty.");
            return null;
        }else{
            logger.info("Started analysis for workflow "+grw.getName()+" and samples "+sampleLI.toString());
            AnalyzerFactory factory = analyzerFactoryHelper.getAnalyzerFactory(userGroupDAO, analysisDAO, user);
            // The analyzer is chosen by application type, relation and number of samples, so
            // changing the sample count can select a different analyzer.
            Analyzer analyzer = factory.getAnalyzer(grw.getApplicationType(), relationType, sampleLI.size());
            // A null plugin set is replaced so the analyzer never receives null.
            if(containerPluginsFromAnalysis==null){
                containerPluginsFromAnalysis = new HashSet<ContainerPlugin>();
            }
            return analyzer.analyzeSamples(grw, sampleLI, user, collaborationId,containerPluginsFromAnalysis,analysisData);
        }
    }
}
