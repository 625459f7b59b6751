/*
 * Turns persistence entities (workflows, containers, reference files, report templates, annotation
 * sets, filter chains, CNV baselines, IR files, sharing metadata and audit trails) into service
 * model objects through static methods. Most converters copy the entity's fields into a new model
 * and then work out the allowed actions from the entity's status, its factory-provided flag,
 * whether a running analysis uses it, and the current requestor's roles, so the same entity can
 * convert differently for different users. DAOs and helpers are fetched from the application
 * context on each call rather than kept in fields. Many converters take an optional varargs set of
 * ConversionOptions, of which only the first element is read, to skip costly nested conversions.
 * containerToAnalysisObject is the widest path: it nests the workflow, filter chain, specimen
 * group, CNV baseline and template conversions, and the final report and audit log builders call
 * it in turn.
 */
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
import com.taldetec.ionreporter.ir.services.ampliseq.services.impl.AmpliseqParameterReader;
import com.taldetec.ionreporter.ir.services.ampliseq.services.impl.FactoryShippedParameterReader;
import com.taldetec.ionreporter.ir.services.helpers.WorkflowServiceHelper;
import com.taldetec.ionreporter.ir.services.model.impl.DefaultFinalReportTemplate;
import com.taldetec.ionreporter.ir.services.model.impl.SerializedFinalReport;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.util.Serializer;
import com.taldetec.ngs.ver.entities.Parameter;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInformationSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplateAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplateStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ModuleParameter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ModuleSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ParameterRule;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SamplesOverviewSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowPresetStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowStatus;
import com.thoughtworks.xstream.XStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.DataFormatException;
import org.joda.time.DateTime;
import com.taldetec.ionreporter.ir.services.helpers.AnnotationSetHelper;
import com.taldetec.ionreporter.ir.services.helpers.ReferenceFileHelper;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowApplicationTypeDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSourceType;
import com.taldetec.ngs.ver.entities.ASWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSet;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSetAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSetStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Species;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionAction;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Expression;
import com.taldetec.ngs.decisionsupport.LogicalExpression;
import com.taldetec.ngs.decisionsupport.SimpleExpression;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChainAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChainStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginExecutionType;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStage;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CalledGender;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineType;
import java.util.LinkedHashSet;
import org.hibernate.exception.ConstraintViolationException;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;
import com.taldetec.ngs.ver.entities.SharedMetaData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.ir.services.impl.MyVariantsBundleImpl;
import com.taldetec.ionreporter.ir.services.impl.PurchaseItemEntryImpl;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.InvoiceDetail;
import com.taldetec.ngs.ver.entities.ContainerLTCredit;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FileBasedAnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanelFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType.SpecimenRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionType;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseItemEntry;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchasedItem;
import java.util.Currency;
import com.google.gson.JsonObject;
import com.taldetec.ionreporter.common.services.model.AuditLogEvent;
import com.taldetec.ionreporter.ir.reports.model.AuditLogInfo;
import com.taldetec.ionreporter.ir.reports.model.ReportLabelValueInfo;
import com.taldetec.ionreporter.ir.services.helpers.FusionPanelServiceHelper;
import com.taldetec.ionreporter.ir.services.model.impl.AnalysisErrorLogFileImpl;
import com.taldetec.ionreporter.ir.services.model.impl.AnalysisLogFileImpl;
import com.taldetec.ionreporter.ir.services.model.impl.CNVBaselineErrorLogFileImpl;
import com.taldetec.ionreporter.reports.events.IonFinalReport;
import com.taldetec.ionreporter.services.model.impl.AuditLogEventImpl;
import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAuditLog;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisErrorLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineErrorLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanelAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.RegionSettings;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SharedWith;
import com.taldetec.ionreporter.ir.services.model.impl.AnalysisAuditLogFileImpl;
import com.taldetec.ionreporter.ir.services.model.impl.HeaderSectionLogoImpl;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.ver.entities.SpecimenRelation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAuditLogFile;
import com.apldbio.aga.common.model.plugins.ParameterInfo;
import com.apldbio.aga.common.model.plugins.PluginDescriptor;
import com.apldbio.aga.common.model.plugins.PluginFinder;
import com.taldetec.ionreporter.ir.reports.model.AnalysisInfoProperty;

/**
 * Converts workflow entities into service model objects.
 * <p>
 * Static converters from persistence entities to service model objects. Role checks,
 * running-analysis checks and DAO lookups happen during conversion, so the result can depend on
 * the current user and on database state.
 * <p>
 * Static converters from persistence entities to service model objects. Single-entity converters
 * return an empty model on null input, while the container lookups return null when nothing
 * matches.
 * <p>
 * Static converters from persistence entities to the service model objects returned to callers.
 * <p>
 * Static converters from persistence entities to service-model objects. The IRFile converters
 * return an empty object when given null, while the ReferenceFile converters return null.
 * <p>
 * Converts container, reference file, IR file, user and sharing entities into service
 * model objects, and builds the audit log and PDF report data.
 * <p>
 * Static helpers that turn Container and IRFile entities into service model objects. DAOs and
 * helpers are looked up from the application context on each call.
 */
public class EntityToServiceObject {

	private static final Logger logger = Logger.getLogger(EntityToServiceObject.class);
	private static final Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	
	/**
	 * Converts a GRWorkflow into a Workflow model. Only the first varargs set is read, and each
	 * IGNORE_* flag in it skips one nested conversion, such as modules, reference files, plugins,
	 * actions, filter chain, primers, baseline or report template. A null entity makes the method
	 * return a bare Workflow straight after the first block. Missing module data, failed user
	 * lookups and plugin metadata failures end the call with an error-code exception rather than a
	 * partial result.
	 */
	public static Workflow workflowtoServiceObjectWorklow(GRWorkflow entityWorkflow,Set<ConversionOptions>... options){
		
		// An empty set means no conversion is skipped; when options are given, only options[0] is
		// taken as the flag set and any further elements are ignored.
		Set <ConversionOptions> conversionOptionSet = new HashSet <ConversionOptions>();
		if(null != options && options.length>0){
			conversionOptionSet=options[0];
		}
		// Start time for the elapsed-time log that Util.logTimeTaken writes just before the method
		// returns.
		long startTime = Calendar.getInstance().getTimeInMillis();
		
		Workflow modelWorkflow = new Workflow();
		
		// Stays empty unless action conversion runs, in which case the list from
		// getAllowedActionsForWorkFlow replaces it.
		List<WorkflowAction> actions = new ArrayList<WorkflowAction>();
	    
		if(entityWorkflow!= null){
			modelWorkflow.setId(entityWorkflow.getId());
		    modelWorkflow.setName( entityWorkflow.getName());
		    modelWorkflow.setDescription(entityWorkflow.getDescription());
		    modelWorkflow.setFactoryProvided(entityWorkflow.isFactoryProvided());
		    // The creation time is converted without a null check, while the update time below is
		    // only copied when present, so a workflow that was never edited has no last-modified
		    // time.
		    modelWorkflow.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(entityWorkflow.getCreatedOn()));
		    if(entityWorkflow.getUpdatedOn() != null) {
		    	modelWorkflow.setLastModifiedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(entityWorkflow.getUpdatedOn()));
		    }
		    // A Revision is always attached, even when the entity has no version; its name then
		    // stays null, and getAnalysisInfoPropertiesList checks for that before adding a
		    // revision suffix to the workflow name.
		    Revision revision = new Revision();
		    if(null != entityWorkflow.getWorkflowVersion()){
		    	revision.setName(entityWorkflow.getWorkflowVersion().toString());
		    }
		    modelWorkflow.setRevision(revision);
		    if(!conversionOptionSet.contains(ConversionOptions.IGNORE_WORKFLOW_MODULE_CONVERSION)) {
			    // Module definitions come from the workflow object held by the entity, not from
			    // its columns. When module conversion is requested and that object is missing, the
			    // conversion stops with WORKFLOW_BLOB_NULL instead of returning a workflow without
			    // modules.
			    com.taldetec.ngs.ver.entities.Workflow workflow = entityWorkflow.getEntitiesWorkflowObject();
				HashMap<String, Module> entityModules;
				
				if (workflow == null)
				{
					logger.error("JSON String Workflow Object is null");
					throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_BLOB_NULL.getValue(), logger, null);
				}
				
			    entityModules = workflow.getModules();
			    
			    // A HashSet collects the modules, so their order in the result does not follow the
			    // entity map; a null or empty map leaves the modules field unset and only logs a
			    // warning.
			    if(entityModules != null && !entityModules.isEmpty()) {
			    	Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.Module> modules = new HashSet<com.pelrotra.iontorrent.ionreporter.ir.services.model.Module>();
			    	for(Iterator<String> keyIterator = entityModules.keySet().iterator(); keyIterator.hasNext();) {
			    		String key = keyIterator.next();
			    		Module entityModule = entityModules.get(key);
			    		
			    		// Hidden modules are dropped. isHiddenModule treats a module as hidden
			    		// when its plugin descriptor is missing or all its parameters are hidden.
			    		// Both parameter readers are passed as null, so values come from the
			    		// stored parameters, and the application type is passed for the
			    		// cnv.somatic hiding rule.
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
		    
		    // The creator id is resolved to a full user through the userDAO bean. A database
		    // failure becomes GRDATABASE_EXCEPTION and an unknown id becomes USER_NOTFOUND, both
		    // thrown, so a creator id that points at no user makes the whole conversion fail.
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
		    
		    // Same lookup and error mapping as for the creator, applied to the last updater and
		    // stored as lastModifiedBy.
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

		    // getWorkflowStatus maps the stored text case-insensitively and returns null for
		    // unknown text, so the status may be null here.
		    modelWorkflow.setStatus(getWorkflowStatus(entityWorkflow.getStatus()));
		    // The application type text must be the exact name of an ApplicationType constant,
		    // because Enum.valueOf throws IllegalArgumentException otherwise. The workflow must
		    // also have an application type entity.
		    modelWorkflow.setApplicationType(grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(entityWorkflow.getWorkflowApplicationType()));
		    // The grouping type is only set when a sample relation exists; for relation text it
		    // does not know, the mapping falls back to SINGLE.
		    if(entityWorkflow.getWorkflowSampleRelation() != null)
		    	modelWorkflow.setGroupingType(grWorkflowSampleRelationtoWorkflowSpecimenGroupType(entityWorkflow.getWorkflowSampleRelation()));
		    
		    // Reference files
		    if(!conversionOptionSet.contains(ConversionOptions.IGNORE_WORKFLOW_REFERENCEFILE_CONVERSION) && 
		    		entityWorkflow.getReferenceFiles()!=null &&  entityWorkflow.getReferenceFiles().size()>0){
			    // Genomic references are collected into a list, while each single-valued kind
			    // (target BED, hotspot BED, fusion panel) overwrites its field. When two files
			    // share such a kind, the one iterated last wins.
			    List<Reference> refrenceslist = new ArrayList<Reference>();	    	
			    Set<ReferenceFile> referenceFiles = entityWorkflow.getReferenceFiles();
			    logger.info("entity Reference files list size is  : " + referenceFiles.size());
			    for (Iterator<ReferenceFile> iterator = referenceFiles.iterator(); iterator.hasNext();) {
			    	ReferenceFile referenceFile = iterator.next();
			    	logger.info("Refrence file name is : " + referenceFile.getName());
			    	// File types are compared case-insensitively against the ReferenceFileType
			    	// constants; files of any other type are skipped without a log entry.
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
			    // For metagenomics workflows the references are sorted by name and then reversed,
			    // which gives descending order: names [b, c, a] sort to [a, b, c] and end as [c,
			    // b, a]. Other types keep the set's iteration order.
			    if(!refrenceslist.isEmpty() && modelWorkflow.getApplicationType().equals(ApplicationType.METAGENOMICS)){
			    	sortReferenceAlphabatically(refrenceslist);
					Collections.reverse(refrenceslist);
				}
			    
			    // The list is set even when no genomic reference was found, so it is then empty
			    // rather than null.
			    modelWorkflow.setReferences(refrenceslist);
		    
		    }
		    // The annotation set is converted with default options, so its sources, users and
		    // actions are all resolved as well.
		    if(!conversionOptionSet.contains(ConversionOptions.IGNORE_ANNOTATION_SET_CONVERSION) && null!=entityWorkflow.getReferenceAssembly()){
			    	modelWorkflow.setAnnotationSet(referenceAssemblytoServiceObjectAnnotationSet(entityWorkflow.getReferenceAssembly()));
		    }
		    if(!conversionOptionSet.contains(ConversionOptions.IGNORE_WORKFLOW_PLUGIN_CONVERSION)){
			    Set<String> entityPlugins = entityWorkflow.getPlugins();
			    String appPath = null;
			    // Plugin metadata is read from the install path of the workflow's application
			    // version. The version name is lowercased before the path lookup, and a missing or
			    // empty name falls back to the default root path.
			    String versionNumber = entityWorkflow.getAppVersion() != null ? entityWorkflow.getAppVersion().getVersionName() : null;
			    if(versionNumber != null && !versionNumber.isEmpty()) {
			    	appPath = VersionConstant.getVersionPath(versionNumber.toLowerCase());
			    } else {
			    	appPath = VersionConstant.BIOSCOPEROOT_VERSION_PATH;
			    }
			    if(entityPlugins!=null){
				    // The same path is given as both AppRunner arguments, and one runner serves
				    // every plugin id of this workflow.
				    AppRunner appRunner = new AppRunner(new File(appPath),new File(appPath));
				    Set<Plugin> plugins = new HashSet<Plugin>();
				    // Plugin ids are stored as plain strings, and each is resolved to metadata and
				    // converted. A failure for any single plugin aborts the whole workflow
				    // conversion with FATAL_ERROR rather than skipping that plugin.
				    for(String pluginId : entityPlugins) {
				    	try {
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
		// Every step below dereferences the entity, so a null input returns the bare model built
		// so far.
		if(entityWorkflow == null){
			return modelWorkflow;
		}
		if(!conversionOptionSet.contains(ConversionOptions.IGNORE_ACTIONS_CONVERSION)){
		    //Setting the allowed actions for the workflow
			actions = getAllowedActionsForWorkFlow(entityWorkflow);
			
			//It should not be necessary to sort the actions here as the actions should already be sorted once they are retrived. 
			//But it is being done here for clarity
			com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
		    modelWorkflow.setActions(actions);
		}
		// The variant type text is matched exactly, case included, against "Germline" and
		// "Somatic", and any other value leaves variantTypeDetection unset. The container path
		// uses variantTypeDetectiontoServiceObjectVariantTypeDetection instead, which compares
		// case-insensitively against the Constants.VariantType values.
		String variantType = entityWorkflow.getVarientDetectionType();
		if(variantType !=null) {
						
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
			// No options are passed, so the filter chain is converted in full, including user
			// lookups, actions and the deserialized filters.
			modelWorkflow.setFilterChain(analysisFilterToServiceObjectFilterChain(entityWorkflow.getFilterChain()));
		}
		//Setting workflowPrimerSequences
		if(!conversionOptionSet.contains(ConversionOptions.IGNORE_WORKFLOW_PRIMER_CONVERSION)){
			// Computed from the workflow application type entity, which must be non-null whenever
			// primer conversion is not ignored.
			boolean isMetagenomics =  entityWorkflow.getWorkflowApplicationType().getApplicationType()
				.equals(Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue());
			Set<WorkflowPrimerSequence> workflowPrimerSequences = entityWorkflow.getWorkflowPrimerSeqence();
			logger.info("WorkflowPrimerSequences for workflow = "+entityWorkflow.getName() + " is =" + workflowPrimerSequences);
			// Factory provided primer sequences are left out, so the primers set holds only
			// user-defined ones. For a metagenomics workflow whose sequences are all factory
			// provided, primers ends up empty and the workflow is marked as using the default
			// primers.
			if(workflowPrimerSequences!=null && workflowPrimerSequences.size()>0){
				Set<Primer> primers = new HashSet<Primer>();
				for(WorkflowPrimerSequence workflowPrimerSequence:workflowPrimerSequences){
					if(!(workflowPrimerSequence.isFactoryProvided())){
						Primer primer = workflowPrimerSequenceToServiceObjectPrimer(workflowPrimerSequence);
						primers.add(primer);
					}
				}
				if(isMetagenomics && (primers.isEmpty()||primers.size()<1)){
				logger.info("setting up IonDefaultPrimersAvailable to true for Workflow "+  entityWorkflow.getName());
					modelWorkflow.setUsingIonDefaultPrimers(true);
				}
				
				// Primers are only set when the entity has at least one sequence; with none, the
				// field stays unset rather than empty.
				modelWorkflow.setPrimers(primers);
			}
			// This flag costs a count query and is only computed for metagenomics workflows.
			if(isMetagenomics)
				modelWorkflow.setIonDefaultPrimersAvailable(isIonDefaultPrimersAvailableCheck());
		}
		//Setting cnvBaseLine
		if(!conversionOptionSet.contains(ConversionOptions.IGNORE_WORKFLOW_BASELINE_CONVERSION) && null!=entityWorkflow.getCnvBaseline()){
			// The baseline is reached through the workflow's baseline link and converted from its
			// CNVInformatics, which also looks up users and specimens.
			CNVInformatics cnvInformatics = entityWorkflow.getCnvBaseline().getCnvInformatics();
			modelWorkflow.setBaseline(cnvInformaticsToCNVBaseline(cnvInformatics));
		}
		//Setting reportTemplate
		if(!conversionOptionSet.contains(ConversionOptions.IGNORE_REPORT_TEMPLATE_CONVERSION) && entityWorkflow.getReportTemplate() != null){
			// The report template is converted in full, including its deserialized sections and
			// its creator and updater.
			modelWorkflow.setReportTemplate(reportTemplatetoServiceObjectFinalReportTemplate(entityWorkflow.getReportTemplate()));
		}
		// The instrument type is exposed as a configuration choice whose name is the stored text.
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
		// Counts matching GRWorkflow rows through the workflowDAO bean. A database error is only
		// logged as a warning and leaves the count at 0, so the method then answers false instead
		// of throwing.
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
				logger.warn(e);
			}
			if(count>0)
				ionDefaultPrimerAvailable =true;
			
			return  ionDefaultPrimerAvailable;
	}
	
	/**
	 * Sorts the list in place with String.compareTo on the names, which is case-sensitive: "Zeta"
	 * sorts before "alpha" because uppercase letters come first. Every reference must have a
	 * non-null name.
	 */
	public static void sortReferenceAlphabatically(List<Reference> refrenceslist) {
		Collections.sort(refrenceslist, new Comparator<Reference>() {
		    @Override
		    public int compare(Reference ref1, Reference ref2){
		        return ref1.getName().compareTo(ref2.getName().toString());
		    }
		});
	}

	/**
	 * Orders by the constant's name, not its declaration order, giving for example COPY, DELETE,
	 * EDIT, LAUNCH_ANALYSIS, LOCK.
	 */
	public static void sortActionsAlphabatically(List<WorkflowAction> workflowActionList) {
		Collections.sort(workflowActionList, new Comparator<WorkflowAction>() {
		    @Override
		    public int compare(WorkflowAction o1, WorkflowAction o2){
		        return o1.name().compareTo(o2.name());
		    }
		});
	}
	
	/**
	 * Collects actions in a TreeSet so duplicates collapse, then returns them as a list sorted by
	 * constant name. Template workflows skip the status rules, and because isCopyAllowed also
	 * rejects templates, they end with LAUNCH_ANALYSIS only. Example: a published, user-defined
	 * workflow on the latest version with no running analysis, seen by a user with both admin and
	 * analyzer roles, yields COPY, DELETE, EDIT, LAUNCH_ANALYSIS, LOCK.
	 */
	private static List<WorkflowAction> getAllowedActionsForWorkFlow(GRWorkflow entityWorkflow) {
		Set<WorkflowAction> actions = new TreeSet<WorkflowAction>();
		if(!entityWorkflow.isTemplate()){
			// Each helper only acts on its own status, PUBLISHED or LOCKED, so at most one of them
			// adds actions for a given workflow.
			actions = getActionsForPublishedWorkflow(entityWorkflow, actions);	
			actions = getActionsForLockedWorkflow(entityWorkflow, actions);
		}
		
		// Launch is added for every workflow, whatever its status or the requestor's roles.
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
	 * Locked workflows only ever gain DELETE, and only for an admin or analyzer on a user-defined
	 * workflow that no running analysis uses. The status must be non-null because equalsIgnoreCase
	 * is called on it. The running-analysis check is the last operand, so it is only queried when
	 * the cheaper checks pass.
	 */
	private static Set<WorkflowAction> getActionsForLockedWorkflow(GRWorkflow entityWorkflow, Set<WorkflowAction> actions) {
		if(entityWorkflow.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue())){
			if((com.taldetec.ionreporter.services.util.Util.isRoleAdmin()||com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) && !entityWorkflow.isFactoryProvided() && !isAnalysisRunningForWorkFlow(entityWorkflow))
				actions.add(WorkflowAction.DELETE);
		}
		return actions;
	}

	/**
	 * For published, user-defined workflows, DELETE needs admin or analyzer and EDIT needs
	 * analyzer, and both also need that no analysis is running on the workflow. LOCK needs only
	 * the analyzer role and is offered even while an analysis runs. Factory provided workflows get
	 * nothing here.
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

	
	/**
	 * Copy needs four things: the workflow is not of the CNV baseline application type, it is not
	 * a template, the requestor is an analyzer, and the workflow's application version id equals
	 * the latest version id. The latest version is looked up before the role is considered, so
	 * every call reads it, and the workflow must have an application version.
	 */
	private static boolean isCopyAllowed(GRWorkflow entityWorkflow) {
		boolean isCopyAllowed = false;

		boolean isBaseline = entityWorkflow.getWorkflowApplicationType().getApplicationType().equals
				(Constants.GRWorkflowApplicationTypes.CNV_BASELINE.getValue());
		boolean isTemplate = entityWorkflow.isTemplate();
		boolean isRoleAnalyzer = com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer();
		boolean islatestVersionWorkflow = false;

		LatestVersionProvider latestVersionProvider = (LatestVersionProvider) ApplicationContextProvider
				.getBean("latestVersionProvider");
		String appLatestVersionID;
		try {
			appLatestVersionID = latestVersionProvider.getLatestVersion().getId();
			logger.info("appLatestVersionID = " + appLatestVersionID + " for workflow " + entityWorkflow.getId());
			if (entityWorkflow.getAppVersion().getId().equals(appLatestVersionID)) {
				islatestVersionWorkflow = true;
			}

			if (!isBaseline && !isTemplate && isRoleAnalyzer && islatestVersionWorkflow) {
				isCopyAllowed = true;
			}
		} catch (GRDatabaseException | GREntityNotFoundException e) {
			// Failures reading the latest version become a GRDATABASE_EXCEPTION error-code
			// exception in both the database and the not-found case.
			logger.error("Problem while detecting Copy Action for Workflow " + entityWorkflow.getId(), e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		}
		logger.info("isCopyAllowed = " + isCopyAllowed + " for workflow " + entityWorkflow.getId());

		return isCopyAllowed;
	}
	/**
	 * This checks if the analysis is currently running for the specimens in given workflow.
	 * If the analysis is running this will return true else false.
	 */
	public static boolean isAnalysisRunningForWorkFlow(GRWorkflow entityWorkflow) {
		// The helper bean is looked up on each call, and its answer reflects the analyses running
		// at that moment, so actions that depend on it can differ between two conversions of the
		// same workflow.
		WorkflowServiceHelper workflowServiceHelper = (WorkflowServiceHelper) 
				ApplicationContextProvider.getBean("workflowServiceHelper");
		if(workflowServiceHelper.isAnalysisRunningForWorkFlow(entityWorkflow)) {
			return true;
		}
		return false;
	}
	/*
	 * This method converts an entity module, with its parameters, into the
	 * service model module.
	 * 
	 * @param entityModule the com.taldetec.ngs.ver.entities.Module to convert
	 * 
	 * @return the service model module
	 */
	public static com.pelrotra.iontorrent.ionreporter.ir.services.model.Module moduleToServiceObjectModule(Module entityModule, 
																	AmpliseqParameterReader ampliseqParameterReader, 
																	FactoryShippedParameterReader factoryShippedParameterReader, 
																	String applicationType) {
		// Builds the module model from the entity's name, description and parameter map.
		// Parameters are converted one by one, in key iteration order, with the same readers and
		// application type.
		com.pelrotra.iontorrent.ionreporter.ir.services.model.Module modelModule = new 
				com.pelrotra.iontorrent.ionreporter.ir.services.model.Module();
		modelModule.setName(entityModule.getName());
		modelModule.setDescription(entityModule.getDescription());
		Map<String, ModuleSection> sectionsPresent = new HashMap<String, ModuleSection>();

		List<ModuleSection> moduleSections = new ArrayList<ModuleSection>();
		List<ModuleParameter> moduleParameterList = new ArrayList<ModuleParameter>();
		
		// A null or empty parameter map gives a module with an empty parameter list, never a null
		// one.
		Map<String, Parameter> parameterMap = entityModule.getParameterMap();
		if(parameterMap !=null && !parameterMap.isEmpty()) {
			for (String key : parameterMap.keySet()) {
				
				Parameter parameter=parameterMap.get(key);
				ModuleSection moduleSection = null;
				ModuleParameter moduleParameter = null;
				// The parameter's type serves as both name and description of the section attached
				// to the converted parameter.
				String type = parameter.getType();
				
				moduleSection = sectionsPresent.get(type);
				if (moduleSection == null) {
					moduleSection = new ModuleSection();
					moduleSection.setName(type);
					moduleSection.setDescription(type);
					moduleSections.add(moduleSection);
				}
				
				moduleParameter = parameterToServiceObjectModuleParameter(parameter, moduleSection, entityModule, ampliseqParameterReader, factoryShippedParameterReader, applicationType);
				moduleParameterList.add(moduleParameter);
			}
		} else{
			logger.warn("Parameter map is null or empty");
		}
		
		modelModule.setParameters(moduleParameterList);
		return modelModule;
	}
	/**
	 * Fills a ModuleParameter from a stored Parameter. For a variant caller module the value comes
	 * from the factory-shipped reader when it is processing a request, otherwise from
	 * ampliseqParameterReader when that one is. If this yields null, or the module is not a
	 * variant caller, the stored parameter value is used. The chosen text is then shaped by the
	 * rule that ModuleParamUtil derives from the parameter's data type.
	 */
	public static ModuleParameter parameterToServiceObjectModuleParameter(Parameter parameter, ModuleSection moduleSection, Module entityModule,
																			AmpliseqParameterReader ampliseqParameterReader,
																			FactoryShippedParameterReader factoryShippedParameterReader,
																			String applicationType ) {
		ModuleParamUtil moduleParamUtil = new ModuleParamUtil();
		// The rule depends only on the data type; it is attached to the parameter and used again
		// below to set the value.
		ParameterRule parameterRule = moduleParamUtil.drawControls(parameter.getDataType());
		
		ModuleParameter moduleParameter = new ModuleParameter();
		moduleParameter.setName(parameter.getName());
		moduleParameter.setDescription(parameter.getTooltip());
		moduleParameter.setGroup(parameter.getGroup());
		moduleParameter.setHidden(parameter.isHidden());
		moduleParameter.setKey(parameter.getKey());
		moduleParameter.setOrder(parameter.getOrder());
		moduleParameter.setRule(parameterRule);
		String parameterValue = null;
		// Example: key k in a "Variant Finding" module with an active factory-shipped reader takes
		// that reader's value for k, and if the reader returns null the stored value is used
		// instead. When both readers are active, the factory-shipped one takes precedence.
		if (isVariantCaller(entityModule)) {
			if (factoryShippedParameterReader != null && factoryShippedParameterReader.isProcessRequest()) {
				parameterValue = factoryShippedParameterReader.getValueFromFactoryShippedPlan(parameter.getKey());
			} else if (ampliseqParameterReader != null && ampliseqParameterReader.isProcessRequest()) {
				parameterValue = ampliseqParameterReader.getValueFromAmpliseqPlan(parameter.getKey());
			}
		}
		if (null == parameterValue) {
			parameterValue = parameter.getValue();
		}
		moduleParameter.setValue(moduleParamUtil.setValueOfModuleParameter(parameterRule, parameterValue));
		moduleParameter.setSection(moduleSection);
		// For aneuploidy resequencing workflows the cnv.somatic parameter is forced hidden,
		// overriding the stored hidden flag. The comparison is against the enum's toString, and a
		// null application type skips it.
		if (applicationType != null &&
				applicationType.equals(Constants.WorkflowApplicationType.ANEUPLOIDY_RESEQUENCING.toString()) && "cnv.somatic".equals((parameter.getKey())))  {
			moduleParameter.setHidden(true);
		}
		return moduleParameter;
	}
	/**
	 * Private method responsible to determine the Variant Caller module.
	 * If the entity Module provided is Variant finding it will return true else it will return false. 
	 * @param entityModule
	 * @return boolean true If the entity Module is Variant finding false otherwise
	 */
	private static boolean isVariantCaller(Module entityModule) {
		// A module counts as a variant caller when its name contains "Variant Finding". The match
		// is case-sensitive, and a null module or name gives false.
		if (null != entityModule) {
			String moduleName = entityModule.getName();
			logger.info("Module name found in isVariantCaller :: " + moduleName);
			if (null != moduleName && moduleName.contains("Variant Finding")) {
				return true;
			}
		}
		return false;
	}
	// Currently adds no actions.
	private static void addCommonActionsToWorkflow(List<WorkflowAction> actions, GRWorkflow entityWorkflow,
			Workflow modelWorkflow) {
	}
	/**
	 * @param workFlowStatusValue
	 * @return the WorkflowStatus value for respective the String Status Value
	 */
	public static WorkflowStatus getWorkflowStatus(String workFlowStatusValue) {
		// Matching is case-insensitive, so "locked" and "LOCKED" both give LOCKED; null and
		// unrecognised text both give null.
		if (null != workFlowStatusValue) {
			if (workFlowStatusValue.equalsIgnoreCase("PENDING"))
				return WorkflowStatus.PENDING;
			else if (workFlowStatusValue.equalsIgnoreCase("PUBLISHED"))
				return WorkflowStatus.PUBLISHED;
			else if (workFlowStatusValue.equalsIgnoreCase("DISABLED"))
				return WorkflowStatus.DISABLED;
			else if (workFlowStatusValue.equalsIgnoreCase("LOCKED"))
				return WorkflowStatus.LOCKED;
			else if (workFlowStatusValue.equalsIgnoreCase("DELETED"))
				return WorkflowStatus.DELETED;
			else
				return null;
		} else
			return null;
	}
	
	/**
	 * Method converts entity object to service object.
	 * 
	 * @param reference file
	 * @return model reference object
	 */
	public static com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference referenceFiletoServiceObjectReference(ReferenceFile referenceFile){
		// Never returns null: a null file gives an empty Reference. A null factoryProvided flag on
		// the entity is reported as false.
		logger.info("start referenceFiletoServiceObjectReference ");
		Reference modelReference = new Reference();
		if(referenceFile!=null)
		{
			logger.info("start reference properties ");
			modelReference.setId(referenceFile.getReferenceFileId());
			modelReference.setName(referenceFile.getName());
			Boolean factoryProvided = referenceFile.getFactoryProvided();
			if(factoryProvided == null)
			{
				modelReference.setFactoryProvided(false);
			}
			else
			{
				modelReference.setFactoryProvided(factoryProvided);
			}
		}
		logger.info("end referenceFiletoServiceObjectReference ");
		return modelReference;
	}
	/**
	 * Method converts entity object to service object.
	 * 
	 * @param reportTemplate
	 * @return model FinalReportTemplate object
	 */
	public static FinalReportTemplate reportTemplatetoServiceObjectFinalReportTemplate(ReportTemplate reportTemplate){
		// Returns an empty FinalReportTemplate for null input. Unlike in the workflow converter,
		// failures here are only logged: an unreadable template blob leaves the sections unset,
		// and a failed user lookup leaves the creator or updater unset, while the rest of the
		// object is still returned.
		logger.info("start reportTemplatetoServiceObjectFinalReportTemplate ");
		FinalReportTemplate finalReportTemplate = new FinalReportTemplate();
		if(reportTemplate!=null)
		{
			logger.info("processing reporttemplate");
			finalReportTemplate.setId(reportTemplate.getId());
			finalReportTemplate.setName(reportTemplate.getName());
			finalReportTemplate.setDescription(reportTemplate.getDescription());
			finalReportTemplate.setFactoryProvided(reportTemplate.getFactoryProvided());
			
			// Actions are computed before the status null check below, and
			// getFinalReportTemplateActions calls equalsIgnoreCase on the status, so this path
			// needs a non-null status.
			List<FinalReportTemplateAction> finalReportTemplateActionList = getFinalReportTemplateActions(reportTemplate);
			com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(finalReportTemplateActionList);
			finalReportTemplate.setActions(finalReportTemplateActionList);
			
			// A deleted template gets WorkflowPresetStatus.DELETED and keeps a null status; any
			// other unrecognised status also leaves the status null.
			if(reportTemplate.getStatus()!=null){
				if(reportTemplate.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue())){
					finalReportTemplate.setStatus(FinalReportTemplateStatus.LOCKED);
				}else if(reportTemplate.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.PUBLISHED.getValue())){
					finalReportTemplate.setStatus(FinalReportTemplateStatus.PUBLISHED);
				}else if(reportTemplate.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.PENDING.getValue())){
					finalReportTemplate.setStatus(FinalReportTemplateStatus.PENDING);
				}else if(reportTemplate.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.DELETED.getValue())){
					finalReportTemplate.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
				}

			}
			
			byte[] template = reportTemplate.getTemplate();
			if(template!=null)
			{
				try {
					logger.info("processing reporttemplate BLOB");
					// The stored bytes are deserialized by Serializer and cast to
					// DefaultFinalReportTemplate. Sections are only copied when the list is
					// non-empty, so an empty list leaves them unset.
					DefaultFinalReportTemplate defaultFinalReportTemplate = (DefaultFinalReportTemplate) Serializer.deserialize(template);
					if(defaultFinalReportTemplate!=null){
						List<FinalReportSection> finalReportSections = defaultFinalReportTemplate.getFinalReportSections();
						if(finalReportSections!=null && !finalReportSections.isEmpty()){
							finalReportTemplate.setSections(finalReportSections);
						}
					}
				} catch (ClassNotFoundException e) {
					logger.error("ClassNotFoundException :: "+e.getMessage(),e);				
				} catch (IOException e) {
					logger.error("IOException :: "+e.getMessage(),e);
			}
			}
			// Creator and updater ids are each resolved through the userDAO bean, and both dates
			// are copied only when present.
			UserDAO userDAO = (UserDAO)ApplicationContextProvider.getBean("userDAO");			
			User user = null;
			try {			
				if(reportTemplate.getCreatedBy()!=null){
				 user = userDAO.getUserById(reportTemplate.getCreatedBy());
				 finalReportTemplate.setCreatedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(user));
				}
				if(reportTemplate.getCreatedOn()!=null)
				{
					finalReportTemplate.setCreatedOn(Util.getJodaDateTimeFromUtilDate(reportTemplate.getCreatedOn()));				
				}
				if(reportTemplate.getUpdatedBy()!=null){
					 user = userDAO.getUserById(reportTemplate.getUpdatedBy());
					 finalReportTemplate.setLastModifiedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(user));
					}
				if(reportTemplate.getUpdatedOn()!=null)
				{
				finalReportTemplate.setLastModifiedOn(Util.getJodaDateTimeFromUtilDate(reportTemplate.getUpdatedOn()));
				}
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException "+e.getMessage());			
			} catch (GREntityNotFoundException e) {
				logger.error("GRDatabaseException "+e.getMessage());						
			}
			
			if (null != reportTemplate.getAppVersion()) {
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to Report Template.");
				Version version = reportTemplate.getAppVersion();
				finalReportTemplate
						.setApplicationVersion(
								com.taldetec.ionreporter.services.util.EntityToServiceObject
										.versionToServiceObjectApplicationVersion(version));
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to Report Template.");
			}
		}
		logger.info("end reportTemplatetoServiceObjectFinalReportTemplate ");
		return finalReportTemplate;
	}
	private static List<FinalReportTemplateAction> getFinalReportTemplateActions(ReportTemplate reportTemplate) {
		// Actions depend on status, factory flag and roles. For a published template, an admin or
		// analyzer gets DELETE on a user-defined template, an analyzer additionally gets EDIT, and
		// any analyzer gets LOCK even on factory templates. For a locked template, only DELETE is
		// possible, under the same rule. Example: an analyzer on a user-defined published template
		// gets DELETE, EDIT, LOCK. The factory flag is unboxed, so it must be non-null for these
		// statuses.
		List<FinalReportTemplateAction> finalReportTemplateActionList = new ArrayList<FinalReportTemplateAction>();
		if(reportTemplate.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.PUBLISHED.getValue()))
		{
			if(!reportTemplate.getFactoryProvided() && (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleAdmin()))
			{
				finalReportTemplateActionList.add(FinalReportTemplateAction.DELETE);
				if(com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer())
				{
					finalReportTemplateActionList.add(FinalReportTemplateAction.EDIT);
				}
			}
			if(com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
				finalReportTemplateActionList.add(FinalReportTemplateAction.LOCK);
			}
		}else if(reportTemplate.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue())){
			if(!reportTemplate.getFactoryProvided() && (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleAdmin())){
			finalReportTemplateActionList.add(FinalReportTemplateAction.DELETE);
			}
		}
		return finalReportTemplateActionList;
	}
	/**
	 * Returns the Analysis Report In Service Object format
	 * @param entityAnalysisReport
	 * @return AnalysisReport 
	 * @throws IOException 
	 */
	public static AnalysisReport analysisReportToServiceObject(com.taldetec.ngs.ver.entities.AnalysisReport entityAnalysisReport)
																throws GRDatabaseException,
																	   GREntityNotFoundException,
																	   ClassNotFoundException,
																	   IOException  {
		
		// Unlike most converters here, a null entity gives null rather than an empty model. The
		// checked exceptions of the user lookup and of reading the stored report reach the caller.
		AnalysisReport analysisReport = null;

		if (null != entityAnalysisReport) {
			logger.info("start AnalysisReportToServiceObject");
			analysisReport = new AnalysisReport();
			
			com.taldetec.ionreporter.mgc.services.model.User createdBy = null;
			DateTime createdOn = null;
			logger.info("entityAnalysisReport.getReportId() " +entityAnalysisReport.getReportId());
			analysisReport.setId(entityAnalysisReport.getReportId());
			
			UserDAO userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
			// The person who signed off is reported as the report's creator; without a sign-off,
			// createdBy stays null.
			if(null != entityAnalysisReport.getSignedOffBy()) {
				logger.info("setting created by");
				User signedOffBy = userDAO.getUserById(entityAnalysisReport.getSignedOffBy());
				createdBy = com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(signedOffBy);
				
			}
			// An unpublished report gets the current time as its creation time, so two conversions
			// of the same draft give different values.
			if(null == entityAnalysisReport.getPublishedOn()) {
				createdOn = com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(new Date());
			} else {
				createdOn = com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(entityAnalysisReport.getPublishedOn());
			}
			
			analysisReport.setCreatedBy(createdBy);
			analysisReport.setCreatedOn(createdOn);
			// getAnalysisReportActions returns null, not an empty list, for every status other
			// than PUBLISHED_AND_LOCKED.
			analysisReport.setAllowedActions(getAnalysisReportActions(entityAnalysisReport));
			if(null != entityAnalysisReport.getStatus()) {
				logger.info("setting status " +entityAnalysisReport.getStatus());
				// Enum.valueOf needs the stored status to be the exact constant name and throws
				// IllegalArgumentException otherwise; a missing status is read as DRAFT_PREVIEW.
				analysisReport.setStatus(AnalysisReportStatus.valueOf(entityAnalysisReport.getStatus()));
			} else {
				logger.info("setting status DRAFT_PREVIEW ");
				analysisReport.setStatus(AnalysisReportStatus.DRAFT_PREVIEW);
			}
			
			// The report's body sections come from the stored compressed XML; the header fields
			// set above do not depend on it.
			generateFinalReportFromXML(analysisReport, entityAnalysisReport);
			logger.info("end AnalysisReportToServiceObject");
		} else {
			logger.error("entityAnalysisReport is null");
		}
		
		return analysisReport;
	}
	/**
	 * Returns the AnalysisReportAction for AnalysisReport
	 * @param entityAnalysisReport
	 * @return List of AnalysisReportAction
	 */
	public static List<AnalysisReportAction> getAnalysisReportActions(com.taldetec.ngs.ver.entities.AnalysisReport entityAnalysisReport) {
		// The status comparison here is case-insensitive, unlike the valueOf conversion in
		// analysisReportToServiceObject.
		if(null != entityAnalysisReport.getStatus() && AnalysisReportStatus.PUBLISHED_AND_LOCKED.toString().equalsIgnoreCase(entityAnalysisReport.getStatus())) {
			List<AnalysisReportAction> allowedActions = new ArrayList<AnalysisReportAction>();
			allowedActions.add(AnalysisReportAction.EXPORT_FINAL_REPORT);
			return allowedActions;
		}
		return null;
	}
	/**
	 * Fills the analysis report from the compressed final report XML stored with the entity report
	 * @param analysisReport
	 * @param report
	 * @throws IOException 
	 * @throws GRDatabaseException 
	 * @throws GREntityNotFoundException 
	 */
	public static void generateFinalReportFromXML(AnalysisReport analysisReport, com.taldetec.ngs.ver.entities.AnalysisReport report) throws ClassNotFoundException, IOException, GREntityNotFoundException, GRDatabaseException {
		// Decompresses the stored bytes with ZipUtil, parses them with the shared XStream instance
		// into a SerializedFinalReport, and copies its sections onto the report. The analysis
		// information and the samples overview are refreshed from a new conversion of the report's
		// container, so they reflect current database state, while all other sections stay as
		// stored. If the report, its XML data or the target is null, nothing is copied.
		logger.info("converting serialized report ");

		// The XStream bean is fetched before the null checks, so it is looked up even when there
		// is nothing to parse.
		IRXStream irXStream = (IRXStream) ApplicationContextProvider.getBean("irXStream");
		XStream xStream = irXStream.getXstream();

		if (null != report && null != report.getFinalReportXMLData() && null != analysisReport) {
			 
			byte[] compressedFinalReportXML = report.getFinalReportXMLData();
			
			String finalReportXML = null;
			SerializedFinalReport serializedFinalReport = null;

			try {
				// Only DataFormatException is caught here; it is logged with the report id and
				// leaves every section unset. Other failures while parsing reach the caller.
				finalReportXML = ZipUtil.decompress(compressedFinalReportXML);

				serializedFinalReport = (SerializedFinalReport) xStream.fromXML(finalReportXML);
				logger.info("serializedFinalReport = " + serializedFinalReport);
				logger.info("finalReportXML = " + finalReportXML);
			} catch (DataFormatException e) {
				logger.error("error while decompressing final report xml for report with id "+report.getReportId()+" " + e);
			}

			if (null != serializedFinalReport) {

				/*
				 * Now that we have serializedFinalReport object, lets fill the
				 * Analysis Report
				 */

				analysisReport.setBackgroundSection(serializedFinalReport.getBackgroundSection());
				analysisReport.setHeaderSection(serializedFinalReport.getHeaderSection());
				
				AnalysisInformationSectionData analysisInformationSection = serializedFinalReport.getAnalysisInformationSection();

				logger.info("getting analysis object from com.taldetec.ngs.ver40.entities.AnalysisReport ");
				// A full conversion without options, so the analysis carries actions, flags and
				// specimens as seen by the current requestor.
				final Analysis analysis = containerToAnalysisObject(report.getContainer());

				// The stored report must contain an analysis information section, since the fresh
				// analysis is set on it without a null check.
				analysisInformationSection.setAnalysis(analysis);
				analysisReport.setAnalysisInformationSection(analysisInformationSection);

				analysisReport.setCommentsSection(serializedFinalReport.getCommentsSection());
				analysisReport.setDisclaimerSection(serializedFinalReport.getDisclaimerSection());
				analysisReport.setReportedVariantsSection(serializedFinalReport.getReportedVariantsSection());
				
				logger.info("getting SpecimenGroup from Analysis ");
				// The stored samples overview keeps its other data, but its specimen group is
				// replaced by the fresh analysis's group; the section must be present in the
				// stored report.
				SamplesOverviewSectionData samplesOverviewSection = serializedFinalReport.getSamplesOverviewSection();
				if(null != analysis) { 
					logger.info("analysis object is not null setting SpecimenGroup from Analysis  ");
					samplesOverviewSection.setSpecimenGroup(analysis.getSpecimenGroup());
				}
				analysisReport.setSamplesOverviewSection(samplesOverviewSection);
				analysisReport.setVariantDetailsSection(serializedFinalReport.getVariantDetailsSection());

				analysisReport.setSignOffSection(serializedFinalReport.getSignOffSection());

				// Selected variants are copied as stored and are not compared with the fresh
				// analysis.
				analysisReport.setVariants(serializedFinalReport.getSelectedVariants());
			}
		}
		logger.info("DONE converting serialized report ");
	}
    /**
     * Converts a ReferenceAssembly entity to an AnnotationSet service object.
     * 
     * @param referenceAssemblyEntity
     *            ReferenceAssembly entity
     * @param conversionOptions
     *            only the first set is used
     * @return the converted AnnotationSet
     */
    public static AnnotationSet referenceAssemblytoServiceObjectAnnotationSet(ReferenceAssembly referenceAssemblyEntity,
            Set<ConversionOptions>... conversionOptions) {

        // Only the first varargs set is read; its flags skip the creator, the updater, the genome
        // file, the sources and the actions independently.
        Set<ConversionOptions> options = new HashSet<ConversionOptions>();
        if (null != conversionOptions && conversionOptions.length > 0)
            options = conversionOptions[0];

        AnnotationSet annotationSet = new AnnotationSet();
        if (referenceAssemblyEntity != null) {
            annotationSet.setId(referenceAssemblyEntity.getId());
            annotationSet.setName(referenceAssemblyEntity.getName());
            annotationSet.setDescription(referenceAssemblyEntity.getDescription());

            Species species = new Species();
            species.setName(referenceAssemblyEntity.getSpecies());
            annotationSet.setSpecies(species);
            annotationSet.setFactoryProvided(referenceAssemblyEntity.getFactoryProvided());
            annotationSet.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(referenceAssemblyEntity.getCreatedOn()));
            annotationSet.setDescription(referenceAssemblyEntity.getDescription());

            // DELETED is compared case-insensitively and stored as a preset status, leaving the
            // status null. Any other value goes through AnnotationSetStatus.valueOf, which needs
            // the exact constant name and rejects null.
            String status = referenceAssemblyEntity.getStatus();
            if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)) {
                annotationSet.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
            } else {
                annotationSet.setStatus(AnnotationSetStatus.valueOf(status));
            }

            // getModelUserById returns null for a null or empty id and throws an error-code
            // exception when the lookup fails.
            if (!options.contains(ConversionOptions.IGNORE_USER_CONVERSION)) {
                annotationSet.setCreatedBy(getModelUserById(referenceAssemblyEntity.getCreatedBy()));
            }

            if (!options.contains(ConversionOptions.IGNORE_UPDATEDBY_USER_CONVERSION)) {
                if (referenceAssemblyEntity.getUpdatedBy() != null) {
                    annotationSet.setLastModifiedBy(getModelUserById(referenceAssemblyEntity.getUpdatedBy()));
                }
            }

            if (referenceAssemblyEntity.getUpdatedOn() != null)
                annotationSet.setLastModifiedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(referenceAssemblyEntity
                        .getUpdatedOn()));

            // Only GENOMIC_REFERENCE files are considered; when there are several, the one
            // iterated last becomes the set's reference.
            if (!options.contains(ConversionOptions.IGNORE_GENOME_FILE_CONVERSION)) {
                Reference reference = null;
                Set<ReferenceFile> referenceFiles = referenceAssemblyEntity.getReferenceFiles();

                if (referenceFiles != null) {
                    for (ReferenceFile referenceFile : referenceFiles) {
                        if (Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue().equalsIgnoreCase(
                                referenceFile.getFileType())) {
                            reference = referenceFiletoServiceObjectReference(referenceFile);
                            annotationSet.setReference(reference);
                        }
                    }
                }
            }

            // The mapped sources collection must be non-null when source conversion runs. Each
            // source is converted and kept only if a type could be resolved for it.
            if (!options.contains(ConversionOptions.IGNORE_ANNOTATION_SOURCE_CONVERSION)) {
                Set<AnnotationSource> entityAnnotationSources = referenceAssemblyEntity.getMappedAnnotationSources();
                Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources = new HashSet<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource>();
                for (AnnotationSource annotationSource : entityAnnotationSources) {
                    com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource serviceObjectAnnotationSource = annotationSourceToServiceObjectAnnotationSource(annotationSource);
                    if (null != serviceObjectAnnotationSource.getType())
                        annotationSources.add(serviceObjectAnnotationSource);
                }
                annotationSet.setSources(annotationSources);
            }

            // Actions come from the converted status. For PUBLISHED, an analyzer gets LOCK, plus
            // EDIT on a user-defined set, and an admin or analyzer gets DELETE on a user-defined
            // set that no running analysis uses. For LOCKED, only DELETE is possible, under the
            // same rule. A deleted set has a null status and gets no actions. Example: an analyzer
            // on a user-defined published set that is not in use gets EDIT, LOCK and DELETE.
            if (!options.contains(ConversionOptions.IGNORE_ACTIONS_CONVERSION)) {
                List<AnnotationSetAction> actions = new ArrayList<AnnotationSetAction>();
                if (null != annotationSet.getStatus()) {
                    switch (annotationSet.getStatus()) {
                        case PUBLISHED: {
                            if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
                                if (!referenceAssemblyEntity.getFactoryProvided()) {
                                    actions.add(AnnotationSetAction.EDIT);
                                }
                                actions.add(AnnotationSetAction.LOCK);
                            }
                            // The running-analysis query is the last operand, so it only runs for
                            // user-defined sets and requestors with a qualifying role.
                            if ((com.taldetec.ionreporter.services.util.Util.isRoleAdmin() || com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer())
                                    && !referenceAssemblyEntity.getFactoryProvided()
                                    && !isAnalysisRunningForAnnotatonSet(referenceAssemblyEntity)) {
                                actions.add(AnnotationSetAction.DELETE);
                            }
                        }
                            break;
                        case LOCKED:
                            if ((com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleAdmin())
                                    && !referenceAssemblyEntity.getFactoryProvided()
                                    && !isAnalysisRunningForAnnotatonSet(referenceAssemblyEntity)) {
                                actions.add(AnnotationSetAction.DELETE);
                            }
                            break;
                        default:
                            break;
                    }
                }
                com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
                annotationSet.setActions(actions);
            }

            if (null != referenceAssemblyEntity.getAppVersion()) {
                com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to Annotation Set.");
                Version version = referenceAssemblyEntity.getAppVersion();
                annotationSet.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject
                        .versionToServiceObjectApplicationVersion(version));
                com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to Annotation Set.");
            }

        }
        return annotationSet;
    }
    private static boolean isAnalysisRunningForAnnotatonSet(ReferenceAssembly referenceAssemblyEntity) {
        // Asks the annotationSetHelper bean by the assembly's id; the answer reflects the analyses
        // currently running.
        AnnotationSetHelper annotationSetHelper = (AnnotationSetHelper) ApplicationContextProvider
                .getBean("annotationSetHelper");
        if (annotationSetHelper.isAnalysisRunningForAnnotationSet(referenceAssemblyEntity.getId())) {
            return true;
        } else {
            return false;
        }
    }
    public static com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource annotationSourceToServiceObjectAnnotationSource(
            AnnotationSource entityAnnotationSource) {
        // Converts one annotation source. The type is first resolved as a decision-support
        // AnnotationSourceType and converted to the model type. If that throws, the stored text is
        // parsed directly as the model enum, which throws in turn when it names no constant. For
        // factory provided sources, the name mapping in getAnnotationSourceType may later replace
        // the type.
        AnnotationSourceType annotationSourceType = null;
        com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType modelAnnotationSourceType = null;
        try {
            annotationSourceType = AnnotationSourceType.valueOf(entityAnnotationSource.getType());
            modelAnnotationSourceType = Util.convertDesisionSupportSourceTypeToModel(annotationSourceType);
        } catch (Exception e) {
            modelAnnotationSourceType = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType
                    .valueOf(entityAnnotationSource.getType());
        }

        com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource annotationSource = new com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource();
        annotationSource.setType(modelAnnotationSourceType);
        annotationSource.setId(entityAnnotationSource.getId());
        // A non-empty descriptive name is preferred; otherwise the raw name is shown.
        String descriptiveName = entityAnnotationSource.getDescriptiveName();
        if (descriptiveName != null && !descriptiveName.isEmpty()) {
            annotationSource.setName(descriptiveName);
        } else {
            annotationSource.setName(entityAnnotationSource.getName());
        }
        // The entity status is converted through its string form, so its name must also exist in
        // AnnotationSourceStatus.
        annotationSource.setStatus(AnnotationSourceStatus.valueOf(entityAnnotationSource.getStatus().toString()));
        annotationSource.setVersion(entityAnnotationSource.getVersion());
        annotationSource.setFactoryProvided(entityAnnotationSource.getFactoryProvided());
        annotationSource.setDescription(entityAnnotationSource.getDescription());

        // Only the first id from the reference file id collection is used, and which one comes
        // first depends on that collection's iteration order. The collection must be non-null.
        Iterator<String> iteratorReferenceFile = entityAnnotationSource.getRefenceFileIds().iterator();
        if (iteratorReferenceFile.hasNext()) {
            String referenceFileId = iteratorReferenceFile.next();
            // A null or empty first id leaves the reference unset. Otherwise the file must exist,
            // because a missing one becomes REFERENCEFILE_NOTFOUND.
            if (referenceFileId != null && !referenceFileId.isEmpty()) {
                ReferenceFileDAO referenceFileDAO = (ReferenceFileDAO) ApplicationContextProvider
                        .getBean("referenceFileDAO");
                ReferenceFile referenceFile = null;
                try {
                    referenceFile = referenceFileDAO.getReferenceFileById(referenceFileId);
                } catch (GRDatabaseException e) {
                    throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
                } catch (GREntityNotFoundException e) {
                    throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue(), logger,
                            e);
                }
                annotationSource.setReference(referenceFiletoServiceObjectReference(referenceFile));
            }
        }

        Set<ASWorkflowApplicationType> asWorkflowApplicationTypes = entityAnnotationSource
                .getAsWorkflowApplicationTypes();
        // Each linked application type is loaded by id and converted. Entries with a null id are
        // skipped, and a type that cannot be found becomes WORKFLOW_APPLICATIONTYPE_NOTFOUND.
        if (asWorkflowApplicationTypes != null && !asWorkflowApplicationTypes.isEmpty()) {
            Set<ApplicationType> applicableApplicationTypes = new HashSet<ApplicationType>();

            for (ASWorkflowApplicationType asWorkflowApplicationType : asWorkflowApplicationTypes) {
                if (asWorkflowApplicationType.getWorkflowApplicationTypeId() != null) {
                    try {
                        WorkflowApplicationTypeDAO workflowApplicationTypeDAO = (WorkflowApplicationTypeDAO) ApplicationContextProvider
                                .getBean("workflowApplicationTypeDAO");
                        GRWorkflowApplicationType grWorkflowApplicationType = workflowApplicationTypeDAO
                                .getWorkflowApplicationTypeById(asWorkflowApplicationType.getWorkflowApplicationTypeId());
                        applicableApplicationTypes
                                .add(grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(grWorkflowApplicationType));
                    } catch (GRDatabaseException e) {
                        throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,
                                e);
                    } catch (GREntityNotFoundException e) {
                        throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
                                EConstant.WorkflowException.WORKFLOW_APPLICATIONTYPE_NOTFOUND.getValue(), logger, e);
                    }
                }
            }
            annotationSource.setApplicableApplicationType(applicableApplicationTypes);
        }
        // Returns the same object, possibly with its type replaced.
        annotationSource = setAnnotationSourceType(annotationSource, entityAnnotationSource);
        return annotationSource;
    }
    private static com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource setAnnotationSourceType(
            com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource annotationSource,
            AnnotationSource entityAnnotationSource) {
        if (annotationSource.isFactoryProvided()) {
            // Factory provided sources take their type from the name mapping in the version properties.
            com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType annotationSourceType = getAnnotationSourceType(entityAnnotationSource
                    .getName());
            // When the name matches no configured mapping, the type resolved earlier is kept.
            if (null != annotationSourceType) {
                logger.info("setting annotationSourceType " + annotationSourceType);
                annotationSource.setType(annotationSourceType);
            }
        }
        return annotationSource;

    }
    /**
     * Maps a source name to a model type. The names come from the version properties with built-in
     * defaults, are compared case-insensitively, and are checked in the order DRUGBANK,
     * FIVETHOUSANDEXOMES, PHYLOP, CLINVAR, DGV. Example: with no overrides, "ClinVar" equals the
     * default "clinvar" and yields CLINVAR. A null or unmatched name yields null.
     */
    public static com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType getAnnotationSourceType(
            String name) {
        logger.info("start getAnnotationSourceType for " + name);
        Properties versionProperties = Util.getVersionProperties();
        com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType type = null;
        String DRUGBANK = versionProperties.getProperty("annotationsource.drugbank.name", "drugbank");
        String FIVETHOUSANDEXOMES = versionProperties.getProperty("annotationsource.fivethousandexomes.name",
                "5000exomes");
        String PHYLOP = versionProperties.getProperty("annotationsource.phylop.name", "phylop");
        String CLINVAR = versionProperties.getProperty("annotationsource.clinvar.name", "clinvar");
        String DGV = versionProperties.getProperty("annotationsource.dgv.name", "dgv");
        if (DRUGBANK.equalsIgnoreCase(name)) {
            type = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.DRUGBANK;
        } else if (FIVETHOUSANDEXOMES.equalsIgnoreCase(name)) {
            type = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.FIVETHOUSANDEXOMES;
        } else if (PHYLOP.equalsIgnoreCase(name)) {
            type = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.PHYLOP;
        } else if (CLINVAR.equalsIgnoreCase(name)) {
            type = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.CLINVAR;
        } else if (DGV.equalsIgnoreCase(name)) {
            type = com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType.DGV;
        }
        logger.info("end getAnnotationSourceType for " + name + " returning type : " + type);
        return type;
    }
    /**
     * Converts a GRWorkflowApplicationType entity to an ApplicationType.
     * 
     * @param grWorkflowApplicationTypeEntity
     *            GRWorkflowApplicationType entity
     * @return the matching ApplicationType
     */
    public static ApplicationType grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(
            GRWorkflowApplicationType grWorkflowApplicationTypeEntity) {
        // Enum.valueOf needs the stored application type text to be the exact constant name; an
        // unknown name throws IllegalArgumentException, and a null entity throws
        // NullPointerException.
        com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType applicationType = ApplicationType
                .valueOf(grWorkflowApplicationTypeEntity.getApplicationType());
        return applicationType;
    }
    /**
     * Converts a variant type value to a VariantTypeDetection.
     * 
     * @param variantTypeDetectionEntity
     *            variant type value
     * @return the matching VariantTypeDetection, or null if none matches
     */
    public static VariantTypeDetection variantTypeDetectiontoServiceObjectVariantTypeDetection(
            String variantTypeDetectionEntity) {
        // Compares case-insensitively against the Constants.VariantType values, and other text
        // gives null. The argument must be non-null, which the callers ensure by checking for null
        // and empty first.
        if (variantTypeDetectionEntity.equalsIgnoreCase(Constants.VariantType.GERMLINE_CELLS.getValue())) {
            return VariantTypeDetection.GERMLINE_CELLS;
        } else if (variantTypeDetectionEntity.equalsIgnoreCase(Constants.VariantType.SOMATIC_CELLS.getValue()))
            return VariantTypeDetection.SOMATIC_CELLS;
        else
            return null;
    }
    /**
     * Converts a GRWorkflowSampleRelation entity to a SpecimenGroupType.
     * 
     * @param grWorkflowSampleRelationEntity
     *            GRWorkflowSampleRelation entity
     * @return the matching SpecimenGroupType
     */
    public static SpecimenGroupType grWorkflowSampleRelationtoWorkflowSpecimenGroupType(
            GRWorkflowSampleRelation grWorkflowSampleRelationEntity) {
        // Delegates to getSpecimenGroupType, which never returns null and falls back to SINGLE.
        return getSpecimenGroupType(grWorkflowSampleRelationEntity.getRelation());
    }
    /**
     * Converts a ReferenceFile entity to a TargetRegion service object.
     * 
     * @param referenceFileEntity
     *            ReferenceFile entity
     * @return the converted TargetRegion
     */
    public static TargetRegion referenceFiletoServiceObjectTargetRegion(ReferenceFile referenceFileEntity) {
        // Returns an empty TargetRegion for null input. The region's type is derived from the
        // file's technology text, users are resolved through getModelUserById, and actions pass
        // through Util.sortActionsAlphabatically. Only a DELETED status is carried over, as the
        // preset status; other statuses are not copied.
        TargetRegion targetRegion = new TargetRegion();
        if (referenceFileEntity != null) {
            targetRegion.setId(referenceFileEntity.getReferenceFileId());
            targetRegion.setName(referenceFileEntity.getName());
            targetRegion.setType(getTargetRegionType(referenceFileEntity.getTechnology()));
            targetRegion.setAmpliseqId(referenceFileEntity.getIadNo());
            // The creator lookup throws an error-code exception when the id is set but the user
            // cannot be loaded.
            targetRegion.setCreatedBy(getModelUserById(referenceFileEntity.getCreatedBy()));
            targetRegion.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(referenceFileEntity.getCreatedOn()));
            targetRegion.setConfigurationChoices(getTargetRegionConfigurationChoice(referenceFileEntity));

            // An empty updater id is treated like a missing one and leaves lastModifiedBy unset.
            String updatedBy = referenceFileEntity.getUpdatedBy();
            if (updatedBy != null && !updatedBy.isEmpty()) {
                targetRegion.setLastModifiedBy(getModelUserById(updatedBy));
            }
            Date lastModifiedDate = referenceFileEntity.getUpdatedOn();
            if (lastModifiedDate != null) {
                targetRegion.setLastModifiedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(lastModifiedDate));
            }
            if (null != referenceFileEntity.getAppVersion()) {
                com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to Target Region.");
                Version version = referenceFileEntity.getAppVersion();
                targetRegion.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject
                        .versionToServiceObjectApplicationVersion(version));
                com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to Target Region.");
            }

            targetRegion.setFactoryProvided(referenceFileEntity.getFactoryProvided());
            // Actions depend on the file's status, the analyzer role and whether an analysis is
            // running on the file.
            List<TargetRegionAction> actions = getAllowedActionsForTargetRegion(referenceFileEntity);
            com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
            targetRegion.setActions(actions);

            String status = referenceFileEntity.getStatus();
            if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)) {
                targetRegion.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
            }
        }
        return targetRegion;
    }
    private static List<TargetRegionConfigurationChoice> getTargetRegionConfigurationChoice(ReferenceFile referenceFileEntity) {
        // Builds one choice per stored string, in the set's iteration order; the result is an
        // empty list rather than null when there are none.
        logger.info("Inside getTargetRegionConfigurationChoice");
        Set<String> configurationChoice = referenceFileEntity.getConfigurationChoice();
        List<TargetRegionConfigurationChoice> configurationChoices = new ArrayList<TargetRegionConfigurationChoice>();
        if (configurationChoice != null && !configurationChoice.isEmpty()) {
            for (String choice : configurationChoice) {
                TargetRegionConfigurationChoice targetRegionConfigurationChoice = new TargetRegionConfigurationChoice();
                targetRegionConfigurationChoice.setName(choice);
                configurationChoices.add(targetRegionConfigurationChoice);
            }
        }
        logger.info("Exiting getTargetRegionConfigurationChoice");
        return configurationChoices;
    }
    private static List<TargetRegionAction> getAllowedActionsForTargetRegion(ReferenceFile referenceEntity) {
        // A file in VALID or LOCKED status (compared case-insensitively) gives an analyzer
        // DOWNLOAD. DELETE is added only when the factory flag is explicitly false and no analysis
        // is running on the file, so a null factory flag allows download but never delete.
        // Example: a user-defined VALID file not in use gives DOWNLOAD, DELETE. The status must be
        // non-null.
        List<TargetRegionAction> actions = new ArrayList<TargetRegionAction>();
        if (null != referenceEntity) {
            logger.info("start getAllowedActionsForTargetRegion " + referenceEntity.getFilePath() + " :: "
                    + referenceEntity.getStatus());
            if (referenceEntity.getStatus().equalsIgnoreCase(Constants.IRFileStatus.VALID.getValue())
                    || referenceEntity.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue())) {
                if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
                    actions.add(TargetRegionAction.DOWNLOAD);
                    if (null != referenceEntity.getFactoryProvided() && !referenceEntity.getFactoryProvided()
                            && !isAnalysisRunningOnReferenceFile(referenceEntity)) {
                        actions.add(TargetRegionAction.DELETE);
                    }
                }
            }
        }
        logger.info("end getAllowedActionsForTargetRegion size :: " + actions.size());
        return actions;
    }
    private static boolean isAnalysisRunningOnReferenceFile(ReferenceFile referenceEntity) {
        logger.info("start isAnalysisRunningOnReferenceFile ");
        // Queries the referenceFileHelper bean with the reference file id on each call.
        boolean flag = false;
        ReferenceFileHelper referenceFileHelper = (ReferenceFileHelper) ApplicationContextProvider
                .getBean("referenceFileHelper");
        if (referenceFileHelper.isAnalysisRunningOnReferenceFile(referenceEntity.getReferenceFileId())) {
            flag = true;
        }
        logger.info("end isAnalysisRunningOnReferenceFile :: " + flag);
        return flag;
    }
	
	/**
	 * Creates/Converts an object of {@link HotspotRegion} from a given {@link ReferenceFile} object
	 * 
	 * @param referenceFile
	 *            the reference file object
	 * @return the hot spot region
	 */
	public static HotspotRegion referenceFiletoServiceObjectHotSpotRegion(ReferenceFile referenceFile) {
		// Returns an empty HotspotRegion for null input; unlike the target region, it carries no
		// users or dates.
		HotspotRegion hotSpotRegion = new HotspotRegion();
		if (referenceFile != null) {
			hotSpotRegion.setId(referenceFile.getReferenceFileId());
			hotSpotRegion.setName(referenceFile.getName());
			hotSpotRegion.setFactoryProvided(referenceFile.getFactoryProvided());

			if (null != referenceFile.getAppVersion()) {
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to HotSpotRegion.");

				Version version = referenceFile.getAppVersion();
				hotSpotRegion.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to HotSpotRegion.");

			}
			// Hotspot actions pass through the same Util.sortActionsAlphabatically call as target
			// region actions.
			List<HotspotRegionAction> actions = getAllowedActionsForHotspotRegion(referenceFile);
			com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
			hotSpotRegion.setActions(actions);

			String status = referenceFile.getStatus();
			if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)) {
				hotSpotRegion.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
			}

		}
		return hotSpotRegion;
	}
	/**
	 * Creates the FusionPanel object for ReferenceFile
	 * @param referenceFile
	 *            the reference file object
	 * @return the fusion panel
	 */
	public static FusionPanel referenceFiletoServiceObjectFusionPanel(ReferenceFile referenceFile) {
		// Returns an empty FusionPanel for null input. Its actions keep the order in which they
		// are added, DOWNLOAD before DELETE.
		FusionPanel fusionPanel = new FusionPanel();
		if (referenceFile != null) {
			fusionPanel.setId(referenceFile.getReferenceFileId());
			fusionPanel.setName(referenceFile.getName());
			fusionPanel.setFactoryProvided(referenceFile.getFactoryProvided());

			
			if (null != referenceFile.getAppVersion()) {
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to Fusion Panel.");

				Version version = referenceFile.getAppVersion();
				fusionPanel.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to Fusion Panel.");

			}

			
			   // set actions
			fusionPanel.setActions(getAllowedActionsForFusionPanel(referenceFile));

				String status = referenceFile.getStatus();
				if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)) {
					fusionPanel.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
				}

		}
		return fusionPanel;
	}
	/**
	 * Gets the allowed actions for reference file for HotspotRegion
	 * 
	 * @param referenceFile
	 *            the reference file object
	 * @return the allowed actions for referencefile
	 */
	private static List<HotspotRegionAction> getAllowedActionsForHotspotRegion(ReferenceFile referenceFile) {
		// Same rule as for target regions: VALID or LOCKED status plus the analyzer role gives
		// DOWNLOAD, and DELETE also needs an explicitly false factory flag and no running analysis
		// on the file.
		List<HotspotRegionAction> actions = new ArrayList<HotspotRegionAction>();

		if (null != referenceFile) {

			logger.info("start getAllowedActionsForHotspotRegion " + referenceFile.getFilePath() + " :: " + referenceFile.getStatus());

			if ((referenceFile.getStatus().equalsIgnoreCase(Constants.IRFileStatus.VALID.getValue()) || referenceFile.getStatus().equalsIgnoreCase(
					Constants.GenericPublishStatus.LOCKED.getValue()))
					&& com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {

				actions.add(HotspotRegionAction.DOWNLOAD);

				if (null != referenceFile.getFactoryProvided()) {
					if (!referenceFile.getFactoryProvided() && !isAnalysisRunningOnReferenceFile(referenceFile)) {
						actions.add(HotspotRegionAction.DELETE);
					}
				}

			}
		}
		logger.info("end getAllowedActionsForHotspotRegion size :: " + actions.size());

		return actions;
	}

	/**
	 * Converts all reference files of the given {@link Container} into Genomic Reference objects.
	 * 
	 * @param container
	 *            the container
	 * @return the list of genomic references
	 */
	public static List<Reference> referenceFilesToGenomicReferences(Container container) {
		// Converts every reference file of the container into a Reference, whatever its file type,
		// so target, hotspot and fusion panel files appear in the list as well. A null container
		// or file set gives an empty list.
		List<Reference> references = new ArrayList<Reference>();
		Reference reference  = null;
		if (null != container) {
			logger.info("converting reference file to genomic references from container :" + container.getName());
			Set<ReferenceFile> referenceFiles = container.getReferenceFiles();

			if (referenceFiles != null) {
				logger.info("size of reference file is : " + referenceFiles.size());
				for (ReferenceFile referenceFile : referenceFiles) {
					reference = referenceFiletoServiceObjectReference(referenceFile);
					references.add(reference);
				}
				logger.info("size of genomic references  is : " + references.size());
			}
		}
		return references;
	}
	/**
	 * Extracts the genomic reference from the given {@link Container}, convert it into Genomic Reference object.
	 * 
	 * @param container
	 *            the container
	 * @return the genomic reference, or null if none is found
	 */
	public static Reference referenceFileGenomicReference(Container container) {
		// Only GENOMIC_REFERENCE files count. With several, the one iterated last is returned;
		// with none, or with a null container, the result is null.
		Reference reference  = null;
		if (null != container) {
			Set<ReferenceFile> referenceFiles = container.getReferenceFiles();

			if (referenceFiles != null) {
				
				for (ReferenceFile referenceFile : referenceFiles) {
					if(Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue().equalsIgnoreCase(referenceFile.getFileType())){
						reference = referenceFiletoServiceObjectReference(referenceFile);
					}
				}
			}
		}
		return reference;
	}
	/**
	 * Retrieve hot spot region from a given {@link ReferenceAssembly}
	 * 
	 * @param referenceAssembly
	 *            the reference assembly
	 * @return the hot spot region
	 */
	@Deprecated
	private static HotspotRegion referenceFileToServiceObjectHotSpotRegion(ReferenceAssembly referenceAssembly) {
		HotspotRegion hotspotRegion = null;
		Set<ReferenceFile> referenceFiles = referenceAssembly.getReferenceFiles();
		if (referenceFiles != null) {
			for (ReferenceFile referenceFile : referenceFiles) {
				if (Constants.ReferenceFileType.HOTSPOT_BED.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
					hotspotRegion = referenceFiletoServiceObjectHotSpotRegion(referenceFile);
				}
			}
		}
		return hotspotRegion;
	}
	/**
	 * Retrieve hot spot region from a given {@link Container}
	 * 
	 * @param container
	 *            the container
	 * @return the hot spot region
	 */
	private static HotspotRegion referenceFileToServiceObjectHotSpotRegion(Container container) {
		// The container must be non-null. The last HOTSPOT_BED file iterated is returned, or null
		// when there is none.
		HotspotRegion hotspotRegion = null;
		Set<ReferenceFile> referenceFiles = container.getReferenceFiles();
		if (referenceFiles != null) {
			for (ReferenceFile referenceFile : referenceFiles) {
				if (Constants.ReferenceFileType.HOTSPOT_BED.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
					hotspotRegion = referenceFiletoServiceObjectHotSpotRegion(referenceFile);
				}
			}
		}
		return hotspotRegion;
	}
	/**
	 * Retrieve Target region from a given {@link ReferenceAssembly}
	 * 
	 * @param referenceAssembly
	 *            the reference assembly
	 * @return the Target region
	 */
	@Deprecated
	private static TargetRegion referenceFileToServiceObjectTargetRegion(ReferenceAssembly referenceAssembly) {
		TargetRegion targetRegion = null;
		if (null != referenceAssembly) {
			Set<ReferenceFile> referenceFiles = referenceAssembly.getReferenceFiles();
			if (referenceFiles != null) {
				for (ReferenceFile referenceFile : referenceFiles) {
					if (Constants.ReferenceFileType.BED.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
						targetRegion = referenceFiletoServiceObjectTargetRegion(referenceFile);
					}
				}
			}
		}
		return targetRegion;
	}
	/**
	 * Retrieve target region from a given {@link Container}
	 * 
	 * @param container
	 *            the container
	 * @return the target region
	 */
	public static TargetRegion referenceFileToServiceObjectTargetRegion(Container container) {
		// The last BED file iterated is returned; a null container, a null file set or the absence
		// of any BED file gives null.
		TargetRegion targetRegion = null;
		if (null != container) {
			Set<ReferenceFile> referenceFiles = container.getReferenceFiles();
			if (referenceFiles != null) {
				for (ReferenceFile referenceFile : referenceFiles) {
					if (Constants.ReferenceFileType.BED.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
						targetRegion = referenceFiletoServiceObjectTargetRegion(referenceFile);
					}
				}
			}
		}
		return targetRegion;
	}
	/**
	 * Retrieve Fusion panel from a {@link Container}
	 * 
	 * @param container
	 *            the container
	 * @return the fusion panel, or null if none is found
	 */
	public static FusionPanel referenceFiletoServiceObjectFusionPanel(Container container) {
		// The last FUSION_PANEL file iterated is returned, or null when there is none or the
		// container is null.
		FusionPanel fusionPanel = null;
		if (null != container) {
			Set<ReferenceFile> referenceFiles = container.getReferenceFiles();
			if (referenceFiles != null) {
				for (ReferenceFile referenceFile : referenceFiles) {
					if (Constants.ReferenceFileType.FUSION_PANEL.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
						fusionPanel = referenceFiletoServiceObjectFusionPanel(referenceFile);
					}
				}
			}
		}
		return fusionPanel;
	}
	

	/**
	 * Creates the {@link Plugin} from {@link AppMeta}
	 * 
	 * @param appMeta
	 *            the apprunner plugin metadata
	 * @return the plugin from entity to service object
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static Plugin appMetaPluginToServiceObjectPlugin(AppMeta appMeta) throws IOException {
		// Returns an empty Plugin for null metadata. The execution type follows the in-workflow
		// flag, and the icon is only built when both the app directory and a non-empty image name
		// exist.
		Plugin plugin = new Plugin();
		if (appMeta != null) {
			plugin.setId(appMeta.getAppId());
			plugin.setName(appMeta.getName());

			if (appMeta.getInWorkflow()) {
				plugin.setExecType(PluginExecutionType.IN_ANALYSIS);
			} else {
				plugin.setExecType(PluginExecutionType.POST_ANALYSIS);
			}

			File appDir = appMeta.getAppDir();
			String imageName = appMeta.getImg();

			if (appDir != null && imageName != null && !imageName.isEmpty()) {
				// The extension is the text after the last dot, trimmed and lowercased, so
				// "Logo.PNG" gives "png". With no dot, lastIndexOf returns -1 and the whole name
				// is used, so "icon" gives "icon".
				String imgFileExtension = imageName.substring(imageName.lastIndexOf('.') + 1, imageName.length()).trim().toLowerCase();
				File appMetaFile = new File(appMeta.getAppDir(), appMeta.getImg());
				// File.length returns 0 for a file that does not exist, so a missing image still
				// passes a zero length to the icon builder.
				long imgLength = appMetaFile.length();
				
				plugin.setIcon(Util.getPluginIcon(appMetaFile.getAbsolutePath() ,Util.getMediaType(imgFileExtension), imgLength));
			}
			// The description is the content of the plugin's description file, read again on every
			// conversion.
			plugin.setDescription(com.taldetec.ionreporter.services.util.Util.getFileContent(appMeta.getDescriptionFile()));
		}

		return plugin;
	}
/**
	 * Returns an object of FilterChain from supplied filter chain entity
	 * 
	 * @param analysisFilter
	 *            An object of type com.taldetec.ngs.ver.entities.FilterChain
	 * @return An object of type com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain
	 */
	public static FilterChain analysisFilterToServiceObjectFilterChain(com.taldetec.ngs.ver.entities.FilterChain analysisFilter,
	        Set<ConversionOptions>... conversionOptions) {
		
		// If conversionOptions is null or there is no element inside the conversionOptions object then
		// creating empty set
		Set<ConversionOptions> options = new HashSet<ConversionOptions>();
		if ((conversionOptions != null) && (conversionOptions.length > 0)) {
			// Only the first element is used as the set of options
			options = conversionOptions[0];
			// A null first element is replaced as well, so the contains() checks below never see
			// null.
			if (options == null)
				options = new HashSet<ConversionOptions>();
		}
		long startTime = Calendar.getInstance().getTimeInMillis();

		// The DSE Config is not thread safe, so the build root is set every time
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);

		// A null entity gives null, not an empty model, and the elapsed time is still logged.
		FilterChain filterChain = null;
		if (analysisFilter != null) {

			filterChain = new FilterChain();
			// Set the unique id of filter chain
			filterChain.setId(analysisFilter.getId());
			// Set the name of filter chain
			filterChain.setName(analysisFilter.getName());
			// set the preset flag
			logger.info("****** FactoryProvided in Filter Chain::::: " + analysisFilter.getFactoryProvided() + "******");
			filterChain.setFactoryProvided(analysisFilter.getFactoryProvided());
			// Set the description
			filterChain.setDescription(analysisFilter.getDescription());
			logger.info("****** Status in analysisFilter::::: " + analysisFilter.getStatus() + "******");

			// A deleted chain gets only the preset status and keeps a null status. Any other value
			// must be the exact name of a FilterChainStatus constant, since Enum.valueOf throws
			// otherwise.
			String status = analysisFilter.getStatus();
			if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)) {
				filterChain.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
			} else {
				filterChain.setStatus(FilterChainStatus.valueOf(analysisFilter.getStatus()));
			}

			logger.info("****** Status in Filter Chain::::: " + filterChain.getStatus() + "******");

			// Set the date time when this filter chain was created
			filterChain.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(analysisFilter.getCreatedOn()));
			// Set the date time when this filter chain was last updated
			if (null != analysisFilter.getUpdatedOn()) {
				filterChain.setLastModifiedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(analysisFilter.getUpdatedOn()));
			}

			// Users are resolved only when IGNORE_USER_CONVERSION is absent, and the creator id
			// must resolve to a user here.
			if (!options.contains(ConversionOptions.IGNORE_USER_CONVERSION)) {
				// Set the user who created this filter chain
				com.taldetec.ionreporter.mgc.services.model.User createdByUser = getModelUserById(analysisFilter.getCreatedBy());
				filterChain.setCreatedBy(createdByUser);
				// Set the user who last updated the filter chain
				if (null != analysisFilter.getUpdatedBy()) {
					// When the updater is the creator (ids compared case-insensitively), the
					// creator object is reused, which saves a second lookup.
					if (!createdByUser.getId().equalsIgnoreCase(analysisFilter.getUpdatedBy())) {
						filterChain.setLastModifiedBy(getModelUserById(analysisFilter.getUpdatedBy()));
					} else {
						filterChain.setLastModifiedBy(createdByUser);
					}
				}
			}

			// Actions are derived from the model built so far, so the status and factory flag must
			// already be set before this call.
			filterChain.setActions(getAllowedActionsForFilterChain(filterChain, options));

			if (null != analysisFilter.getAppVersion()) {
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to Filter Chain.");

				Version version = analysisFilter.getAppVersion();
				filterChain.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to Filter Chain.");

			}

			// Filters are rebuilt by deserializing the stored content into a decision-support
			// FilterChain; without content, the filters field stays unset.
			if (!options.contains(ConversionOptions.IGNORE_FILTER_CONVERSION)) {
				// Create the DSE filter chain from the serialized data
				com.taldetec.ngs.decisionsupport.FilterChain dseFilterChain = new com.taldetec.ngs.decisionsupport.FilterChain();

				// Set the filters if data present
				if (null != analysisFilter.getContent()) {
					try {
						dseFilterChain.deserialize(analysisFilter.getContent());
						if (null != dseFilterChain.getFilters()) {
							List<Filter> filters = new ArrayList<Filter>();

							// Use the created by user to fetch the annotation
							// sources of the organization
							AnnotationSetHelper annotationSetHelper = (AnnotationSetHelper) ApplicationContextProvider.getBean("annotationSetHelper");

							// The annotation sources of the creator's organization are fetched
							// once, and a name map is built from them, before any filter is
							// converted.
							List<com.taldetec.ngs.decisionsupport.AnnotationSource> annotationSourcesForOrganization = annotationSetHelper
							        .getDSEAnnotationSourcesForOrganization(analysisFilter.getCreatedBy());

							HashMap<String, String> annotationSrcNameMap = populateAnnotationSrcNameMap(annotationSourcesForOrganization);

							for (com.taldetec.ngs.decisionsupport.Filter dseFilter : dseFilterChain.getFilters()) {

								Expression expression = dseFilter.getExpression();

								// Logical expressions are converted with includeBoundaries true.
								// Any other expression is cast to SimpleExpression and passes its
								// own includeBoundaries flag. Filters that convert to null are
								// skipped.
								if (expression instanceof LogicalExpression) {
									logger.info("Logical expression found");

									Filter modelFilter = DSEToServiceObject.dseFilterToServiceObjectFilter(expression, annotationSourcesForOrganization,
									        annotationSrcNameMap, true);

									if (null != modelFilter) {
										logger.info("Model filter found for name : " + modelFilter.getName());
										filters.add(modelFilter);
									}

								} else {
									logger.info("Simple expression found");
									SimpleExpression simpleExpression = (SimpleExpression) dseFilter.getExpression();
									Filter modelFilter = DSEToServiceObject.dseFilterToServiceObjectFilter(dseFilter.getExpression(),
									        annotationSourcesForOrganization, annotationSrcNameMap, simpleExpression.includeBoundaries);
									if (null != modelFilter) {
										logger.info("Model filter found for name : " + modelFilter.getName());
										filters.add(modelFilter);
									}

								}

							}

							filterChain.setFilters(filters);
						}
					} catch (Exception e) {
						// Any failure while deserializing or converting filters, including a
						// failed cast, ends the conversion with FATAL_ERROR.
						throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
						        logger, e);
					}
				}
			}
		}

		com.taldetec.ionreporter.services.util.Util.logTimeTaken(startTime, EntityToServiceObject.class.getCanonicalName() + ".analysisFilterToServiceObjectFilterChain");

		return filterChain;

	}
	/**
	 * Get the list of allowed actions associated with an object of type {@link FilterChain}
	 * 
	 * @param filterChain
	 *            An object of type {@link FilterChain} for which you need the allowed actions
	 * @param options
	 *            The set of {@link ConversionOptions} in use
	 * @return The list of allowed actions
	 */
	private static List<FilterChainAction> getAllowedActionsForFilterChain(FilterChain filterChain, Set<ConversionOptions> options) {
		// With IGNORE_ACTIONS_CONVERSION the list is returned empty, and factory provided chains
		// also get no actions. For user-defined chains, EDIT and LOCK need the analyzer role and a
		// PUBLISHED status, while DELETE needs admin or analyzer whatever the status. Example: an
		// analyzer on a published user chain gets EDIT, LOCK and DELETE.
		List<FilterChainAction> actionsSet = new ArrayList<FilterChainAction>();

		if (!options.contains(ConversionOptions.IGNORE_ACTIONS_CONVERSION)) {
			if (!filterChain.isFactoryProvided()) {

				logger.info("****** Inside if() of factoryProvided ******");
				if (filterChain.getStatus().equals(FilterChainStatus.PUBLISHED)) {
					logger.info("****** Inside if() where Status is Published of factoryProvided ******");
					if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
						logger.info("****** Inside Role Analyser ******");
						logger.info("FILTER CHAIN ACTION :: Edit " + FilterChainAction.EDIT.name());
						actionsSet.add(FilterChainAction.EDIT);
						logger.info("FILTER CHAIN ACTION :: Lock " + FilterChainAction.LOCK.name());
						actionsSet.add(FilterChainAction.LOCK);
					}
				}
				if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleAdmin()) {
					logger.info("FILTER CHAIN ACTION :: DELETE " + FilterChainAction.DELETE.name());
					actionsSet.add(FilterChainAction.DELETE);
				}
			}
			com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actionsSet);
		}
		return actionsSet;
	}
	/**
	 * Populates the Map of annotation source names with corresponding descriptive names
	 * 
	 * @param dseAnnotationSources
	 *            List of all annotation sources
	 * @return the map of upper-cased annotation source names to descriptive names
	 */
	private static HashMap<String, String> populateAnnotationSrcNameMap(List<com.taldetec.ngs.decisionsupport.AnnotationSource> dseAnnotationSources) {
		// Keys are uppercased source names and values are descriptive names, so "clinvar" becomes
		// key "CLINVAR". When two sources share a name ignoring case, the later one overwrites the
		// earlier.
		HashMap<String, String> annotationSrcNameMap = new HashMap<String, String>();

		if (dseAnnotationSources != null) {

			for (com.taldetec.ngs.decisionsupport.AnnotationSource src : dseAnnotationSources) {
				annotationSrcNameMap.put(src.getName().toUpperCase(), src.getDescriptiveName());
				logger.debug("Annotation source name : " + src.getName() + " and descriptive name is :" + src.getDescriptiveName());
			}
		}
		return annotationSrcNameMap;
	}
	/**
	 * Check if the analysis depends on given filter chain
	 * 
	 * @param analysisFilter
	 *            the analysis filter
	 * @return true, the analysis is dependent on analysis filter
	 */
	private static boolean isAnalysisRunningForFilterChain(com.taldetec.ngs.ver.entities.FilterChain analysisFilter) {
		AnalysisServiceHelper analysisServiceHelper = (AnalysisServiceHelper) ApplicationContextProvider.getBean("analysisServiceHelper");
		if (analysisServiceHelper.isAnalysisRunningForFilterChain(analysisFilter.getId())) {
			return true;
		}
		return false;
	}
	/**
	 * sees if the analysis is running on given {@link CNVInformatics}
	 * 
	 * @param cnvInformatics
	 *            the cnv informatics
	 * @return true, if is analysis running for cnv informatics
	 */
	private static boolean isAnalysisRunningForCNVInformatics(CNVInformatics cnvInformatics) {
		// Queries the analysisServiceHelper bean by the informatics id; getCNVBaselineAction uses
		// the answer to withhold DELETE from baselines in use.
		AnalysisServiceHelper analysisServiceHelper = (AnalysisServiceHelper) ApplicationContextProvider.getBean("analysisServiceHelper");
		if (analysisServiceHelper.isAnalysisRunningForCNVInformatics(cnvInformatics.getId())) {
			return true;
		}
		return false;
	}
	/**
	 * Splits a logical expression into its grouped and simple child expressions,
	 * descending into ungrouped logical children.
	 */
	private static List<Expression> breakIntoGroupExpressions(LogicalExpression logicalExpression) {
		List<Expression> groupExpList = new ArrayList<Expression>();

		final Expression[] childExpressionList = { logicalExpression.left, logicalExpression.right };

		for (Expression childExpression : childExpressionList) {
			if (null != childExpression) {
				if (childExpression.getGroup()) {
					groupExpList.add(childExpression);
				} else if (childExpression instanceof LogicalExpression) {
					groupExpList.addAll(breakIntoGroupExpressions((LogicalExpression) childExpression));
				} else if (childExpression instanceof SimpleExpression) {
					groupExpList.add((SimpleExpression) childExpression);
				} else {
					logger.error("Error: Control should not reach here: " + childExpression);
				}

			}
		}

		return groupExpList;
	}
  /**
   * Converts a container into an Analysis. Only options[0] is read, and its flags skip the
   * workflow (keeping only its id and name), the custom filter chain, the actions, the specimens,
   * the CNV baseline or the template part. Actions, flags and sharing depend on the current
   * requestor, and the checked exceptions of the user lookups reach the caller.
   */
  public static Analysis containerToAnalysisObject(Container container,
      Set<ConversionOptions>... options) throws GREntityNotFoundException, GRDatabaseException {

    Set<ConversionOptions> set = new HashSet<ConversionOptions>();

    if (null != options && options.length > 0) {
      set = options[0];
    }

    long startTime = Calendar.getInstance().getTimeInMillis();
    Analysis analysis = new Analysis();
    List<AnalysisAction> actions = new ArrayList<AnalysisAction>();
    if (container != null) {
      analysis.setId(container.getId());
      analysis.setName(container.getName());
      // The checkout holder is resolved through getModelUserById, which throws when the user
      // cannot be loaded.
      if (null != container.getCheckedOutBy()) {
        com.taldetec.ionreporter.mgc.services.model.User checkedOutByUser =
            getModelUserById(container.getCheckedOutBy());
        analysis.setCheckedOutBy(checkedOutByUser);
      }
      if (!set.contains(ConversionOptions.IGNORE_WORKFLOW_CONVERSION)) {
        Workflow workflow = workflowtoServiceObjectWorklow(container.getWorkflow());
        analysis.setWorkflow(workflow);
      } else {
        // This reduced workflow still needs the container's workflow to be non-null.
        Workflow workflow = new Workflow();
        workflow.setId(container.getWorkflow().getId());
        workflow.setName(container.getWorkflow().getName());
        analysis.setWorkflow(workflow);
      }

      // Only the container's own custom filter chain is converted here; the workflow's chain comes
      // through the workflow conversion.
      if (!set.contains(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION)) {
        com.taldetec.ngs.ver.entities.FilterChain customFlterChain = container.getCustomFilterChain();
        if (null != customFlterChain) {
          analysis.setFilterChain(analysisFilterToServiceObjectFilterChain(customFlterChain));
        }
      }
      // Each date is copied only when present and is null otherwise.
      analysis
          .setStartedOn(container.getCreatedOn() != null ? com.taldetec.ionreporter.services.util.Util
              .getJodaDateTimeFromUtilDate(container.getCreatedOn()) : null);
      analysis
          .setReportPublishedOn(container.getReportPublishedDate() != null ? com.taldetec.ionreporter.services.util.Util
              .getJodaDateTimeFromUtilDate(container.getReportPublishedDate()) : null);
      analysis.setVariantSavedOn(container.getResultSavedDate() != null ? com.taldetec.ionreporter.services.util.Util
          .getJodaDateTimeFromUtilDate(container.getResultSavedDate()) : null);
      analysis.setDescription(container.getDescription());
      analysis.setIsFromLockedWorkflow(container.isWorkflowUnpublished());
      UserDAO userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
      // The creator id is looked up without a null check, so every container needs a creator that
      // exists; the DAO's checked exceptions reach the caller.
      User entityUser = userDAO.getUserById(container.getCreatedBy());

      com.taldetec.ionreporter.mgc.services.model.User createdByUser =
          com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(entityUser, true);
      analysis.setCreatedBy(createdByUser);


      // The analyzing user is optional, and a second userDAO reference is fetched for it by the
      // same bean name.
      if (container.getAnalyzeRoleUser() != null) {
        UserDAO analyzedUserDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
        User analyzedUser = analyzedUserDAO.getUserById(container.getAnalyzeRoleUser());
        analysis.setAnalyzedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(analyzedUser, true));
      }

      if (!set.contains(ConversionOptions.IGNORE_ACTIONS_CONVERSION)) {
        try {
          // The getId() result is discarded. The call makes any ClassCastException raised while
          // getting the requestor occur before any action is computed, and the catch then leaves
          // the actions unset, which the log message describes as the outside-user case.
          com.taldetec.ionreporter.services.util.Util.getRequestor().getId(); 
          actions = getAnalysisActions(container, analysis);
          com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
          analysis.setActions(actions);
        } catch (ClassCastException e) {
          logger.info("skipping settting allowed actions for analyis for outside user");
        }
      }

      // Stage and status are only set when the mapping recognises the stored text; otherwise the
      // model keeps its default.
      AnalysisStage analysisStage = containerStageToAnalysisStage(container);
      if (analysisStage != null) {
        analysis.setStage(analysisStage);
      }

      AnalysisStatus analysisStatus = containerStatusToAnalysisStatus(container);
      if (analysisStatus != null) {
        analysis.setStatus(analysisStatus);
      }

      // Progress is narrowed to an int from the stored number.
      if (container.getProgress() != null) {
        analysis.setProgress(container.getProgress().intValue());
      }

      try {
        // Retrieve current user
        AuthenticatedUser authenticatedUser = com.taldetec.ionreporter.services.util.Util.getRequestor();
        // The flag is per requestor, so the same container can be flagged for one user and not for
        // another. A ClassCastException is ignored here and leaves the flag at its default.
        VersionEntityFlagDAO versionEntityFlagDAO =
            (VersionEntityFlagDAO) ApplicationContextProvider.getApplicationContext().getBean(
                "versionEntityFlagDAO");
        analysis.setFlagged(versionEntityFlagDAO.isVersionEntityFlagged(Container.class,
            analysis.getId(), authenticatedUser.getId()));
      } catch (ClassCastException e) {}

      // Specimens are only loaded when the container has a relationship type and specimen
      // conversion is not ignored.
      if (container.getRelationshipType() != null
          && !set.contains(ConversionOptions.IGNORE_SPECIMEN_CONVERSION)) {
        SpecimenGroup specimenGroup = getSpecimenGroup(container);
        analysis.setSpecimenGroup(specimenGroup);
        logger.info("Information populated for specimen group " + container.getName());
      }

      if (null != container.getCnvBaseline()
          && !set.contains(ConversionOptions.IGNORE_CNVBASELINE_CONVERSION)) {
        analysis.setBaseline(cnvInformaticsToCNVBaseline(container.getCnvBaseline()
            .getCnvInformatics()));
      }
    }
    
    // Actions are set again after the block, so the analysis always carries a list: the computed
    // one, or the initial empty list when actions were ignored or skipped.
    com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
    analysis.setActions(actions);
    
    // The original varargs are passed on, so the template part sees the same option flags.
    if (!set.contains(ConversionOptions.IGNORE_ANALYSISTEMPLATE_CONVERSION)) {
      populateAnalysisTemplate(container, analysis, options);
    }

    GRWorkflowApplicationType workflowApplicationType = container.getWorkflowApplicationType();
    if (null != workflowApplicationType) {
      ApplicationType applicationType =
          grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(workflowApplicationType);
      if (null != applicationType) {
        logger.info("adding WorkflowApplicationType");
        analysis.setApplicationType(applicationType);
      }
    }
    
    if (null != container.getAppVersion()) {
      com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to container.");

      Version version = container.getAppVersion();
      analysis.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
      com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to container.");
    }

    // Runs last and for every container, but only changes the analysis for completed aneuploidy
    // analyses.
    updateAnalysisWithGenderAndChrmARatio(container, analysis);

    com.taldetec.ionreporter.services.util.Util.logTimeTaken(startTime, EntityToServiceObject.class.getCanonicalName()
        + ".containerToAnalysisObject");

    return analysis;
  }
  /**
   * Reads the called gender and the mtDNA/autosomal ratio from files in the analysis directory,
   * only for completed containers of the aneuploidy application type. Any failure, including while
   * reading those files, is rethrown as FATAL_ERROR.
   */
  public static void updateAnalysisWithGenderAndChrmARatio(Container container, Analysis analysis) {
    try {
      logger
          .info("Inside updateAnalysisWithGenderAndChrmARatio: Fetching and setting Called Gender and ChrmARatio");
      String workflowApplicationType = null;
      GRWorkflowApplicationType grWorkflowApplicationType = container.getWorkflowApplicationType();
      if (grWorkflowApplicationType != null) {
        logger.info("Workflow application type : " + grWorkflowApplicationType.getApplicationType());
        workflowApplicationType = grWorkflowApplicationType.getApplicationType();
      }

      String aneuploidy = Constants.GRWorkflowApplicationTypes.ANEUPLOIDY.getValue();

      // update ChrMARatio and Called Gender only when status is completed and workflowApplicationType=
      // Aneuploidy
      if (container.getStatus() != null
          && container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())
          && workflowApplicationType != null
          && workflowApplicationType.equalsIgnoreCase(aneuploidy)) {
        String analysisDirPath = AnalysisServiceHelper.getFilePath(container);
        logger.info("analysisDirPath: " + analysisDirPath);
        String chrMARatio = Util.getChrMARatio(analysisDirPath);
        String gender = Util.getCalledGender(analysisDirPath);

        logger.info("chrMARatio: " + chrMARatio);
        logger.info("gender: " + gender);

        // Gender text is compared case-insensitively with the MALE and FEMALE constants; anything
        // else, including null, stores null.
        if (gender != null && gender.equalsIgnoreCase(Constants.CalledGender.MALE.getValue())) {
          analysis.setCalledGender(CalledGender.MALE);
        } else if (gender != null
            && gender.equalsIgnoreCase(Constants.CalledGender.FEMALE.getValue())) {
          analysis.setCalledGender(CalledGender.FEMALE);
        } else {
          analysis.setCalledGender(null);
        }
        try {
          // Ratio text that cannot be parsed, such as "n/a", is stored as 0.0, and
          // getAnalysisInfoPropertiesList treats 0.0 as absent and omits the ratio row.
          double mDNAToAutosomalDNARatio = Double.parseDouble(chrMARatio);
          analysis.setmDNAToAutosomalDNARatio(mDNAToAutosomalDNARatio);
        } catch (NumberFormatException e) {
          logger
              .info("NumberFormatException: Value of ChrMARatio from GenderUtils incorrect, setting value as 0.0");
          analysis.setmDNAToAutosomalDNARatio(0.0);
        }
      }
      return;
    } catch (Exception e) {
      // Every exception in this method, checked or not, is logged and rethrown as FATAL_ERROR, so
      // a failure reading the analysis files fails the whole container conversion.
      logger.error(e, e);
      throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
          EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
    }
  }

  /**
   * Matches the stored stage case-insensitively and returns null for null or unknown text; the
   * container itself must be non-null.
   */
  public static AnalysisStage containerStageToAnalysisStage(Container container) {
    if (container.getStage() != null) {
      if (container.getStage().equalsIgnoreCase(Constants.ContainerStage.ANALYZE_SAMPLE.getValue())) {
        return AnalysisStage.ANALYSIS;
      } else if (container.getStage().equalsIgnoreCase(
          Constants.ContainerStage.REVIEW_VARIANTS.getValue())) {
        return AnalysisStage.VARIANT_REVIEW;
      } else if (container.getStage().equalsIgnoreCase(
          Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue())) {
        return AnalysisStage.INTERPRETATION_ASSIGNMENT;
      } else if (container.getStage().equalsIgnoreCase(
          Constants.ContainerStage.FILTER_VARIANTS.getValue())) {
        logger.warn("****FIXME*** Please verify the impact 4.0.46");
        return AnalysisStage.PENDING_REPORT;
      } else if (container.getStage().equalsIgnoreCase(
          Constants.ContainerStage.CLASSIFY_VARIANTS.getValue())) {
        return AnalysisStage.VARIANT_CLASSIFICATION;
      } else if (container.getStage().equalsIgnoreCase(
          Constants.ContainerStage.GENERATE_REPORT.getValue())) {
        return AnalysisStage.REPORT_GENERATION;
      } else if (container.getStage().equalsIgnoreCase(
          Constants.ContainerStage.PUBLISH_REPORT.name())) {
        return AnalysisStage.REPORT_PUBLISHING;
      } else if (container.getStage().equalsIgnoreCase(
          Constants.ContainerStage.REPORT_PUBLISHED.getValue())) {
        return AnalysisStage.REPORT_PUBLISHED;
      }
    }
    return null;
  }
  /**
   * Maps the container status case-insensitively: NOT_STARTED gives PENDING, COMPLETED gives
   * SUCCESSFUL and PAUSED gives ABORTED, while null or unknown text gives null.
   */
  public static AnalysisStatus containerStatusToAnalysisStatus(Container container) {
    if (container.getStatus() != null) {
      if (container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.NOT_STARTED.getValue())) {
        return AnalysisStatus.PENDING;
      } else if (container.getStatus()
          .equalsIgnoreCase(Constants.ContainerStatus.RUNNING.getValue())) {
        return AnalysisStatus.RUNNING;
      } else if (container.getStatus().equalsIgnoreCase(
          Constants.ContainerStatus.COMPLETED.getValue())) {
        return AnalysisStatus.SUCCESSFUL;
      } else if (container.getStatus()
          .equalsIgnoreCase(Constants.ContainerStatus.FAILED.getValue())) {
        return AnalysisStatus.FAILED;
      } else if (container.getStatus()
          .equalsIgnoreCase(Constants.ContainerStatus.PAUSED.getValue())) {
        return AnalysisStatus.ABORTED;
      }
    }
    return null;
  }
  /**
   * Fills the template-derived parts of an analysis from the container: grouping type, reference
   * files, variant type, primers, report template, plugins, annotation set and modules. Unlike in
   * the workflow converter, primers here include factory provided sequences, and modules are not
   * filtered by isHiddenModule.
   */
  private static void populateAnalysisTemplate(Container container, Analysis analysis,
      Set<ConversionOptions>... options) {

    long startTime = Calendar.getInstance().getTimeInMillis();

    // Only options[0] is read, as in containerToAnalysisObject.
    Set<ConversionOptions> conversionOptions = new HashSet<ConversionOptions>();
    if (options != null && options.length > 0) {
      conversionOptions = options[0];
    }

    GRWorkflowSampleRelation workflowSampleRelation = container.getWorkflowSampleRelation();
    if (null != workflowSampleRelation) {

      SpecimenGroupType specimenGroupType = getSpecimenGroupType(workflowSampleRelation
          .getRelation());
      if (null != specimenGroupType) {
        logger.info("added specimen group type");
        analysis.setGroupingType(specimenGroupType);
      }
    }
    // References, hotspot, target region and fusion panel are read from the container's reference
    // files, but only when the container has a reference assembly.
    ReferenceAssembly referenceAssembly = container.getReferenceAssembly();
    if (null != referenceAssembly) {
      logger.info("adding genomic references");
      analysis.setReferences(referenceFilesToGenomicReferences(container));
      logger.info("adding hotsopt");
      analysis.setHotspotRegion(referenceFileToServiceObjectHotSpotRegion(container));
      logger.info("adding target region");
      analysis.setTargetRegion(referenceFileToServiceObjectTargetRegion(container));
      analysis.setFusionPanel(referenceFiletoServiceObjectFusionPanel(container));
    }
    // Empty variant detection text is skipped just like null.
    String varientDetectionType = container.getVarientDetectionType();
    if (null != varientDetectionType && !varientDetectionType.isEmpty()) {
      logger.info("VariantTypeDetection adding");
      analysis
          .setVariantTypeDetection(variantTypeDetectiontoServiceObjectVariantTypeDetection(varientDetectionType));

    }

    if (!conversionOptions.contains(ConversionOptions.IGNORE_WORKFLOW_PRIMER_CONVERSION)) {
      Set<WorkflowPrimerSequence> primerSequences = container.getWorkflowPrimerSeqence();
      if (null != primerSequences && !primerSequences.isEmpty()) {
        logger.info("starting conversion of primer sequence");
        Set<Primer> primers = new HashSet<Primer>();
        // Every primer sequence is converted; workflowPrimerSequenceToServiceObjectPrimer only
        // returns null for a null sequence.
        for (WorkflowPrimerSequence primerSequence : primerSequences) {
          Primer primer = workflowPrimerSequenceToServiceObjectPrimer(primerSequence);
          if (null != primer) {
            logger.info("adding primer object in set");
            primers.add(primer);
          } else {
            logger.warn("primer object is null");
          }
        }
        analysis.setPrimers(primers);
      }
    }
    if (!conversionOptions.contains(ConversionOptions.IGNORE_REPORT_TEMPLATE_CONVERSION)) {
      ReportTemplate reportTemplate = container.getReportTemplate();
      if (null != reportTemplate) {
        logger.info("adding report template");
        analysis.setReportTemplate(reportTemplatetoServiceObjectFinalReportTemplate(reportTemplate));
      }
    }
    // Each container plugin is resolved against the install path of the container's application
    // version.
    if (!conversionOptions.contains(ConversionOptions.IGNORE_CONTAINER_PLUGIN_CONVERSION)) {
      Set<ContainerPlugin> containerPlugins = container.getContainerPlugins();
      if (null != containerPlugins && !containerPlugins.isEmpty()) {
        logger.info("starting conversion of container plugin objects");
        Set<Plugin> plugins = new HashSet<Plugin>();
        for (ContainerPlugin containerPlugin : containerPlugins) {
          Plugin plugin = containerPluginToServiceObjectPlugin(containerPlugin);
          if (null != plugin) {
            logger.info("adding plugin object to set");
            plugins.add(plugin);
          } else {
            logger.warn("plugin object is null");
          }
        }
        analysis.setPlugins(plugins);
      }
    }
    if (!conversionOptions.contains(ConversionOptions.IGNORE_ANNOTATION_SET_CONVERSION)) {
      if (null != referenceAssembly) {
        logger.info("referenceAssembly is not null");
        AnnotationSet annotationSet = referenceAssemblytoServiceObjectAnnotationSet(referenceAssembly);
        if (null != annotationSet) {
          logger.info("adding annotation set");
          analysis.setAnnotationSet(annotationSet);
        } else {
          logger.warn("annotation set object is NULL");
        }
      }
    }
    // Modules are rebuilt from the workflow object only when the workflow parameter text is
    // non-blank.
    if (!conversionOptions.contains(ConversionOptions.IGNORE_ANALYSIS_MODULE_CONVERSION)) {
      GRWorkflow grWorkflow = container.getWorkflow();
      if (null != grWorkflow && null != grWorkflow.getWorkflowParam() &&

      !grWorkflow.getWorkflowParam().trim().isEmpty()) {
        logger.info("GRworkflow and JSON String is not null/empty");
        com.taldetec.ngs.ver.entities.Workflow workflow = grWorkflow.getEntitiesWorkflowObject();
        if (workflow != null) {
          logger.info("blob is not null");

          HashMap<String, Module> entityModules = workflow.getModules();
          if (null != entityModules && !entityModules.isEmpty()) {
            Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.Module> modules =
                new HashSet<com.pelrotra.iontorrent.ionreporter.ir.services.model.Module>();
            logger.info("entity modules map is not null");
            for (String key : entityModules.keySet()) {
              Module entityModule = entityModules.get(key);
              if (null != entityModule) {

                // The container's own application type is passed for the cnv.somatic hiding rule,
                // and no parameter readers are passed.
                com.pelrotra.iontorrent.ionreporter.ir.services.model.Module modelModule =
                    moduleToServiceObjectModule(entityModule, null, null,
                        container.getApplicationType());
                if (null != modelModule) {
                  logger.info("adding module to set");
                  modules.add(modelModule);
                } else {
                  logger.warn("module object is null");
                }
              } else {
                logger.warn("entityModule is NULL");
              }
              analysis.setModules(modules);
            }
          } else {
            logger.warn("entity modules map is NULL");
          }
        } else {
          logger.warn("blob is NULL");
        }
      }
    }
    com.taldetec.ionreporter.services.util.Util.logTimeTaken(startTime, EntityToServiceObject.class.getCanonicalName()
        + ".populateAnalysisTemplate");
  }
	/**
	 * Builds a CNVBaseline from a CNVInformatics and its container. A null informatics gives an
	 * empty baseline, and a null container gives one with only id, actions, status and type.
	 * Failures become error-code exceptions: a constraint violation becomes
	 * BASELINE_NAME_NOT_UNIQUE_EXCEPTION, database and not-found errors get their own codes, and
	 * anything else becomes FATAL_ERROR.
	 */
	public static CNVBaseline cnvInformaticsToCNVBaseline(
			CNVInformatics cnvInformatics) {
		logger.info("start cnvInformaticsToCNVBaseline");
		CNVBaseline cnvBaseline = new CNVBaseline();
		if (null != cnvInformatics) {
			Container container = cnvInformatics.getContainer();
			cnvBaseline.setId(cnvInformatics.getId());

			try {
				String createdBy = null;
				String modifiedBy = null;
				if (null != container) {
					createdBy = container.getCreatedBy();
					modifiedBy = container.getUpdatedBy();
					cnvBaseline.setDescription(container.getDescription());
					cnvBaseline.setName(container.getName());
					// The container's demo flag is reported as factoryProvided.
					cnvBaseline.setFactoryProvided(container.getDemoContainer());
					UserDAO userDAO = (UserDAO) ApplicationContextProvider
							.getBean("userDAO");
					// Both beans are looked up by name; the null checks below skip user and
					// specimen loading when a bean is unavailable.
					SpecimenDAO specimenDAO = ((SpecimenDAO) ApplicationContextProvider
							.getBean("specimenDAO"));

					if (null != userDAO) {
						if (null != createdBy) {
							User createdByUser = userDAO
									.getUserById(createdBy);
							cnvBaseline
									.setCreatedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject
											.UserToServiceObjectUser(
													createdByUser));
						}
						if (null != modifiedBy) {
							User modifiedByUser = userDAO
									.getUserById(modifiedBy);
							cnvBaseline
									.setLastModifiedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject
											.UserToServiceObjectUser(
													modifiedByUser));
						}
						cnvBaseline
								.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(container
										.getCreatedOn()));
						cnvBaseline
								.setLastModifiedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(container
										.getUpdatedOn()));
						Set<AnalysisSpecimen> analysisSpecimens = container
								.getAnalysisSpecimens();
						// A LinkedHashSet keeps specimens in the order the analysis specimens are
						// iterated and drops duplicates.
						LinkedHashSet<Specimen> specimens = new LinkedHashSet<Specimen>();
						if (analysisSpecimens != null
								&& !analysisSpecimens.isEmpty()) {
							for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
								AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen
										.getAnalysisSpecimenId();
								if (analysisSpecimenPK != null) {
									// The output path is taken from the first analysis specimen
									// whose analysis gives a non-empty path; while the path is
									// still null or empty, later specimens are tried. Example: if
									// the first analysis has no file path, the second one's path
									// is used.
									if (null == cnvBaseline.getOutputFilePath()
											|| cnvBaseline.getOutputFilePath()
													.isEmpty()) {
										com.taldetec.ngs.ver.entities.Analysis analysis = analysisSpecimenPK
												.getAnalysis();
										cnvBaseline
												.setOutputFilePath(null != analysis ? analysis
														.getFilePath() : null);
									}
									if (analysisSpecimenPK.getSpecimenId() != null
											&& null != specimenDAO) {
										// Specimens are converted without flags, actions or the
										// running-analysis check, so this conversion avoids those
										// lookups for every specimen.
										Set<ConversionOptions> skipActions = new HashSet<ConversionOptions>();
										skipActions.add(ConversionOptions.IGNORE_FLAGS_CONVERSION);
										skipActions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
										skipActions.add(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);
										com.taldetec.ngs.mgc.entities.Specimen entitySpecimen = specimenDAO
												.getSpecimenById(analysisSpecimenPK
														.getSpecimenId());
										Specimen specimen = com.taldetec.ionreporter.services.util.EntityToServiceObject
												.specimenToServiceObjectSpecimen(
														entitySpecimen,
														skipActions);
										specimens.add(specimen);
									}
								} else {
									logger.warn("analysisSpecimenPK object is null or empty or specimenDAO not initialized");
								}
							}
						} else {
							logger.warn("Analysis specimen object is null or empty");
						}
						logger.info("Specimen set size :" + specimens.size());
						cnvBaseline.setSpecimens(specimens);
						if (container.getProgress() != null) {
							cnvBaseline.setProgress(container.getProgress()
									.intValue());
						}
					}
					container.getReferenceAssembly();
					// Reference and target region come from the container's reference files: the
					// last genomic reference and the last BED file iterated.
					cnvBaseline.setReference(referenceFileGenomicReference(container));
					cnvBaseline.setTargetRegion(referenceFileToServiceObjectTargetRegion(container));
					if (null != container.getAppVersion()) {
						com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to CNV BaseLine.");
						Version version = container.getAppVersion();
						cnvBaseline.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.
								versionToServiceObjectApplicationVersion(version));
						com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to CNV BaseLine.");
					}
				}

				else {
					logger.error("Container object in provide informatics object is null some properties are not set");
				}

				// Actions are computed even without a container, in which case the list is empty.
				List<CNVBaselineAction> actions = getCNVBaselineAction(cnvInformatics);
				com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
				cnvBaseline.setActions(actions);
				// A deleted container also gets the preset status DELETED; the run status from
				// cnvInformaticsStatusToCNVBaselineStatus is set in both branches.
				String status = null != container ? container.getStatus() : null;
				if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)){
					cnvBaseline.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
					cnvBaseline.setStatus(cnvInformaticsStatusToCNVBaselineStatus(cnvInformatics));
				}
				else{
					cnvBaseline.setStatus(cnvInformaticsStatusToCNVBaselineStatus(cnvInformatics));
				}
				// The baseline type is matched by name and stays null for unknown names.
				cnvBaseline.setType(cnvInformaticsTypeToCNVBaselineType(cnvInformatics
						.getCnvBaselineType()));
			} catch (ConstraintViolationException ex) {
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
						EConstant.CNVBaseLineValidationException.BASELINE_NAME_NOT_UNIQUE_EXCEPTION.getValue(), logger, ex);
			} catch (GRDatabaseException e) {
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
			} catch (Exception e) {
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		} else {
			logger.error("informatics object is null");
		}
		logger.info("end cnvInformaticsToCNVBaseline");
		return cnvBaseline;
	}
	/**
	 * Finished or not-yet-started baselines (COMPLETED, FAILED, PAUSED, NOT_STARTED) allow DELETE
	 * for an analyzer when the container is not a demo and no analysis uses the baseline. Any
	 * other status, such as RUNNING, allows ABORT for an analyzer. The container's status and demo
	 * flag must be non-null.
	 */
	private static List<CNVBaselineAction> getCNVBaselineAction(
			CNVInformatics cnvInformatics) {
		logger.info("enter getCNVBaselineAction");
		Container container = cnvInformatics.getContainer();
		List<CNVBaselineAction> actions = new ArrayList<CNVBaselineAction>();

		if (null != container) {
			if (container.getStatus().equalsIgnoreCase(
					Constants.ContainerStatus.COMPLETED.getValue())
					|| container.getStatus().equalsIgnoreCase(
							Constants.ContainerStatus.FAILED.getValue())
					|| container.getStatus().equalsIgnoreCase(
							Constants.ContainerStatus.PAUSED.getValue())
					|| container.getStatus().equalsIgnoreCase(
							Constants.ContainerStatus.NOT_STARTED.getValue())) {
				if (!container.getDemoContainer()
						&& com.taldetec.ionreporter.services.util.Util
								.isRoleAnalyzer()
						&& !isAnalysisRunningForCNVInformatics(cnvInformatics)) {
					logger.info("enter getCNVBaselineAction 3");
					actions.add(CNVBaselineAction.DELETE);
				}
			}

			else if (com.taldetec.ionreporter.services.util.Util
					.isRoleAnalyzer()) {
				actions.add(CNVBaselineAction.ABORT);
			}

		} else {
			logger.error("Container object is null");
		}
		logger.info("exit getCNVBaselineAction");
		return actions;
	}
	

	/**
	 * Uses the same status mapping as for analyses: NOT_STARTED is PENDING, COMPLETED is
	 * SUCCESSFUL and PAUSED is ABORTED, while unknown text and a missing container give null.
	 */
	private static  CNVBaselineStatus cnvInformaticsStatusToCNVBaselineStatus(
			CNVInformatics cnvInformatics) {
		logger.info("enter CNVInformaticsStatusToCNVBaselineStatus");
		Container container = cnvInformatics.getContainer();
		CNVBaselineStatus cnvBaselineStatus = null;
		if (null != container) {
			if ((Constants.ContainerStatus.NOT_STARTED.getValue()
					.equalsIgnoreCase(container.getStatus()))) {
				cnvBaselineStatus = CNVBaselineStatus.PENDING;
			} else if ((Constants.ContainerStatus.RUNNING.getValue()
					.equalsIgnoreCase(container.getStatus()))) {
				cnvBaselineStatus = CNVBaselineStatus.RUNNING;
			} else if (Constants.ContainerStatus.COMPLETED.getValue()
					.equalsIgnoreCase(container.getStatus())) {
				cnvBaselineStatus = CNVBaselineStatus.SUCCESSFUL;
			} else if (Constants.ContainerStatus.FAILED.getValue()
					.equalsIgnoreCase(container.getStatus())) {
				cnvBaselineStatus = CNVBaselineStatus.FAILED;
			} else if (Constants.ContainerStatus.PAUSED.getValue()
					.equalsIgnoreCase(container.getStatus())) {
				cnvBaselineStatus = CNVBaselineStatus.ABORTED;
			}
		} else {
			logger.error("Container object is null");
		}
		logger.info("exit CNVInformaticsStatusToCNVBaselineStatus");
		return cnvBaselineStatus;
	}
	/**
	 * Compares the baseline type's name case-insensitively with the CNVBaselineType constants; a
	 * null type or an unknown name gives null.
	 */
	public static CNVBaselineType cnvInformaticsTypeToCNVBaselineType(
			com.taldetec.ngs.ver.entities.CNVBaselineType cnvBaselineType) {
		logger.info("enter CNVInformaticsTypeToCNVBaselineType");
		CNVBaselineType type = null;
		if (null != cnvBaselineType) {
			if (Constants.CNVBaselineType.AMPLISEQ.getValue()
					.equalsIgnoreCase(cnvBaselineType.getName())) {
				type = CNVBaselineType.AMPLISEQ;
			} else if (Constants.CNVBaselineType.AMPLISEQ_EXOME.getValue()
					.equalsIgnoreCase(cnvBaselineType.getName())) {
				type = CNVBaselineType.AMPLISEQ_EXOME;
			} else if (Constants.CNVBaselineType.TARGETSEQ_EXOME.getValue()
					.equalsIgnoreCase(cnvBaselineType.getName())) {
				type = CNVBaselineType.TARGETSEQ_EXOME;
			} else if (Constants.CNVBaselineType.WHOLEGENOME_LOWCOVERAGE
					.getValue().equalsIgnoreCase(cnvBaselineType.getName())) {
				type = CNVBaselineType.WHOLEGENOME_LOWCOVERAGE;
			}
		} else {
			logger.error("cnvInformatics is null");
		}
		logger.info("exit CNVInformaticsTypeToCNVBaselineType");
		return type;
	}
	/**
	 * Resolves a stored plugin id to metadata under the install path of the container's
	 * application version, using the same lowercase version lookup and default root as the
	 * workflow converter. A null plugin id or missing metadata gives null, and any failure becomes
	 * FATAL_ERROR. The plugin's container is read without a null check.
	 */
	private static Plugin containerPluginToServiceObjectPlugin(
			ContainerPlugin containerPlugin) {
		logger.info("Converting container plugin to plugin object");
		Plugin plugin = null;
		if (containerPlugin.getPluginId() != null) {
			logger.info("plugin id is " + containerPlugin.getPluginId());
			Container container = containerPlugin.getContainer();
			String versionNumber = container.getAppVersion() != null ? container
					.getAppVersion().getVersionName() : null;
			String versionInstallPath = null;
			if (versionNumber != null && !versionNumber.isEmpty()) {
				versionInstallPath = VersionConstant
						.getVersionPath(versionNumber.toLowerCase());
			} else {
				versionInstallPath = VersionConstant.BIOSCOPEROOT_VERSION_PATH;
			}

			logger.info("container app version is " + versionNumber);
			logger.info("container version install path is "
					+ versionInstallPath);

			AppRunner appRunner = new AppRunner(
					new File(versionInstallPath), new File(versionInstallPath));
			try {
				if (null != appRunner) {
					logger.info("apprunner object is non null");
					AppMeta appMeta = appRunner.getAppMeta(containerPlugin
							.getPluginId());
					if (null != appMeta) {
						try {
							plugin = appMetaPluginToServiceObjectPlugin(appMeta);
							if (null != plugin) {
								logger.info("Plugin name : " + plugin.getName()
										+ ", DESC : "
										+ plugin.getDescription() + ", ICON : "
										+ plugin.getIcon());
							} else {
								logger.info("plugin object is null");
							}
						} catch (MalformedURLException ex) {
							logger.error(ex, ex);
							throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
									EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
						}
					} else {
						logger.info("app meta object is null");
					}
				}
			} catch (Exception e) {
				logger.error(e, e);
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		return plugin;
	}
	

	/**
	 * Copies only name and sequence; a null sequence entity gives null, which
	 * populateAnalysisTemplate logs and skips.
	 */
	public static Primer workflowPrimerSequenceToServiceObjectPrimer(
			WorkflowPrimerSequence workflowPrimerSequence) {
		Primer primer = null;
		if (workflowPrimerSequence != null) {
			primer = new Primer();
			primer.setName(workflowPrimerSequence.getName());
			primer.setSequence(workflowPrimerSequence.getSequence());
		}
		return primer;
	}
    /**
     * Builds the actions the current requestor may take on an analysis, from container stage,
     * status, workflow type and the requestor's roles. Entries appear in the order added. When the
     * stage is null, only the status-based actions are added.
     */
    private static List<AnalysisAction> getAnalysisActions(Container container, Analysis analysis){
        // Besides returning the actions, this method sets the analysis's shared and sharedBy
        // fields. Stage names are compared with equals, so they must match exactly, while status
        // comparisons ignore case. The container status must be non-null.
        long startTime = Calendar.getInstance().getTimeInMillis();
        String stage = container.getStage();
        List<AnalysisAction> actions = new ArrayList<AnalysisAction>();
        if (null != stage) {
            actions.add(AnalysisAction.AUDIT_LOG);
            // Download actions need a completed status and the analyzer or report role; filtered
            // data is not offered for metagenomics analyses.
            addDownloadFilteredUnFilteredDataAction(container, actions);
            if (container.getStatus().equalsIgnoreCase(
                    Constants.ContainerStatus.COMPLETED.getValue())) {
                if (isMetagenomicsContainer(container)
                        && (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleReport())) {
                    actions.add(AnalysisAction.VIEW_METAGENOMICS);
                }
                // An analyzer gets VIEW_VARIANTS on a completed analysis only while another user
                // holds the checkout. The stage branches below add it for report users under their
                // own checks and use contains() to avoid a second copy.
                if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() && isCheckedOutByAnotherUser(container)) {
                    actions.add(AnalysisAction.VIEW_VARIANTS);
                }
            }

            // isDeleteAllowed only checks the requestor's roles, so analyze and org admin users
            // are offered DELETE at every stage and status.
            if(isDeleteAllowed(container))
                actions.add(AnalysisAction.DELETE);

            // In the analysis stage the only stage-specific action is ABORT, which isAbortAction
            // adds for a running container.
            if (stage.equals(Constants.ContainerStage.ANALYZE_SAMPLE.getValue())) {
                isAbortAction(container, actions);
            } else if (stage.equals(Constants.ContainerStage.REVIEW_VARIANTS.getValue())) {
                if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer())
                    addCheckOutOrCheckInAction(container, actions);
                addRenameAction(container, actions);
            } else if (stage.equals(Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue()))  {
                if (container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())) {
                    // SEND_TO_REPORT_GENERATION needs an analyzer, a non-metagenomics analysis,
                    // and either no checkout by another user or an explicit false checkout flag.
                    if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()
                            && !isMetagenomicsContainer(container)
                            && (!isCheckedOutByAnotherUser(container) || (null != container
                            .getCheckedOut() && !container.getCheckedOut())))
                        actions.add(AnalysisAction.SEND_TO_REPORT_GENERATION);
                    if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer())
                        addCheckOutOrCheckInAction(container, actions);
                    addRenameAction(container, actions);
                }
            } else if (stage.equals(Constants.ContainerStage.FILTER_VARIANTS
                    .getValue())) {
                // From the filter variants stage onward, the report role controls check-out and
                // check-in, and addSendBackTheAnalysisAction offers send-back to report users.
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport())
                    addCheckOutOrCheckInAction(container, actions);
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport()&& isCheckedOutByAnotherUser(container)
                        && !isMetagenomicsContainer(container)&& !actions.contains(AnalysisAction.VIEW_VARIANTS)) {
                        actions.add(AnalysisAction.VIEW_VARIANTS);
                }
                addRenameAction(container, actions);
                addSendBackTheAnalysisAction(container, actions);
            } else if (stage.equals(Constants.ContainerStage.CLASSIFY_VARIANTS
                    .getValue())) {
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport())
                    addCheckOutOrCheckInAction(container, actions);
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport()&& isCheckedOutByAnotherUser(container)
                        && !isMetagenomicsContainer(container)&& !actions.contains(AnalysisAction.VIEW_VARIANTS)) {
                    actions.add(AnalysisAction.VIEW_VARIANTS);
                }
                addRenameAction(container, actions);
                addSendBackTheAnalysisAction(container, actions);

            } else if (stage.equals(Constants.ContainerStage.GENERATE_REPORT
                    .getValue())) {
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport() && isCheckedOutByAnotherUser(container)
                        && !isMetagenomicsContainer(container)&& !actions.contains(AnalysisAction.VIEW_VARIANTS)) {
                    actions.add(AnalysisAction.VIEW_VARIANTS);
                }
                addRenameAction(container, actions);
                addSendBackTheAnalysisAction(container, actions);
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport())
                    addCheckOutOrCheckInAction(container, actions);
            } else if (stage.equals(Constants.ContainerStage.PUBLISH_REPORT
                    .getValue())) {
                if (com.taldetec.ionreporter.services.util.Util.isRoleReport())
                    addCheckOutOrCheckInAction(container, actions);

                if (com.taldetec.ionreporter.services.util.Util.isRoleReport() && isCheckedOutByAnotherUser(container) && !isMetagenomicsContainer(container) && !actions.contains(AnalysisAction.VIEW_VARIANTS))
                    actions.add(AnalysisAction.VIEW_VARIANTS);

                addRenameAction(container, actions);
                addSendBackTheAnalysisAction(container, actions);

            } else if (stage.equals(Constants.ContainerStage.REPORT_PUBLISHED
                    .getValue())) {

                // Once the report is published, analyzers and report users both get VIEW_VARIANTS
                // and VIEW_FINAL_REPORT, except on metagenomics analyses.
                if ((com.taldetec.ionreporter.services.util.Util.isRoleReport() || com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) && !isMetagenomicsContainer(container) && !actions.contains(AnalysisAction.VIEW_VARIANTS)) {
                    actions.add(AnalysisAction.VIEW_VARIANTS);
                }

                if ((com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleReport()) && !isMetagenomicsContainer(container)) {
                    actions.add(AnalysisAction.VIEW_FINAL_REPORT);
                }
            }
        }
        // VISUALIZE is decided outside the stage block, so it also applies when the stage is null.
        // For DNA analyses the relationship type must be non-null, since it is dereferenced once
        // the application type matches.
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())
                && com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
            boolean isDNAPaired = false;
            boolean isDNATrio = false;
            // The application type entity must exist for completed containers whenever the
            // requestor is an analyzer.
            String applicationType = container.getWorkflowApplicationType()
                    .getApplicationType();
            if (applicationType
                    .equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.DNA
                            .getValue())
                    && container.getRelationshipType().equalsIgnoreCase(
                    Constants.ContainerRelationshipTypes.SAMPLE_CONTROL
                            .getValue()))
                isDNAPaired = true;
            if (applicationType
                    .equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.DNA
                            .getValue())
                    && container.getRelationshipType().equalsIgnoreCase(
                    Constants.ContainerRelationshipTypes.TRIO.getValue())) {
                isDNATrio = true;
            }
            // Visualize is offered only for DNA paired or trio analyses.
            if (isDNAPaired || isDNATrio)
                actions.add(AnalysisAction.VISUALIZE);
        }

        // Log export is offered for completed and failed analyses; sharing and the QC report are
        // only considered for completed ones.
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())) {
            actions.add(AnalysisAction.EXPORT_ANALYSIS_LOG_FILE);

            if (isViewQCReportActionAllowed(container)) {
                actions.add(AnalysisAction.VIEW_QC_REPORT);
            }
            // A non-copied analysis is marked shared when any share record exists for it. A copy,
            // meaning a container with a parent container id, is always marked shared and reports
            // who shared it.
            if (!isCopiedContainer(container)) {
                if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
                    actions.add(AnalysisAction.SHARE);
                }
                SharedMetaData sharedMetaData = getSharedMetaDataBasedOnEntity(analysis.getId());
                if(null != sharedMetaData) {
                    analysis.setShared(true);
                }

            } else {
                analysis.setShared(true);
                // Only the first share record of the copy is consulted. A failed lookup of the
                // sharing user is logged and leaves sharedBy unset rather than failing the
                // conversion.
                SharedMetaData sharedMetaData = getSharedMetaDataBasedOnCloneEntity(analysis.getId());
                if(null != sharedMetaData){
                    String sharedByUserId = sharedMetaData.getSharedBy();
                    if(null != sharedByUserId){
                        UserDAO userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
                        User sharedByEntityUser = null;
                        try {
                            sharedByEntityUser = userDAO.getUserById(sharedByUserId);
                            com.taldetec.ionreporter.mgc.services.model.User sharedByUser = com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(sharedByEntityUser);
                            analysis.setSharedBy(sharedByUser);
                        } catch (GRDatabaseException e) {
                            logger.info("Failed to get user with id "+sharedByUserId+" with grdb exception ",e);
                        } catch (GREntityNotFoundException e) {
                            logger.info("Failed to get user with id "+sharedByUserId+" with gr entity not found exception ",e);
                        }
                    }
                }
            }
        } else if(container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.FAILED.getValue())){
            actions.add(AnalysisAction.EXPORT_ANALYSIS_LOG_FILE);
        }

        // Report actions are appended last, after all stage and status actions.
        populateReportActions(actions , container);
        com.taldetec.ionreporter.services.util.Util.logTimeTaken(startTime, EntityToServiceObject.class.getCanonicalName()+ ".getAnalysisActions");
        return actions;
    }
    /**
     * This method used to populate report actions.
     * @param actions the analysis actions
     * @param container the container that contains report.
     */
    private static void populateReportActions(List<AnalysisAction> actions, Container container) {
        // ROLE_REPORT is read directly from the requestor's roles rather than through
        // Util.isRoleReport.
        logger.info("start populate report actions ");
        // Accepts a null list. The status
        // comparison is written constant-first, so a null status is treated as not completed here.
        if(null != actions && Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus()) && !isMetagenomicsContainer(container)){
            AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
            Set<Role> roles = requestor.getRoles();
            if(null != roles && !roles.isEmpty() && roles.contains(Role.ROLE_REPORT)) {
                logger.info("populate PUBLISH_FINAL_REPORT PREVIEW_FINAL_REPORT");
                actions.add(AnalysisAction.PREVIEW_FINAL_REPORT);
            }
        }
        logger.info("end populate report actions ");
    }
    private static boolean isViewAction(Container container){
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())) {
            AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
            Set<Role> roles = requestor.getRoles();

            for(Role role : roles){
                if (role.name().equals(Role.ROLE_ANALYZE.name())
                        || role.name().equals(Role.ROLE_REPORT.name())) {
                    return true;
                }
            }
        }
        return false;
    }
    private static boolean isViewActionForLog(Container container){
        AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
        Set<Role> roles = requestor.getRoles();

        for(Role role : roles){
            if (role.name().equals(Role.ROLE_ANALYZE.name())
                    || role.name().equals(Role.ROLE_IMPORT.name())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Allows the QC report when the requestor has the analyze or report role and the workflow's
     * application type is not METAGENOMICS. The loop visits every role for logging instead of
     * stopping at the first match. The workflow and its application type text must be non-null,
     * and the comparison ignores case.
     */
    private static boolean isViewQCReportActionAllowed(Container container){
        boolean allowedRole = false;
        boolean allowedApplicationType = false;

        //A persona with "ROLE_ANALYZE" or "ROLE_REPORT" has the "View QC Report" option.
        AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
        Set<Role> roles = requestor.getRoles();
        for(Role role : roles){
            if (role.name().equals(Role.ROLE_ANALYZE.name())
                    || role.name().equals(Role.ROLE_REPORT.name())) {
                allowedRole = true;
            }
            logger.info("User role for "+container.getId()+" is "+role.name());
        }

        //This option is disabled only for Application "METAGENOMICS"
        String applicationType = container.getWorkflow().getApplicationType();
        logger.info("ApplicationType for "+container.getId()+" is "+applicationType);
        if(applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.METAGENOMICS.getValue())){
            allowedApplicationType = false;
        }else{
            allowedApplicationType = true;
        }

        logger.info("allowedRole = "+allowedRole+" and allowedApplicationType = "+allowedApplicationType+" for "+container.getId());
        if(allowedRole && allowedApplicationType){
            return true;
        }
        return false;
    }
    /*
        Abort action will be allowed only if current stage is Analyze Sample and current status
        is RUNNING
     */
    private static void isAbortAction(Container container,
                                      List<AnalysisAction> actions) {

        // Only status and roles are checked here; the caller makes sure the stage is the analysis
        // stage. The role may be analyzer or import.
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.RUNNING.getValue())
                && (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleImport())) {
            actions.add(AnalysisAction.ABORT);
        }
    }
    /*
   Final report action will be allowed if current status is completed.
*/
    private static boolean isFinalReportAction(Container container) {
        boolean isNonImportRole = false;
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())) {
            AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
            Set<Role> roles = requestor.getRoles();
            for (Role role : roles) {
                if (!role.name().equals(Role.ROLE_IMPORT.name())) {
                    isNonImportRole = true;
                    break;
                }
            }
            return isNonImportRole;
        }
        return false;
    }
    /*
   Send back the analysis will be allowed only if current stage is Filter Variants, Classify Variants,
   Generate Report, Publish Report and current status is Completed.
*/
    private static void addSendBackTheAnalysisAction(Container container,
                                                     List<AnalysisAction> actions) {
        // Send-back needs a completed container, a requestor with ROLE_REPORT who is not the
        // recorded analyze-role user, a recorded analyze-role user, and a non-metagenomics
        // analysis. Example: report user u2 on a container analyzed by u1 gets
        // SEND_BACK_TO_VARIANT_REVIEW, but u1 viewing the same container does not.
        boolean isReportUser = false;
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())) {
            AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
            Set<Role> roles = requestor.getRoles();
            for (Role role : roles) {
                if (role.name().equals(Role.ROLE_REPORT.name())) {
                    isReportUser = true;
                    break;
                }
            }

            String analyzeRoleUserId = container.getAnalyzeRoleUser();
            logger.info("Analyze role user Id is ::: "+analyzeRoleUserId);
            if(isReportUser && !requestor.getId().equals(analyzeRoleUserId) && analyzeRoleUserId != null && !isMetagenomicsContainer(container))
                actions.add(AnalysisAction.SEND_BACK_TO_VARIANT_REVIEW);
        }
    }
    /*
    The rename action is currently not added to the actions.
*/
    private static void addRenameAction(Container container,
                                        List<AnalysisAction> actions) {
        boolean isAnalyzeUser = false;
        AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
        Set<Role> roles = requestor.getRoles();
        for (Role role : roles) {
            if (role.name().equals(Role.ROLE_ANALYZE.name())) {
                isAnalyzeUser = true;
                break;
            }
        }
        if (isAnalyzeUser
                && container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())
                ) {
        }
    }
    /**
     * This method adds action of download filtered and un filtered data.
     * @param container the container to download data .
     * @param actions the list of actions.
     */
    private static void addDownloadFilteredUnFilteredDataAction(Container container,
                                                               List<AnalysisAction> actions) {
        // Unfiltered data is offered on any completed analysis to analyzers and report users;
        // filtered data is added only when the analysis is not metagenomics.
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue()) && (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleReport())) {
            actions.add(AnalysisAction.DOWNLOAD_UNFILTERED_DATA);
            if(!isMetagenomicsContainer(container))
                actions.add(AnalysisAction.DOWNLOAD_FILTERED_DATA);
        }
    }
    private static void addCheckOutOrCheckInAction(Container container,
                                                   List<AnalysisAction> actions) {
        // Only completed containers get an edit action. If another user holds the checkout,
        // nothing is added; otherwise EDIT_VARIANTS is added, or VIEW_METAGENOMICS for
        // metagenomics analyses when it is not already present. A null checkout flag counts as not
        // checked out.
        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())) {
            Boolean isCheckedOut = container.getCheckedOut();
            if (null != isCheckedOut && isCheckedOut) {

                if (!isCheckedOutByAnotherUser(container)) {
                    if (!isMetagenomicsContainer(container))
                        actions.add(AnalysisAction.EDIT_VARIANTS);
                    else if (!actions.contains(AnalysisAction.VIEW_METAGENOMICS))
                        actions.add(AnalysisAction.VIEW_METAGENOMICS);
                }
            } else {
                if (!isMetagenomicsContainer(container))
                    actions.add(AnalysisAction.EDIT_VARIANTS);
                else if (!actions.contains(AnalysisAction.VIEW_METAGENOMICS))
                    actions.add(AnalysisAction.VIEW_METAGENOMICS);
            }

        }
    }
    /**
     * Walks container, workflow and application type with a null check at each step, so any
     * missing link answers false; the type text is compared case-insensitively.
     */
    private static boolean isMetagenomicsContainer(Container container){
        logger.info("Inside isMetagenomicsContainer");
        if(null != container){
            GRWorkflow grWorkflow = container.getWorkflow();
            if(null != grWorkflow) {
                logger.info("Workflow found "+grWorkflow.getName());
                GRWorkflowApplicationType grWorkflowApplicationType = grWorkflow.getWorkflowApplicationType();
                if (null != grWorkflowApplicationType) {
                    logger.info("Workflow application type : "+grWorkflowApplicationType.getApplicationType());
                    if(null != grWorkflowApplicationType.getApplicationType()
                            && grWorkflowApplicationType.getApplicationType().equalsIgnoreCase(Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue())){
                        return true;
                    }
                }
            }
        }
        logger.info("Exit isMetagenomicsContainer");
        return false;
    }
    /**
     * Only the requestor's roles matter: ROLE_ANALYZE or ROLE_ORGADMIN allow delete, and the
     * container argument is not consulted.
     */
    public static boolean isDeleteAllowed(Container container)
    {
        logger.info("Checking isDeleteAllowed");

        AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
        Set<Role> roles = requestor.getRoles();

        for(Role role : roles){
            if (role.name().equals(Role.ROLE_ANALYZE.name())
                    || role.name().equals(Role.ROLE_ORGADMIN.name())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Sharing is allowed for a completed container seen by an analyzer, provided the container is
     * not itself a copy, that is, it has no parent container id.
     */
    public static boolean isSharedAllowed(Container container)
    {
        logger.error("start isSharedAllowed");
        boolean isShared = false;

        if (container.getStatus().equalsIgnoreCase(
                Constants.ContainerStatus.COMPLETED.getValue())
                && com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
            String parentContainerId = container.getParentContainerId();
            if (null == parentContainerId) {
                isShared = true;
            } else {
                isShared = false;
            }
        }
        logger.error("end isSharedAllowed with value :"+isShared);
        return isShared;
    }
    /**
     * Answers false when nobody holds the checkout or when the requestor holds it. The ids are
     * compared with equals, so case matters.
     */
    private static boolean isCheckedOutByAnotherUser(Container container) {
        String checkedOutBy = container.getCheckedOutBy();
        if (null != checkedOutBy) {
            AuthenticatedUser requestor = com.taldetec.ionreporter.services.util.Util.getRequestor();
            if (requestor.getId().equals(checkedOutBy)) {
                return false;
            }
            return true;
        }
        return false;
    }
    /**
     * Resolves a user id to a model user through the userDAO bean. Null or empty ids give null
     * without a lookup; a database error becomes GRDATABASE_EXCEPTION and an unknown id becomes
     * USER_NOTFOUND.
     */
    private static com.taldetec.ionreporter.mgc.services.model.User getModelUserById(String userId)
    {
        logger.info("start getModelUserById");
        if(null == userId || userId.isEmpty()){
            logger.info("provided user Id is null or Empty ");
            return null;
        }
        UserDAO userDAO = (UserDAO)ApplicationContextProvider.getBean("userDAO");
        User user = null;
        try
        {
            logger.info("fetching user from DB for "+userId);
            user = userDAO.getUserById(userId);
        }
        catch (GRDatabaseException e)
        {
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        }
        catch (GREntityNotFoundException e)
        {
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
        }
        logger.info("end getModelUserById");
        return com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(user, true);
    }

    /**
     * Builds a specimen group from uploader details, turning each detail into one member whose
     * role comes from getSpecimenRelationship. The group type is set from each detail in turn, so
     * the last detail iterated decides it. A null or empty set gives a group with no members and
     * no type.
     */
    public static SpecimenGroup SpecimenUploaderDetailToSpecimenGroup(Set<SpecimenUploaderDetail> specimenUploaderDetails) {
        SpecimenGroup specimenGroup = new SpecimenGroup();
        if(null != specimenUploaderDetails && !specimenUploaderDetails.isEmpty()) {
            Set<SpecimenGroupRelationship> specimenGroupRelationships = new HashSet<SpecimenGroupRelationship>();
            for (SpecimenUploaderDetail specimenUploaderDetail : specimenUploaderDetails) {
                specimenGroup.setGroupType(getSpecimenGroupType(specimenUploaderDetail.getRelation()));
                SpecimenGroupRelationship specimenGroupRelationship = new SpecimenGroupRelationship();
                specimenGroupRelationship.setSpecimen(com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenToServiceObjectSpecimen(specimenUploaderDetail.getSpecimen()));
                specimenGroupRelationship.setRole(getSpecimenRelationship(specimenUploaderDetail));
                specimenGroupRelationship.setGroup(specimenGroup);
                specimenGroupRelationships.add(specimenGroupRelationship);
            }
            specimenGroup.setMembers(specimenGroupRelationships);
        }
        return specimenGroup;
    }
	/**
	 * Maps a relationship type string case-insensitively. Null or unknown text, including
	 * relationship types not listed here, falls back to SINGLE, so the result is never null.
	 */
	public static SpecimenGroupType getSpecimenGroupType(String type){
		if(null != type){
			if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.SELF.getValue())){
				return SpecimenGroupType.SINGLE;
			}
			else if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue())){
				return SpecimenGroupType.PAIRED_TUMOR_NORMAL;
			}
			else if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.TRIO.getValue())){
				return SpecimenGroupType.TRIO;
			}
			else if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue())){
				return SpecimenGroupType.PAIRED;
			}
			else if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.MULTI.getValue())){
				return SpecimenGroupType.MULTI;
			}
			else if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue())){
				return SpecimenGroupType.DNA_RNA_FUSION;
			}
			else if(type.equalsIgnoreCase(Constants.ContainerRelationshipTypes.SINGLE_RNA_FUSION.getValue())){
				return SpecimenGroupType.SINGLE_RNA_FUSION;
			}
		}
		return SpecimenGroupType.SINGLE;
	}
	/**
	 * Maps a relation role case-insensitively: SELF becomes PROBAND, and a null or unknown role
	 * also falls back to PROBAND.
	 */
	private static SpecimenRelationship getSpecimenRelationship(final SpecimenUploaderDetail specimenUploaderDetail){
		final String role = specimenUploaderDetail.getRelationRole();
		if(null != role){
			
			if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.SELF.getValue())){
				return SpecimenRelationship.PROBAND;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.TUMOR.getValue())){
				return SpecimenRelationship.TUMOR;
				
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.NORMAL.getValue())){
				return SpecimenRelationship.NORMAL;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.FATHER.getValue())){
				return SpecimenRelationship.FATHER;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.MOTHER.getValue())){
				return SpecimenRelationship.MOTHER;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.SAMPLE.getValue())){
				return SpecimenRelationship.SAMPLE;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.CONTROL.getValue())){
				return SpecimenRelationship.CONTROL;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.DNA.getValue())){
				return SpecimenRelationship.DNA_FUSION;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.RNA.getValue())){
				return SpecimenRelationship.RNA_FUSION;
			}
			else if(role.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.NONE.getValue())){
				return SpecimenRelationship.NONE;
			}
		}
		return SpecimenRelationship.PROBAND;
  	}
	/**
	 * Method to create a service object AnalysisResultsBundle (Return type) Passing IRFile class object reference as parameter. 
	 * and creating the new AnalysisResultsBundle object and setting all the values.
	 *  
	 * @param irFile
	 * @param analysis 
	 * @return
	 */
	public static AnalysisResultsBundle irFileToServiceObjectAnalysisResultsBundle(final IRFile irFile, final Analysis analysis) {
		
		// A null file gives an empty bundle without the analysis; the analysis is only attached
		// when both are present.
		final AnalysisResultsBundle analysisResultsBundle = new AnalysisResultsBundle();
		if (irFile != null) {
			analysisResultsBundle.setId(irFile.getId());
			analysisResultsBundle.setName(irFile.getFileName());
			analysisResultsBundle.setLength(irFile.getLength());
			if(analysis != null) {
				analysisResultsBundle.setAnalysis(analysis);
			}
		} else {
			logger.error("IRFile object is null");
		}
		return analysisResultsBundle;
	}
	/**
	 * Method to create a service object AnalysesResultsBundle (Return type) Passing IRFile class object reference as parameter. 
	 * and creating the new AnalysesResultsBundle object and setting all the values.
	 *  
	 * @param irFileBundle
	 * @return AnalysesResultsBundle
	 */
	public static AnalysesResultsBundle irFileToServiceObjectAnalysesResultsBundle(final IRFile irFileBundle) {
		logger.info("Creating result bundle for multiple analysis ");
		// Works like the single-analysis bundle but attaches no analysis; a null file gives an
		// empty bundle.
		final AnalysesResultsBundle analysesResultsBundle = new AnalysesResultsBundle();
		if (irFileBundle != null) {
			analysesResultsBundle.setId(irFileBundle.getId());
			analysesResultsBundle.setName(irFileBundle.getFileName());
			analysesResultsBundle.setLength(irFileBundle.getLength());
			logger.info("id : " + irFileBundle.getId() + " FileName : " + irFileBundle.getFileName() + " Length : " + irFileBundle.getLength());
		} else {
			logger.error("IRFile object is null");
		}
		logger.info("Created result bundle for multiple analysis successfully");
		return analysesResultsBundle;
	}
	/**
	 * Method to create a service object MyVariantsBundle (Return type) Passing IRFile class object reference as parameter. 
	 * and creating the new MyVariantsBundle object and setting id, name, length and media type.
	 *  
	 * @param irFile
	 * @return MyVariantsBundle
	 */
	public static MyVariantsBundle irFileToServiceObjectMyVariantsBundle(final IRFile irFile){
		logger.info("Creating result bundle for myVariant ");
		// The media type is always plain text, whatever the stored file's type is.
		final MyVariantsBundleImpl myVariantsBundle = new MyVariantsBundleImpl();
		if (irFile != null) {
			myVariantsBundle.setId(irFile.getId());
			myVariantsBundle.setName(irFile.getFileName());
			myVariantsBundle.setLength(irFile.getLength());
			myVariantsBundle.setMediaType(MediaType.TEXT_PLAIN);
			logger.info("id : " + irFile.getId() + " FileName : " + irFile.getFileName() + " Length : " + irFile.getLength());
			logger.info("Created result bundle for myVariant  successfully");
		} else {
			logger.error("IRFile object is null");
		}
		return myVariantsBundle;
	}
	public static FileBasedAnnotationSource irFileToServiceObjectFile(final IRFile irFile){
		// File-based annotation sources built here are always reported as user-provided, never as
		// factory provided.
		final FileBasedAnnotationSource fileBasedAnnotationSource = new FileBasedAnnotationSource();
		if (irFile != null) {
			fileBasedAnnotationSource.setId(irFile.getId());
			fileBasedAnnotationSource.setName(irFile.getFileName());
			
			final UserDAO userDAO = ApplicationContextProvider.getApplicationContext().getBean(UserDAO.class);
			fileBasedAnnotationSource.setFactoryProvided(false);

			fileBasedAnnotationSource.setLength(irFile.getLength());
			
		} else {
			logger.error("IRFile object is null");
		}
		return fileBasedAnnotationSource;
	}
	public static PurchasedItem containerLTCreditToServiceObject(final ContainerLTCredit containerLTCreditTrxn){
		
		// Expects a fully linked credit record: the transaction, its credential, its transaction
		// user and the container are all dereferenced without null checks. Currency.getInstance
		// throws IllegalArgumentException for a code that is not a valid ISO 4217 currency code.
		final PurchasedItem purchasedItem = new PurchasedItem();
		
		purchasedItem.setCurrency(Currency.getInstance(containerLTCreditTrxn.getLtCreditTransaction().getCurrencyCode()));
		purchasedItem.setPaymentAccountUsername(containerLTCreditTrxn.getLtCreditTransaction().getLtCredential().getLtUserName());
		purchasedItem.setPurchaseDate(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(containerLTCreditTrxn.getLtCreditTransaction().getTransactionDate()));
		purchasedItem.setPurchaseName(containerLTCreditTrxn.getContainer().getName());
		purchasedItem.setTotal(containerLTCreditTrxn.getLtCreditTransaction().getTotalPrice());
		purchasedItem.setUserName(containerLTCreditTrxn.getLtCreditTransaction().getTransactionBy().getFullName());
		
		final PurchaseOrder purchaseOrder = new PurchaseOrder();
		purchaseOrder.setNumber(containerLTCreditTrxn.getLtCreditTransaction().getCustomerPurchaseOrder());
		purchaseOrder.setPromotionCode(containerLTCreditTrxn.getLtCreditTransaction().getPromoCode());
		
		purchasedItem.setPurchaseOrder(purchaseOrder);
		// One purchase entry is created per invoice detail; with no details, the items field stays
		// unset.
		final Set<InvoiceDetail> invoiceDetails = containerLTCreditTrxn.getLtCreditTransaction().getInvoceDetails();
		if(invoiceDetails != null && !invoiceDetails.isEmpty()){
			final List<PurchaseItemEntry> purchaseItemEntries = new ArrayList<PurchaseItemEntry>();
			for(InvoiceDetail invoiceDetail: invoiceDetails){
				final PurchaseItemEntry purchaseItemEntry = new PurchaseItemEntryImpl(invoiceDetail);
				purchaseItemEntries.add(purchaseItemEntry);
			}
			purchasedItem.setItems(purchaseItemEntries);
		}
		return purchasedItem;
	}
	
	/**
	 * Maps the technology text case-insensitively onto a TargetRegionType. Null or empty text
	 * gives null with an error log, and unmatched text gives null without one.
	 */
	private static TargetRegionType getTargetRegionType(final String targetRegionType){
		       	TargetRegionType type = null;
		       	if(null != targetRegionType && !targetRegionType.isEmpty()){
		        	if(com.taldetec.ngs.common.Constants.ReferenceFileTechnology.ION_AMPLISEQ_GENEPANEL_TECHNOLOGY.getValue().equalsIgnoreCase(targetRegionType)){
	                    type =  TargetRegionType.ION_AMPLISEQ;
		        	}
	        		else if(com.taldetec.ngs.common.Constants.ReferenceFileTechnology.ION_AMPLISEQ_EXOME_TECHNOLOGY.getValue().equalsIgnoreCase(targetRegionType)){
	                    type =  TargetRegionType.ION_AMPLISEQ_EXOME;
		        	}
	        		else if(com.taldetec.ngs.common.Constants.ReferenceFileTechnology.ION_TARGETSEQ_TECHNOLOGY.getValue().equalsIgnoreCase(targetRegionType)){
	                    type =  TargetRegionType.ION_TARGETSEQ;
	        		}
	        		else if(com.taldetec.ngs.common.Constants.ReferenceFileTechnology.OTHER_AMPLICON_TECH_GENEPANEL_TECHNOLOGY.getValue().equalsIgnoreCase(targetRegionType)){
						type =  TargetRegionType.OTHER_AMPLICON;
					}
					else if(com.taldetec.ngs.common.Constants.ReferenceFileTechnology.OTHER_AMPLICON_TECH_EXOM_TECHNOLOGY.getValue().equalsIgnoreCase(targetRegionType)){
						type =  TargetRegionType.OTHER_AMPLICON_EXOME;
		        	}
		        	else if(com.taldetec.ngs.common.Constants.ReferenceFileTechnology.OTHER_HYBRIDIZATION_TECH_TECHNOLOGY.getValue().equalsIgnoreCase(targetRegionType)){
		        		type =  TargetRegionType.OTHER_HYBRIDIZATION;
		        	}
		       } else{
		    	   logger.error("Empty or null targetRegionType returning null ");
		    	   return null;
		       }
		       
                return type;
	}
	public static TargetRegionFile referenceFileToServiceObject(final ReferenceFile referenceFile) {
		
		logger.info("START ReferenceFile to TargetRegionFile");
		// Unlike referenceFiletoServiceObjectTargetRegion, a null file gives null. Factory
		// provided files are always reported as VALID; otherwise a non-empty status must be the
		// exact name of a FileValidationStatus constant. The file path must be non-null, since it
		// is wrapped in a File to read the size.
		TargetRegionFile targetRegionFile = null;
		if (null != referenceFile) {
			targetRegionFile = new TargetRegionFile();
			targetRegionFile.setId(referenceFile.getReferenceFileId());
			targetRegionFile.setType(getTargetRegionType(referenceFile.getTechnology()));
			targetRegionFile.setMediaType(MediaType.TEXT_PLAIN);
			targetRegionFile.setAmpliseqId(referenceFile.getIadNo());
			targetRegionFile.setName(referenceFile.getName());
			targetRegionFile.setCreatedBy(getModelUserById(referenceFile.getCreatedBy()));
			targetRegionFile.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(referenceFile.getCreatedOn()));

			if (null != referenceFile.getFactoryProvided() && referenceFile.getFactoryProvided()) {
				logger.info("Reference file is factory provided, thus status set to valid");
				targetRegionFile.setValidationStatus(FileValidationStatus.VALID);
			}
			else if(null != referenceFile.getStatus() && !referenceFile.getStatus().isEmpty()) {
				logger.info("Reference file status : " + referenceFile.getStatus());
				targetRegionFile.setValidationStatus(FileValidationStatus.valueOf(referenceFile.getStatus()));
			}
			final File ioFile = new File(referenceFile.getFilePath());
			// The length is only set when the file exists on disk, so a missing file leaves the
			// default length.
			if(ioFile.exists()){
				targetRegionFile.setLength(ioFile.length());
			}
			// A null factory flag is reported as false.
			targetRegionFile.setFactoryProvided(null != referenceFile.getFactoryProvided() ? referenceFile.getFactoryProvided() : false);
		} else {
			logger.error("NULL ReferenceFile object ReferenceFile to TargetRegionFile ");
			return null;
		}
		targetRegionFile.setConfigurationChoices(getTargetRegionConfigurationChoice(referenceFile));
		// Actions follow the target region rules, but unlike in the TargetRegion model they are
		// not passed through Util.sortActionsAlphabatically here.
		targetRegionFile.setActions(getAllowedActionsForTargetRegion(referenceFile));
		if (null != referenceFile.getAppVersion()) {
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to Target Region File.");
			Version version = referenceFile.getAppVersion();
			String versionName = version.getVersionName();
			String versionId = version.getId();
			ApplicationVersion applicationVersion = new ApplicationVersion();
			applicationVersion.setId(versionId);
			applicationVersion.setName(versionName);
			targetRegionFile.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to Target Region File.");
		}
		logger.info("END ReferenceFile to TargetRegionFile");
		return targetRegionFile;
	}
	public static HotspotRegionFile referenceFileToHotspotRegionFile(final ReferenceFile referenceFile) {
		
		logger.info("START ReferenceFile to HotspotRegionFile");
		// Follows the target region file pattern: null gives null, factory provided files are
		// VALID, other statuses must name a FileValidationStatus constant exactly, and the length
		// comes from the file on disk when it exists.
		HotspotRegionFile hotspotRegionFile= null;
		if (null != referenceFile) {
			hotspotRegionFile = new HotspotRegionFile();
			hotspotRegionFile.setId(referenceFile.getReferenceFileId());
			hotspotRegionFile.setName(referenceFile.getName());
			hotspotRegionFile.setMediaType(MediaType.TEXT_PLAIN);
			hotspotRegionFile.setCreatedBy(getModelUserById(referenceFile.getCreatedBy()));
			hotspotRegionFile.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(referenceFile.getCreatedOn()));

			if (null != referenceFile.getFactoryProvided() && referenceFile.getFactoryProvided()) {
				logger.info("Reference file is factory provided, thus status set to valid");
				hotspotRegionFile.setValidationStatus(FileValidationStatus.VALID);
			}
			else if(null != referenceFile.getStatus() && !referenceFile.getStatus().isEmpty()) {
				logger.info("Reference file status : " + referenceFile.getStatus());
				hotspotRegionFile.setValidationStatus(FileValidationStatus.valueOf(referenceFile.getStatus()));
			}
			final File ioFile = new File(referenceFile.getFilePath());
			if(ioFile.exists()){
				hotspotRegionFile.setLength(ioFile.length());
			}
			hotspotRegionFile.setFactoryProvided(null != referenceFile.getFactoryProvided() ? referenceFile.getFactoryProvided() : false);
		} else {
			logger.error("NULL ReferenceFile object ReferenceFile to HotspotRegionFile ");
			return null;
		}
		hotspotRegionFile.setActions(getAllowedActionsForHotspotRegion(referenceFile));
		if (null != referenceFile.getAppVersion()) {
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to HotSpot Region File.");
			Version version = referenceFile.getAppVersion();
			hotspotRegionFile.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to HotSpot Region File.");
		}
        logger.info("END ReferenceFile to HotspotRegionFile");
		return hotspotRegionFile;
	}
	
	public static FusionPanelFile referenceFileToFusionPanelFile(final ReferenceFile referenceFile) {
		
		logger.info("START ReferenceFile to FusionPanelFile");
		// Follows the pattern of the other region files, plus settings read from the plan JSON
		// inside the uploaded zip.
		FusionPanelFile fusionPanelFile= null;
		if (null != referenceFile) {
			fusionPanelFile = new FusionPanelFile();
			fusionPanelFile.setId(referenceFile.getReferenceFileId());
			fusionPanelFile.setName(referenceFile.getName());
			fusionPanelFile.setMediaType(MediaType.TEXT_PLAIN);
			fusionPanelFile.setCreatedBy(getModelUserById(referenceFile.getCreatedBy()));
			fusionPanelFile.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(referenceFile.getCreatedOn()));
			fusionPanelFile.setSettings(setRegionSettingValues(referenceFile));
			if (null != referenceFile.getFactoryProvided() && referenceFile.getFactoryProvided()) {
				logger.info("Reference file is factory provided, thus status set to valid");
				fusionPanelFile.setValidationStatus(FileValidationStatus.VALID);
			}
			else if(null != referenceFile.getStatus() && !referenceFile.getStatus().isEmpty()) {
				logger.info("Reference file status : " + referenceFile.getStatus());
				fusionPanelFile.setValidationStatus(FileValidationStatus.valueOf(referenceFile.getStatus()));
			}
			final File ioFile = new File(referenceFile.getFilePath());
			if(ioFile.exists()){
				fusionPanelFile.setLength(ioFile.length());
			}
			fusionPanelFile.setFactoryProvided(null != referenceFile.getFactoryProvided() ? referenceFile.getFactoryProvided() : false);
		} else {
			logger.error("NULL ReferenceFile object ReferenceFile to FusionPanelFile ");
			return null;
		}
		fusionPanelFile.setActions(getAllowedActionsForFusionPanel(referenceFile));
		if (null != referenceFile.getAppVersion()) {
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to FusionPanelFile.");
			Version version = referenceFile.getAppVersion();
			fusionPanelFile.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to FusionPanelFile.");
	    }
        logger.info("END ReferenceFile to FusionPanelFile");
		
		return fusionPanelFile;
	}
  /**
   * Returns empty settings unless the reference file points at an IR file whose zip exists on
   * disk. In that case the fusionPanelServiceHelper unzips it, and when it yields JSON the plan
   * values are copied. An IR file that cannot be found becomes GRENTITY_NOTFOUND.
   */
  private static RegionSettings setRegionSettingValues(ReferenceFile referenceFile) {
    logger.info("setRegionSettingValues API started");
    RegionSettings regionSettings = new RegionSettings();
    if (null != referenceFile.getIrFileId()) {
      IRFileDAO irFileDAO = (IRFileDAO) ApplicationContextProvider.getBean("irFileDAO");
      IRFile irFile = null;
      try {
        irFile = irFileDAO.getIRFileById(referenceFile.getIrFileId());
      } catch (GRDatabaseException e) {
        logger.error("Failed to get IRFile with exception " + e.getMessage(), e);
        throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
            logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error("Failed to get IRFile with exception " + e.getMessage(), e);
        throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),
            logger, e);
      }
      String fusionPanelZipFilePath = irFile.getFilePathWithFileName();
      File fusionPanelZipFile = new File(fusionPanelZipFilePath);
      logger.info("fusionPanelZipFilePath path :" + fusionPanelZipFilePath);
      if (fusionPanelZipFile.exists()) {
        FusionPanelServiceHelper fusionPanelServiceHelper =
            (FusionPanelServiceHelper) ApplicationContextProvider
                .getBean("fusionPanelServiceHelper");
        JsonObject jsonObject =
            fusionPanelServiceHelper.unZipFusionPanelFile(fusionPanelZipFilePath, irFile);
        if (null != jsonObject ) {
          setRegionSettingValuesFromPlanJsonFile(regionSettings, jsonObject);
        }
      }
    }
    logger.info("regionSettings values: " + regionSettings.toString());
    return regionSettings;
  }
  /**
   * Copies seven plan values into the settings under fixed display labels. The JSON key for each
   * value can be overridden in the version properties and otherwise uses the default shown. Each
   * key must be present, because Gson's JsonObject.get returns null for a missing member and
   * getAsString is called on the result.
   */
  private static void setRegionSettingValuesFromPlanJsonFile(RegionSettings regionSettings,
      JsonObject jsonObject) {
    Properties getVersionProperties = Util.getVersionProperties();
    String designNameJsonKey =
        getVersionProperties.getProperty("ampliseq.services.design.name.json.key", "design_name");
    String designSolutionIdJsonKey =
        getVersionProperties.getProperty("ampliseq.services.designsolution.name.json.key",
            "request_id_and_solution_ordering_id");
    String designTypeJsonKey =
        getVersionProperties.getProperty("ampliseq.services.plan.design.type", "type");
    String designIdJsonKey =
        getVersionProperties.getProperty("ampliseq.services.plan.design.id", "design_id");
    String genomeJsonKey =
        getVersionProperties.getProperty("ampliseq.services.plan.genome", "genome");
    String idJsonKey = getVersionProperties.getProperty("ampliseq.services.plan.panel.id", "id");
    String designPipelineJsonKey =
        getVersionProperties.getProperty("ampliseq.services.plan.pipeline", "pipeline");
    String designSolutionIdFromGson = jsonObject.get(designSolutionIdJsonKey).getAsString();
    String designId = jsonObject.get(designIdJsonKey).getAsString();
    String designType = jsonObject.get(designTypeJsonKey).getAsString();
    String genome = jsonObject.get(genomeJsonKey).getAsString();
    String id = jsonObject.get(idJsonKey).getAsString();
    String pipeLine = jsonObject.get(designPipelineJsonKey).getAsString();
    String designName = jsonObject.get(designNameJsonKey).getAsString();
    regionSettings.put("Design Id", designId);
    regionSettings.put("Type", designType);
    regionSettings.put("Genome", genome);
    regionSettings.put("Id", id);
    regionSettings.put("Pipeline", pipeLine);
    regionSettings.put("Request Id And Solution Ordering Id", designSolutionIdFromGson);
    regionSettings.put("Design Name", designName);
  }
  /**
   * VALID or LOCKED status plus the analyzer role allows DOWNLOAD, except for files whose
   * application version name equals Constants.VersionNumber.IR40 (ignoring case); a file without a
   * version can be downloaded. DELETE needs an explicitly false factory flag and no running
   * analysis. The status must be non-null.
   */
  private static List<FusionPanelAction> getAllowedActionsForFusionPanel(ReferenceFile referenceFile) {
    List<FusionPanelAction> actions = new ArrayList<FusionPanelAction>();
    LatestVersionProvider latestVersionProvider = (LatestVersionProvider) ApplicationContextProvider.getBean("latestVersionProvider");
    Version referenceFileAppVersion = null != referenceFile ? referenceFile.getAppVersion() : null;
    if(null != referenceFile) { 
      logger.info("start getAllowedActionsForFusionPanel "+referenceFile.getFilePath()+ " :: "+referenceFile.getStatus());
    if((referenceFile.getStatus().equalsIgnoreCase(Constants.IRFileStatus.VALID.getValue())
      || referenceFile.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue()) )
        && com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()){
      if(null == referenceFileAppVersion || !referenceFileAppVersion.getVersionName().equalsIgnoreCase(Constants.VersionNumber.IR40.getValue()) ){
        actions.add(FusionPanelAction.DOWNLOAD);
      }
      if(null != referenceFile.getFactoryProvided()  && (!referenceFile.getFactoryProvided().booleanValue())){
        boolean anyRunningAnalysisOnReferenceFile = isAnalysisRunningOnReferenceFile(referenceFile);
        if(!anyRunningAnalysisOnReferenceFile) {
          actions.add(FusionPanelAction.DELETE);
        }
     }
    }
    }
    logger.info("end getAllowedActionsForFusionPanel size :: "+actions.size());
    return actions;
  }
  /**
   * Builds a share entry from the metadata. The sharing user must exist, and lookup failures
   * become error-code exceptions. The recipient is looked up by username; when no such user
   * exists, a shallow user holding only the email and username is used, so shares to people
   * without an account still convert.
   */
  public static SharedWith getSharedWith(SharedMetaData metaData) {
    SharedWith sharedWith = null;
    UserDAO userDAO = null;
    try {
      userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
      sharedWith = new SharedWith();
      sharedWith.setEmail(metaData.getSharedWithEmail());
      sharedWith.setSharedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(metaData.getSharedOnDate()));
      User sharedByUser = userDAO.getUserById(metaData.getSharedBy());
      sharedWith
          .setSharedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject
              .UserToServiceObjectUser(sharedByUser));
    } catch (GRDatabaseException e) {
      logger.error("GRDB Exception occured while retrieving user", e);
      throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
          EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
          logger, e);
    } catch (GREntityNotFoundException e) {
      logger.error("GREntityNotFoundException occured while retrieving user", e);
      throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(),
          logger, e);
    }
    try {
      User sharedWithUser = userDAO.getUser(metaData.getSharedWithUsername());
      sharedWith
          .setUser(com.taldetec.ionreporter.services.util.EntityToServiceObject
              .UserToServiceObjectUser(sharedWithUser));
    } catch (GRDatabaseException e) {
      logger.error("GRDB Exception occured while retrieving sharedWithUser", e);
      throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
          EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
          logger, e);
    } catch (GREntityNotFoundException e) {
      logger
          .info("GREntityNotFoundException occured while retrieving sharedWithuser, Creating a shallow model user object containing only email ");
      com.taldetec.ionreporter.mgc.services.model.User user = new com.taldetec.ionreporter.mgc.services.model.User();
      user.setEmail(metaData.getSharedWithEmail());
      user.setUserName(metaData.getSharedWithUsername());
      sharedWith.setUser(user);
    }
    return sharedWith;
  }
  /**
   * Returns the first share record whose clone is this container, or null when there is none.
   */
  public static SharedMetaData getSharedMetaDataBasedOnCloneEntity(String cloneEntityId) {
    SharedMetaDataDAO sharedMetaDataDAO =
        (SharedMetaDataDAO) ApplicationContextProvider.getBean("sharedMetaDataDAO");
    List<SharedMetaData> sharedMetaDatas =
        sharedMetaDataDAO.getSharedMetaByCloneEntityId(Container.class, cloneEntityId);
    if (null != sharedMetaDatas && sharedMetaDatas.size() > 0) {
      return sharedMetaDatas.get(0);
    }
    return null;
  }
  /**
   * Returns the first share record for a non-copied container, or null; getAnalysisActions only
   * uses it to mark the analysis as shared.
   */
  public static SharedMetaData getSharedMetaDataBasedOnEntity(String entityId) {
    SharedMetaDataDAO sharedMetaDataDAO =
        (SharedMetaDataDAO) ApplicationContextProvider.getBean("sharedMetaDataDAO");
    List<SharedMetaData> sharedMetaDatas =
        sharedMetaDataDAO.getSharedMetaByEntityId(Container.class, entityId);
    if (null != sharedMetaDatas && sharedMetaDatas.size() > 0) {
      return sharedMetaDatas.get(0);
    }
    return null;
  }
  public static boolean isCopiedContainer(Container container) {
    // A container is a copy exactly when it has a parent container id.
    String parentContainerId = container.getParentContainerId();
    if (null != parentContainerId) {
      return true;
    }
    return false;
  }
  public static AnalysisLogFile irFileToServiceObjectAnalysisLogFile(IRFile irFile) {
    AnalysisLogFileImpl file = new AnalysisLogFileImpl();
    if (irFile != null) {
      file.setId(irFile.getId());
      file.setName(irFile.getFileName());
      // Analysis log bundles are always reported as zip files.
      file.setMediaType(MediaType.APPLICATION_ZIP);
      file.setLength(irFile.getLength());
    } else {
      logger.error("IRFile object is null");
    }
    return file;
  }
  public static AnalysisErrorLogFile analysisErrorLogFileImplToServiceObjectAnalysisErrorLogFile(IRFile irFile) {
    AnalysisErrorLogFileImpl file = new AnalysisErrorLogFileImpl();
    if (irFile != null) {
        file.setId(irFile.getId());
        file.setName(irFile.getFileName());
        // The media type is derived from the stored text by Util.getMediaTypeEnum.
        file.setMediaType(com.taldetec.ionreporter.services.util.Util.getMediaTypeEnum(irFile.getMediaType()));
        file.setLength(irFile.getLength());
    } else {
        logger.error("IRFile object is null");
    }
    return file;
  }
  public static CNVBaselineErrorLogFile cnvBaselineErrorLogFileImplToServiceObjectCNVBaselineErrorLogFile(IRFile irFile){
    // Unlike the other IRFile converters in this class, a null file gives null rather than an
    // empty object.
    CNVBaselineErrorLogFileImpl cnvBaselineErrorLogFile = null;
    if(irFile != null) {
      cnvBaselineErrorLogFile = new CNVBaselineErrorLogFileImpl();
      cnvBaselineErrorLogFile.setId(irFile.getId());
      cnvBaselineErrorLogFile.setName(irFile.getFileName());
      cnvBaselineErrorLogFile.setMediaType(com.taldetec.ionreporter.services.util.Util.getMediaTypeEnum(irFile.getMediaType()));
      cnvBaselineErrorLogFile.setLength(irFile.getLength());
    }else if(logger.isInfoEnabled()) {
      logger.error("IRFile is null");
    }
    return cnvBaselineErrorLogFile;
  }
  /**
   * Builds an audit log from a container and its audit trail, with a full conversion of the
   * container as the audited analysis. Only entries with a non-empty description become events,
   * each with its action, description, time and the user found by login id. A database or
   * not-found error is logged and stops the loop, leaving the events unset while the audited
   * analysis stays set.
   */
  public static AnalysisAuditLog containerAuditTrailToServiceObjectAnalysisAuditLog(Container container, List<ContainerAuditTrail> containerAuditTrails){
    AnalysisAuditLog analysisAuditLog = new AnalysisAuditLog();
    if (container != null) {
      try {
        UserDAO userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
        analysisAuditLog.setAudited(EntityToServiceObject.containerToAnalysisObject(container));
        List<AuditLogEvent> auditLogEvents = new ArrayList<AuditLogEvent>();
        if ((containerAuditTrails != null) && (!containerAuditTrails.isEmpty())) {
          for (ContainerAuditTrail containerAuditTrail : containerAuditTrails) {
            String userLoginId = containerAuditTrail.getUserLoginId();
            Date auditDate = containerAuditTrail.getRevisionDate();
            String description = containerAuditTrail.getDetails();
            String auditMode = containerAuditTrail.getRevisionType();
            // The user is looked up for every entry, including those later skipped for an empty
            // description.
            User entityUser = userDAO.getUser(userLoginId);
            
            if ((description != null) && (!description.isEmpty())) {
              AuditLogEventImpl auditLogEventImpl = new AuditLogEventImpl();
              auditLogEventImpl.setAction(com.taldetec.ionreporter.services.util.Util.getAuditLogEvent(auditMode));
              auditLogEventImpl.setDescription(description);
              auditLogEventImpl.setOccurredOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(auditDate));
              auditLogEventImpl.setPerformedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject.convertToUserInformation(entityUser));
              auditLogEvents.add(auditLogEventImpl);
            }
          }
        }
        analysisAuditLog.setEvents(auditLogEvents);
      }
      catch (GREntityNotFoundException e) {
        logger.error(e.getMessage());
      } catch (GRDatabaseException e) {
        logger.error(e.getMessage());
      }
    }
    return analysisAuditLog;
  }
  /**
   * Collects the data for the audit log PDF: the report title, the analysis information rows, one
   * row list per analysis specimen, and one row per audit entry that has a description. The
   * container must be non-null, since its version and analysis are read before the null check
   * below. A database or not-found error during collection is logged and leaves the title and
   * lists unset.
   */
  public static IonFinalReport containerAuditTrailToServiceObjectAnalysisAuditLogPDF(Container container, 
                         List<ContainerAuditTrail> containerAuditTrails){
      logger.info("Starting of containerAuditTrailToServiceObjectAnalysisAuditLogPDF()..");
      IonFinalReport ionReport = new IonFinalReport();
      
      UserDAO userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
      SpecimenDAO specimenDAO = (SpecimenDAO) ApplicationContextProvider.getBean("specimenDAO");
      
      //Pipeline version information of the container
        String version = "";
        // The version name shown in the report is empty text when the container has no application
        // version.
        if (null != container.getAppVersion()) {
          com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to container.");
          ApplicationVersion applicationVersion = com.taldetec.ionreporter.services.util.EntityToServiceObject
              .versionToServiceObjectApplicationVersion(container.getAppVersion());
          version = applicationVersion.getName();
          com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to container.");
          
        }
        logger.info("++++++++++++version++++++++++++++++++"+ version);
        
        // Analysis conversion failures are fatal here: a database error becomes
        // GRDATABASE_EXCEPTION and a missing entity becomes ANALYSIS_NOTFOUND.
        Analysis analysis = null;
        try {
            analysis = EntityToServiceObject.containerToAnalysisObject(container);
        } catch (GRDatabaseException e) {
            logger.error("GRDatabaseException - Failed to get container from database ");
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                    .getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            logger.error("GREntityNotFoundException - Failed to get container ");
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
                    .getValue(), logger, e);
        }
        
        List<AuditLogInfo> auditLogInfoList = new ArrayList<AuditLogInfo>();
        // Each element is one specimen's list of label/value rows, in the iteration order of the
        // analysis specimens.
        List<List> parentList = new ArrayList<List>();
        if (container != null) {
          try {
              logger.info("-----------Entered into try block for Setting SampleInfo and Customied attributes-------------");
              Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
              if ((analysisSpecimens != null) && (!analysisSpecimens.isEmpty())) {
                  logger.info("analysisSpecimens is not null and Empty..");
                  for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
                      List<ReportLabelValueInfo> reportLabelValueList = new ArrayList<ReportLabelValueInfo>();
                      
                      // The analysis specimen key and its analysis must be non-null, as both are
                      // dereferenced here and in the log line.
                      String specimenId = analysisSpecimen.getAnalysisSpecimenId().getSpecimenId();
                      logger.info("Specimen ID ::: "+specimenId+" for Specimen name ::: "+
                              analysisSpecimen.getAnalysisSpecimenId().getAnalysis().getName());
                      
                      com.taldetec.ngs.mgc.entities.Specimen specimen  = specimenDAO.getSpecimenById(specimenId);
                      
                      // A missing specimen still contributes an empty row list, so parentList
                      // keeps one entry per analysis specimen.
                      if(specimen!= null){
                        
                        logger.info("-----------Specimen is not null so creating reportLabelValueInfo Object--------");
                       
                        //Sample Name added in reportLabelValueList
                        ReportLabelValueInfo object = new ReportLabelValueInfo();
                        // Labels are looked up in the message bundle by key, so the PDF wording
                        // follows the message resources.
                        String label = com.taldetec.ionreporter.services.util.Util.getMessage("pdf.report.sample.name", null, null);
                        object.setLabel(label);
                        object.setValue(specimen.getName());
                        reportLabelValueList.add(object);
                        logger.info("--------- pdf.report.sample.name  -------- "+specimen.getName());
                        
                        //Relation Attribute Added 
                        String relationType = getAuditSpecimenRelationType(container, specimen.getId());
                        object = new ReportLabelValueInfo();
                        label = com.taldetec.ionreporter.services.util.Util.getMessage("pdf.report.sample.relation", null, null);
                        object.setLabel(label);
                        object.setValue(null!=relationType?relationType:"");
                        reportLabelValueList.add(object);
                        logger.info("--------- pdf.report.sample.relation -------- "+relationType);
                        
                        //Getting Custom Attributes
                        Set<SpecimenAttribute> attributes = specimen.getAttributeLI();
                        if (null != attributes && !attributes.isEmpty()) {
                          logger.info("SpecimenAttribute obtained from "+specimen.getName()+" ==== "+attributes.size());
                          
                          for(SpecimenAttribute specimenAttribute :attributes) {
                            
                                ReportLabelValueInfo attributeObj = new ReportLabelValueInfo();
                                  
                                // An attribute without a definition gets an empty label, but its
                                // value is still listed.
                                String attributeName = (null != specimenAttribute.getAttribute() ? specimenAttribute
                                       .getAttribute().getName() : "");
                                logger.info("attributeName as label ::: "+attributeName);
                                attributeObj.setLabel(attributeName);
                                  
                                String attributeValue = specimenAttribute.getValue();
                                logger.info("attributeValue as value ::: "+attributeValue);
                                attributeObj.setValue(attributeValue);
                                   
                                reportLabelValueList.add(attributeObj);
                           }
                          
                        }
                        logger.info("----------After adding custom attributes size of  reportLabelValueList is "+reportLabelValueList.size());
                      }else {
                        logger.info("Specimen is NULL");
                      }
                    
                      parentList.add(reportLabelValueList);
                  }
              }
              logger.info("---------parentList size for analysisAudit Report is----- "+parentList.size());
              
              if ((containerAuditTrails != null) && (!containerAuditTrails.isEmpty())) {
                  logger.info("---------Inside Auditlog...containerAuditTrails in not null and Empty-----------");
                  for (ContainerAuditTrail containerAuditTrail : containerAuditTrails) {
                      String userLoginId = containerAuditTrail.getUserLoginId();
                      Date auditDate = containerAuditTrail.getRevisionDate();
                      String description = containerAuditTrail.getDetails();
                      String auditMode = containerAuditTrail.getRevisionType();
                      User entityUser = userDAO.getUser(userLoginId);
                      
                      if ((description != null) && (!description.isEmpty())) {
                        AuditLogInfo auditLogInfo = new AuditLogInfo();
                        // Audit times use the fixed pattern MMM-dd-yyyy HH:mm:ss, unlike the
                        // configurable date format of the information rows.
                        auditLogInfo.setDate(com.taldetec.ionreporter.services.util.Util.getDateFormatForPDF(auditDate, "MMM-dd-yyyy HH:mm:ss"));
                        auditLogInfo.setDetail(description);
                        // The user must exist for every entry that has a description, since its
                        // username is read without a null check.
                        auditLogInfo.setUser(entityUser.getUserName());
                        auditLogInfo.setAction((com.taldetec.ionreporter.services.util.Util.getAuditLogEvent(auditMode)).name());
                        auditLogInfoList.add(auditLogInfo);
                      }
                  }
                  logger.info("--------auditLogInfoList size for analysisAudit Report is "+auditLogInfoList.size());
              }
              
              ionReport.setReportTitle(container.getName());
              ionReport.setAnalysisInfoPropertiesList(getAnalysisInfoPropertiesList(analysis, version));
              ionReport.setLogInfoList(auditLogInfoList);
              ionReport.setSampleLabelList(parentList);
          }catch (GRDatabaseException e) {
              logger.error("GRDatabaseException "+e.getMessage());
          }
          catch (GREntityNotFoundException e) {
              logger.error("GRDatabaseException "+e.getMessage());
          }
          
        }
        logger.info("----------Ending of containerAuditTrailToServiceObjectAnalysisAuditLogPDF()..");
        return ionReport;
  }
    
    
    /**
     * Gets the audit specimen relation type.
     *
     * @param container the container
     * @param specimenId the specimen id
     * @return the audit specimen relation type
     */
    
    private static String getAuditSpecimenRelationType(Container container,String specimenId)
    {
	    // For any application type other than METAGENOMICS, a relation of NONE is shown as SELF,
	    // while metagenomics analyses keep NONE. Example: a single-sample DNA analysis stored with
	    // NONE prints SELF. The container's application type entity must be non-null.
	    String relationShipType = getSpecimenRelationType(container.getId(),specimenId);
			
        if(!Constants.WorkflowApplicationType.METAGENOMICS.getValue().equalsIgnoreCase(container.getWorkflowApplicationType().getApplicationType()) && Constants.SpecimenRelationshipTypes.NONE.getValue().equalsIgnoreCase(relationShipType))
        {
        	relationShipType = Constants.SpecimenRelationshipTypes.SELF.getValue();
        }
        
        return relationShipType;
    	
    }
    /**
     * Gets the specimen relation type.
     *
     * @param containerId the container id
     * @param specimenId the specimen id
     * @return the specimen relation type
     */
    private static String getSpecimenRelationType(String containerId,String specimenId)
    {
    	logger.info("Inside getSpecimenRelationType() for specimen Id : " + specimenId);
        // Defaults to empty text. A database error is logged and the empty text returned, while a
        // null answer from the DAO is passed through unchanged.
        String relationType = "";
        try 
        {
            SpecimenRelationDAO specimenRelationDAO = (SpecimenRelationDAO) ApplicationContextProvider.getBean("specimenRelationDAO");
            relationType = specimenRelationDAO.getRelationship(containerId, specimenId);
        } catch (GRDatabaseException e) {
            logger.error("GRDatabaseException", e);
        } 
        
        logger.info("Relation type :" + relationType);
        return relationType;
    }
    /**
     * This method help to prepare audit log file service object. 
     * 
     * @param irFile
     * @return
     */
    public static AnalysisAuditLogFile irFileToServiceObjectAnalysisAuditLogFile(IRFile irFile){
    	// A null file gives an empty audit log file object.
    	AnalysisAuditLogFileImpl file = new AnalysisAuditLogFileImpl();
    	if (null != irFile) {
    		file.setId(irFile.getId());
    		file.setName(irFile.getFileName());
    		file.setLength(irFile.getLength());
    	} else {
    		logger.error("IRFile object is null");
    	}
    	return file;
    }
    /**
     * This method help to prepare header section logo service object. 
     * 
     * @param irFile
     * @return
     */
    public static HeaderSectionLogoImpl irFileToServiceObjecHeaderSectionLogoFile(IRFile irFile){
    	// A null file gives an empty logo object.
    	HeaderSectionLogoImpl file = new HeaderSectionLogoImpl();
    	if (null != irFile) {
    		file.setId(irFile.getId());
    		file.setName(irFile.getFileName());
    		file.setLength(irFile.getLength());
    	} else {
    		logger.error("IRFile object is null");
    	}
    	return file;
    }    
    /**
     * This method help to prepare specimen group object from container. 
     * 
     * @param container
     * @param conversionOptions
     * @return
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    @SuppressWarnings("unchecked")
	public static SpecimenGroup getSpecimenGroup(Container container, Set<ConversionOptions>... conversionOptions)throws GREntityNotFoundException, GRDatabaseException {
    	// Builds the specimen group of a container according to its relationship type, which must
    	// be non-null. Single and multi groups load specimens directly by id, while paired,
    	// tumor-normal, trio and fusion groups get them by role through analysisServiceHelper. In
    	// the helper-based branches a failure is logged and the members are still added with
    	// whatever specimens were found. An unknown type gives a group with no type and no
    	// members.
    	logger.info("populating specimen group information for " + container.getName());
		Set<ConversionOptions> options = new HashSet<ConversionOptions>();
    	if(conversionOptions!=null && conversionOptions.length > 0) {
    	   options = conversionOptions[0];
    	}
    	// IGNORE_SPECIMEN_CONVERSION reduces specimens to id and name, and IGNORE_NORMAL_SPECIMEN
    	// drops the normal member of a tumor-normal group.
    	boolean ignoreSpecimenConversion = options.contains(ConversionOptions.IGNORE_SPECIMEN_CONVERSION);
		boolean ignoreNormalSpecimen = options.contains(ConversionOptions.IGNORE_NORMAL_SPECIMEN);
		
        SpecimenGroup specimenGroup = new SpecimenGroup();
        Set<SpecimenGroupRelationship> specimenGroupRelationships = new LinkedHashSet<SpecimenGroupRelationship>();
        SpecimenDAO specimenDAO = (SpecimenDAO) ApplicationContextProvider.getBean("specimenDAO");
        
        
        specimenGroup.setMembers(specimenGroupRelationships);
        if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.SELF.getValue()) || 
        		container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.SINGLE_RNA_FUSION.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + container.getRelationshipType());
        	if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.SELF.getValue()))
        		specimenGroup.setGroupType(SpecimenGroupType.SINGLE);
        	else
        		specimenGroup.setGroupType(SpecimenGroupType.SINGLE_RNA_FUSION);
        	// Single groups have exactly one PROBAND member. Every analysis specimen is assigned
        	// to it in turn, so with several specimens the last one iterated is kept.
        	SpecimenGroupRelationship specimenGroupRelationship = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationship.setRole(SpecimenGroupType.SpecimenRelationship.PROBAND);
        	specimenGroupRelationship.setGroup(specimenGroup);
        	
        	Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
    		if(null != analysisSpecimens){
    			for(AnalysisSpecimen analysisSpecimen: analysisSpecimens){
    				// Loaded directly from the specimenDAO; its checked exceptions reach the
    				// caller.
    				com.taldetec.ngs.mgc.entities.Specimen specimen = specimenDAO.getSpecimenById(analysisSpecimen.getAnalysisSpecimenId().getSpecimenId());
    				if(ignoreSpecimenConversion){
    					Specimen modelSpecimen = new Specimen();
						modelSpecimen.setId(specimen.getId());
						modelSpecimen.setName(specimen.getName());
						specimenGroupRelationship.setSpecimen(modelSpecimen);
    				} else {
    					// The full conversion skips flags, actions and running-analysis checks,
    					// which avoids further lookups for every specimen.
    					Set<ConversionOptions> skipActions = new HashSet<ConversionOptions>();
    					skipActions.add(ConversionOptions.IGNORE_FLAGS_CONVERSION);
    					skipActions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
    					skipActions.add(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);
    					specimenGroupRelationship.setSpecimen(com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenToServiceObjectSpecimen(specimen, skipActions));
    				}
    			}
    		}
        	
        	specimenGroupRelationships.add(specimenGroupRelationship);
        	
        }else if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.MULTI.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + Constants.ContainerRelationshipTypes.MULTI.getValue());
        	// Multi groups get one NONE member per analysis specimen.
        	specimenGroup.setGroupType(SpecimenGroupType.MULTI);
        	
        	Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
        	if(null != analysisSpecimens){
        		
        		for(AnalysisSpecimen analysisSpecimen: analysisSpecimens){
        			SpecimenGroupRelationship specimenGroupRelationship = new SpecimenGroupRelationship(specimenGroup);
        			specimenGroupRelationship.setRole(SpecimenGroupType.SpecimenRelationship.NONE);
        			specimenGroupRelationship.setGroup(specimenGroup);
        			
        			com.taldetec.ngs.mgc.entities.Specimen specimen = specimenDAO.getSpecimenById(analysisSpecimen.getAnalysisSpecimenId().getSpecimenId());
        			if(ignoreSpecimenConversion){
    					Specimen modelSpecimen = new Specimen();
						modelSpecimen.setId(specimen.getId());
						modelSpecimen.setName(specimen.getName());
						specimenGroupRelationship.setSpecimen(modelSpecimen);
    				} else {
    					Set<ConversionOptions> skipActions = new HashSet<ConversionOptions>();
    					skipActions.add(ConversionOptions.IGNORE_FLAGS_CONVERSION);
    					skipActions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
    					skipActions.add(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);
    					specimenGroupRelationship.setSpecimen(com.taldetec.ionreporter.services.util.EntityToServiceObject.specimenToServiceObjectSpecimen(specimen, skipActions));
    				}
        			specimenGroupRelationships.add(specimenGroupRelationship);
        		}
        	}
        }else if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue());
        	// Paired groups always get a SAMPLE and a CONTROL member, even when a specimen lookup
        	// fails.
        	specimenGroup.setGroupType(SpecimenGroupType.PAIRED);
        	
        	
        	SpecimenGroupRelationship sampleSpecimenGroupRelationship = new SpecimenGroupRelationship(specimenGroup);
        	sampleSpecimenGroupRelationship.setRole(SpecimenGroupType.SpecimenRelationship.SAMPLE);
        	
        	SpecimenGroupRelationship controlSpecimenGroupRelationship = new SpecimenGroupRelationship(specimenGroup);
        	controlSpecimenGroupRelationship.setRole(SpecimenGroupType.SpecimenRelationship.CONTROL);
        	
        	sampleSpecimenGroupRelationship.setGroup(specimenGroup);
        	controlSpecimenGroupRelationship.setGroup(specimenGroup);
        	logger.info("setting specimen object in SpecimenGroupRelationship");
        	try {
        		AnalysisServiceHelper analysisServiceHelper = (AnalysisServiceHelper) ApplicationContextProvider.getBean("analysisServiceHelper");
        		
        		// The role is passed as the enum's toString, and the helper selects the specimen
        		// by that role.
        		Specimen specimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.SAMPLE.toString(),ignoreSpecimenConversion);
        		sampleSpecimenGroupRelationship.setSpecimen(specimen);
        		
        		specimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.CONTROL.toString(),ignoreSpecimenConversion);
        		controlSpecimenGroupRelationship.setSpecimen(specimen);
				
        	} catch (Exception e) {
    			logger.error(e, e);
    			logger.error("ERROR OCCURRED WHILE SETTING SPECIMEN IN SpecimenGroupRelationship "+SpecimenGroupType.PAIRED.toString());
    		}
        	specimenGroupRelationships.add(sampleSpecimenGroupRelationship);
        	specimenGroupRelationships.add(controlSpecimenGroupRelationship);
        }else if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue());
        	// When included, the normal member is added to the set before the tumor member, so
        	// iteration yields NORMAL and then TUMOR.
        	specimenGroup.setGroupType(SpecimenGroupType.PAIRED_TUMOR_NORMAL);
        	
        	
        	SpecimenGroupRelationship specimenGroupRelationshipTumor = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationshipTumor.setRole(SpecimenGroupType.SpecimenRelationship.TUMOR);
			
        	specimenGroupRelationshipTumor.setGroup(specimenGroup);
        	
        	logger.info("setting specimen object in SpecimenGroupRelationship");
        	try {
        		AnalysisServiceHelper analysisServiceHelper = (AnalysisServiceHelper) ApplicationContextProvider.getBean("analysisServiceHelper");
        		Specimen specimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.TUMOR.toString(),ignoreSpecimenConversion);
        		specimenGroupRelationshipTumor.setSpecimen(specimen);
        		
				if(!ignoreNormalSpecimen) {
				Specimen normalSpecimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.NORMAL.toString(),ignoreSpecimenConversion);
           		
        		SpecimenGroupRelationship specimenGroupRelationshipNormal = new SpecimenGroupRelationship(specimenGroup);
            	specimenGroupRelationshipNormal.setRole(SpecimenGroupType.SpecimenRelationship.NORMAL);
    			
            	specimenGroupRelationshipNormal.setGroup(specimenGroup);
            	specimenGroupRelationshipNormal.setSpecimen(normalSpecimen);
            	
            	specimenGroupRelationships.add(specimenGroupRelationshipNormal);
				}
        	} catch (Exception e) {
				logger.error(e, e);
				logger.error("ERROR OCCURRED WHILE SETTING SPECIMEN IN SpecimenGroupRelationship "	+ SpecimenGroupType.PAIRED_TUMOR_NORMAL.toString());
			}
        	specimenGroupRelationships.add(specimenGroupRelationshipTumor);
        }else if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.MENDELIAN.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + Constants.ContainerRelationshipTypes.MENDELIAN.getValue());
        	// Mendelian groups are typed MULTI and get no members here.
        	specimenGroup.setGroupType(SpecimenGroupType.MULTI);
        }else if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.TRIO.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + Constants.ContainerRelationshipTypes.TRIO.getValue());
        	// Trio groups get PROBAND, FATHER and MOTHER members, added in that order.
        	specimenGroup.setGroupType(SpecimenGroupType.TRIO);
        	
        	SpecimenGroupRelationship specimenGroupRelationshipProband = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationshipProband.setRole(SpecimenGroupType.SpecimenRelationship.PROBAND);
        	
        	SpecimenGroupRelationship specimenGroupRelationshipFather = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationshipFather.setRole(SpecimenGroupType.SpecimenRelationship.FATHER);
			
        	SpecimenGroupRelationship specimenGroupRelationshipMother = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationshipMother.setRole(SpecimenGroupType.SpecimenRelationship.MOTHER);
			
        	specimenGroupRelationshipProband.setGroup(specimenGroup);
        	specimenGroupRelationshipFather.setGroup(specimenGroup);
        	specimenGroupRelationshipMother.setGroup(specimenGroup);
        	logger.info("setting specimen object in SpecimenGroupRelationship");
        	try {
        		AnalysisServiceHelper analysisServiceHelper = (AnalysisServiceHelper) ApplicationContextProvider.getBean("analysisServiceHelper");
        		Specimen specimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.PROBAND.toString(),ignoreSpecimenConversion);
        		specimenGroupRelationshipProband.setSpecimen(specimen);
        		
        		specimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.FATHER.toString(),ignoreSpecimenConversion);
        		specimenGroupRelationshipFather.setSpecimen(specimen);
        		
        		specimen = analysisServiceHelper.getSpecimen(container,SpecimenGroupType.SpecimenRelationship.MOTHER.toString(),ignoreSpecimenConversion);
        		specimenGroupRelationshipMother.setSpecimen(specimen);
				
			} catch (Exception e) {
				logger.error(e, e);
				logger.error("ERROR OCCURRED WHILE SETTING SPECIMEN IN SpecimenGroupRelationship "+SpecimenGroupType.TRIO.toString());
			}
        	specimenGroupRelationships.add(specimenGroupRelationshipProband);
        	specimenGroupRelationships.add(specimenGroupRelationshipFather);
        	specimenGroupRelationships.add(specimenGroupRelationshipMother);
        }else if(container.getRelationshipType().equalsIgnoreCase(Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue())){
			logger.info("populating specimen group information for " + container.getName() + " " + Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue());
        	specimenGroup.setGroupType(SpecimenGroupType.DNA_RNA_FUSION);
        	
        	SpecimenGroupRelationship specimenGroupRelationshipDNA = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationshipDNA.setRole(SpecimenGroupType.SpecimenRelationship.DNA_FUSION);
			
        	SpecimenGroupRelationship specimenGroupRelationshipRNA = new SpecimenGroupRelationship(specimenGroup);
        	specimenGroupRelationshipRNA.setRole(SpecimenGroupType.SpecimenRelationship.RNA_FUSION);
			
        	specimenGroupRelationshipDNA.setGroup(specimenGroup);
        	specimenGroupRelationshipRNA.setGroup(specimenGroup);
        	logger.info("setting specimen object in SpecimenGroupRelationship");
        	try {
        		AnalysisServiceHelper analysisServiceHelper = (AnalysisServiceHelper) ApplicationContextProvider.getBean("analysisServiceHelper");
        		// The DNA and RNA roles are first converted to their entity relationship strings,
        		// whereas the other branches pass the enum's toString.
        		String specimenRelationshipDNA = ServiceObjectToEntity.convertToSpecimenRelationshipTypes(SpecimenGroupType.SpecimenRelationship.DNA_FUSION);
        		
        		Specimen specimen = analysisServiceHelper.getSpecimen(container,specimenRelationshipDNA,ignoreSpecimenConversion);
        		specimenGroupRelationshipDNA.setSpecimen(specimen);
        		
        		String specimenRelationshipRNA = ServiceObjectToEntity.convertToSpecimenRelationshipTypes(SpecimenGroupType.SpecimenRelationship.RNA_FUSION);
        		
        		specimen = analysisServiceHelper.getSpecimen(container,specimenRelationshipRNA,ignoreSpecimenConversion);
        		specimenGroupRelationshipRNA.setSpecimen(specimen);
			} catch (Exception e) {
				logger.error(e, e);
				logger.error("ERROR OCCURRED WHILE SETTING SPECIMEN IN SpecimenGroupRelationship "+SpecimenGroupType.DNA_RNA_FUSION.toString());
			}
        	specimenGroupRelationships.add(specimenGroupRelationshipDNA);
        	specimenGroupRelationships.add(specimenGroupRelationshipRNA);
        }
        specimenGroup.setMembers(specimenGroupRelationships);
        logger.info("Information populated for specimen group " + container.getName());
        return specimenGroup;
        
    }
    /**
     * Maps VariantTypeDetection if not null. 
     * 
     * @param container
     * @return
     */
    public static VariantTypeDetection getVariantDetectionType(Container container){
    	// Returns null for a null or empty stored type; otherwise it returns the case-insensitive
    	// mapping, which is also null for unknown text.
    	String varientDetectionType = container.getVarientDetectionType();
		if(null != varientDetectionType && !varientDetectionType.isEmpty())
		{
			logger.info("VariantTypeDetection adding");
			return EntityToServiceObject.variantTypeDetectiontoServiceObjectVariantTypeDetection(varientDetectionType);
		}
		return null;
    }
    public static SpecimenGroupType getSpecimenGroupType(Container container){
    	// Returns null when the container has no sample relation; otherwise it returns the
    	// mapping, which falls back to SINGLE.
    	GRWorkflowSampleRelation workflowSampleRelation = container.getWorkflowSampleRelation();
		if(null != workflowSampleRelation)
		{
			SpecimenGroupType specimenGroupType = EntityToServiceObject.getSpecimenGroupType(workflowSampleRelation.getRelation());
			if(null != specimenGroupType){
				logger.info("added specimen group type");
				return specimenGroupType;
			}
			
		}
    	return null;
    }
    public static ApplicationType getApplicationType(Container container){
    	// Returns null only when the container has no application type; type text that names no
    	// constant throws from Enum.valueOf.
    	GRWorkflowApplicationType workflowApplicationType = container.getWorkflowApplicationType();
		if(null != workflowApplicationType)
		{
			ApplicationType applicationType = EntityToServiceObject.grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(workflowApplicationType);
			if(null != applicationType){
				logger.info("adding WorkflowApplicationType");
				return applicationType;
			}
			
		}
    	return null;
    }
    /**
     * Uses the model version's id when it is non-blank. For a null version, a null id or a
     * whitespace-only id such as "  ", it uses the latest version's id from the
     * latestVersionProvider bean. Lookup failures reach the caller.
     */
    public static String getAppVersion(ApplicationVersion mAppVersion) throws GRDatabaseException, GREntityNotFoundException {
    	String appVersionId = null;
    	if( mAppVersion != null && 
    		mAppVersion.getId() != null &&
    		!mAppVersion.getId().trim().isEmpty())
    	{
    		appVersionId = mAppVersion.getId();
    	}
    	else
    	{
    		LatestVersionProvider latestVersionProvider = (LatestVersionProvider) ApplicationContextProvider.getBean("latestVersionProvider");
    		appVersionId = latestVersionProvider.getLatestVersion().getId();
    	}
    	return appVersionId;
    }

    /**
     * A specimen may be added unless its stored relation in this container is the normal or the
     * RNA relationship key; a specimen with no relation at all is allowed.
     */
    public static boolean isSpecimenAllowedToAdd(Container container,com.taldetec.ngs.mgc.entities.Specimen specimen)
    {
    	String relationship =  getRelationship(container.getId(),specimen.getId());
    	if(null!=relationship && (SConstants.NORMAL_RELATIONSHIP_KEY.equals(relationship)
    			|| SConstants.RNA_RELATIONSHIP_KEY.equals(relationship)))
		{
			return false;
		}
		return true;
    }
    /**
     * Returns the relation type for a container and specimen, or null when the DAO finds none;
     * database and not-found errors become error-code exceptions.
     */
    public static String getRelationship(String containerId,String specimenId)
    {
		try {
			SpecimenRelationDAO specimenRelationDAO = (SpecimenRelationDAO) ApplicationContextProvider.getBean("specimenRelationDAO");
			SpecimenRelation specimenRelation =  specimenRelationDAO.getSampleRelationByContainerSpecimenId(containerId,specimenId);
			if(null==specimenRelation)
			{
				return null;
			}
			return specimenRelation.getRelationType();
			
		} catch (GRDatabaseException e) {
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);			
		} catch (GREntityNotFoundException e) {
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.SpecimenRelationExceptions.SPECIMENRELATION_NOTFOUND_ERROR_CODE.getValue(),logger, e);
		}
    }
	/**
	 * Builds the analysis information rows for the PDF in a fixed order: version, launched by,
	 * analyzed by, dates, baseline, workflow, annotations, references, called gender and ratio.
	 * Rows for missing values are omitted, and a null analysis gives an empty list.
	 */
	public static List<AnalysisInfoProperty> getAnalysisInfoPropertiesList(Analysis analysis, String version){
		List<AnalysisInfoProperty> list = new ArrayList<AnalysisInfoProperty>();
		String SPACE=" ";
		AnalysisInfoProperty analysisInfoProperty = null;
		logger.info("processing getAnalysisInfoPropertiesList ");
		
		if(null != analysis){
			logger.info("Analysis  "+analysis.getName());
			analysisInfoProperty = new AnalysisInfoProperty("Ion Reporter Version", version);
			list.add(analysisInfoProperty);
			if(null != analysis.getCreatedBy()){
				logger.info("setting created by");
				// A full name is the first name, a space and the last name; by Java string
				// concatenation, a null part appears as the text "null".
				String fullName = analysis.getCreatedBy().getFirstName()+" "+analysis.getCreatedBy().getLastName();
				analysisInfoProperty = new AnalysisInfoProperty("Launched By", fullName);
				list.add(analysisInfoProperty);
			}
			if(null != analysis.getAnalyzedBy()){
				logger.info("Setting analyzed by");
				String analyzedByUser = analysis.getAnalyzedBy().getFirstName()+" "+analysis.getAnalyzedBy().getLastName();
				analysisInfoProperty = new AnalysisInfoProperty("Analyzed By", analyzedByUser);
				list.add(analysisInfoProperty);
			}
			// get the Date format from the property
			Properties VERSION_PROPERTIES = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
			String pdfDateFormat = VERSION_PROPERTIES.getProperty("pdfDateFormat", "MMMM dd, yyyy");
			
			if(null != analysis.getCreatedOn()){
				logger.info("Setting created on");
				String dateFormatForPDF = com.taldetec.ionreporter.services.util.Util.getDateFormatForPDF(com.taldetec.ionreporter.services.util.Util.getUtilDateFromJodaDateTime(analysis.getCreatedOn()), pdfDateFormat);
				analysisInfoProperty = new AnalysisInfoProperty("Launched On", dateFormatForPDF);
				list.add(analysisInfoProperty);
			}
			if(null != analysis.getCreatedOn()){
				logger.info("Setting Analyzed on");
				String dateFormatForPDF = com.taldetec.ionreporter.services.util.Util.getDateFormatForPDF(com.taldetec.ionreporter.services.util.Util.getUtilDateFromJodaDateTime(analysis.getCreatedOn()), pdfDateFormat);
				analysisInfoProperty = new AnalysisInfoProperty("Analyzed On", dateFormatForPDF);
				list.add(analysisInfoProperty);
			}
			
			if(null != analysis.getBaseline()){
				logger.info("setting baseline info "+analysis.getBaseline().getName());
				String cnvBaseLine = analysis.getBaseline().getName();
				analysisInfoProperty = new AnalysisInfoProperty("Copy Number Baseline", cnvBaseLine);
				list.add(analysisInfoProperty);
			}
			if(null != analysis.getWorkflow()){
				logger.info("setting workflow "+analysis.getWorkflow().getName());
				String workflow = analysis.getWorkflow().getName();
				Revision wfRevision = analysis.getWorkflow().getRevision();
				// A non-blank revision is appended after " r.", so workflow "WF" with revision " 3
				// " becomes "WF r.3".
				if(wfRevision!=null){
					String workflowRevisionNumber = wfRevision.getName();
						if(null!=workflowRevisionNumber && !workflowRevisionNumber.trim().equals("")){
							logger.info("setting workflow revision number "+workflowRevisionNumber);
							workflow = workflow+" r."+workflowRevisionNumber.trim(); 
						}
				}
				analysisInfoProperty = new AnalysisInfoProperty("Workflow", workflow);
				list.add(analysisInfoProperty);
			}
			if(null != analysis.getAnnotationSet()){
				logger.info("setting annotation set "+analysis.getAnnotationSet().getName());
				String annotations = analysis.getAnnotationSet().getName();
				analysisInfoProperty = new AnalysisInfoProperty("Annotations", annotations);
				list.add(analysisInfoProperty);
			}
			// The separator defaults to a comma and can be overridden in the version properties.
			String comma = VERSION_PROPERTIES.getProperty("pdf.comma.seperator.character", ",");
			if(null != analysis.getReferences()){
				logger.info(" references present in analysis  "+analysis.getReferences().size());
				String referenceString = "";
				for(Reference reference:analysis.getReferences()){
					// Each name is followed by the separator, and stripLastOccurence then receives
					// the string and the separator's first character. Example: references hg19 and
					// hg38 build "hg19,hg38," before that call.
					referenceString = referenceString+reference.getName()+comma;
				}
				referenceString = com.taldetec.ionreporter.services.util.Util.stripLastOccurence(referenceString, comma.charAt(0));
				logger.info("setting referenceString "+referenceString);
				analysisInfoProperty = new AnalysisInfoProperty("Reference", referenceString);
				list.add(analysisInfoProperty);
			}
			if(null != analysis.getCalledGender()){
				logger.info("Setting called Gender "+analysis.getCalledGender());
				String calledGender = analysis.getCalledGender().toString();
				analysisInfoProperty = new AnalysisInfoProperty("Called Gender", calledGender);
				list.add(analysisInfoProperty);
			}
			
			// A ratio of exactly 0.0 is treated as absent, which also covers the value stored when
			// the ratio text could not be parsed.
			if(0.0 != analysis.getmDNAToAutosomalDNARatio()){
				logger.info("mtDNA/autosomalDNA "+analysis.getmDNAToAutosomalDNARatio());
				String mtDNARatio = analysis.getmDNAToAutosomalDNARatio()+"";
				analysisInfoProperty = new AnalysisInfoProperty("mtDNA/autosomalDNA", mtDNARatio);
				list.add(analysisInfoProperty);
			}
			
		}else{
			logger.info("expected objects are null for getAnalysisInfoList ");
		}
		logger.info("returning getAnalysisInfoPropertiesList with size "+list.size());
		
		return list;
	}
	/**
	 * Decides whether a module is hidden from the workflow model. The module's XML name,
	 * lowercased with ".run" appended, identifies its plugin descriptor, and the module is visible
	 * only if that descriptor exists and has at least one parameter not marked hidden. A module
	 * without an XML name or without a descriptor counts as hidden. Example: XML name
	 * "VariantCaller" looks up "variantcaller.run".
	 */
	public static boolean isHiddenModule(Module mod) {
		boolean hidden = true;
		if (mod.getModuleXMLName() != null) {
			String pluginId = mod.getModuleXMLName().toLowerCase() + ".run";
			logger.info(pluginId);
			PluginDescriptor desc = getPluginDescription(pluginId);
			
			if (desc != null) {
				List<ParameterInfo> info = desc.getAllParamInfo();
				Iterator<ParameterInfo> it = info.iterator();
				while (it.hasNext()) {
					ParameterInfo in = it.next();
					logger.info("in.isHidden() : " + in.isHidden());
					// The loop stops at the first visible parameter; a descriptor whose parameters
					// are all hidden, or that has none, leaves the module hidden.
					if (in.isHidden()) {
						continue;
					} else {
						hidden = false;
						logger.info("Found parameter info : " + in.getName()
								+ ", hidden=" + hidden);
						// one visible parameter makes the whole module visible
						logger.info("Exiting loop of parameters.");
						break;
					}
				}
				logger.info("Found plugin: " + desc.getName() + " hidden="
						+ hidden);
				return hidden;
			}
		} else {
			logger.info("Got no plugins list");
		}

		return hidden;
	}
	// finds the plugin description for the given plugin id
	private static PluginDescriptor getPluginDescription(String pluginId) {
		// A new PluginFinder over the workflow plugin path is created for each lookup. An
		// IOException is logged and gives null, which isHiddenModule treats as hidden.
		PluginDescriptor descriptor = null;
		PluginFinder pluginFinder = new PluginFinder(new File(
				VersionConstant.WORKFLOW_PLUGIN_PATH));
		try {
			descriptor = pluginFinder.findPlugin(pluginId);
		} catch (IOException e) {
			logger.error(e,e);
		}
		return descriptor;
	}
}
