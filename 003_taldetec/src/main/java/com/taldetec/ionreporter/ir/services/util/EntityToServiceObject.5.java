package com.taldetec.ionreporter.ir.services.util;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;
import com.taldetec.ngs.ver.entities.Module;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.taldetec.ngs.ver.entities.WorkflowPrimerSequence;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStage;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSet;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CalledGender;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Primer;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Static converters from persistence entities to the service model objects returned to callers.
 */
public class EntityToServiceObject {
  
  private static final Logger logger = Logger.getLogger(EntityToServiceObject.class);
  
  /**
   * Builds an Analysis from a container. The optional first set of ConversionOptions turns off
   * individual conversion steps, for example workflow, actions, specimen group or template.
   */
  public static Analysis containerToAnalysisObject(Container container,
      Set<ConversionOptions>... options) throws GREntityNotFoundException, GRDatabaseException {

    Set<ConversionOptions> set = new HashSet<ConversionOptions>();

    // Only the first options set is read and any later sets are ignored. With no options the set
    // is empty, so every conversion step runs.
    if (null != options && options.length > 0) {
      set = options[0];
    }

    // The start time is passed to logTimeTaken at the end of the method.
    long startTime = Calendar.getInstance().getTimeInMillis();
    Analysis analysis = new Analysis();
    List<AnalysisAction> actions = new ArrayList<AnalysisAction>();
    if (container != null) {
      analysis.setId(container.getId());
      analysis.setName(container.getName());
      if (null != container.getCheckedOutBy()) {
        com.taldetec.ionreporter.mgc.services.model.User checkedOutByUser =
            getModelUserById(container.getCheckedOutBy());
        analysis.setCheckedOutBy(checkedOutByUser);
      }
      // Without the option the full workflow is converted. With it, only id and name are copied
      // into a new Workflow, and container.getWorkflow() must still be non-null.
      if (!set.contains(ConversionOptions.IGNORE_WORKFLOW_CONVERSION)) {
        Workflow workflow = workflowtoServiceObjectWorklow(container.getWorkflow());
        analysis.setWorkflow(workflow);
      } else {
        Workflow workflow = new Workflow();
        workflow.setId(container.getWorkflow().getId());
        workflow.setName(container.getWorkflow().getName());
        analysis.setWorkflow(workflow);
      }

      if (!set.contains(ConversionOptions.IGNORE_FILTERCHAIN_CONVERSION)) {
        com.taldetec.ngs.ver.entities.FilterChain customFlterChain = container.getCustomFilterChain();
        if (null != customFlterChain) {
          analysis.setFilterChain(analysisFilterToServiceObjectFilterChain(customFlterChain));
        }
      }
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
      User entityUser = userDAO.getUserById(container.getCreatedBy());

      com.taldetec.ionreporter.mgc.services.model.User createdByUser =
          com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(entityUser, true);
      analysis.setCreatedBy(createdByUser);


      // Analyzed-by is resolved only when an analyze-role user is recorded. Created-by above is
      // always looked up.
      if (container.getAnalyzeRoleUser() != null) {
        UserDAO analyzedUserDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
        User analyzedUser = analyzedUserDAO.getUserById(container.getAnalyzeRoleUser());
        analysis.setAnalyzedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject.UserToServiceObjectUser(analyzedUser, true));
      }

      if (!set.contains(ConversionOptions.IGNORE_ACTIONS_CONVERSION)) {
        try {
          // The returned id is discarded. The call is made first so that a ClassCastException from
          // getRequestor skips the action lookup before any actions are computed; the handler
          // below logs this as an outside user.
          com.taldetec.ionreporter.services.util.Util.getRequestor().getId(); 
          actions = getAnalysisActions(container, analysis);
          com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
          analysis.setActions(actions);
        } catch (ClassCastException e) {
          logger.info("skipping settting allowed actions for analyis for outside user");
        }
      }

      AnalysisStage analysisStage = containerStageToAnalysisStage(container);
      if (analysisStage != null) {
        analysis.setStage(analysisStage);
      }

      AnalysisStatus analysisStatus = containerStatusToAnalysisStatus(container);
      if (analysisStatus != null) {
        analysis.setStatus(analysisStatus);
      }

      // A null progress leaves the progress unset.
      if (container.getProgress() != null) {
        analysis.setProgress(container.getProgress().intValue());
      }

      // A ClassCastException from getRequestor is swallowed here, leaving the flagged value unset
      // rather than failing the whole conversion.
      try {
        // Retrieve current user
        AuthenticatedUser authenticatedUser = com.taldetec.ionreporter.services.util.Util.getRequestor();
        VersionEntityFlagDAO versionEntityFlagDAO =
            (VersionEntityFlagDAO) ApplicationContextProvider.getApplicationContext().getBean(
                "versionEntityFlagDAO");
        analysis.setFlagged(versionEntityFlagDAO.isVersionEntityFlagged(Container.class,
            analysis.getId(), authenticatedUser.getId()));
      } catch (ClassCastException e) {}

      // A specimen group is built only for containers that have a relationship type.
      if (container.getRelationshipType() != null
          && !set.contains(ConversionOptions.IGNORE_SPECIMEN_CONVERSION)) {
        SpecimenGroup specimenGroup = getSpecimenGroup(container);
        analysis.setSpecimenGroup(specimenGroup);
        logger.info("Information populated for specimen group " + container.getName());
      }

      // The baseline is converted from the CNV informatics of the container's CNV baseline.
      if (null != container.getCnvBaseline()
          && !set.contains(ConversionOptions.IGNORE_CNVBASELINE_CONVERSION)) {
        analysis.setBaseline(cnvInformaticsToCNVBaseline(container.getCnvBaseline()
            .getCnvInformatics()));
      }
    }
    
    // This runs whether or not the actions step ran, so the analysis always gets a sorted,
    // non-null list. The list is empty when actions were skipped by option or by the requestor
    // check.
    com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
    analysis.setActions(actions);
    
    // The raw varargs are passed on, so the template step reads the same first set as above.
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

    // This runs after status and application type are known. It changes the analysis only for
    // completed aneuploidy containers.
    updateAnalysisWithGenderAndChrmARatio(container, analysis);

    com.taldetec.ionreporter.services.util.Util.logTimeTaken(startTime, EntityToServiceObject.class.getCanonicalName()
        + ".containerToAnalysisObject");

    return analysis;
  }

  /**
   * Sets called gender and the mDNA-to-autosomal ratio only when the status is COMPLETED and the
   * application type is ANEUPLOIDY, both compared case-insensitively. Otherwise the analysis is
   * left unchanged.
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

        // The match is case-insensitive. Any other value, including null, sets the called gender
        // to null.
        if (gender != null && gender.equalsIgnoreCase(Constants.CalledGender.MALE.getValue())) {
          analysis.setCalledGender(CalledGender.MALE);
        } else if (gender != null
            && gender.equalsIgnoreCase(Constants.CalledGender.FEMALE.getValue())) {
          analysis.setCalledGender(CalledGender.FEMALE);
        } else {
          analysis.setCalledGender(null);
        }
        try {
          // Non-numeric text throws NumberFormatException and falls back to 0.0. A null ratio
          // throws NullPointerException instead, which goes to the outer handler.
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
      // Any failure in this method, including reading the analysis directory, is logged and
      // rethrown as a fatal-error coded exception, so the surrounding conversion fails too.
      logger.error(e, e);
      throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
          EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
    }
  }


  /**
   * Maps the container stage string case-insensitively to an AnalysisStage. A null or unmatched
   * stage returns null, and the caller then leaves the stage unset.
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
   * Maps the status case-insensitively: NOT_STARTED to PENDING, COMPLETED to SUCCESSFUL and PAUSED
   * to ABORTED. A null or unmatched status returns null, which the caller skips.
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
   * Fills the template-related parts of the analysis. Each step is guarded by its own option, and
   * a step whose source data is missing leaves its field untouched.
   */
  private static void populateAnalysisTemplate(Container container, Analysis analysis,
      Set<ConversionOptions>... options) {

    long startTime = Calendar.getInstance().getTimeInMillis();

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
    ReferenceAssembly referenceAssembly = container.getReferenceAssembly();
    // References, hotspot region, target region and fusion panel are all read from the container,
    // and only when a reference assembly is present.
    if (null != referenceAssembly) {
      logger.info("adding genomic references");
      analysis.setReferences(referenceFilesToGenomicReferences(container));
      logger.info("adding hotsopt");
      analysis.setHotspotRegion(referenceFileToServiceObjectHotSpotRegion(container));
      logger.info("adding target region");
      analysis.setTargetRegion(referenceFileToServiceObjectTargetRegion(container));
      analysis.setFusionPanel(referenceFiletoServiceObjectFusionPanel(container));
    }
    String varientDetectionType = container.getVarientDetectionType();
    // An empty detection type is treated like null and leaves the value unset.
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
        for (WorkflowPrimerSequence primerSequence : primerSequences) {
          Primer primer = workflowPrimerSequenceToServiceObjectPrimer(primerSequence);
          if (null != primer) {
            logger.info("adding primer object in set");
            primers.add(primer);
          } else {
            logger.warn("primer object is null");
          }
        }
      }
    }
    if (!conversionOptions.contains(ConversionOptions.IGNORE_REPORT_TEMPLATE_CONVERSION)) {
      ReportTemplate reportTemplate = container.getReportTemplate();
      if (null != reportTemplate) {
        logger.info("adding report template");
        analysis.setReportTemplate(reportTemplatetoServiceObjectFinalReportTemplate(reportTemplate));
      }
    }
    if (!conversionOptions.contains(ConversionOptions.IGNORE_CONTAINER_PLUGIN_CONVERSION)) {
      Set<ContainerPlugin> containerPlugins = container.getContainerPlugins();
      if (null != containerPlugins && !containerPlugins.isEmpty()) {
        logger.info("starting conversion of container plugin objects");
        // Plugins that convert to null are dropped. When the container has no plugins, setPlugins
        // is never called.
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
      // The annotation set is built from the same reference assembly, so it is skipped without one
      // even when the option allows it.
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
    if (!conversionOptions.contains(ConversionOptions.IGNORE_ANALYSIS_MODULE_CONVERSION)) {
      GRWorkflow grWorkflow = container.getWorkflow();
      // A null or blank workflow parameter string skips module conversion entirely.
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
            // Map keys are not carried over. Only non-null entries that convert to a non-null
            // module are collected.
            for (String key : entityModules.keySet()) {
              Module entityModule = entityModules.get(key);
              if (null != entityModule) {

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

}
