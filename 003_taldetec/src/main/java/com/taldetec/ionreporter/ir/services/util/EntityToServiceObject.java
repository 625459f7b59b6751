package com.taldetec.ionreporter.ir.services.util;
import com.taldetec.ionreporter.common.services.model.Revision;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.CNVInformatics;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.Module;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.WorkflowPrimerSequence;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanel;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Primer;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionConfigurationChoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantTypeDetection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowAction;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.hibernate.criterion.Criterion;

/**
 * Converts workflow entities into service model objects.
 */
public class EntityToServiceObject {

	private static final Logger logger = Logger.getLogger(EntityToServiceObject.class);
	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	
	public static Workflow workflowtoServiceObjectWorklow(GRWorkflow entityWorkflow,Set<ConversionOptions>... options){
		
		Set <ConversionOptions> conversionOptionSet = new HashSet <ConversionOptions>();
		// Only the first option set is read and any further sets are ignored. Without one, every
		// optional section is converted.
		if(null != options && options.length>0){
			conversionOptionSet=options[0];
		}
		// Paired with the time log just before returning.
		long startTime = Calendar.getInstance().getTimeInMillis();
		
		Workflow modelWorkflow = new Workflow();
		
		List<WorkflowAction> actions = new ArrayList<WorkflowAction>();
	    
		if(entityWorkflow!= null){
			modelWorkflow.setId(entityWorkflow.getId());
		    modelWorkflow.setName( entityWorkflow.getName());
		    modelWorkflow.setDescription(entityWorkflow.getDescription());
		    modelWorkflow.setFactoryProvided(entityWorkflow.isFactoryProvided());
		    modelWorkflow.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(entityWorkflow.getCreatedOn()));
		    // Last modified stays unset for workflows never updated.
		    if(entityWorkflow.getUpdatedOn() != null) {
		    	modelWorkflow.setLastModifiedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(entityWorkflow.getUpdatedOn()));
		    }
		    Revision revision = new Revision();
		    // An absent workflow version still yields a revision, with no name.
		    if(null != entityWorkflow.getWorkflowVersion()){
		    	revision.setName(entityWorkflow.getWorkflowVersion().toString());
		    }
		    modelWorkflow.setRevision(revision);
		    // Module conversion needs the stored workflow object. When this section is not skipped
		    // and that object is absent, the conversion fails with the null blob error code.
		    if(!conversionOptionSet.contains(ConversionOptions.IGNORE_WORKFLOW_MODULE_CONVERSION)) {
			    com.taldetec.ngs.ver.entities.Workflow workflow = entityWorkflow.getEntitiesWorkflowObject();
				HashMap<String, Module> entityModules;
				
				if (workflow == null)
				{
					logger.error("JSON String Workflow Object is null");
					throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_BLOB_NULL.getValue(), logger, null);
				}
				
			    entityModules = workflow.getModules();
			    
			    if(entityModules != null && !entityModules.isEmpty()) {
			    	Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.Module> modules = new HashSet<com.pelrotra.iontorrent.ionreporter.ir.services.model.Module>();
			    	for(Iterator<String> keyIterator = entityModules.keySet().iterator(); keyIterator.hasNext();) {
			    		String key = keyIterator.next();
			    		Module entityModule = entityModules.get(key);
			    		
			    		// Hidden modules never reach the service model.
			    		if (!isHiddenModule(entityModule)) {
				    		com.pelrotra.iontorrent.ionreporter.ir.services.model.Module modelModule = 
				    			moduleToServiceObjectModule(entityModule,null,null,entityWorkflow.getApplicationType());
				    		modules.add(modelModule);
			    		}
			    	}
			    	
			    	modelWorkflow.setModules(modules);
			    }
			    else
			    	logger.warn("Entity Module map is null or empty");
		    }
		    
		    // A creator id that cannot be resolved fails the whole conversion. It is not left
		    // blank.
		    if(entityWorkflow.getCreatedBy()!=null){
		    	UserDAO userDAO=(UserDAO)ApplicationContextProvider.getBean("userDAO");
		    	User entityUser;
				try {
					entityUser = userDAO.getUserById(entityWorkflow.getCreatedBy());
					com.taldetec.ionreporter.mgc.services.model.User createdByUser=
							com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(entityUser);
					
					modelWorkflow.setCreatedBy(createdByUser);
				} catch (GRDatabaseException e) {
					 logger.error("GRDB Exception occured while retrieving user :" + 
							 EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),e);
					 throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
				} catch (GREntityNotFoundException e) {
					logger.error("GREntityNotFoundException occured while retrieving user : " + 
							EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(),e);
				    throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
				}
		    }
		    
		    // The same rule applies to the last modifier.
		    if(entityWorkflow.getUpdatedBy()!=null){
		    	UserDAO userDAO=(UserDAO)ApplicationContextProvider.getBean("userDAO");
		    	User entityUser;
				try {
					entityUser = userDAO.getUserById(entityWorkflow.getUpdatedBy());
					com.taldetec.ionreporter.mgc.services.model.User updatedByUser=
							com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(entityUser);
					
					modelWorkflow.setLastModifiedBy(updatedByUser);
				} catch (GRDatabaseException e) {
					 logger.error("GRDB Exception occured while retrieving user :" + 
							 EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),e);
					 throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
				} catch (GREntityNotFoundException e) {
					logger.error("GREntityNotFoundException occured while retrieving user : " + 
							EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(),e);
				    throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
				}
		    }

		    modelWorkflow.setStatus(getWorkflowStatus(entityWorkflow.getStatus()));
		    modelWorkflow.setApplicationType(grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(entityWorkflow.getWorkflowApplicationType()));
		    // Grouping type is set only when a sample relation exists.
		    if(entityWorkflow.getWorkflowSampleRelation() != null)
		    	modelWorkflow.setGroupingType(grWorkflowSampleRelationtoWorkflowSpecimenGroupType(entityWorkflow.getWorkflowSampleRelation()));
		    
		    // Reference files
		    if(!conversionOptionSet.contains(ConversionOptions.IGNORE_WORKFLOW_REFERENCEFILE_CONVERSION) && 
		    		entityWorkflow.getReferenceFiles()!=null &&  entityWorkflow.getReferenceFiles().size()>0){
			    List<Reference> refrenceslist = new ArrayList<Reference>();	    	
			    Set<ReferenceFile> referenceFiles = entityWorkflow.getReferenceFiles();
			    logger.info("entity Reference files list size is  : " + referenceFiles.size());
			    // Only genomic references accumulate in the list. BED, hotspot and fusion files
			    // each replace the value set before, so with two files of one type the one
			    // iterated last wins, and a set gives no fixed order.
			    for (Iterator<ReferenceFile> iterator = referenceFiles.iterator(); iterator.hasNext();) {
			    	ReferenceFile referenceFile = iterator.next();
			    	logger.info("Refrence file name is : " + referenceFile.getName());
			    	// File types are matched ignoring case. A type matching none of the four is
			    	// skipped without a log line.
			    	if(referenceFile.getFileType().equalsIgnoreCase(Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue())){	    		
			    		Reference reference=referenceFiletoServiceObjectReference(referenceFile);
			    		logger.info("reference Name added to referencesfileList: " + reference.getName());
			    		refrenceslist.add(reference);
			    	}else if(referenceFile.getFileType().equalsIgnoreCase(Constants.ReferenceFileType.BED.getValue())){
			    		TargetRegion targetRegion=referenceFiletoServiceObjectTargetRegion(referenceFile);		    		
						modelWorkflow.setTargetRegion(targetRegion);
			    	 }else if(referenceFile.getFileType().equalsIgnoreCase(Constants.ReferenceFileType.HOTSPOT_BED.getValue())){
				    	HotspotRegion hotspotRegion = referenceFiletoServiceObjectHotSpotRegion(referenceFile);
				    	modelWorkflow.setHotspotRegion(hotspotRegion);
			    	 }else if(referenceFile.getFileType().equalsIgnoreCase(Constants.ReferenceFileType.FUSION_PANEL.getValue())){
				    	FusionPanel fusionPanel = referenceFiletoServiceObjectFusionPanel(referenceFile);
				    	modelWorkflow.setFusionPanel(fusionPanel);
			    	 }
			    }
				logger.info("Size of the genomic refrence list : " + refrenceslist.size());
			    // The model application type set earlier is read here, so this step must stay
			    // after that setter. Metagenomics references end up in descending name order:
			    // names "a", "c", "b" sort to "a", "b", "c" and the reverse gives "c", "b", "a".
			    if(!refrenceslist.isEmpty() && modelWorkflow.getApplicationType().equals(ApplicationType.METAGENOMICS)){
			    	sortReferenceAlphabatically(refrenceslist);
					Collections.reverse(refrenceslist);
				}
			    
			    modelWorkflow.setReferences(refrenceslist);
		    
		    }
		    // The annotation set is converted only when a reference assembly is present.
		    if(!conversionOptionSet.contains(ConversionOptions.IGNORE_ANNOTATION_SET_CONVERSION) && null!=entityWorkflow.getReferenceAssembly()){
			    	modelWorkflow.setAnnotationSet(referenceAssemblytoServiceObjectAnnotationSet(entityWorkflow.getReferenceAssembly()));
		    }
		    if(!conversionOptionSet.contains(ConversionOptions.IGNORE_WORKFLOW_PLUGIN_CONVERSION)){
			    Set<String> entityPlugins = entityWorkflow.getPlugins();
			    String appPath = null;
			    // The version name is lowercased before the path lookup. A missing or empty
			    // version name falls back to the root version path.
			    String versionNumber = entityWorkflow.getAppVersion() != null ? entityWorkflow.getAppVersion().getVersionName() : null;
			    if(versionNumber != null && !versionNumber.isEmpty()) {
			    	appPath = VersionConstant.getVersionPath(versionNumber.toLowerCase());
			    } else {
			    	appPath = VersionConstant.BIOSCOPEROOT_VERSION_PATH;
			    }
			    if(entityPlugins!=null){
				    // The same directory is passed as both arguments.
				    AppRunner appRunner = new AppRunner(new File(appPath),new File(appPath));
				    Set<Plugin> plugins = new HashSet<Plugin>();
				    for(String pluginId : entityPlugins) {
				    	try {
							// Any failure to load plugin metadata aborts the whole conversion with
							// a fatal error code. No plugin is skipped.
							AppMeta appMeta = appRunner.getAppMeta(pluginId);
		
							try {
								Plugin plugin = appMetaPluginToServiceObjectPlugin(appMeta);
								logger.info("Plugin name : " + plugin.getName() + ", DESC : " + plugin.getDescription() + ", ICON : " + plugin.getIcon());
								plugins.add(plugin);
							} catch (MalformedURLException e) {
								logger.error(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), e);
								throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
							}
						} catch (Exception e) {
							logger.error("Exception occured " + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), e);
							throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
						}
				    }
				    modelWorkflow.setPlugins(plugins);
			    }
		    }
		 }
		if(!conversionOptionSet.contains(ConversionOptions.IGNORE_ACTIONS_CONVERSION)){
		    //Setting the allowed actions for the workflow
			actions = getAllowedActionsForWorkFlow(entityWorkflow);
			
			//It should not be necessary to sort the actions here as the actions should already be sorted once they are retrived. 
			//But it is being done here for clarity
			com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
		    modelWorkflow.setActions(actions);
		}
		String variantType = entityWorkflow.getVarientDetectionType();
		if(variantType !=null) {
						
			// Matching is exact and case sensitive. Any other value leaves variant type detection
			// unset.
			switch(variantType) {
			
				case "Germline" :
						modelWorkflow.setVariantTypeDetection(VariantTypeDetection.GERMLINE_CELLS);
						break;
						
				case "Somatic" :
						modelWorkflow.setVariantTypeDetection(VariantTypeDetection.SOMATIC_CELLS);
						break;
						
				default :
					break;
			}
			
		}
		else
			logger.warn("variantType is null");
	    
	    //Adding filterChain information
		if(!conversionOptionSet.contains(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION) && entityWorkflow.getFilterChain() != null) {
			modelWorkflow.setFilterChain(analysisFilterToServiceObjectFilterChain(entityWorkflow.getFilterChain()));
		}
		//Setting workflowPrimerSequences
		if(!conversionOptionSet.contains(ConversionOptions.IGNORE_WORKFLOW_PRIMER_CONVERSION)){
			// This reads the entity's application type value, not the model enum, so it holds even
			// when reference conversion is skipped.
			boolean isMetagenomics =  entityWorkflow.getWorkflowApplicationType().getApplicationType()
				.equals(Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue());
			Set<WorkflowPrimerSequence> workflowPrimerSequences = entityWorkflow.getWorkflowPrimerSeqence();
			logger.info("WorkflowPrimerSequences for workflow = "+entityWorkflow.getName() + " is =" + workflowPrimerSequences);
			if(workflowPrimerSequences!=null && workflowPrimerSequences.size()>0){
				Set<Primer> primers = new HashSet<Primer>();
				for(WorkflowPrimerSequence workflowPrimerSequence:workflowPrimerSequences){
					// Only sequences that are not factory provided become primers. For
					// metagenomics, a non-empty set made only of factory sequences marks the
					// workflow as using the Ion default primers. An empty or null set leaves that
					// flag as it was.
					if(!(workflowPrimerSequence.isFactoryProvided())){
						Primer primer = workflowPrimerSequenceToServiceObjectPrimer(workflowPrimerSequence);
						primers.add(primer);
					}
				}
				// An empty primer set also has a size below one, so this is a test for emptiness.
				if(isMetagenomics && (primers.isEmpty()||primers.size()<1)){
				logger.info("setting up IonDefaultPrimersAvailable to true for Workflow "+  entityWorkflow.getName());
					modelWorkflow.setUsingIonDefaultPrimers(true);
				}
				
				modelWorkflow.setPrimers(primers);
			}
			// This runs a count query on every metagenomics conversion, even when primer
			// conversion found nothing.
			if(isMetagenomics)
				modelWorkflow.setIonDefaultPrimersAvailable(isIonDefaultPrimersAvailableCheck());
		}
		//Setting cnvBaseLine
		if(!conversionOptionSet.contains(ConversionOptions.IGNORE_WORKFLOW_BASELINE_CONVERSION) && null!=entityWorkflow.getCnvBaseline()){
			CNVInformatics cnvInformatics = entityWorkflow.getCnvBaseline().getCnvInformatics();
			modelWorkflow.setBaseline(cnvInformaticsToCNVBaseline(cnvInformatics));
		}
		//Setting reportTemplate
		if(!conversionOptionSet.contains(ConversionOptions.IGNORE_REPORT_TEMPLATE_CONVERSION) && entityWorkflow.getReportTemplate() != null){
			modelWorkflow.setReportTemplate(reportTemplatetoServiceObjectFinalReportTemplate(entityWorkflow.getReportTemplate()));
		}
		// The instrument type becomes the name of the target region configuration choice.
		if (entityWorkflow.getInstrumentType() != null){
			 TargetRegionConfigurationChoice targetregionconfigurationchoice = new TargetRegionConfigurationChoice();
			 targetregionconfigurationchoice.setName(entityWorkflow.getInstrumentType());
			 modelWorkflow.setTargetRegionConfigurationChoice(targetregionconfigurationchoice);
		}
		//if the workflow has a valid application_version_id i.e not NULL, append the version information to output workflow
		if(null != entityWorkflow.getAppVersion()){
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to workflow.");
			Version version = entityWorkflow.getAppVersion();
			modelWorkflow.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to workflow.");
		}
		
		com.taldetec.ionreporter.services.util.Util.logTimeTaken(startTime, EntityToServiceObject.class.getCanonicalName() + ".workflowtoServiceObjectWorklow");
		logger.info("isIonDefaultPrimersAvailable before returning\t = " + modelWorkflow.isIonDefaultPrimersAvailable()+"for Workflow "+modelWorkflow.getName());
		return modelWorkflow;
		
	}
		
	/**
	 * @return true if at least one non-deleted factory provided metagenomics workflow exists
	 */
	public static boolean isIonDefaultPrimersAvailableCheck() {
		// True when the count below is above zero.
		boolean ionDefaultPrimerAvailable = false;
		WorkflowDAO workflowDAO = (WorkflowDAO) ApplicationContextProvider.getBean("workflowDAO");
		Map<String,Object> params = new HashMap<>();
		params.put("workflowApplicationType.applicationType", Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue());
		params.put("factoryProvided", true);
		params.put("-status", Constants.GenericPublishStatus.DELETED.getValue());
			int count = 0;
			try {
				count = workflowDAO.getCount(GRWorkflow.class,params, new Criterion[0]);
			} catch (GRDatabaseException e) {
				// A database error is logged and counted as zero, so the check answers false
				// instead of failing the conversion.
				logger.warn(e);
			}
			if(count>0)
				ionDefaultPrimerAvailable =true;
			
			return  ionDefaultPrimerAvailable;
	}
	
	public static void sortReferenceAlphabatically(List<Reference> refrenceslist) {
		Collections.sort(refrenceslist, new Comparator<Reference>() {
		    @Override
		    public int compare(Reference ref1, Reference ref2){
		        // Ordering is case sensitive, so "Z" comes before "a". Both names must be
		        // non-null.
		        return ref1.getName().compareTo(ref2.getName().toString());
		    }
		});
	}

	public static void sortActionsAlphabatically(List<WorkflowAction> workflowActionList) {
		Collections.sort(workflowActionList, new Comparator<WorkflowAction>() {
		    @Override
		    public int compare(WorkflowAction o1, WorkflowAction o2){
		        // Sorting uses the constant names, not declaration order, e.g. COPY, DELETE, EDIT,
		        // LAUNCH_ANALYSIS, LOCK.
		        return o1.name().compareTo(o2.name());
		    }
		});
	}
	
	private static List<WorkflowAction> getAllowedActionsForWorkFlow(GRWorkflow entityWorkflow) {
		// The TreeSet drops duplicate actions. Its order is replaced by the name sort below.
		Set<WorkflowAction> actions = new TreeSet<WorkflowAction>();
		// Templates get no delete, edit or lock. They only get launch, plus copy when it is
		// allowed.
		if(!entityWorkflow.isTemplate()){
			actions = getActionsForPublishedWorkflow(entityWorkflow, actions);	
			actions = getActionsForLockedWorkflow(entityWorkflow, actions);
		}
		
		// Every workflow, template or not, can launch an analysis.
		actions.add(WorkflowAction.LAUNCH_ANALYSIS);
		if(isCopyAllowed(entityWorkflow)){
			actions.add(WorkflowAction.COPY);
		}
		
		//Convert to a list
		List<WorkflowAction> workflowActionList = new ArrayList<WorkflowAction> (actions);
		//Sort alphabatically
		sortActionsAlphabatically(workflowActionList);
		return workflowActionList;
	}

	 
	/**
	 * Locked workflows can be deleted only by an admin or analyzer, only if not factory provided,
	 * and only with no running analysis. The status must be non-null.
	 */
	private static Set<WorkflowAction> getActionsForLockedWorkflow(GRWorkflow entityWorkflow, Set<WorkflowAction> actions) {
		if(entityWorkflow.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue())){
			if((com.taldetec.ionreporter.services.util.Util.isRoleAdmin()||com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) && !entityWorkflow.isFactoryProvided() && !isAnalysisRunningForWorkFlow(entityWorkflow))
				actions.add(WorkflowAction.DELETE);
		}
		return actions;
	}

	/**
	 * For published, user-made workflows: admin or analyzer may delete and analyzer may edit, both
	 * only with no running analysis. Analyzer may lock even while an analysis runs. The status
	 * must be non-null.
	 */
	private static Set<WorkflowAction> getActionsForPublishedWorkflow(GRWorkflow entityWorkflow, Set<WorkflowAction> actions) {
		if(entityWorkflow.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.PUBLISHED.getValue())){
			if(!entityWorkflow.isFactoryProvided()){
				if(!isAnalysisRunningForWorkFlow(entityWorkflow)){
					if(com.taldetec.ionreporter.services.util.Util.isRoleAdmin()||com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) 
						actions.add(WorkflowAction.DELETE);
					if(com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) 
						actions.add(WorkflowAction.EDIT);
				}
				if(com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) 
					actions.add(WorkflowAction.LOCK);
			}
		}
		return actions;
	}

	
}
