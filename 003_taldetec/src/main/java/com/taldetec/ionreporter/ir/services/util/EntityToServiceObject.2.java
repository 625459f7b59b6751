package com.taldetec.ionreporter.ir.services.util;
import com.taldetec.ionreporter.ir.services.ampliseq.services.impl.AmpliseqParameterReader;
import com.taldetec.ionreporter.ir.services.ampliseq.services.impl.FactoryShippedParameterReader;
import com.taldetec.ionreporter.ir.services.helpers.WorkflowServiceHelper;
import com.taldetec.ionreporter.ir.services.model.impl.DefaultFinalReportTemplate;
import com.taldetec.ionreporter.ir.services.model.impl.SerializedFinalReport;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.util.Serializer;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.Module;
import com.taldetec.ngs.ver.entities.Parameter;
import com.taldetec.ngs.ver.entities.ReferenceFile;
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
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SamplesOverviewSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowPresetStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowStatus;
import com.thoughtworks.xstream.XStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class EntityToServiceObject {
	
	private static final Logger logger = Logger.getLogger(EntityToServiceObject.class);
	
	/**
	 * Copy is offered only when all four hold: the workflow is not a CNV baseline, it is not a
	 * template, the current user has the analyzer role, and the workflow belongs to the latest
	 * application version. A failed version lookup is rethrown as a database error code exception
	 * instead of being answered with false.
	 */
	private static boolean isCopyAllowed(GRWorkflow entityWorkflow) {
		boolean isCopyAllowed = false;

		boolean isBaseline = entityWorkflow.getWorkflowApplicationType().equals
				(Constants.GRWorkflowApplicationTypes.CNV_BASELINE);
		boolean isTemplate = entityWorkflow.isTemplate();
		boolean isRoleAnalyzer = com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer();
		boolean islatestVersionWorkflow = false;

		LatestVersionProvider latestVersionProvider = (LatestVersionProvider) ApplicationContextProvider
				.getBean("latestVersionProvider");
		String appLatestVersionID;
		try {
			appLatestVersionID = latestVersionProvider.getLatestVersion().getId();
			logger.info("appLatestVersionID = " + appLatestVersionID + " for workflow " + entityWorkflow.getId());
			// The workflow's app version must be non-null here, since its id is compared by equals
			// against the latest version id.
			if (entityWorkflow.getAppVersion().getId().equals(appLatestVersionID)) {
				islatestVersionWorkflow = true;
			}

			if (!isBaseline && !isTemplate && isRoleAnalyzer && islatestVersionWorkflow) {
				isCopyAllowed = true;
			}
		} catch (GRDatabaseException | GREntityNotFoundException e) {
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
		// The helper bean is looked up from the application context on every call.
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
		com.pelrotra.iontorrent.ionreporter.ir.services.model.Module modelModule = new 
				com.pelrotra.iontorrent.ionreporter.ir.services.model.Module();
		modelModule.setName(entityModule.getName());
		modelModule.setDescription(entityModule.getDescription());
		Map<String, ModuleSection> sectionsPresent = new HashMap<String, ModuleSection>();

		List<ModuleSection> moduleSections = new ArrayList<ModuleSection>();
		List<ModuleParameter> moduleParameterList = new ArrayList<ModuleParameter>();
		
		Map<String, Parameter> parameterMap = entityModule.getParameterMap();
		if(parameterMap !=null && !parameterMap.isEmpty()) {
			// Parameters are visited in the map's key order. A null or empty map gives a module
			// with an empty parameter list, never null.
			for (String key : parameterMap.keySet()) {
				
				Parameter parameter=parameterMap.get(key);
				ModuleSection moduleSection = null;
				ModuleParameter moduleParameter = null;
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
	 * Builds a service parameter whose control rule is drawn from the parameter's data type. Its
	 * value is normalized through that rule before being set.
	 */
	public static ModuleParameter parameterToServiceObjectModuleParameter(Parameter parameter, ModuleSection moduleSection, Module entityModule,
																			AmpliseqParameterReader ampliseqParameterReader,
																			FactoryShippedParameterReader factoryShippedParameterReader,
																			String applicationType ) {
		ModuleParamUtil moduleParamUtil = new ModuleParamUtil();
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
		if (isVariantCaller(entityModule)) {
			// The factory-shipped reader takes precedence. The Ampliseq reader is consulted only
			// when the factory-shipped one is absent or not processing a request. A null answer
			// from the factory-shipped reader does not fall through to the Ampliseq reader.
			if (factoryShippedParameterReader != null && factoryShippedParameterReader.isProcessRequest()) {
				parameterValue = factoryShippedParameterReader.getValueFromFactoryShippedPlan(parameter.getKey());
			} else if (ampliseqParameterReader != null && ampliseqParameterReader.isProcessRequest()) {
				parameterValue = ampliseqParameterReader.getValueFromAmpliseqPlan(parameter.getKey());
			}
		}
		// Any null from the plan readers, or a module that is not a variant caller, falls back to
		// the entity's own value.
		if (null == parameterValue) {
			parameterValue = parameter.getValue();
		}
		moduleParameter.setValue(moduleParamUtil.setValueOfModuleParameter(parameterRule, parameterValue));
		moduleParameter.setSection(moduleSection);
		// For aneuploidy resequencing, the cnv.somatic parameter is always hidden, overriding the
		// hidden flag copied from the entity above.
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
		// Matching is a case-sensitive substring test, so any name containing "Variant Finding"
		// counts. A null module or null name gives false.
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
		// Matching ignores case. Unknown values and null both give null rather than an exception.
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
		logger.info("start referenceFiletoServiceObjectReference ");
		Reference modelReference = new Reference();
		// A null reference file yields an empty Reference rather than null.
		if(referenceFile!=null)
		{
			logger.info("start reference properties ");
			modelReference.setId(referenceFile.getReferenceFileId());
			modelReference.setName(referenceFile.getName());
			Boolean factoryProvided = referenceFile.getFactoryProvided();
			// A missing factory-provided flag is reported as false.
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
		logger.info("start reportTemplatetoServiceObjectFinalReportTemplate ");
		FinalReportTemplate finalReportTemplate = new FinalReportTemplate();
		// A null report template yields an empty FinalReportTemplate rather than null.
		if(reportTemplate!=null)
		{
			logger.info("processing reporttemplate");
			finalReportTemplate.setId(reportTemplate.getId());
			finalReportTemplate.setName(reportTemplate.getName());
			finalReportTemplate.setDescription(reportTemplate.getDescription());
			finalReportTemplate.setFactoryProvided(reportTemplate.getFactoryProvided());
			
			List<FinalReportTemplateAction> finalReportTemplateActionList = getFinalReportTemplateActions(reportTemplate);
			// Actions are sorted alphabetically, so callers do not see the order in which they
			// were added.
			com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(finalReportTemplateActionList);
			finalReportTemplate.setActions(finalReportTemplateActionList);
			
			// A status matching none of the known values leaves the template status unset.
			// Comparison ignores case.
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
			
			// Deserialization failures are logged and swallowed, leaving the sections unset. An
			// empty or null section list also leaves them unset.
			byte[] template = reportTemplate.getTemplate();
			if(template!=null)
			{
				try {
					logger.info("processing reporttemplate BLOB");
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
			// A failed user lookup is logged and swallowed. Fields set before the failure keep
			// their values, and the later creator, modifier and date fields stay unset.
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

	/**
	 * Status must be non-null. For a PUBLISHED template, a non-factory template gets DELETE for
	 * analyzers and admins and EDIT for analyzers only, while analyzers get LOCK whether or not it
	 * is factory provided. For a LOCKED template only DELETE is offered, under the same
	 * conditions. Any other status gives an empty list. For example, an analyzer on a published
	 * non-factory template gets DELETE, EDIT, LOCK, and an admin gets DELETE alone.
	 */
	private static List<FinalReportTemplateAction> getFinalReportTemplateActions(ReportTemplate reportTemplate) {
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
		
		// A null entity yields null, not an empty report.
		AnalysisReport analysisReport = null;

		if (null != entityAnalysisReport) {
			logger.info("start AnalysisReportToServiceObject");
			analysisReport = new AnalysisReport();
			
			com.taldetec.ionreporter.mgc.services.model.User createdBy = null;
			DateTime createdOn = null;
			logger.info("entityAnalysisReport.getReportId() " +entityAnalysisReport.getReportId());
			analysisReport.setId(entityAnalysisReport.getReportId());
			
			UserDAO userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
			// The sign-off user is reported as the creator. Without one, createdBy stays null.
			if(null != entityAnalysisReport.getSignedOffBy()) {
				logger.info("setting created by");
				User signedOffBy = userDAO.getUserById(entityAnalysisReport.getSignedOffBy());
				createdBy = com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(signedOffBy);
				
			}
			// An unpublished report takes the current time as its creation time, so the value
			// differs on every conversion.
			if(null == entityAnalysisReport.getPublishedOn()) {
				createdOn = com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(new Date());
			} else {
				createdOn = com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(entityAnalysisReport.getPublishedOn());
			}
			
			analysisReport.setCreatedBy(createdBy);
			analysisReport.setCreatedOn(createdOn);
			analysisReport.setAllowedActions(getAnalysisReportActions(entityAnalysisReport));
			if(null != entityAnalysisReport.getStatus()) {
				logger.info("setting status " +entityAnalysisReport.getStatus());
				// valueOf needs the exact enum name, and an unknown name throws
				// IllegalArgumentException. A null status defaults to DRAFT_PREVIEW.
				analysisReport.setStatus(AnalysisReportStatus.valueOf(entityAnalysisReport.getStatus()));
			} else {
				logger.info("setting status DRAFT_PREVIEW ");
				analysisReport.setStatus(AnalysisReportStatus.DRAFT_PREVIEW);
			}
			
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
		// Only a PUBLISHED_AND_LOCKED report, matched ignoring case, gets an action list, and it
		// holds EXPORT_FINAL_REPORT alone. Every other status, including null, gives null rather
		// than an empty list.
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
		logger.info("converting serialized report ");

		IRXStream irXStream = (IRXStream) ApplicationContextProvider.getBean("irXStream");
		XStream xStream = irXStream.getXstream();

		// Nothing is filled unless the report, its compressed XML and the target report are all
		// non-null.
		if (null != report && null != report.getFinalReportXMLData() && null != analysisReport) {
			 
			byte[] compressedFinalReportXML = report.getFinalReportXMLData();
			
			String finalReportXML = null;
			SerializedFinalReport serializedFinalReport = null;

			try {
				// A decompression failure is logged and leaves every section unset. IOException
				// and errors from XStream propagate to the caller.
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
				// The serialized analysis information section must be non-null, because the
				// analysis rebuilt from the report's container is set on it.
				final Analysis analysis = containerToAnalysisObject(report.getContainer());

				analysisInformationSection.setAnalysis(analysis);
				analysisReport.setAnalysisInformationSection(analysisInformationSection);

				analysisReport.setCommentsSection(serializedFinalReport.getCommentsSection());
				analysisReport.setDisclaimerSection(serializedFinalReport.getDisclaimerSection());
				analysisReport.setReportedVariantsSection(serializedFinalReport.getReportedVariantsSection());
				
				logger.info("getting SpecimenGroup from Analysis ");
				SamplesOverviewSectionData samplesOverviewSection = serializedFinalReport.getSamplesOverviewSection();
				// The serialized samples overview section keeps its stored specimen group unless
				// the container yields an analysis. When it does, the section must be non-null.
				if(null != analysis) { 
					logger.info("analysis object is not null setting SpecimenGroup from Analysis  ");
					samplesOverviewSection.setSpecimenGroup(analysis.getSpecimenGroup());
				}
				analysisReport.setSamplesOverviewSection(samplesOverviewSection);
				analysisReport.setVariantDetailsSection(serializedFinalReport.getVariantDetailsSection());

				analysisReport.setSignOffSection(serializedFinalReport.getSignOffSection());

				analysisReport.setVariants(serializedFinalReport.getSelectedVariants());
			}
		}
		logger.info("DONE converting serialized report ");
	}

}
