package com.taldetec.ionreporter.ir.services.util;
import com.google.gson.JsonObject;
import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.common.services.model.AuditLogEvent;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.ir.reports.model.AuditLogInfo;
import com.taldetec.ionreporter.ir.reports.model.ReportLabelValueInfo;
import com.taldetec.ionreporter.ir.services.helpers.FusionPanelServiceHelper;
import com.taldetec.ionreporter.ir.services.model.impl.AnalysisErrorLogFileImpl;
import com.taldetec.ionreporter.ir.services.model.impl.AnalysisLogFileImpl;
import com.taldetec.ionreporter.ir.services.model.impl.CNVBaselineErrorLogFileImpl;
import com.taldetec.ionreporter.reports.events.IonFinalReport;
import com.taldetec.ionreporter.services.model.impl.AuditLogEventImpl;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.SharedMetaData;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAuditLog;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisErrorLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineErrorLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanelAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.RegionSettings;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SharedWith;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Converts container, reference file, IR file, user and sharing entities into service
 * model objects, and builds the audit log and PDF report data.
 */
public class EntityToServiceObject {
  
  private static final Logger logger = Logger.getLogger(EntityToServiceObject.class);

  /**
   * Builds region settings from the plan JSON inside the reference file's fusion panel zip. The
   * result is empty when the reference file has no IR file id, when the zip is not on disk, or
   * when unzipping yields no JSON. Lookup failures are rethrown as error-code exceptions rather
   * than returning an empty result.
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
   * All seven members must be present in the plan JSON. Gson returns null for an absent member, so
   * a missing one ends in a NullPointerException at getAsString.
   */
  private static void setRegionSettingValuesFromPlanJsonFile(RegionSettings regionSettings,
      JsonObject jsonObject) {
    // Each JSON key can be overridden in the version properties and falls back to the default
    // shown. For example, with no override the design name is read from "design_name".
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
    // The map keys are display labels, so renaming one changes what callers see rather than what
    // is read from the JSON.
    regionSettings.put("Design Id", designId);
    regionSettings.put("Type", designType);
    regionSettings.put("Genome", genome);
    regionSettings.put("Id", id);
    regionSettings.put("Pipeline", pipeLine);
    regionSettings.put("Request Id And Solution Ordering Id", designSolutionIdFromGson);
    regionSettings.put("Design Name", designName);
  }
  
  /**
   * Returns the actions the current user may take on a fusion panel reference file. The list is
   * empty for a null reference file, for a status other than VALID or LOCKED (compared ignoring
   * case), or when the user lacks the analyzer role.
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
      // Download is offered for every app version except the one named by the IR40 constant.
      if(!referenceFileAppVersion.getVersionName().equalsIgnoreCase(Constants.VersionNumber.IR40.getValue()) ){
        actions.add(FusionPanelAction.DOWNLOAD);
      }
      // Delete needs factoryProvided to be explicitly false; a null flag is treated like factory
      // provided and blocks delete.
      if(null != referenceFile.getFactoryProvided()  && (!referenceFile.getFactoryProvided().booleanValue())){
        // A reference file still used by a running analysis must not be offered for deletion.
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
   * The sharer must exist: a missing sharer becomes a USER_NOTFOUND error. The recipient may have
   * no account yet, which the second lookup tolerates.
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
    // This lookup has its own try block so that a missing recipient is handled instead of being
    // rethrown like the sharer lookup above. It relies on userDAO having been set by the first
    // block.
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
      // The recipient model holds only the email and username taken from the shared metadata.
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
   * Returns the first shared-metadata row the DAO lists for this clone id, or null when there is
   * none. Only Container entities are searched.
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
   * Same as the clone lookup, but keyed by the original entity id; returns null when nothing is
   * shared.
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

  /**
   * Any non-null parent container id marks the container as a copy.
   */
  public static boolean isCopiedContainer(Container container) {
    String parentContainerId = container.getParentContainerId();
    if (null != parentContainerId) {
      return true;
    }
    return false;
  }
  
  /**
   * A null IR file yields an empty object with no fields set, not null. The media type is always
   * zip here, whatever the stored type.
   */
  public static AnalysisLogFile irFileToServiceObjectAnalysisLogFile(IRFile irFile) {
    AnalysisLogFileImpl file = new AnalysisLogFileImpl();
    if (irFile != null) {
      file.setId(irFile.getId());
      file.setName(irFile.getFileName());
      file.setMediaType(MediaType.APPLICATION_ZIP);
      file.setLength(irFile.getLength());
    } else {
      logger.error("IRFile object is null");
    }
    return file;
  }
  
  /**
   * Unlike the analysis log file, the media type is mapped from the stored value. A null IR file
   * still yields an empty object.
   */
  public static AnalysisErrorLogFile analysisErrorLogFileImplToServiceObjectAnalysisErrorLogFile(IRFile irFile) {
    AnalysisErrorLogFileImpl file = new AnalysisErrorLogFileImpl();
    if (irFile != null) {
        file.setId(irFile.getId());
        file.setName(irFile.getFileName());
        file.setMediaType(com.taldetec.ionreporter.services.util.Util.getMediaTypeEnum(irFile.getMediaType()));
        file.setLength(irFile.getLength());
    } else {
        logger.error("IRFile object is null");
    }
    return file;
  }
  
  /**
   * Unlike the two converters above, this one returns null for a null IR file.
   */
  public static CNVBaselineErrorLogFile cnvBaselineErrorLogFileImplToServiceObjectCNVBaselineErrorLogFile(IRFile irFile){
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
   * Builds the audit log for a container. Entries with null or empty details are left out. A null
   * container gives an audit log with nothing set.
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
            // The user is looked up before the details check, so a missing user on any entry
            // aborts the whole event list, even for entries that would be skipped.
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
        // Events are set only after every entry converts. On a DAO failure the log is returned
        // with the audited analysis and no events.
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
   * Builds the audit report data for the PDF: title, analysis properties, sample label lists and
   * audit log rows. Conversion of the container to an analysis is rethrown as an error code. Later
   * DAO failures are only logged, and the report is returned without the fields set at the end.
   */
  public static IonFinalReport containerAuditTrailToServiceObjectAnalysisAuditLogPDF(Container container, 
                         List<ContainerAuditTrail> containerAuditTrails){
      logger.info("Starting of containerAuditTrailToServiceObjectAnalysisAuditLogPDF()..");
      IonFinalReport ionReport = new IonFinalReport();
      
      UserDAO userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
      SpecimenDAO specimenDAO = (SpecimenDAO) ApplicationContextProvider.getBean("specimenDAO");
      
      //Pipeline version information of the container
        String version = "";
        // The version stays an empty string when the container has no app version.
        if (null != container.getAppVersion()) {
          com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to container.");
          ApplicationVersion applicationVersion = com.taldetec.ionreporter.services.util.EntityToServiceObject
              .versionToServiceObjectApplicationVersion(container.getAppVersion());
          version = applicationVersion.getName();
          com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to container.");
          
        }
        logger.info("++++++++++++version++++++++++++++++++"+ version);
        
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
        // Holds one inner list per analysis specimen. A specimen that is not found still adds an
        // empty list.
        List<List> parentList = new ArrayList<List>();
        if (container != null) {
          try {
              logger.info("-----------Entered into try block for Setting SampleInfo and Customied attributes-------------");
              Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
              if ((analysisSpecimens != null) && (!analysisSpecimens.isEmpty())) {
                  logger.info("analysisSpecimens is not null and Empty..");
                  for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
                      // Entries run in a fixed order: sample name, then relation, then custom
                      // attributes. For example, a specimen with two attributes gives four
                      // entries.
                      List<ReportLabelValueInfo> reportLabelValueList = new ArrayList<ReportLabelValueInfo>();
                      
                      String specimenId = analysisSpecimen.getAnalysisSpecimenId().getSpecimenId();
                      logger.info("Specimen ID ::: "+specimenId+" for Specimen name ::: "+
                              analysisSpecimen.getAnalysisSpecimenId().getAnalysis().getName());
                      
                      com.taldetec.ngs.mgc.entities.Specimen specimen  = specimenDAO.getSpecimenById(specimenId);
                      
                      if(specimen!= null){
                        
                        logger.info("-----------Specimen is not null so creating reportLabelValueInfo Object--------");
                       
                        //Sample Name added in reportLabelValueList
                        ReportLabelValueInfo object = new ReportLabelValueInfo();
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
                        // A missing relation is shown as a blank value rather than null.
                        object.setValue(null!=relationType?relationType:"");
                        reportLabelValueList.add(object);
                        logger.info("--------- pdf.report.sample.relation -------- "+relationType);
                        
                        //Getting Custom Attributes
                        Set<SpecimenAttribute> attributes = specimen.getAttributeLI();
                        if (null != attributes && !attributes.isEmpty()) {
                          logger.info("SpecimenAttribute obtained from "+specimen.getName()+" ==== "+attributes.size());
                          
                          for(SpecimenAttribute specimenAttribute :attributes) {
                            
                                ReportLabelValueInfo attributeObj = new ReportLabelValueInfo();
                                  
                                // An attribute with no attribute definition gets an empty label
                                // but keeps its value.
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
                      // As in the audit log method, a missing user for any entry stops the whole
                      // report fill, because the lookup happens before the details check.
                      User entityUser = userDAO.getUser(userLoginId);
                      
                      if ((description != null) && (!description.isEmpty())) {
                        AuditLogInfo auditLogInfo = new AuditLogInfo();
                        // Formats the date as a three-letter month, two-digit day, four-digit year
                        // and 24-hour time with seconds.
                        auditLogInfo.setDate(com.taldetec.ionreporter.services.util.Util.getDateFormatForPDF(auditDate, "MMM-dd-yyyy HH:mm:ss"));
                        auditLogInfo.setDetail(description);
                        auditLogInfo.setUser(entityUser.getUserName());
                        // The report shows the enum constant name of the mapped audit event.
                        auditLogInfo.setAction((com.taldetec.ionreporter.services.util.Util.getAuditLogEvent(auditMode)).name());
                        auditLogInfoList.add(auditLogInfo);
                      }
                  }
                  logger.info("--------auditLogInfoList size for analysisAudit Report is "+auditLogInfoList.size());
              }
              
              // These setters run only after both loops finish, so a DAO failure in either loop
              // leaves the title and all lists unset.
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
  

}
