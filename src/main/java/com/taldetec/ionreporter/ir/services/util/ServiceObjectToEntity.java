/*
 * Converts service-layer model objects into persistence entities: workflows, annotation sets and
 * sources, filter chains, report templates, analyses, invoices, reference files and final reports.
 * Every method is static and gets its DAOs and helpers from the Spring context through
 * ApplicationContextProvider.getBean. Most public converters take an optional varargs entity: a
 * non-null first element is overwritten in place, and otherwise a new entity is created. The
 * workflow path runs serviceObjectToWorkflow, then getSerializedWorkflow, which chooses between
 * the stored blob and a freshly matched template. It then applies module parameter overrides,
 * serializes the blob and hands primers to WorkflowUtil. DAO failures are usually rethrown as
 * error-code exceptions from Util.getErrorCodeException, but several lookups only log and keep
 * going.
 */
package com.taldetec.ionreporter.ir.services.util;

import static com.taldetec.ngs.common.EConstant.AnnotationSetExceptions.ANNOTATIONSET_NOTFOUND;
import static com.taldetec.ngs.common.EConstant.AnnotationSetExceptions.ANNOTATIONSOURCE_NOTFOUND;
import static com.taldetec.ngs.common.EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND;
import static com.taldetec.ngs.common.EConstant.FilterChainException.FILTERCHAINNOTFOUND_ERROR_CODE;
import static com.taldetec.ngs.common.EConstant.FinalReportTemplateServiceExceptions.FINALREPORTTEMPLATE_NOTFOUND;
import static com.taldetec.ngs.common.EConstant.GenericCodeExcpetion.FATAL_ERROR;
import static com.taldetec.ngs.common.EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION;
import static com.taldetec.ngs.common.EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND;
import static com.taldetec.ngs.common.EConstant.WorkflowException.PANEL_TECHNOLOGY_NULL;
import static com.taldetec.ngs.common.EConstant.WorkflowException.VARIANT_DETECTION_TYPE_INVALID;
import static com.taldetec.ngs.common.EConstant.WorkflowException.WORKFLOW_APPLICATIONTYPE_NOTFOUND;
import static com.taldetec.ngs.common.EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_NOTFOUND;
import static com.taldetec.ngs.common.EConstant.WorkflowException.WORKFLOW_NOTFOUND;
import static com.taldetec.ngs.common.EConstant.WorkflowException.WORKFLOW_TARGET_REGION_NULL;
import static com.taldetec.ngs.common.EConstant.WorkflowException.WORKFLOW_TEMPLATE_INVALID;
import static com.taldetec.ngs.common.EConstant.WorkflowException.WORKFLOW_TEMPLATE_NOT_FOUND;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.ir.services.ampliseq.services.impl.AmpliseqParameterReader;
import com.taldetec.ionreporter.ir.services.ampliseq.services.impl.FactoryShippedParameterReader;
import com.taldetec.ionreporter.ir.services.helpers.AnnotationSetHelper;
import com.taldetec.ionreporter.ir.services.model.impl.DefaultFinalReportTemplate;
import com.taldetec.ionreporter.ir.services.model.impl.ReportedVariantDetailCommentImpl;
import com.taldetec.ionreporter.ir.services.model.impl.SerializedFinalReport;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.Constants.DisplayableVersionNumber;
import com.taldetec.ngs.common.Constants.GenericPublishStatus;
import com.taldetec.ngs.common.Constants.ReferenceFileTechnology;
import com.taldetec.ngs.common.Constants.ReferenceFileType;
import com.taldetec.ngs.common.Constants.VariantType;
import com.taldetec.ngs.common.Constants.VersionNumber;
import com.taldetec.ngs.common.Constants.WorkflowTemplateMapping;
import com.taldetec.ngs.common.EConstant.WorkflowException;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.util.Serializer;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.CNVBaselineTypeDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.QCProtocolDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReportTemplateDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowApplicationTypeDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowSampleRelationDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSourceType;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.InvoiceDetail;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.server.ver.workflow.Template;
import com.taldetec.ngs.server.ver.workflow.WorkflowTemplateManagementUtil;
import com.taldetec.ngs.ver.entities.ASWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.AnalysisReport;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.CNVBaselineType;
import com.taldetec.ngs.ver.entities.CNVInformatics;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.FilterChain;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;
import com.taldetec.ngs.ver.entities.Parameter;
import com.taldetec.ngs.ver.entities.QCProtocol;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.taldetec.ngs.ver.entities.WorkflowPrimerSequence;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSet;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FileBasedAnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChainStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanelFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSectionLogo;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Module;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ModuleParameter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Primer;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetail;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetailComment;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType.SpecimenRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowStatus;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.SerializationUtils;

/**
 * Stateless holder of static conversion methods; the only class-level state is the shared logger,
 * which is also passed to Util.getErrorCodeException and Util.logInfo.
 */
public class ServiceObjectToEntity {

	private static final Logger logger = Logger.getLogger(ServiceObjectToEntity.class);
	
	/**
	 * Keeps only the assembly's files whose type equals the GENOMIC_REFERENCE value and skips
	 * files with a null type. Returns an empty set, never null, when the assembly has no files.
	 * The caller must pass a non-null assembly. It is used only when the workflow's application
	 * type takes its genome from the annotation set.
	 */
	private static Set<ReferenceFile> getReferencGenome(ReferenceAssembly referenceAssembly ){
		Set<ReferenceFile> refFiles = new HashSet<ReferenceFile>();
		Set<ReferenceFile> assFiles = referenceAssembly.getReferenceFiles();
		if (assFiles != null && !assFiles.isEmpty()){
			for (ReferenceFile refFile : assFiles){
				if (refFile.getFileType() != null && refFile.getFileType().equals(ReferenceFileType.GENOMIC_REFERENCE.getValue())){
					refFiles.add(refFile);
				}
			}
		}
		
		return refFiles;
	}

	/**
	 * Builds a GRWorkflow from the model for the CREATE, EDIT and EDIT_AFTER_COPY operations. It
	 * resolves every referenced lookup entity through its DAO, obtains the serialized workflow
	 * object, applies module parameter values and stores both the object and its byte form. Lookup
	 * failures for mandatory parts become error-code exceptions. Baseline and application-version
	 * failures are only logged. The optional entity supplies the persisted state for the two edit
	 * operations.
	 */
	@SuppressWarnings("deprecation")
	public static GRWorkflow serviceObjectToWorkflow(String workflowUserOperation,
													Workflow workflow,
													GRWorkflow... entityWf) {

					GRWorkflow entityWorkflow = null;
					com.taldetec.ngs.ver.entities.Workflow entitySerializableWorkflow = null;
					GRWorkflow persistedGRWorkflow = null;
					// Only EDIT_AFTER_COPY works directly on the caller's entity, and it is
					// compared case-sensitively here. If no entity is passed in that case,
					// entityWorkflow stays null.
					if(workflowUserOperation.equals(Constants.WorkflowUserOperations.EDIT_AFTER_COPY.getValue())){
						if(entityWf != null && entityWf.length > 0 && null != entityWf[0]){
							entityWorkflow = entityWf[0];
						}
					} else{
						// Any other operation, EDIT included, starts from a new GRWorkflow. The
						// EDIT branch below then copies the fields it needs from the persisted
						// entity.
						entityWorkflow = new GRWorkflow();
					}
					LatestVersionProvider latestVersionProvider = (LatestVersionProvider)ApplicationContextProvider.getBean("latestVersionProvider");
					Version appVersion = null;

					boolean pickRefGenomeFromAnnoSet = false;
					try {
						// The first vararg is also remembered as the persisted workflow, whatever
						// the operation. EDIT and EDIT_AFTER_COPY read the app version from it, so
						// both need a non-null entity.
						if(entityWf != null && entityWf.length > 0 && null != entityWf[0]){
							persistedGRWorkflow = entityWf[0];
						}
						
						// CREATE uses the latest application version. getSerializedWorkflow picks
						// the template blob with null parameter readers. Passing the new entity
						// lets getSerializedWorkflow set the template's application type and root
						// workflow id on it when it loads a template.
						if(workflowUserOperation.equalsIgnoreCase(Constants.WorkflowUserOperations.CREATE.getValue())){
							appVersion = latestVersionProvider.getLatestVersion();
							entitySerializableWorkflow = getSerializedWorkflow(workflow, entityWorkflow, null, null);
						} else if(workflowUserOperation.equals(Constants.WorkflowUserOperations.EDIT.getValue())){
							// EDIT keeps the persisted blob object as it is, without re-matching a
							// template, and carries over the application type and root workflow
							// id. The new entity would otherwise lack them.
							appVersion = persistedGRWorkflow.getAppVersion();
							entitySerializableWorkflow = persistedGRWorkflow.getEntitiesWorkflowObject();
							//TODO : Setting suppose to be applying here, what if workflow exists, or workflow and templeates are different entities.
							entityWorkflow.setApplicationType(persistedGRWorkflow.getApplicationType());
							entityWorkflow.setRootWorkflowId(persistedGRWorkflow.getRootWorkflowId());
						}else if(workflowUserOperation.equalsIgnoreCase(Constants.WorkflowUserOperations.EDIT_AFTER_COPY.getValue())){
							appVersion = persistedGRWorkflow.getAppVersion();
							// In EDIT_AFTER_COPY, entityWorkflow and persistedGRWorkflow are the
							// same object, so the blob comes from the copied workflow itself.
							entitySerializableWorkflow = entityWorkflow.getEntitiesWorkflowObject();
						}
						
					} catch (GRDatabaseException e) {
						// The method declares no checked exceptions, so whatever
						// Util.getErrorCodeException returns must be unchecked. Database failures
						// map to GRDATABASE_EXCEPTION and missing entities map to
						// WORKFLOW_APPLICATIONTYPE_NOTFOUND.
						throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
					} catch (GREntityNotFoundException e) {
						throw Util.getErrorCodeException(WORKFLOW_APPLICATIONTYPE_NOTFOUND.getValue(),logger, e);
					}	
					
					/*QC Protocol will not be null or empty for now*/
					if(!workflow.getApplicationType().equals(ApplicationType.ANNOTATE_VARIANTS) 
							&& !workflow.getApplicationType().equals(ApplicationType.METAGENOMICS) ){
						
						// For every application type except ANNOTATE_VARIANTS and METAGENOMICS,
						// the first factory-provided QC protocol in the DAO's list is attached.
						// Which one is first depends on the DAO's ordering. An empty list leaves
						// the QC protocol unset.
						QCProtocolDAO qcProtocolDAO = (QCProtocolDAO)ApplicationContextProvider.getBean("qcProtocolDAO");
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("factoryProvided", true);
						List<QCProtocol> qcProtocols = qcProtocolDAO.getQCProtocolList(param);
						QCProtocol qcp = null;
						if ((qcProtocols != null) && (!qcProtocols.isEmpty())) {
							qcp = qcProtocols.get(0);
							entityWorkflow.setQcProtocol(qcp);
						}			
					}
					
					// ANNOTATE_VARIANTS and ANEUPLOIDY take their reference genome from the
					// selected annotation set's assembly. For these types,
					// workflow.getReferences() is ignored below.
					if(workflow.getApplicationType().equals(ApplicationType.ANNOTATE_VARIANTS) ||
							workflow.getApplicationType().equals(ApplicationType.ANEUPLOIDY)){
						//Assigning referenceFile/Genome from AnnotationSet for AnnotateVariants & CNV Analysis cases
						pickRefGenomeFromAnnoSet = true;
					}
					
					// The result is always marked as a non-template workflow, even when it was
					// built from a template blob.
					entityWorkflow.setName(workflow.getName());
					entityWorkflow.setTemplate(false);
					// Maps model status to stored status. PENDING is stored as PUBLISHED, and a
					// null status, as on a new workflow, defaults to PUBLISHED. A status not
					// listed in this chain leaves the entity's current status unchanged.
					if(workflow.getStatus() != null){
						if(workflow.getStatus().equals(WorkflowStatus.DELETED))
							entityWorkflow.setStatus(GenericPublishStatus.DELETED.getValue());
						else if(workflow.getStatus().equals(WorkflowStatus.DISABLED) )
							entityWorkflow.setStatus(GenericPublishStatus.DISABLED.getValue());
						else if(workflow.getStatus().equals(WorkflowStatus.LOCKED) )
							entityWorkflow.setStatus(GenericPublishStatus.LOCKED.getValue());
						//TODO : Pending is not support from UI yet, so check for pending status and add it in later releases
						else if(workflow.getStatus().equals(WorkflowStatus.PENDING) )
							entityWorkflow.setStatus(GenericPublishStatus.PUBLISHED.getValue());
						else if(workflow.getStatus().equals(WorkflowStatus.PUBLISHED) )
							entityWorkflow.setStatus(GenericPublishStatus.PUBLISHED.getValue());
					} else {
						//Newly created workflow, default status= PUBLISHED
						entityWorkflow.setStatus(GenericPublishStatus.PUBLISHED.getValue());
					}
					
					// Factory flag comes from the model. The two grouping flags below are forced
					// to false whatever the input says.
					entityWorkflow.setFactoryProvided(workflow.isFactoryProvided());
					
					//TODO : apply this logic for update or copy or single instance
					entityWorkflow.setGroupDuplicatesByLibType(false); //hardcoded
					entityWorkflow.setGroupVariantsBySpecimenName(false); //hardcoded
					
					try {
						// The application type row is looked up by enum name within appVersion,
						// the version chosen above: latest for CREATE, the persisted version for
						// edits. An edited workflow therefore stays bound to the rows of its own
						// version.
						WorkflowApplicationTypeDAO workflowApplicationTypeDAO = (WorkflowApplicationTypeDAO)ApplicationContextProvider.getBean("workflowApplicationTypeDAO");
						GRWorkflowApplicationType grWorkflowApplicationType = workflowApplicationTypeDAO
																							.getWorkflowApplicationTypeByApplicationType(
																								workflow.getApplicationType().name(), appVersion);	
						if (grWorkflowApplicationType != null){
							//TODO : apply this logic for update or copy or single instance
							entityWorkflow.setWorkflowApplicationType(grWorkflowApplicationType);
						}
						
					} catch (GRDatabaseException e) {
						logger.error("GRDB Exception occured while retrieving GRWorkflowApplicationType", e);
						throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
					} catch (GREntityNotFoundException e) {
						logger.error("GREntityNotFoundException occured while retrieving GRWorkflowApplicationType", e);
						throw Util.getErrorCodeException(WORKFLOW_APPLICATIONTYPE_NOTFOUND.getValue(),logger, e);
					}
					
					try {
						// The grouping type is first turned into a relation string, with null or
						// unmapped values becoming SELF, and then resolved within the same
						// version. A missing row raises WORKFLOW_GROUPINGTYPE_NOTFOUND.
						WorkflowSampleRelationDAO workflowSampleRelationDAO = (WorkflowSampleRelationDAO)ApplicationContextProvider.getBean("workflowSampleRelationDAO");
						GRWorkflowSampleRelation grWorkflowSampleRelation = workflowSampleRelationDAO
																	.getWorkflowSampleRelationByRelation(getContainerRelationType(workflow.getGroupingType()), appVersion);	
						if(grWorkflowSampleRelation != null){
							//XXX : apply this logic for update or copy or single instance
							entityWorkflow.setWorkflowSampleRelation(grWorkflowSampleRelation);
						}
						
					} catch (GRDatabaseException e) {
						logger.error("GRDB Exception occured while retrieving GRWorkflowSampleRelation", e);
						throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
					} catch (GREntityNotFoundException e) {
						logger.error("GREntityNotFoundException occured while retrieving GRWorkflowSampleRelation", e);
						throw Util.getErrorCodeException(WORKFLOW_GROUPINGTYPE_NOTFOUND.getValue(),logger, e);
					}
					
					entityWorkflow.setDescription(workflow.getDescription());
					
					Set<ReferenceFile> annotaionSetRefGenome = null;	
					
					// The annotation set's id is used directly as the ReferenceAssembly id. A
					// missing assembly raises ANNOTATIONSET_NOTFOUND.
					if(workflow.getAnnotationSet() != null && workflow.getAnnotationSet().getId() != null) {
						try {
							ReferenceAssemblyDAO referenceAssemblyDAO = (ReferenceAssemblyDAO) ApplicationContextProvider.getBean("referenceAssemblyDAO");
							ReferenceAssembly referenceAssembly = referenceAssemblyDAO.getReferenceAssemblyById(workflow.getAnnotationSet().getId());
							
							// For annotation-driven application types, the assembly's genomic
							// files are kept aside. They replace the workflow's own reference list
							// further down.
							if(pickRefGenomeFromAnnoSet){
								annotaionSetRefGenome = getReferencGenome(referenceAssembly);
							}
							//TODO : apply this logic for update or copy or single instance
							entityWorkflow.setReferenceAssembly(referenceAssembly);
							
						} catch (GRDatabaseException e) {
							logger.error("GRDB Exception occured while retrieving ReferenceAssembly", e);
							throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
						} catch (GREntityNotFoundException e) {
							logger.error("GREntityNotFoundException occured while retrieving ReferenceAssembly", e);
							throw Util.getErrorCodeException(ANNOTATIONSET_NOTFOUND.getValue(),logger, e);
						}
					}
					Set<ReferenceFile> referenceFiles = null;

					ReferenceFileDAO referenceFileDAO = null;
					referenceFileDAO = (ReferenceFileDAO) ApplicationContextProvider
										.getBean("referenceFileDAO");
					
					// User-chosen references are resolved one by one, and any id that fails stops
					// the whole conversion with REFERENCEFILE_NOTFOUND. When this branch is
					// skipped, referenceFiles becomes the annotation-set genome set. That set is
					// null if no annotation set id was given.
					if(!pickRefGenomeFromAnnoSet && workflow.getReferences() != null && !workflow.getReferences().isEmpty() ) {
						referenceFiles = new HashSet<ReferenceFile>();
						Util.logInfo(logger, "Converting reference genomes for this workflow size :: "+workflow.getReferences().size());
						for (Reference reference:workflow.getReferences()){
							Util.logInfo(logger, "Refernce ID is : "+reference.getId());
							try {
								//All reference genome Ids mapped to workflow all these entries will be added
								ReferenceFile referenceFile = referenceFileDAO.getReferenceFileById(reference.getId());
								Util.logInfo(logger, "reference Name added to referencesfileList: "+reference.getName());
								referenceFiles.add(referenceFile);
								Util.logInfo(logger, "Size of the refrenceFiles is : "+referenceFiles.size());
							} catch (GRDatabaseException e) {
								logger.error("GRDB Exception occured while retrieving ReferenceFile :: "+
														GRDATABASE_EXCEPTION.getValue(),
														e);
								throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
							} catch (GREntityNotFoundException e) {
								logger.error("GREntityNotFoundException occured while retrieving ReferenceFile :: "+
														REFERENCEFILE_NOTFOUND.getValue(),
														e);
								throw Util.getErrorCodeException(REFERENCEFILE_NOTFOUND.getValue(),logger, e);
							}
						}
					}else {
						referenceFiles = annotaionSetRefGenome;
					}
								
					//Set target REgion configuration choice like PGM or Proton etc
					if(workflow.getTargetRegionConfigurationChoice() != null && workflow.getTargetRegionConfigurationChoice().getName() != null) {	
						Util.logInfo(logger, "Setting instrument type "+ workflow.getTargetRegionConfigurationChoice().getName());
						entityWorkflow.setInstrumentType(workflow.getTargetRegionConfigurationChoice().getName());
					}
					
					// The target region file joins the reference set, which is created lazily
					// because it can still be null here. If no instrument type was chosen, the
					// file's first configuration choice in set iteration order is used.
					if (workflow.getTargetRegion() != null && workflow.getTargetRegion().getId() != null) {	
						try {					
							//TODO : apply this logic for update or copy or single instance
							ReferenceFile referenceFile = referenceFileDAO.getReferenceFileById(workflow.getTargetRegion().getId());
							if (referenceFiles == null) {
								referenceFiles = new HashSet<ReferenceFile>();
							}
							referenceFiles.add(referenceFile);
							
							if (entityWorkflow.getInstrumentType() == null) {
								if (referenceFile.getConfigurationChoice() != null
										&& !referenceFile.getConfigurationChoice().isEmpty()) {
									String configurationChoice = referenceFile
																	.getConfigurationChoice()
																	.iterator()
																	.next();
									Util.logInfo(logger, "Setting instrument type from referencefile " + configurationChoice);
									entityWorkflow.setInstrumentType(configurationChoice);
								}
							}
							
						} catch (GRDatabaseException e) {
							logger.error("GRDB Exception occured while retrieving ReferenceFile", e);
							throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
						} catch (GREntityNotFoundException e) {
							logger.error("GREntityNotFoundException occured while retrieving ReferenceFile", e);
							throw Util.getErrorCodeException(REFERENCEFILE_NOTFOUND.getValue(),logger, e);
						}
					}
		
					// The hotspot file is appended the same way. Because referenceFiles is a Set,
					// a file already present is not added twice, as far as ReferenceFile equality
					// allows.
					if (workflow.getHotspotRegion() != null && workflow.getHotspotRegion().getId() != null) {	
						try {						
							//TODO : apply this logic for update or copy or single instance
							ReferenceFile referenceFile = referenceFileDAO.getReferenceFileById(workflow.getHotspotRegion().getId());
							if (referenceFiles == null) {
								referenceFiles = new HashSet<ReferenceFile>();
							}
							referenceFiles.add(referenceFile);
						} catch (GRDatabaseException e) {
							logger.error("GRDB Exception occured while retrieving ReferenceFile", e);
							throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
						} catch (GREntityNotFoundException e) {
							logger.error("GREntityNotFoundException occured while retrieving ReferenceFile", e);
							throw Util.getErrorCodeException(REFERENCEFILE_NOTFOUND.getValue(),logger, e);
						}
					}
					
					// The fusion panel file is appended like the target and hotspot files, with
					// the same error-code mapping on failure.
					if(workflow.getFusionPanel() != null && workflow.getFusionPanel().getId() != null){
						try {						
							//TODO : apply this logic for update or copy or single instance
							ReferenceFile referenceFile = referenceFileDAO.getReferenceFileById(workflow.getFusionPanel().getId());
							if (referenceFiles == null) {
								referenceFiles = new HashSet<ReferenceFile>();
							}
							referenceFiles.add(referenceFile);
						} catch (GRDatabaseException e) {
							logger.error("GRDB Exception occured while retrieving ReferenceFile", e);
							throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
						} catch (GREntityNotFoundException e) {
							logger.error("GREntityNotFoundException occured while retrieving ReferenceFile", e);
							throw Util.getErrorCodeException(REFERENCEFILE_NOTFOUND.getValue(),logger, e);
						}
					}
					
					//TODO : apply this logic for update or copy or single instance
					//Adding reference genomes, these genomes are mapped to workflow,  or depend on Annotation set selected
					entityWorkflow.setReferenceFiles(referenceFiles);
					
					// Plugin ids from the model are merged into the entity's existing set, or into
					// a new sorted TreeSet. Null and already-present ids are skipped. Ids already
					// on the entity stay even when the model omits them. Only an empty or null
					// model plugin set clears the entity's set, in place.
					Set<Plugin> plugins = workflow.getPlugins();
					if(plugins != null && plugins.size() > 0){
						Set<String> entityPlugins = null;
						if (entityWorkflow.getPlugins() != null){
							entityPlugins = entityWorkflow.getPlugins();
						} else {
							entityPlugins = new TreeSet<>();
						}
						for (Plugin plugin: plugins){
							if(plugin.getId() != null && !entityPlugins.contains(plugin.getId())) {
								entityPlugins.add(plugin.getId());
							}							
						}
						entityWorkflow.setPlugins(entityPlugins);
					} else if(entityWorkflow.getPlugins() != null) {
						entityWorkflow.getPlugins().clear();
					}
					
					// The filter-chain DAO bean is named "filterDAO". Without a filter chain id,
					// the entity's filter chain is explicitly cleared.
					if (workflow.getFilterChain() != null && workflow.getFilterChain().getId() != null) {	
						try {		
							FilterChainDAO filterChainDAO = (FilterChainDAO)ApplicationContextProvider.getBean("filterDAO");
							//TODO : apply this logic for update or copy or single instance
							FilterChain filterChain = filterChainDAO.getAnalysisFilterById(workflow.getFilterChain().getId());
							//Todo:apply this logic to save and update or single instance
							entityWorkflow.setFilterChain(filterChain);
						} catch (GRDatabaseException e) {
							logger.error("GRDB Exception occured while retrieving FilterChain", e);
							throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
						} catch (GREntityNotFoundException e) {
							logger.error("GREntityNotFoundException occured while retrieving FilterChain", e);
							throw Util.getErrorCodeException(FILTERCHAINNOTFOUND_ERROR_CODE.getValue(),logger, e);
						}
					} else {
						entityWorkflow.setFilterChain(null);
					}
					
					// An unrecognised model variant type maps to "INVALID". In that case the
					// stored detection type is left untouched here instead of failing. A null
					// model value only logs a warning.
					if(workflow.getVariantTypeDetection() != null){
							String variantType = VariantType.getEntityVariantType(workflow.getVariantTypeDetection().toString());
							if(!variantType.equalsIgnoreCase("INVALID")) {
								entityWorkflow.setVarientDetectionType(variantType);
							}
					} else {
						logger.warn("VariantDetectionType is null");
					}
					
					// The blob must exist before module overrides can be applied. It stays null,
					// for example, when the operation matched none of the three branches or the
					// persisted workflow held no blob object.
					if(entitySerializableWorkflow == null) {
						logger.error("Blob Workflow is null");
						throw Util.getErrorCodeException(WorkflowException.WORKFLOW_BLOB_NULL.getValue(),logger, null);
					}
					//TODO : changing paramters by selected modules
					if ( workflow.getModules() != null) {
						// Each model module is matched by name in the blob, and modules with no
						// match are skipped. Selected parameter values are written into the entity
						// module, which is then stored back under its ini name, not its display
						// name.
						for (Module module : workflow.getModules()) {
							com.taldetec.ngs.ver.entities.Module entityModule = entitySerializableWorkflow.getModuleByName(module.getName());
							if(entityModule != null){
								List<ModuleParameter> moduleParameters = module.getParameters();
								if (moduleParameters != null && !moduleParameters.isEmpty()) {
									for (ModuleParameter moduleParameter : moduleParameters) {
										//Only updates paramter of each module for which have been
										//selected paramters values at the time of workflow creation
										doUpdateModuleParameter(entityModule, 
																moduleParameter.getName(), 
																moduleParameter.getValue());
									}
								}else
									logger.warn("moduleParameters is null or emtpy");
								entitySerializableWorkflow.getModules().put(entityModule.getIniName(), entityModule);
							}
						}
					}else
						logger.error("Modules are null or empty");
					
					// Serialization must follow the module updates, or the stored bytes would miss
					// the overrides. The byte array and the live object are both set so that they
					// describe the same workflow.
					byte[] blobWorkflow = SerializationUtils.serialize(entitySerializableWorkflow);
					entityWorkflow.setWorkflow(blobWorkflow);
					entityWorkflow.setEntitiesWorkflowObject(entitySerializableWorkflow);
				
					WorkflowUtil workflowUtil = (WorkflowUtil)ApplicationContextProvider.getBean("workflowUtil");
					
					// Primer handling runs after the blob is in place and receives the operation
					// string, so it can treat create and edit differently.
					workflowUtil.managePrimers(workflow, entityWorkflow,workflowUserOperation);
					//Check for CNV case and set Baseline
		
					ContainerDAO containerDAO = (ContainerDAO)ApplicationContextProvider.getBean("containerDAO");
					
					// The CNV baseline is attached only for a non-blank id. Lookup failures are
					// logged and not rethrown, so the workflow is still returned, just without
					// that baseline.
					if(containerDAO!= null && workflow.getBaseline() != null && workflow.getBaseline().getId() != null && 
							!workflow.getBaseline().getId().trim().isEmpty()){							
						try {
							Container cnvCont = containerDAO.getContainerById(workflow.getBaseline().getId());
							entityWorkflow.setCnvBaseline(cnvCont );
							
						} catch (GRDatabaseException e) {
							
							logger.error(e,e);
							
						} catch (GREntityNotFoundException e) {
							logger.error(e,e);
						}
					}
					
					// The report template is attached only when the DAO returns non-null. A
					// missing template raises FINALREPORTTEMPLATE_NOTFOUND.
					if(workflow.getReportTemplate() != null && workflow.getReportTemplate().getId() != null) {
						
						ReportTemplateDAO reportTemplateDAO = (ReportTemplateDAO)ApplicationContextProvider.getBean("reportTemplateDAO");
						ReportTemplate entityReportTemplate;
						
						try {
							
							entityReportTemplate = reportTemplateDAO.getReportTemplateById(workflow.getReportTemplate().getId());
							if(entityReportTemplate != null)
								entityWorkflow.setReportTemplate(entityReportTemplate);
							
						} catch (GRDatabaseException e) {
							logger.error("Failed to get report template with exception",e);
							throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
						} catch (GREntityNotFoundException e) {
							logger.error("Failed to get report template with exception",e);
							throw Util.getErrorCodeException(FINALREPORTTEMPLATE_NOTFOUND.getValue(),logger, e);
						}
						
					}
					
					try {
						
						// The stored app version comes from the model's application version, or
						// the latest if absent, through getAppVersion. It is independent of the
						// local appVersion used for the lookups above. Failures only log, leaving
						// the version unchanged.
						entityWorkflow.setAppVersion(getAppVersion(workflow.getApplicationVersion()));
						
					} catch (GRDatabaseException e) {
						
						logger.error(e,e);
						
					} catch (GREntityNotFoundException e) {
						logger.error(e,e);
					}
					
					return entityWorkflow;
		}
	
	/**
	 * Pairs entity primer sequences with model primers by case-insensitive name. Matches are
	 * mapped under the primer's name. Unmatched sequences are removed from the caller's set and
	 * also returned under the key "toRemoveObject". Example: sequences {A,B} and primers {a} give
	 * {"a"->A, "toRemoveObject"->{B}}, and the set becomes {A}. primers must be non-null whenever
	 * sequences is non-empty.
	 */
	private static Map<String, Object> compairModelwithEntity(
														Set<WorkflowPrimerSequence> workflowPrimerSequences,
														Set<Primer> primers) {
		Set<WorkflowPrimerSequence> toRemoveObject = null;
		Map<String, Object> matchSet = new HashMap<>();
		if(workflowPrimerSequences != null && !workflowPrimerSequences.isEmpty()){
			
			for(WorkflowPrimerSequence workflowPrimerSequence : workflowPrimerSequences){					
				boolean foundMatch= false;
				for (Primer primer : primers){						
						if(workflowPrimerSequence.getName().equalsIgnoreCase(primer.getName())){
							matchSet.put(primer.getName(), workflowPrimerSequence);
							foundMatch = true;
							break;						
						}
					}
				// Unmatched sequences are collected first and removed after the loop, because
				// removing them while iterating the same set would break the iteration.
				if(!foundMatch)	{
					if(toRemoveObject == null){
						toRemoveObject = new HashSet<>();
					}
					toRemoveObject.add(workflowPrimerSequence);
				}
			}		
			if(toRemoveObject != null)
				workflowPrimerSequences.removeAll(toRemoveObject);
		}
		
		if(toRemoveObject != null)
			matchSet.put("toRemoveObject", toRemoveObject);
		
		return matchSet;
	}
	
	
	/**
	 * Scans the module's parameters linearly and updates only the first whose trimmed name equals
	 * the requested name, ignoring case. The stored value is trimmed, so value must be non-null.
	 * If no name matches, the module is left unchanged.
	 */
	private static void doUpdateModuleParameter(
										com.taldetec.ngs.ver.entities.Module entityModule,
										String paramterNeedToUpdate,
										String value) {
		Collection<Parameter> parameters = entityModule.getParameters();
		
		Iterator<Parameter> paramIt =  parameters.iterator();
		
		while (paramIt.hasNext()){
			Parameter param = paramIt.next();
			String workFlowparamName = param.getName();
			if (workFlowparamName.trim().equalsIgnoreCase(paramterNeedToUpdate.trim())){
				Util.logInfo(logger, "updateing paramterNeedToUpdate = "+ paramterNeedToUpdate + ", value = " +value);
				param.setValue(value.trim());
				break;
			}
		}
	}
	
	/**
	 * Copies the annotation set's scalar fields onto an existing or new assembly. Species and
	 * status must be non-null. Reference files are not set here. updatedOn and updatedBy are
	 * always refreshed, and created fields are filled only when the model has no id, which means a
	 * new set.
	 */
	public static ReferenceAssembly serviceObjectToReferenceAssembly(AnnotationSet annotationSet, 
																	ReferenceAssembly ...referenceAssemblyArray){
		ReferenceAssembly referenceAssembly = null;
		
		if(referenceAssemblyArray != null && referenceAssemblyArray.length > 0){
			referenceAssembly = referenceAssemblyArray[0];
			if(referenceAssembly == null){
				referenceAssembly = new ReferenceAssembly();
			}
		} else {
			referenceAssembly = new ReferenceAssembly();
		}
		
		referenceAssembly.setName(annotationSet.getName());
		referenceAssembly.setDescription(annotationSet.getDescription());
		referenceAssembly.setFactoryProvided(annotationSet.isFactoryProvided()); //TODO: Need to fix in db
		referenceAssembly.setSpecies(annotationSet.getSpecies().getName());
		referenceAssembly.setStatus(annotationSet.getStatus().toString());
		
		// other field should be set in main method which will set 
		// reference genome seprately.
		if (annotationSet.getId() != null) {
			referenceAssembly.setUpdatedOn(com.taldetec.ionreporter.ir.services.util.Util
					.getUtilDateFromJodaDateTime(new DateTime()));
			referenceAssembly.setUpdatedBy(Util.getRequestor().getId());
		} else {
			referenceAssembly.setUpdatedOn(com.taldetec.ionreporter.ir.services.util.Util
					.getUtilDateFromJodaDateTime(new DateTime()));
			referenceAssembly.setUpdatedBy(Util.getRequestor().getId());
			// Created and updated timestamps come from separate DateTime instances, so on a new
			// assembly they can differ by a few milliseconds.
			referenceAssembly.setCreatedOn(com.taldetec.ionreporter.ir.services.util.Util
					.getUtilDateFromJodaDateTime(new DateTime()));
			referenceAssembly.setCreatedBy(Util.getRequestor().getId());
		}
		return referenceAssembly;
	}
	
	/**
	 * Fills a filter chain entity from the model and serializes the decision-support form into its
	 * content. A null model returns the blank or unchanged entity. A new chain, one with no model
	 * id, gets creator and updater audit fields and is never factory provided. A missing status
	 * defaults to PUBLISHED. Serialization failure becomes FATAL_ERROR.
	 */
	public static FilterChain serviceObjectToAnalysisFilter(com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain,
																								FilterChain... filterArr){
		// The decision-support build root is a global setting. It is reset on every call before
		// the model is converted.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		FilterChain entityFilter = null;
		if(filterArr != null && filterArr.length > 0){
			entityFilter = filterArr[0];
			if(entityFilter == null){
				entityFilter = new FilterChain();
			}
		} else {
			entityFilter = new FilterChain();
		}
		
		if(filterChain != null){
			entityFilter.setDescription(filterChain.getDescription());
			entityFilter.setName(filterChain.getName());
			AuthenticatedUser requestor = Util.getRequestor();
			if(null != filterChain.getId()){
				entityFilter.setUpdatedBy(requestor.getId());
				entityFilter.setUpdatedOn(new Date());
			}else {
				entityFilter.setCreatedBy(requestor.getId());
				entityFilter.setCreatedOn(new Date());
				entityFilter.setUpdatedBy(requestor.getId());
				entityFilter.setUpdatedOn(new Date());
				entityFilter.setFactoryProvided(false);
			}
			
			if(filterChain.getStatus() != null){
				entityFilter.setStatus(filterChain.getStatus().toString());
			}else {
				entityFilter.setStatus(FilterChainStatus.PUBLISHED.toString());//default value
			}
			
			//create a DSE filter chain
			com.taldetec.ngs.decisionsupport.FilterChain dseFilterChain = null;
			//Update
			
			if(entityFilter.getId() != null){
				// Both branches rebuild the content from the model through ServiceObjectToDSE, so
				// an existing chain's stored content is always replaced.
				dseFilterChain = ServiceObjectToDSE.serviceObjectToDSEFilterChain(filterChain);
			//copy ,save
			} else {
				dseFilterChain = ServiceObjectToDSE.serviceObjectToDSEFilterChain(filterChain);
			}
			
			try {
				String serializedContent = dseFilterChain.serialize();
				Util.logInfo(logger, "serializedContent : " +serializedContent);
				entityFilter.setContent(serializedContent);
			} catch (Exception e) {
				logger.error("Exception occured "+ e.getMessage(),e);
				throw Util.getErrorCodeException(FATAL_ERROR.getValue(), logger, e);
			}
		
		}
		
		return entityFilter;
	}
	
	/**
	 * Builds an annotation source entity. Its version comes from the existing entity's first
	 * linked application type, or the latest if there is none. It maps type and reference files
	 * and decides the uploaded-file id, table name and exists flag. It then replaces the
	 * application-type links with ones resolved at that version.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public static AnnotationSource serviceObjectToAnnotationSource(com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource annotationSource,
																AnnotationSource... entityAnnSrs){
		
		AnnotationSource entityAnnotationSource = null;
		WorkflowApplicationTypeDAO workflowApplicationTypeDAO = (WorkflowApplicationTypeDAO)ApplicationContextProvider.getBean("workflowApplicationTypeDAO");
		Version appVersion = null;
		try {
			if(entityAnnSrs != null  && entityAnnSrs.length > 0){
				entityAnnotationSource = entityAnnSrs[0];
				Set<ASWorkflowApplicationType> asWorkflowApplicationTypes = entityAnnotationSource != null ? entityAnnotationSource.getAsWorkflowApplicationTypes() : null;
				if( null != asWorkflowApplicationTypes && !asWorkflowApplicationTypes.isEmpty()){
					// Only the first link is read because of the break. Its application type row
					// supplies the version for every later lookup in this method.
					for (Iterator iterator = asWorkflowApplicationTypes.iterator(); iterator
							.hasNext();) {
						ASWorkflowApplicationType applicationType = (ASWorkflowApplicationType) iterator
								.next();
						GRWorkflowApplicationType workflowApplicationType = workflowApplicationTypeDAO.getWorkflowApplicationTypeById(applicationType.getWorkflowApplicationTypeId());
						appVersion = workflowApplicationType.getAppVersion();
						break;
					}
				}
				if(entityAnnotationSource == null){
					entityAnnotationSource = new AnnotationSource();
				}
			} else {
				entityAnnotationSource = new AnnotationSource();
			}
		} catch (GRDatabaseException e) {
			throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch (GREntityNotFoundException e) {
			throw Util.getErrorCodeException(WORKFLOW_APPLICATIONTYPE_NOTFOUND.getValue(),logger, e);
		}
		entityAnnotationSource.setName(annotationSource.getName());
		// Descriptive names are overwritten only for user-defined sources, so factory-provided
		// sources keep theirs.
		if (!annotationSource.isFactoryProvided()){
			entityAnnotationSource.setDescriptiveName(annotationSource.getName());
		}
		try {
			if (appVersion == null) {
				appVersion = getAppVersion(null);
			}
				// The resolved version is added to the entity's version set. Existing versions
				// stay, so the set can grow across edits.
				entityAnnotationSource.getApplicationVersions().add(appVersion);
		} catch (GRDatabaseException e) {
			throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch (GREntityNotFoundException e) {
			throw Util.getErrorCodeException(GRENTITY_NOTFOUND.getValue(),logger, e);
		}
		entityAnnotationSource.setVersion(annotationSource.getVersion());
		if(annotationSource.getStatus() != null){
			entityAnnotationSource.setStatus(annotationSource.getStatus().toString());
		}
		// The Util mapping is preferred. When it returns null, the model enum's raw name is stored
		// instead.
		AnnotationSourceType annotationSourceType = com.taldetec.ionreporter.ir.services.util.Util.convertModelSourceTypeToDesisionSupport(annotationSource.getType());
		if(annotationSourceType !=  null){
			entityAnnotationSource.setType(annotationSourceType.toString());
		}else {
			entityAnnotationSource.setType(annotationSource.getType().toString()); //put a mapping as soon field is mapped
		}
		entityAnnotationSource.setFactoryProvided(annotationSource.isFactoryProvided());
		Reference reference = annotationSource.getReference();
		// An explicit reference replaces the entity's reference ids with that single id. Otherwise
		// every reference file is listed, using an empty property map, and the first genomic
		// reference in list order becomes the only id.
		if(reference != null && entityAnnotationSource.getRefenceFileIds() != null){
			entityAnnotationSource.getRefenceFileIds().clear();
			entityAnnotationSource.getRefenceFileIds().add(reference.getId());	
		}else{
			ReferenceFileDAO referenceFileDAO = null;
			referenceFileDAO = (ReferenceFileDAO) ApplicationContextProvider
								.getBean("referenceFileDAO");
			Map<String, Object> propertyMap = new HashMap<String, Object>();
			List<ReferenceFile> referenceFileList = referenceFileDAO.getReferenceFileList(propertyMap);
			for (ReferenceFile referenceFile : referenceFileList) {
				if(ReferenceFileType.GENOMIC_REFERENCE.getValue().equalsIgnoreCase(referenceFile.getFileType())){ 
					entityAnnotationSource.getRefenceFileIds().clear();
					entityAnnotationSource.getRefenceFileIds().add(referenceFile.getReferenceFileId());
					break;
				}
			}
			
		}
		// For file-based types whose id matches an uploaded IRFile, that id is kept as the IR file
		// id. This check runs before the id can be cleared below.
		if(annotationSource.getType().isFileBased() && 
				isUploadCase(annotationSource.getId())){
			entityAnnotationSource.setIrFileId(annotationSource.getId());
		}
		// A newly published upload, other than a preferred transcript set, gets its table name
		// from the helper. Clearing the model id afterwards changes the caller's object and makes
		// the exists flag below false. The order of these steps matters.
		if(AnnotationSourceStatus.PUBLISHED.equals(annotationSource.getStatus()) && 
				isUploadCase(annotationSource.getId()) && !entityAnnotationSource.getType().equalsIgnoreCase("PREFERRED_TRANSCRIPT_SET")){
			AnnotationSetHelper annotationSetHelper = (AnnotationSetHelper)ApplicationContextProvider.getBean("annotationSetHelper");
			String tableName = "";
			try {
				tableName = annotationSetHelper.getAnnotationSourceTableName(annotationSource,annotationSourceType);
			} catch (Exception e) {
				throw Util.getErrorCodeException(ANNOTATIONSOURCE_NOTFOUND.getValue(),logger, e);
			}
			entityAnnotationSource.setTableName(tableName);
			annotationSource.setId(null);
		}
		// exists is true only when the model still carries an id after the upload handling above.
		if (annotationSource.getId() == null) {
			entityAnnotationSource.setExists(false);
			
		} else {
			entityAnnotationSource.setExists(true);
		}
		Set<ApplicationType> workflowApplicableApplicationTypes = annotationSource.getApplicableApplicationType();
		
		// A new set of application-type links is built and replaces the old one, with each type
		// resolved at appVersion. A null or empty model set leaves the existing links untouched.
		if(workflowApplicableApplicationTypes != null && !workflowApplicableApplicationTypes.isEmpty()){
			Set<ASWorkflowApplicationType> asWorkflowApplicationTypes = new HashSet<ASWorkflowApplicationType>();
			GRWorkflowApplicationType workflowApplicationType = null;
			for (ApplicationType applicableApplicationType : workflowApplicableApplicationTypes) {
				try {
					workflowApplicationType =  workflowApplicationTypeDAO.getWorkflowApplicationTypeByApplicationType(applicableApplicationType.toString(), appVersion);
				} catch (GRDatabaseException e) {
					throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
				} catch (GREntityNotFoundException e) {
					throw Util.getErrorCodeException(WORKFLOW_APPLICATIONTYPE_NOTFOUND.getValue(),logger, e);
				}
				
				ASWorkflowApplicationType asWorkflowApplicationType = new ASWorkflowApplicationType();
				asWorkflowApplicationType.setWorkflowApplicationTypeId(workflowApplicationType.getId());
				asWorkflowApplicationType.setAnnotationSource(entityAnnotationSource);
				asWorkflowApplicationTypes.add(asWorkflowApplicationType);
			}
			
			entityAnnotationSource.setAsWorkflowApplicationTypes(asWorkflowApplicationTypes);
		}
		
		
		return entityAnnotationSource;
	}
	
	/**
	 * Copies name, description, status and factory flag, and serializes the sections into the
	 * template bytes. Header-section logos are first replaced by the stored file's data. Failures
	 * in the logo lookup or serialization are only logged. An empty section list leaves the stored
	 * bytes unchanged. Only updater fields are set, never created fields.
	 */
	public static ReportTemplate serviceObjectToReportTemplate(
									FinalReportTemplate finalReportTemplate, 
									ReportTemplate ...reportTemplates){
		
		ReportTemplate reportTemplate = null;
		
		if(reportTemplates != null && reportTemplates.length > 0){
			reportTemplate = reportTemplates[0];
			if(reportTemplate == null){
				reportTemplate = new ReportTemplate();
			}
		} else {
			reportTemplate = new ReportTemplate();
		}
		
		if(finalReportTemplate != null){			
			reportTemplate.setName(finalReportTemplate.getName());
			reportTemplate.setDescription(finalReportTemplate.getDescription());
			
			//TODO : check final report template status
			
			if(finalReportTemplate.getStatus() != null){
				// Status is matched by enum name against the publish-status values, ignoring case.
				// A status outside LOCKED, PENDING and PUBLISHED leaves the entity's status
				// unchanged.
				if(finalReportTemplate.getStatus().name().equalsIgnoreCase(GenericPublishStatus.LOCKED.getValue()))
					reportTemplate.setStatus(GenericPublishStatus.LOCKED.getValue());
				else if(finalReportTemplate.getStatus().name().equalsIgnoreCase(GenericPublishStatus.PENDING.getValue()))
					reportTemplate.setStatus(GenericPublishStatus.PENDING.getValue());
				else if(finalReportTemplate.getStatus().name().equalsIgnoreCase(GenericPublishStatus.PUBLISHED.getValue()))
					reportTemplate.setStatus(GenericPublishStatus.PUBLISHED.getValue());
			}	
			reportTemplate.setFactoryProvided(finalReportTemplate.isFactoryProvided());
			
			List<FinalReportSection> finalReportSections = finalReportTemplate.getSections();
			
			//Setting report template sections
			if(finalReportSections != null && !finalReportSections.isEmpty()){
				for (FinalReportSection finalReportSection : finalReportSections) {
					
					if(finalReportSection instanceof  HeaderSection){
						
						HeaderSection headerSection = (HeaderSection) finalReportSection;
						HeaderSectionLogo headerSectionLogo = headerSection.getLogo();
						if (headerSectionLogo != null){

							// The model's logo is swapped for one built from the stored IRFile,
							// changing the caller's section objects before they are serialized. If
							// the lookup fails, the original logo object is kept.
							if (headerSectionLogo.getId() != null) {
								Util.logInfo(logger, "HEADER SECTION LOGO ID == "
										+ headerSectionLogo.getId());
								IRFileDAO<File> irFileDAOR = (IRFileDAO<File>) ApplicationContextProvider
										.getBean("irFileDAO");
								IRFile irFile = null;
								try {
									irFile = irFileDAOR
											.getIRFileById(headerSectionLogo
													.getId());
									headerSection
											.setLogo(EntityToServiceObject
													.irFileToServiceObjecHeaderSectionLogoFile(irFile));

									Util.logInfo(logger, "HEADER SECTION LOGO ID == "
											+ headerSection.getLogo()
													.getId());
									Util.logInfo(logger, "HEADER SECTION LOGO NAME == "
											+ headerSection.getLogo().getName());
									Util.logInfo(logger,
											"HEADER SECTION LOGO LENGTH == "
													+ headerSection.getLogo().getLength());
									Util.logInfo(logger,
											"HEADER SECTION LOGO MEDIA TYPE == "
													+ headerSection.getLogo()
															.getMediaType().toString());
								} catch (GRDatabaseException e) {
									logger.error(
											"GRDatabaseException " + e.getMessage(), e);
								} catch (GREntityNotFoundException e) {
									logger.error("GREntityNotFoundException "
											+ e.getMessage(), e);
								}

							} else {
								logger.error("HEADER SECTION LOGO ID IS NULL");
							}
						} else{
							logger.error("HEADER SECTION LOGO IS NULL");
						}// else end
					}			
				}//for end
				
				Util.logInfo(logger, "FINAL REPORT SECTION SIZE :: "+finalReportSections.size());
				
				// All sections, headers included, are wrapped and serialized together. An
				// IOException leaves the previous template bytes in place.
				DefaultFinalReportTemplate defaultFinalReportTemplate = new DefaultFinalReportTemplate();
				defaultFinalReportTemplate.setFinalReportSections(finalReportSections);
				try {
					Util.logInfo(logger,"Calling serialize method to convert sections into byte Array");
					Util.logInfo(logger,"DefaultFinalReportTemplate SIZE :: "+defaultFinalReportTemplate.getFinalReportSections().size());
					byte[] template = Serializer.serialize(defaultFinalReportTemplate);
					Util.logInfo(logger,"TEMPLATE BYTE ARRAY :: "+template.toString());
					reportTemplate.setTemplate(template);
				} catch (IOException e) {
					logger.error("IOException :: "+e.getMessage(),e);
				}
			
			}//if end
			
			//setting user info
			AuthenticatedUser requestor = Util.getRequestor();
			reportTemplate.setUpdatedBy(requestor.getId());
			reportTemplate.setUpdatedOn(new Date());
		} //if end
		
		return reportTemplate;
	}
	
	/**
	 * Sets the trimmed analysis name and the custom filter chain. DAO exceptions propagate to the
	 * caller. Without a filter chain id, the custom filter chain is cleared.
	 */
	public static Container serviceObjectToContainer(Analysis analysis, 
													Container ...containers)
													throws GRDatabaseException, GREntityNotFoundException {
		
		Container container = null;
		
		if(null != containers && containers.length > 0){
			container = containers[0];
			if(container == null){
				container = new Container();
			}
		} else {
			container = new Container();
		}
		
		container.setName(null != analysis.getName() ? analysis.getName().trim() : null );
		
		FilterChain entityFilterChain = null;
		com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain filterChain = analysis.getFilterChain();
		
		if (null != filterChain && filterChain.getId() != null) {
			Util.logInfo(logger, "FilterChain is not null, attching filterchain with container");
			FilterChainDAO filterChainDAO = (FilterChainDAO) ApplicationContextProvider
					.getBean("filterDAO");
			
			entityFilterChain = filterChainDAO.getAnalysisFilterById(filterChain.getId());
			// In this branch the model filter chain is already known to be non-null, so the
			// fetched entity is always attached.
			if(null != filterChain){
				Util.logInfo(logger, "Filterchain found for id :" + filterChain.getId());
				container.setCustomFilterChain(entityFilterChain);
			}
		}else {
			Util.logInfo(logger, "Setting CustomFilterChain to null");
			container.setCustomFilterChain(null);
		}
		return container;
	}
	
	/**
	 * Returns null when the plugin is null or ServiceObjectToDSE yields no AppMeta. Otherwise the
	 * id and name come from the AppMeta, not directly from the plugin.
	 */
	public static ContainerPlugin serviceObjectToContainerPlugin(Plugin plugin, String appVersion, String selectionType){
		ContainerPlugin containerPlugin = null;
		
		AppMeta appMeta = ServiceObjectToDSE.pluginToAppMeta(plugin, appVersion);
		if (null != plugin && null != appMeta) {
			containerPlugin = new ContainerPlugin();
			Util.logInfo(logger, "appMeta - app id - "+appMeta.getAppId());
			containerPlugin.setPluginId(appMeta.getAppId());
			Util.logInfo(logger, "appMeta - name - "+appMeta.getName());
			containerPlugin.setPluginName(appMeta.getName());
			Util.logInfo(logger, "appMeta - selection type - "+selectionType);
			containerPlugin.setSelectionType(selectionType);
		}
		
		return containerPlugin;
	}
	
	/**
	 * The factory flag comes from the caller, not from the primer. A null primer returns the given
	 * or new entity unchanged.
	 */
	public static WorkflowPrimerSequence serviceObjectToPrimerSequence(boolean isFactoryShippedPrimer,
																							Primer primer,
																							WorkflowPrimerSequence... workflowPrimerSequences){
		
		WorkflowPrimerSequence workflowPrimerSequence =  null;
		if(null != workflowPrimerSequences && workflowPrimerSequences.length > 0){
			workflowPrimerSequence = workflowPrimerSequences[0];
			if(workflowPrimerSequence == null){
				workflowPrimerSequence = new WorkflowPrimerSequence();
			}
		} else {
			workflowPrimerSequence = new WorkflowPrimerSequence();
		}
		if(null != primer){
			workflowPrimerSequence.setName(primer.getName());
			workflowPrimerSequence.setSequence(primer.getSequence());
			workflowPrimerSequence.setFactoryProvided(isFactoryShippedPrimer);
		}
		return workflowPrimerSequence;
	}
	
    /**
     * Maps grouping type to a container relation string with the same seven cases as
     * convertToContainerRelationshipTypes. Null or unlisted types fall back to SELF. Example:
     * PAIRED becomes SAMPLE_CONTROL and DNA_RNA_FUSION becomes DNA_RNA_FUSIONS.
     */
    private static String getContainerRelationType(SpecimenGroupType specimenGroupType) {
        String relation = Constants.ContainerRelationshipTypes.SELF.getValue();
        if (null != specimenGroupType) {
            if (specimenGroupType.equals(SpecimenGroupType.SINGLE)) {
                relation = Constants.ContainerRelationshipTypes.SELF.getValue();
            } else if (specimenGroupType.equals(SpecimenGroupType.PAIRED_TUMOR_NORMAL)) {
                relation = Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue();
            } else if (specimenGroupType.equals(SpecimenGroupType.TRIO)) {
                relation = Constants.ContainerRelationshipTypes.TRIO.getValue();
            }else if(specimenGroupType.equals(SpecimenGroupType.PAIRED)){
            	relation = Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue();
            } else if(specimenGroupType.equals(SpecimenGroupType.MULTI)){
            	//Todo need to update
            	relation = Constants.ContainerRelationshipTypes.MULTI.getValue();
            }else if(specimenGroupType.equals(SpecimenGroupType.DNA_RNA_FUSION)){
            	relation = Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue();
            } else if(specimenGroupType.equals(SpecimenGroupType.SINGLE_RNA_FUSION)) {
            	relation = Constants.ContainerRelationshipTypes.SINGLE_RNA_FUSION.getValue();
            }
        }

        return relation;
    }

	/**
	 * With an id, the stored IRFile is returned directly, ignoring both the supplied entity and
	 * the bundle's fields. If that lookup fails, the stack trace is printed and the bundle's
	 * fields are copied onto the supplied or new entity. A null bundle logs and returns null.
	 */
	public static IRFile serviceObjectAnalysisResultBundleToIRFile(AnalysisResultsBundle analysisResultsBundle,
															IRFile... irFiles) {
		IRFile irFile = null ;
		if(analysisResultsBundle != null){
			
			if(irFiles != null && irFiles.length > 0){
				irFile = irFiles[0];
				if(irFile == null){
					irFile = new IRFile();
				}
			} else {
				irFile = new IRFile();
			}
			if(analysisResultsBundle.getId() != null){
				@SuppressWarnings("unchecked")
				IRFileDAO<File> irFileDAO = (IRFileDAO<File>) ApplicationContextProvider.getApplicationContext().getBean(IRFileDAO.class);
				try {
					irFile = irFileDAO.getIRFileById(analysisResultsBundle.getId());
					return irFile;
					
				} catch (GRDatabaseException | GREntityNotFoundException e) {
					e.printStackTrace();
				}
				
			}
			if(analysisResultsBundle.getMediaType() != null ) irFile.setMediaType(analysisResultsBundle.getMediaType().getContentType());
			irFile.setFileName(analysisResultsBundle.getName());
			irFile.setLength(analysisResultsBundle.getLength());
			
		} else {
			logger.error("AnalysisResultsBundle object is null");
		}
		return irFile;
	}
												
	/**
	 * The model id names an annotation source, whose IR file id is then used to fetch the stored
	 * IRFile. If either lookup fails, the model's media type, length, name and status are copied
	 * instead, so status must be non-null.
	 */
	public static IRFile serviceObjectFileBasedAnnotationSourceToIRFile(
																FileBasedAnnotationSource fileBasedAnnotationSource,
																		IRFile ...irFiles){
		IRFile irFile = null ;
		if(fileBasedAnnotationSource != null){
			
			if(irFiles != null && irFiles.length > 0){
				irFile = irFiles[0];
				if(irFile == null){
					irFile = new IRFile();
				}
			} else {
				irFile = new IRFile();
			}
			if(fileBasedAnnotationSource.getId() != null){
				AnnotationSourceDAO annotationSourceDAO = ApplicationContextProvider.getApplicationContext().getBean(AnnotationSourceDAO.class);
				@SuppressWarnings("unchecked")
				IRFileDAO<File> irFileDAO = (IRFileDAO<File>) ApplicationContextProvider.getApplicationContext().getBean(IRFileDAO.class);
				try {
					AnnotationSource annotationSource = annotationSourceDAO.getAnnotationSourceById(fileBasedAnnotationSource.getId());
					irFile = irFileDAO.getIRFileById(annotationSource.getIrFileId());
					return irFile;
					
				} catch (GRDatabaseException | GREntityNotFoundException e) {
					e.printStackTrace();
				}
				
			}
			if(fileBasedAnnotationSource.getMediaType() != null ) irFile.setMediaType(fileBasedAnnotationSource.getMediaType().getContentType());
			
			irFile.setLength(fileBasedAnnotationSource.getLength());
			irFile.setFileName(fileBasedAnnotationSource.getFileName());
			irFile.setStatus(fileBasedAnnotationSource.getStatus().toString());
			
		} else {
			logger.error("FileBasedAnnotationSource object is null");
		}
		return irFile;
	}
    /**
     * Maps a specimen role to its stored relationship string. PROBAND becomes SELF, DNA_FUSION
     * becomes DNA and RNA_FUSION becomes RNA. Null or unlisted roles default to SELF.
     */
    public static String convertToSpecimenRelationshipTypes(SpecimenRelationship role) {
        String roleStr = Constants.SpecimenRelationshipTypes.SELF.getValue();

        if (null != role) {
            if (role.equals(SpecimenRelationship.PROBAND)) {
                roleStr = Constants.SpecimenRelationshipTypes.SELF.getValue();
            } else if (role.equals(SpecimenRelationship.TUMOR)) {
                roleStr = Constants.SpecimenRelationshipTypes.TUMOR.getValue();
            } else if (role.equals(SpecimenRelationship.NORMAL)) {
                roleStr = Constants.SpecimenRelationshipTypes.NORMAL.getValue();
            } else if (role.equals(SpecimenRelationship.FATHER)) {
                roleStr = Constants.SpecimenRelationshipTypes.FATHER.getValue();
            } else if (role.equals(SpecimenRelationship.MOTHER)) {
                roleStr = Constants.SpecimenRelationshipTypes.MOTHER.getValue();
            }else if(role.equals(SpecimenRelationship.SAMPLE)){
            	roleStr = Constants.SpecimenRelationshipTypes.SAMPLE.getValue();
            } else if(role.equals(SpecimenRelationship.CONTROL)){
            	roleStr = Constants.SpecimenRelationshipTypes.CONTROL.getValue();
            } else if(role.equals(SpecimenRelationship.NONE)){
            	roleStr = Constants.SpecimenRelationshipTypes.NONE.getValue();
            } else if(role.equals(SpecimenRelationship.DNA_FUSION)){
            	roleStr = Constants.SpecimenRelationshipTypes.DNA.getValue();
            } else if(role.equals(SpecimenRelationship.RNA_FUSION)){
            	roleStr = Constants.SpecimenRelationshipTypes.RNA.getValue();
            }
        }
        return roleStr;
    }
    
    /**
     * Used by getSerializedWorkflow to build the relation key for the template lookup. Null or
     * unlisted types give SELF.
     */
    public static String convertToContainerRelationshipTypes(SpecimenGroupType type) {
    	String roleStr = Constants.ContainerRelationshipTypes.SELF.getValue();

        if (null != type) {
            if (type.equals(SpecimenGroupType.SINGLE)) {
            	roleStr = Constants.ContainerRelationshipTypes.SELF.getValue();
            } else if (type.equals(SpecimenGroupType.PAIRED_TUMOR_NORMAL)) {
            	roleStr = Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue();
            } else if (type.equals(SpecimenGroupType.TRIO)) {
            	roleStr = Constants.ContainerRelationshipTypes.TRIO.getValue();
            } else if(type.equals(SpecimenGroupType.PAIRED)){
        		roleStr = Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue();
            } else if(type.equals(SpecimenGroupType.DNA_RNA_FUSION)) {
            	roleStr = Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue();
            } else if(type.equals(SpecimenGroupType.SINGLE_RNA_FUSION)) {
            	roleStr = Constants.ContainerRelationshipTypes.SINGLE_RNA_FUSION.getValue();
            } else if(type.equals(SpecimenGroupType.MULTI)){
            	roleStr = Constants.ContainerRelationshipTypes.MULTI.getValue();
            }
        }
        return roleStr;
    }

	/**
	 * Copies the invoice header, with purchase-order fields null when there is no purchase order;
	 * invoice currency must be non-null. Each entry becomes a new InvoiceDetail linked back to the
	 * transaction, and existing details are never reused. The collected set replaces any previous
	 * details. Null or empty items leave the details as they were.
	 */
	public static LTCreditTransaction AnalysisInvoiceToEntityObject(AnalysisInvoice analysisInvoice,
			LTCreditTransaction... creditTransactions) {
		Util.logInfo(logger, "started conversion of analysis invoice to LTCreditTransaction");
		LTCreditTransaction creditTransaction = null;
		if(null != creditTransactions && creditTransactions.length > 0){
			creditTransaction = creditTransactions[0];
			if(creditTransaction == null){
				creditTransaction = new LTCreditTransaction();
			}
		} else {
			creditTransaction = new LTCreditTransaction();
		}
		creditTransaction.setDescription(analysisInvoice.getDescription());
		creditTransaction.setTransactionDate(com.taldetec.ionreporter.ir.services.util.Util.getUtilDateFromJodaDateTime(analysisInvoice.getInvoiceDate()));
		creditTransaction.setCurrencyCode(analysisInvoice.getCurrency().getCurrencyCode());
		creditTransaction.setTotalPrice(analysisInvoice.getInvoiceTotal());
		creditTransaction.setPromoCode(null != analysisInvoice.getPurchaseOrder() ? analysisInvoice.getPurchaseOrder().getPromotionCode() : null);
		creditTransaction.setCustomerPurchaseOrder(null != analysisInvoice.getPurchaseOrder() ? analysisInvoice.getPurchaseOrder().getNumber() : null);
		List<AnalysisInvoiceEntry> items = analysisInvoice.getItems();
		if(null != items && !items.isEmpty()){
			Set<InvoiceDetail> invoiceDetails = new HashSet<InvoiceDetail>();
			for (AnalysisInvoiceEntry item : items) {
				InvoiceDetail invoiceDetail = AnalysisInvoiceEntryToEntityObject(item);
				invoiceDetail.setLtCreditTransaction(creditTransaction);
				if(null != invoiceDetail){
					invoiceDetails.add(invoiceDetail);
				}				
			}
			creditTransaction.setInvoceDetails(invoiceDetails);
		}
		Util.logInfo(logger, "ended conversion of analysis invoice to LTCreditTransaction");
		return creditTransaction;
	}
	
	/**
	 * Converts a plugin invoice and merges entries that share a SKU. An existing transaction keeps
	 * its detail set and adds to it, while a new one starts with an empty set. Header fields and
	 * the purchase-order handling are the same as for analysis invoices.
	 */
	public static LTCreditTransaction pluginInvoiceToEntityObject(PluginInvoice pluginInvoice,
			LTCreditTransaction... creditTransactions) {
		Util.logInfo(logger, "started conversion of Plugin Invoice to LTCreditTransaction");
		LTCreditTransaction creditTransaction = null;
		Set<InvoiceDetail> invoiceDetails = null;
		if(null != creditTransactions && creditTransactions.length > 0){
			Util.logInfo(logger, "started conversion of Plugin Invoice to LTCreditTransaction with old transaction");
			creditTransaction = creditTransactions[0];
			if(creditTransaction == null){
				creditTransaction = new LTCreditTransaction();
				invoiceDetails = new HashSet<InvoiceDetail>();
			} else {
				invoiceDetails = creditTransaction.getInvoceDetails();
			}
		} else {
			creditTransaction = new LTCreditTransaction();
			invoiceDetails = new HashSet<InvoiceDetail>();
		}
		creditTransaction.setDescription(pluginInvoice.getDescription());
		creditTransaction.setTransactionDate(com.taldetec.ionreporter.ir.services.util.Util.getUtilDateFromJodaDateTime(pluginInvoice.getInvoiceDate()));
		creditTransaction.setCurrencyCode(pluginInvoice.getCurrency().getCurrencyCode());
		creditTransaction.setTotalPrice(pluginInvoice.getInvoiceTotal());
		creditTransaction.setPromoCode(null != pluginInvoice.getPurchaseOrder() ? pluginInvoice.getPurchaseOrder().getPromotionCode() : null);
		creditTransaction.setCustomerPurchaseOrder(null != pluginInvoice.getPurchaseOrder() ? pluginInvoice.getPurchaseOrder().getNumber() : null);
		List<PluginInvoiceEntry> items = pluginInvoice.getItems();
		InvoiceDetail invoiceDetail = null;
		if(null != items && !items.isEmpty()){
			Map<String, InvoiceDetail> inDetailMap = new HashMap<String, InvoiceDetail>();
			for (PluginInvoiceEntry item : items) {
				// When the detail set is non-empty, each entry is written into the first element
				// of a new iterator. Every entry in that case therefore overwrites the same detail
				// object.
				if(null != invoiceDetails && invoiceDetails.size() > 0){
					Util.logInfo(logger, "started conversion of Plugin Invoice to LTCreditTransaction with old transaction" );
					Iterator<InvoiceDetail> itr = invoiceDetails.iterator();
					invoiceDetail = pluginInvoiceEntryToEntityObject(item, itr.next());
				} else {
					Util.logInfo(logger, "started conversion of Plugin Invoice to LTCreditTransaction with new transaction" );
					invoiceDetail = pluginInvoiceEntryToEntityObject(item);
				}
				if(null != invoiceDetail){
					invoiceDetail.setLtCreditTransaction(creditTransaction);
				}
				// A repeated SKU adds its quantity to the stored detail and recomputes the total,
				// and the detail just built for it is dropped. Example: qty 2 then qty 3 at price
				// 10 gives quantity 5 and total 50.
				if(inDetailMap.containsKey(invoiceDetail.getSku())){
					invoiceDetail = inDetailMap.get(invoiceDetail.getSku());
					invoiceDetail.setQuentity(invoiceDetail.getQuentity() + item.getQuantity());
					invoiceDetail.setTotalPrice(invoiceDetail.getQuentity() * invoiceDetail.getPricePerSKU());
					continue;
				} else {
					inDetailMap.put(invoiceDetail.getSku(), invoiceDetail);
				}
				
			}
			invoiceDetails.addAll(inDetailMap.values());
			creditTransaction.setInvoceDetails(invoiceDetails);				
		}
		Util.logInfo(logger, "ended conversion of plugin invoice to LTCreditTransaction");
		return creditTransaction;
	}
	
	/**
	 * Copies one entry's fields, including the entry's own total, which is not recomputed from
	 * quantity and price. Currency must be non-null.
	 */
	public static InvoiceDetail  AnalysisInvoiceEntryToEntityObject(AnalysisInvoiceEntry analysisInvoiceEntry,
								InvoiceDetail... invoiceDetails) {
		Util.logInfo(logger, "started conversion of AnalysisInvoiceEntry to InvoiceDetail");
		InvoiceDetail invoiceDetail = null;
		
		if(null != invoiceDetails && invoiceDetails.length > 0){
			invoiceDetail = invoiceDetails[0];
			if(invoiceDetail == null){
				invoiceDetail = new InvoiceDetail();
			}
		} else {
			invoiceDetail = new InvoiceDetail();
		}
		invoiceDetail.setName(analysisInvoiceEntry.getName());
		invoiceDetail.setDescription(analysisInvoiceEntry.getDescription());
		invoiceDetail.setSku(analysisInvoiceEntry.getSKU());
		invoiceDetail.setQuentity(analysisInvoiceEntry.getQuantity());
		invoiceDetail.setPricePerSKU(analysisInvoiceEntry.getPricePerSKU());
		invoiceDetail.setTotalPrice(analysisInvoiceEntry.getTotal());
		invoiceDetail.setCurrencyCode(analysisInvoiceEntry.getCurrency().getCurrencyCode());
		
		Util.logInfo(logger, "ended conversion of AnalysisInvoiceEntry to InvoiceDetail");
		return invoiceDetail;
	}
	
	/**
	 * Same field copy as the analysis variant. The length log reads the varargs array before the
	 * null check, which is fine for a normal varargs call because that always passes an array.
	 */
	public static InvoiceDetail  pluginInvoiceEntryToEntityObject(PluginInvoiceEntry pluginInvoiceEntry,
										InvoiceDetail... invoiceDetails) {
		Util.logInfo(logger, "started conversion of pluginInvoiceEntry to InvoiceDetail");
		InvoiceDetail invoiceDetail = null;
		Util.logInfo(logger, "started conversion  checking for invoice data" + invoiceDetails.length);
		if(null != invoiceDetails && invoiceDetails.length > 0){
			invoiceDetail = invoiceDetails[0];
			if(invoiceDetail == null){
				invoiceDetail = new InvoiceDetail();
			}
		} else {
			invoiceDetail = new InvoiceDetail();
		}
		invoiceDetail.setName(pluginInvoiceEntry.getName());
		invoiceDetail.setDescription(pluginInvoiceEntry.getDescription());
		invoiceDetail.setSku(pluginInvoiceEntry.getSKU());
		invoiceDetail.setQuentity(pluginInvoiceEntry.getQuantity());
		invoiceDetail.setPricePerSKU(pluginInvoiceEntry.getPricePerSKU());
		invoiceDetail.setTotalPrice(pluginInvoiceEntry.getTotal());
		invoiceDetail.setCurrencyCode(pluginInvoiceEntry.getCurrency().getCurrencyCode());
		Util.logInfo(logger, "ended conversion of pluginInvoiceEntry to InvoiceDetail");
		return invoiceDetail;
	}
    
    /**
     * An existing informatics entity keeps its current baseline type, re-fetched by id, and
     * baseline.getType() is ignored; that entity must already have a baseline type. A new one
     * looks the type up by name at the latest version. If the DAO bean is missing, the baseline
     * type is set to null.
     */
    public static CNVInformatics cnvBaselineToEntityObject(CNVBaseline baseline, 
    		CNVInformatics ... cnvInformatics) throws GRDatabaseException, GREntityNotFoundException {
    	CNVInformatics informatics = null;
    	String cnvBaselineTypeId = null;
    	if(null != cnvInformatics && cnvInformatics.length > 0){
    		informatics = cnvInformatics[0];
    		if(null != informatics) {
    			cnvBaselineTypeId = informatics.getCnvBaselineType().getId();
    		}
    		if(null == informatics) {
    			informatics = new CNVInformatics();
    		}
    	} else {
    		informatics = new CNVInformatics();
    	}
    	CNVBaselineTypeDAO cnvBaselineTypeDAO = (CNVBaselineTypeDAO) ApplicationContextProvider.getBean("cnvBaselineTypeDAO");
    	LatestVersionProvider latestVersionProvider = (LatestVersionProvider)ApplicationContextProvider.getBean("latestVersionProvider");
		CNVBaselineType baselineType = null;
    	if(null != cnvBaselineTypeDAO) {
    			if(null != cnvBaselineTypeId) {
    				baselineType = cnvBaselineTypeDAO.getCNVBaselineTypeById(cnvBaselineTypeId);
    			} else {
    				baselineType = cnvBaselineTypeDAO.getCNVBaselineTypeByName(baseline.getType().toString(),
    																			latestVersionProvider.getLatestVersion());
    			}
    	}
    	informatics.setCnvBaselineType(baselineType);
		return informatics;
    	
    }
    
	public static ReferenceFile targetRegionFileToEntityObject(
			TargetRegionFile targetRegionFile, ReferenceFile... referenceFiles) {
		Util.logInfo(logger, "start targetRegionFileToEntityObject ");

		ReferenceFile referenceFile = null;
		if (null != referenceFiles && referenceFiles.length > 0) {
			referenceFile = referenceFiles[0];
			if (referenceFile == null) {
				referenceFile = new ReferenceFile();
			}
		} else {
			referenceFile = new ReferenceFile();
		}
		
		// Strips only the last extension. "panel.v2.bed" becomes "panel.v2", a name with no dot is
		// unchanged, and "a." stays as is because at least one non-dot character must follow the
		// dot.
		String fileNameWithoutExt = targetRegionFile.getName().replaceFirst("[.][^.]+$", "");
		
        referenceFile.setName(fileNameWithoutExt);
        //TODO This is the reference file type. Need to check from where we will get this from ? is it user selectable 
        //or will be set from backend
        referenceFile.setFileType(ReferenceFileType.BED.getValue());
        //TODO This should be dynamic. Need to set the correct status
        referenceFile.setStatus(targetRegionFile.getStatus().toString());
        //TODO How to set this exists.
        referenceFile.setExists(true);
        // User-uploaded target regions are stored as BED files that exist and are not factory
        // provided. The technology comes from the target region type, and the IAD number is copied
        // as given.
        referenceFile.setFactoryProvided(false);
        //TODO need to check if this technology is dependent on targetRegionFile->TargetRegionType model obj value. if yes need to set this according to that.
        referenceFile.setTechnology(getTargetRegionType(targetRegionFile.getType()));
        referenceFile.setIadNo(targetRegionFile.getIadNumber());
        
        Util.logInfo(logger, "end targetRegionFileToEntityObject");
		return referenceFile;
	}

	 /**
	  * Maps the six listed target region types to technology strings. A null input is logged and
	  * returns null. An unlisted type also returns null, but without logging.
	  */
	 private static String getTargetRegionType(TargetRegionType targetRegionType) {
	        
		 	String type = null;
	    	if(null != targetRegionType) {
	          if(targetRegionType.equals(TargetRegionType.ION_AMPLISEQ))
	        	  type = ReferenceFileTechnology.ION_AMPLISEQ_GENEPANEL_TECHNOLOGY.getValue();
	          else if(targetRegionType.equals(TargetRegionType.ION_AMPLISEQ_EXOME))
	        	  type = ReferenceFileTechnology.ION_AMPLISEQ_EXOME_TECHNOLOGY.getValue();
	          else if(targetRegionType.equals(TargetRegionType.ION_TARGETSEQ))
	        	  type = ReferenceFileTechnology.ION_TARGETSEQ_TECHNOLOGY.getValue();
	      	else if(targetRegionType.equals(TargetRegionType.OTHER_AMPLICON))
	           	  type = ReferenceFileTechnology.OTHER_AMPLICON_TECH_GENEPANEL_TECHNOLOGY.getValue();
	          else if(targetRegionType.equals(TargetRegionType.OTHER_AMPLICON_EXOME))
	          	  type = ReferenceFileTechnology.OTHER_AMPLICON_TECH_EXOM_TECHNOLOGY.getValue();
	          else if(targetRegionType.equals(TargetRegionType.OTHER_HYBRIDIZATION))
	           	  type = ReferenceFileTechnology.OTHER_HYBRIDIZATION_TECH_TECHNOLOGY.getValue();
	        } else {
	        	logger.error("Empty or null TargetRegionType returning null ");
	        }
	    	return type;
	    }

	public static ReferenceFile hotspotRegionFileToEntityObject(
			HotspotRegionFile file, ReferenceFile... referenceFiles) {
		Util.logInfo(logger, "start hotspotRegionFileToEntityObject ");

		ReferenceFile referenceFile = null;
		if (null != referenceFiles && referenceFiles.length > 0) {
			referenceFile = referenceFiles[0];
			if (referenceFile == null) {
				referenceFile = new ReferenceFile();
			}
		} else {
			referenceFile = new ReferenceFile();
		}
		
		// Uses the same last-extension stripping as target region files. Hotspot files get no
		// technology and no IAD number.
		String fileNameWithoutExt = file.getName().replaceFirst("[.][^.]+$", "");
		
        referenceFile.setName(fileNameWithoutExt);
        //TODO This is the reference file type. Need to check from where we will get this from ? is it user selectable 
        //or will be set from backend
        referenceFile.setFileType(ReferenceFileType.HOTSPOT_BED.getValue());
        //TODO This should be dynamic. Need to set the correct status
        referenceFile.setStatus(file.getStatus().toString());
        //TODO How to set this exists.
        referenceFile.setExists(true);
        referenceFile.setFactoryProvided(false);
    
        Util.logInfo(logger, "end hotspotRegionFileToEntityObject");
		return referenceFile;
	}

	public static ReferenceFile fusionPanelFileToEntityObject(
			FusionPanelFile file, String designName, String designSolutionId, ReferenceFile... referenceFiles) {
		Util.logInfo(logger, "start FusionPanelFileToEntityObject ");

		ReferenceFile referenceFile = null;
		if (null != referenceFiles && referenceFiles.length > 0) {
			referenceFile = referenceFiles[0];
			if (referenceFile == null) {
				referenceFile = new ReferenceFile();
			}
		} else {
			referenceFile = new ReferenceFile();
		}
		
		
        // The design name becomes both the name and the panel name, and the design solution id is
        // stored as the IAD number. The uploaded file's own name is not used.
        referenceFile.setName(designName);
        //TODO This is the reference file type. Need to check from where we will get this from ? is it user selectable 
        //or will be set from backend
        referenceFile.setFileType(ReferenceFileType.FUSION_PANEL.getValue());
        //TODO This should be dynamic. Need to set the correct status
        referenceFile.setStatus(file.getStatus().toString());
        //TODO How to set this exists.
        referenceFile.setExists(true);
        referenceFile.setFactoryProvided(file.isFactoryProvided());
        referenceFile.setPanelName(designName);
        referenceFile.setIadNo(designSolutionId);
    
        Util.logInfo(logger, "end FusionPanelFileToEntityObject");
		return referenceFile;
	}
	
	/**
	 * Fills the stored report: template id, signer taken from the model's creator, status, a fixed
	 * "MG" type and a publish date taken from the model's creation time. The report XML comes from
	 * getReportXML and is stored compressed. With no XML, the stored data becomes null.
	 */
	public static AnalysisReport analysisReportToEntityObject(
									com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport analysisReport, 
									AnalysisReport... entityAnalysisReports) throws IOException {
		Util.logInfo(logger, "start AnalysisReportToEntityObject ");

		AnalysisReport entityAnalysisReport = null;
		if (null != entityAnalysisReports && entityAnalysisReports.length > 0) {
			entityAnalysisReport = entityAnalysisReports[0];
			if (entityAnalysisReport == null) {
				entityAnalysisReport = new AnalysisReport();
			}
		} else {
			entityAnalysisReport = new AnalysisReport();
		}

		if(null != analysisReport.getTemplate())
		{	
			Util.logInfo(logger, "setReportTemplateId");	
			entityAnalysisReport.setReportTemplateId(analysisReport.getTemplate().getId());
		}
		if (null != analysisReport.getCreatedBy()) {
			Util.logInfo(logger, " setSignedOffBy "+ analysisReport.getCreatedBy().getId());
			entityAnalysisReport.setSignedOffBy(analysisReport.getCreatedBy().getId());
		}
		if(null != analysisReport.getStatus()) {
			Util.logInfo(logger, "setStatus");	
			entityAnalysisReport.setStatus(analysisReport.getStatus().toString());
		}
		entityAnalysisReport.setReportType("MG"); //hardcoded
		
		
		entityAnalysisReport.setPublishedOn(Util.getUtilDateFromJodaDateTime(analysisReport.getCreatedOn()));
		
		String reportXML = getReportXML(analysisReport);
		byte[] compressedReportXML = null;
		if(null != reportXML){
			// getBytes() with no argument encodes using the platform default charset before
			// compression.
			compressedReportXML = ZipUtil.compress(reportXML.getBytes());
		}

		entityAnalysisReport.setFinalReportXMLData(compressedReportXML);
				
		Util.logInfo(logger, "end AnalysisReportToEntityObject");
		return entityAnalysisReport;
	}

	/**
	 * Copies each non-null report section into a SerializedFinalReport and renders it as XML with
	 * the shared "irXStream" XStream bean. Comments and annotations on reported variants are
	 * filtered in place, so only included ones remain in the caller's model.
	 */
	private static String getReportXML(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport analysisReport) throws IOException {
		SerializedFinalReport finalReport = new SerializedFinalReport();

	if(null != analysisReport.getBackgroundSection()){
		Util.logInfo(logger, "setBackgroundSection");
		finalReport.setBackgroundSection(analysisReport.getBackgroundSection());
	}
	if (null != analysisReport.getHeaderSection()) {
		Util.logInfo(logger, "setheaderSection");
		HeaderSectionData headerSection = analysisReport.getHeaderSection();
		// The header section is added only when it has a template with a logo id. A header without
		// a logo id is left out of the XML entirely. A failed logo lookup still adds the header,
		// with its original logo.
		if( null != headerSection.getTemplate()){
			HeaderSectionLogo headerSectionLogo = headerSection.getTemplate().getLogo();
			Util.logInfo(logger, "Converting logo stub to SL impl");
			if(null != headerSectionLogo && headerSectionLogo.getId() != null){
				Util.logInfo(logger, "Logo Id is :::  "+headerSectionLogo.getId());
				
				// Get irFile using above ID and cast it into HeaderSectionLogoFile()
				IRFile irFile = null;
				IRFileDAO<File> irFileDAOR = (IRFileDAO<File>) ApplicationContextProvider.getBean("irFileDAO");
				try {
					irFile = irFileDAOR.getIRFileById(headerSectionLogo.getId());
					headerSection.getTemplate().setLogo(EntityToServiceObject.irFileToServiceObjecHeaderSectionLogoFile(irFile));
					
				} catch (GRDatabaseException e) {
					logger.error("GRDatabaseException " + e.getMessage(), e);
				} catch (GREntityNotFoundException e) {
					logger.error("GREntityNotFoundException "+ e.getMessage(), e);
					
				}

				Util.logInfo(logger, "logo casted and set in HeaderSection");
		
				finalReport.setHeaderSection(headerSection);
				Util.logInfo(logger, "Header section is set in final report");
			}
		}
	}
	if (null != analysisReport.getAnalysisInformationSection()) {
		Util.logInfo(logger, "setanalysisInformationSection");
		finalReport.setAnalysisInformationSection(analysisReport.getAnalysisInformationSection());
	}
	if (null != analysisReport.getCommentsSection()) {
		Util.logInfo(logger, "setcommentsSection");
		finalReport.setCommentsSection(analysisReport.getCommentsSection());
	}
	if (null != analysisReport.getDisclaimerSection()) {
		Util.logInfo(logger, "setdisclaimerSection");
		finalReport.setDisclaimerSection(analysisReport.getDisclaimerSection());
	}
	if (null != analysisReport.getReportedVariantsSection()) {
		Util.logInfo(logger, "setreportedVariantsSection");
		finalReport.setReportedVariantsSection(analysisReport.getReportedVariantsSection());
	}
	if (null != analysisReport.getSamplesOverviewSection()) {
		Util.logInfo(logger, "setsamplesOverviewSection");
		finalReport.setSamplesOverviewSection(analysisReport.getSamplesOverviewSection());
	}
	if (null != analysisReport.getVariantDetailsSection()) {
		Util.logInfo(logger, "set variantDetailsSection");
		
		List<ReportedVariantDetail> reportedVariants = analysisReport.getVariantDetailsSection().getReportedVariants();
		
		if (null != reportedVariants && !reportedVariants.isEmpty()) {
			Util.logInfo(logger, "creating a list of comment which are selected by User, to store the same in DB ");
			for (ReportedVariantDetail reportedVariantDetail : reportedVariants) {
				List<ReportedVariantDetailComment> recievedComments = reportedVariantDetail.getComments();
				// A fresh list receives copies of only the included comments as
				// ReportedVariantDetailCommentImpl objects. The variant's comment list is replaced
				// even when nothing is included.
				List<ReportedVariantDetailComment> commentsToPublish = new ArrayList<ReportedVariantDetailComment>();
				if (null != recievedComments) {
					Util.logInfo(logger, "recievedComments list size is " + recievedComments.size());
					for (ReportedVariantDetailComment recievedComment : recievedComments) {
						if (recievedComment.isIncluded()) {
							ReportedVariantDetailCommentImpl reportedVariantDetailCommentImpl = new ReportedVariantDetailCommentImpl();
							Util.logInfo(logger, "recievedComment.getMessage() " + recievedComment.getMessage());
							reportedVariantDetailCommentImpl
											.setId(recievedComment.getId());
							reportedVariantDetailCommentImpl
											.setMessage(recievedComment.getMessage());
							reportedVariantDetailCommentImpl
											.setIncluded(recievedComment.isIncluded());
							reportedVariantDetailCommentImpl
											.setCreatedBy(recievedComment.getCreatedBy());
							reportedVariantDetailCommentImpl
											.setCreatedOn(recievedComment.getCreatedOn());
							reportedVariantDetailCommentImpl
											.setLastModifiedBy(recievedComment.getLastModifiedBy());
							reportedVariantDetailCommentImpl
											.setLastModifiedOn(recievedComment.getLastModifiedOn());
							Util.logInfo(logger, "recieved comment casted");
							commentsToPublish.add(reportedVariantDetailCommentImpl);
							Util.logInfo(logger, "added recievedComment ******  commentsToPublish size "
																		+ commentsToPublish.size());
						}
					}
					Util.logInfo(logger, "FINAL comments list size to be stored in DB for this reportedVariantDetail is :: "
																		+ commentsToPublish.size());
					reportedVariantDetail.setComments(commentsToPublish);

				}
				// Included annotations are kept as the same objects, without copying. A null
				// annotation list leaves the variant unchanged.
				List<DescriptiveAnnotation> receivedAnnotations = reportedVariantDetail.getAnnotations();
				List<DescriptiveAnnotation> annotationsToPublish = new ArrayList<DescriptiveAnnotation>();
				if (null != receivedAnnotations) {
					Util.logInfo(logger, "receivedAnnotations list size is :: "
																+ receivedAnnotations.size());
					for (DescriptiveAnnotation receivedAnnotation : receivedAnnotations) {
						if(receivedAnnotation.isIncluded()) {							
							annotationsToPublish.add(receivedAnnotation);
							Util.logInfo(logger, "added receivedAnnoation ****** annotationsToPublish size :: "
																			+annotationsToPublish.size());
						} else{
							Util.logInfo(logger, "receivedAnnotation STATE from UI is false");
						}
					}
					Util.logInfo(logger, "FINAL DescriptiveAnnotation list size to be stored in DB for this reportedVariantDetail is :: "
																			+annotationsToPublish.size());
					reportedVariantDetail.setAnnotations(annotationsToPublish);
			
				}
		 }
		}		
		finalReport.setVariantDetailsSection(analysisReport.getVariantDetailsSection());
	}
	if (null != analysisReport.getSignOffSection()) {
		Util.logInfo(logger, "setsignOffSection");
		finalReport.setSignOffSection(analysisReport.getSignOffSection());
	}
	if(null != analysisReport.getVariants()){
		Util.logInfo(logger, "setting variants "+ analysisReport.getVariants().size());	
		finalReport.setSelectedVariants(analysisReport.getVariants());
	}
	
	IRXStream irXStream = (IRXStream) ApplicationContextProvider.getBean("irXStream");
	XStream xStream = irXStream.getXstream();
	String finalReportXML = xStream.toXML(finalReport);
	logger.info("finalReportXML = "+ finalReportXML);
	return finalReportXML;
}

	/**
	 * Decides whether a workflow's stored blob can be kept or a template blob must be loaded. It
	 * compares variant type, application type, grouping type and panel between the stored entity
	 * and the model. When a template is loaded, it also configures the two parameter readers and
	 * sets the entity's application type and root workflow id.
	 */
	public static com.taldetec.ngs.ver.entities.Workflow getSerializedWorkflow(Workflow workflow,
																					GRWorkflow grWorkflow,
																					AmpliseqParameterReader ampliseqParameterReader,
																					FactoryShippedParameterReader factoryShippedParameterReader) {
		
		WorkflowDAO workflowDAO = (WorkflowDAO) ApplicationContextProvider.getBean("workflowDAO");
		ReferenceFileDAO referenceFileDAO = (ReferenceFileDAO) ApplicationContextProvider.getBean("referenceFileDAO");
		UserGroupDAO userGroupDAO = (UserGroupDAO) ApplicationContextProvider.getBean("userGroupDAO");
		
		boolean loadTemplate = false;
		
		GRWorkflow templateWorkflow = null;

		/*
		 * compare variant type application type group type target region
		 * 
		 * if all are equal, do nothing otherwise create a new workflow if same
		 * as before
		 * 
		 * return existing blob otherwise fetch template and return template
		 * object blob.
		 */
		String variantType = null;
		ApplicationType applicationType = null;
		SpecimenGroupType groupType = null;
		String panelTechnology = "";
		ReferenceFile panelFile = null;

		// Only an existing entity whose model carries an id supplies the baseline keys. Any other
		// case starts with loadTemplate true, so a new workflow always gets a template.
		if(grWorkflow != null && workflow.getId() != null) {
			variantType = grWorkflow.getVarientDetectionType();
			applicationType = EntityToServiceObject.grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(grWorkflow
																										.getWorkflowApplicationType());
			groupType = EntityToServiceObject.grWorkflowSampleRelationtoWorkflowSpecimenGroupType(grWorkflow
																								.getWorkflowSampleRelation());
			
			panelFile = getPanelFile(grWorkflow);

			if (panelFile != null) {
				panelTechnology = panelFile.getTechnology();
				Util.logInfo(logger, "WWWWWWWWW : panelFile.getReferenceFileId() : "
										+ panelFile.getReferenceFileId() + ", Name : " + panelFile.getName());
			}

			Util.logInfo(logger, "WWWWWWWWW : variantType : " + variantType);
			Util.logInfo(logger, "WWWWWWWWW : applicationType : " + applicationType);
			Util.logInfo(logger, "WWWWWWWWW : groupType : " + groupType);
			Util.logInfo(logger, "WWWWWWWWW : panelTechnology : " + panelTechnology);

		} else {
			loadTemplate = true;
		}


		if (workflow.getVariantTypeDetection() != null) {
			String mVariantType = VariantType
									.getEntityVariantType(workflow
											.getVariantTypeDetection().toString());
			Util.logInfo(logger, "WWWWWWWWW : mVariantType : " + mVariantType);
			// A changed variant type forces a reload. An "INVALID" mapping fails with
			// VARIANT_DETECTION_TYPE_INVALID only when it differs from the stored value.
			if (!mVariantType.equals(variantType)) {
				if(mVariantType.equalsIgnoreCase("INVALID")){
					logger.error("Variant Detection Type is Invalid");
					throw Util.getErrorCodeException(VARIANT_DETECTION_TYPE_INVALID.getValue(),logger, new RuntimeException());
				}				
				variantType = mVariantType; // update variant type
				loadTemplate = true;
			}
		} else {
			Util.logInfo(logger, "WWWWWWWWW : mVariantType : " + null);
			if (variantType != null) {
				variantType = null;
				loadTemplate = true;
			}
			Util.logInfo(logger, "Variant Detection Type is null");
		}

		ApplicationType mApplicationType = workflow.getApplicationType();
		Util.logInfo(logger, "WWWWWWWWW : mApplicationType : "
												+ mApplicationType);

		// Application type and grouping type are mandatory. A null value fails immediately, and a
		// change from the stored value forces a reload.
		if (mApplicationType == null) {
			logger.error("Workflow Application Type is null");
			throw Util.getErrorCodeException(WORKFLOW_APPLICATIONTYPE_NOTFOUND.getValue(),logger, new RuntimeException());
		}
		
		//TODO : check application type is invalid
		if (!mApplicationType.equals(applicationType)) {
			applicationType = mApplicationType; // update application type to
												// new value
			loadTemplate = true;
		}

		SpecimenGroupType mGroupType = workflow.getGroupingType();
		Util.logInfo(logger, "WWWWWWWWW : mGroupType : " + mGroupType);

		if (mGroupType == null) {
			logger.error("Workflow Grouping Type is null");
			throw Util.getErrorCodeException(WORKFLOW_GROUPINGTYPE_NOTFOUND.getValue(),logger, new RuntimeException());
		}
		
		//TODO : check grouing type is invalid
		if (!mGroupType.equals(groupType)) {
			groupType = mGroupType;
			loadTemplate = true;
		}

		String mPanelTechnology = "";
		try {
			if (null != workflow.getTargetRegion()) {
				String referenceFileId = workflow.getTargetRegion().getId();
				Util.logInfo(logger, "WWWWWWWWW : mPanelFile.getReferenceFileId() : "
												+ referenceFileId);

				if (referenceFileId == null) {
					logger.error("targetRegion file id is null");
					throw Util.getErrorCodeException(WORKFLOW_TARGET_REGION_NULL.getValue(),logger, new RuntimeException());
				}
				
				// Reload is triggered by a different target file id, not just a different
				// technology. Switching to another BED file with the same technology still
				// reloads. The new file must have a technology, or PANEL_TECHNOLOGY_NULL is
				// raised.
				if (null == panelFile
						|| !panelFile.getReferenceFileId().equals(
								referenceFileId)) {

					ReferenceFile file = referenceFileDAO
							.getReferenceFileById(referenceFileId);
					mPanelTechnology = file.getTechnology();
					if (mPanelTechnology == null) {
						logger.error("Panel Technology is null");
						throw Util.getErrorCodeException(PANEL_TECHNOLOGY_NULL.getValue(),logger, new RuntimeException());
					}
					panelTechnology = mPanelTechnology;
					loadTemplate = true;
					
					// A target file with an IAD number points at a plan JSON under the
					// organization's group name. The Ampliseq reader is configured with that path,
					// the displayable version and a lower-cased configuration choice. The model's
					// choice is preferred, then the file's first one. With neither, processing is
					// switched off.
					if(null != file.getIadNo()){
						
						VersionDAO versionDAO = (VersionDAO)ApplicationContextProvider.getBean("versionDAO");

						// Defaults used if the version lookup fails: the IR44 displayable value
						// and an empty version path. The IR40 version also keeps the empty path.
						String versionStr = DisplayableVersionNumber.IR44.getValue();
						String versionPath = "";
						try {
							String versionId = EntityToServiceObject.getAppVersion(workflow.getApplicationVersion());
							Version version = versionDAO.getVersionById(versionId);
							if(!(version.getVersionName().equalsIgnoreCase(VersionNumber.IR40.getValue()) ) ){
								versionPath = version.getVersionName();
							}
							versionStr = com.taldetec.ionreporter.services.util.EntityToServiceObject.convertToDisplayableVersion(version.getVersionName());
						} catch (GREntityNotFoundException e) {
							logger.error(e);
						} catch (GRDatabaseException e) {
							logger.error(e);
						} 
						
						Util.logInfo(logger, "Referece file created from Ampliseq.com.");
						String iadNo = file.getIadNo();
						
						UserGroup organization = userGroupDAO.getGroupById(file.getOrganizationId());

						String planJsonPath = Util.getPathToPlanJsonForIad(organization.getGroupName(), iadNo, versionPath);
						
						if(null != workflow.getTargetRegionConfigurationChoice() && null != workflow.getTargetRegionConfigurationChoice().getName()) { 
							ampliseqParameterReader = setRequiredParams(ampliseqParameterReader, 
																				planJsonPath, 
																				workflow.getTargetRegionConfigurationChoice().getName().toLowerCase(),
																				versionStr);
						}else {
							Util.logInfo(logger, "workflow.getTargetRegionConfigurationChoice() is null, Hence trying value from TargetRegion object");
							Set<String> configurationChoices = file.getConfigurationChoice();
							if (configurationChoices != null && !configurationChoices.isEmpty()) {
									String configurationChoice = configurationChoices.iterator().next();
									ampliseqParameterReader = setRequiredParams(ampliseqParameterReader, 
																						planJsonPath, 
																						configurationChoice.toLowerCase(),
																						versionStr);
							} else {
								if(ampliseqParameterReader != null){
									ampliseqParameterReader.setProcessRequest(false);
								}
								logger.warn("Target Region Configuration Choice is null");
							}
						}
								
					}
				}
			}else {
				// No target region, while the stored workflow had a panel, counts as panel removal
				// and forces a template reload.
				if((panelTechnology != null) && !(panelTechnology.isEmpty())){//old panel removed
					panelTechnology = "";
					loadTemplate = true;
				}
			}
		} catch (GRDatabaseException e) {
			logger.error("Failed to get workflow with exception", e);
			throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("Failed to get workflow with exception", e);
			throw Util.getErrorCodeException(WORKFLOW_TARGET_REGION_NULL.getValue(),logger, e);
		}
		
		if(loadTemplate ) {
		
			WorkflowTemplateManagementUtil workfowUtil = ApplicationContextProvider
					.getApplicationContext().getBean(WorkflowTemplateManagementUtil.class);
			// The template is matched on application type name, container relation string, variant
			// type, panel technology and version name. A null template fails with
			// WORKFLOW_TEMPLATE_NOT_FOUND.
			String sGroupType = convertToContainerRelationshipTypes(groupType);
			
			Util.logInfo(logger, "Fetching workflow template for "
												+ applicationType.toString() + " "
												+ sGroupType + " " + variantType + " "
												+ panelTechnology);
			
			Version appVersion = null;

			Template template = null;
			
			try {		
				appVersion = getAppVersion(workflow.getApplicationVersion());	
				
				logger.info( "applicationType.toString()::"+applicationType.toString()+"--"+"sGroupType::"+sGroupType+"--"+"variantType::"+variantType+"--"+"panelTechnology"+panelTechnology+"--"+
						"appVersion.getVersionName()::"+appVersion.getVersionName());
				template = workfowUtil.getTemplate(applicationType
																.toString(), sGroupType,variantType,panelTechnology, appVersion.getVersionName());	
						
			} catch (GREntityNotFoundException e1) {
				logger.error(e1,e1);
				throw Util.getErrorCodeException(GRENTITY_NOTFOUND.getValue(),logger, new RuntimeException());
			} catch (GRDatabaseException e1) {
				logger.error(e1,e1);
				throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, new RuntimeException());
			}
			
			if(template == null){
				logger.error("Workflow Template Name is null");
				throw Util.getErrorCodeException(WORKFLOW_TEMPLATE_NOT_FOUND.getValue(),logger, new RuntimeException());
			}
			
			//No need to parse vc.json for non factory shipped case
			if(factoryShippedParameterReader != null){
				// The factory reader is switched off first. It is re-enabled only when the target
				// file is factory provided and its vc.json path resolves to an existing regular
				// file. If the lookup fails, panelFile keeps the stored BED panel.
				factoryShippedParameterReader.setProcessRequest(false);
				if (null != workflow.getTargetRegion()){
					String referenceFileId = workflow.getTargetRegion().getId();
					try {
						ReferenceFile file = referenceFileDAO.getReferenceFileById(referenceFileId);
						panelFile = file;
					} catch (GRDatabaseException e) {
						logger.info(e);
					} catch (GREntityNotFoundException e) {
						logger.info(e);
					}
					if(null != panelFile.getFactoryProvided() && panelFile.getFactoryProvided()) {
						String vcJsonFilePath = "";
						vcJsonFilePath = (null != template) ? template.getVcJsonFilePath() : "" ;
						vcJsonFilePath = Util.getPathTovcJsonForFactoryShipped(panelFile.getName(), vcJsonFilePath);
						if(vcJsonFilePath != null){
							java.io.File file = new java.io.File(vcJsonFilePath);
							if(file.exists() && file.isFile()){
								factoryShippedParameterReader = setRequiredFactoryParams(factoryShippedParameterReader,
																					vcJsonFilePath);
							}
						}
					}
				}
			}
			
			// The template name must map to a known workflow name. "INVALID" fails with
			// WORKFLOW_TEMPLATE_INVALID.
			String workflowName = WorkflowTemplateMapping.getWorkflowName(template.getName());
			
			if(workflowName.equalsIgnoreCase("INVALID")){
				logger.error("Workflow Template Name is invalid");
				throw Util.getErrorCodeException(WORKFLOW_TEMPLATE_INVALID.getValue(),logger, new RuntimeException());
			}
			
			//Todo need to fix worflow Aplication's version.
			
			Util.logInfo(logger, "Workflow template is " + template.getName()
										+ " Workflow name " + workflowName);
			try {
				// The template workflow is fetched by name at the same version. Its application
				// type, and its id as root workflow id, are written onto the caller's entity,
				// which callers rely on for CREATE.
				templateWorkflow = workflowDAO.getWorkflowByName(workflowName, appVersion, true);
				if(grWorkflow != null) {
					grWorkflow.setApplicationType(templateWorkflow.getApplicationType());
					grWorkflow.setRootWorkflowId(templateWorkflow.getId());
				}
			} catch (GRDatabaseException e) {
				logger.error("Failed to get workflow with exception", e);
				throw Util.getErrorCodeException(GRDATABASE_EXCEPTION.getValue(),logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("Failed to get workflow with exception", e);
				throw Util.getErrorCodeException(WORKFLOW_NOTFOUND.getValue(),logger, e);
			}
				
		} else {
			//No need to parse config file for non ampliseq case
			if (factoryShippedParameterReader != null) {
				factoryShippedParameterReader.setProcessRequest(false);
			} else if (ampliseqParameterReader != null) {
				ampliseqParameterReader.setProcessRequest(false);
			}
		}
		
		// The template blob is returned only when the template has non-blank workflow parameters.
		// Otherwise the entity's own blob is used. grWorkflow is guaranteed non-null only when no
		// template was loaded.
		if (templateWorkflow != null
				&& null != templateWorkflow.getWorkflowParam()
				&& !templateWorkflow.getWorkflowParam().trim().isEmpty()) {		
			logger.debug("Fetching Workflow from new Template");
			return templateWorkflow.getEntitiesWorkflowObject();
		} else {
			logger.debug("Fetching Workflow from entity workflow");
			return grWorkflow.getEntitiesWorkflowObject();
		}
	}

	/**
	 * Enables the Ampliseq reader with version, plan path and configuration key. A null reader
	 * passes through as null.
	 */
	private static AmpliseqParameterReader setRequiredParams(AmpliseqParameterReader ampliseqParameterReader, 
																	String filePath, String trccKey, String version){
		if(ampliseqParameterReader != null){
			ampliseqParameterReader.setVersion(version);
			ampliseqParameterReader.setFilePath(filePath);
			ampliseqParameterReader.setTrccKey(trccKey);
			ampliseqParameterReader.setProcessRequest(true);
		}
		return ampliseqParameterReader;
	}
	/**
	 * Enables the factory-shipped reader with the vc.json path. A null reader passes through as
	 * null.
	 */
	private static FactoryShippedParameterReader setRequiredFactoryParams(FactoryShippedParameterReader factoryShippedParameterReader,
																	String filePath){
		if(factoryShippedParameterReader != null){
			factoryShippedParameterReader.setFilePath(filePath);
			factoryShippedParameterReader.setProcessRequest(true);
		}
		return factoryShippedParameterReader;
	}

	/**
	 * Returns a BED-type file from the workflow's reference set. If several exist, the last one in
	 * the set's iteration order wins. Null workflow or no files gives null.
	 */
	private static ReferenceFile getPanelFile(GRWorkflow entityWorkflow) {
		ReferenceFile referenceFile = null;
		if (entityWorkflow != null) {
			Set<ReferenceFile> referenceFiles = entityWorkflow
												.getReferenceFiles();

			if (referenceFiles != null && !referenceFiles.isEmpty()) {
				for (ReferenceFile rf : referenceFiles) {
					if (rf.getFileType().equals(
							ReferenceFileType.BED.getValue())) {
						referenceFile = rf;
					}
				}
			}
		}
		return referenceFile;
	}
	
	/**
	 * A non-blank id is fetched by id, and lookup exceptions propagate. A null or blank id, such
	 * as "  ", falls back to the latest version.
	 */
	public static Version getAppVersion(ApplicationVersion mAppVersion) throws GRDatabaseException, GREntityNotFoundException{	

		Version appVersion = null;
		
		if(mAppVersion != null && mAppVersion.getId() != null && !mAppVersion.getId().trim().isEmpty()){
			
			VersionDAO versionDAO = (VersionDAO)ApplicationContextProvider.getBean("versionDAO");
			
			appVersion = versionDAO.getVersionById(mAppVersion.getId());		
		}else{
			
			LatestVersionProvider latestVersionProvider = (LatestVersionProvider)ApplicationContextProvider.getBean("latestVersionProvider");
			appVersion = latestVersionProvider.getLatestVersion();	
		}
		
		return appVersion;
	}
	
	/**
	 * Returns true only if an IRFile lookup with this id completes without throwing. Any
	 * exception, including from the bean lookup, counts as "not an upload" and gives false.
	 */
	public static boolean isUploadCase(String annotationSourceId) {
		try {
			IRFileDAO<File> irFileDAO = (IRFileDAO<File>) ApplicationContextProvider
					.getBean("irFileDAO");

			irFileDAO.getIRFileById(annotationSourceId);
			return true;
		} catch (GRDatabaseException e) {
			// no uploaded file for this id
		} catch (GREntityNotFoundException e) {
			// no uploaded file for this id
		} catch (Exception e) {
			// no uploaded file for this id
		}

		return false;

	}

}
