package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.VariomeWrapper;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.PluginHelper;
import com.taldetec.ionreporter.ir.services.model.impl.ChromosomeImpl;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.ir.services.validators.SharedEmailValidator;
import com.taldetec.ionreporter.mgc.services.exceptions.ExclusiveAccessDeniedException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.decisionsupport.FilterBuilder;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Chromosome;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

@Service("analysisService")
public class AnalysisServiceImpl implements
    AnalysisService {

  /**
   * Work flow DAO.
   */
  @Autowired
  protected WorkflowDAO workflowDAO;

  /**
   * Container DAO.
   */
  @Autowired
  protected ContainerDAO containerDAO;

  /**
   * User DAO
   */
  @Autowired
  protected UserDAO userDAO;

  /**
   * Analysis service helper.
   */
  @Autowired
  private AnalysisServiceHelper analysisServiceHelper;

  @Autowired
  protected VersionEntityFlagDAO versionEntityFlagDAO;

  @Autowired
  private SharedEmailValidator sharedEmailValidator;

  private boolean isEdit = false;

  @Autowired
  private PluginHelper pluginHelper;

  @Autowired
  private VariomeWrapper variomeWrapper;

  private static final Logger logger = Logger.getLogger(AnalysisServiceImpl.class);

  @Override
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public Analysis save(Analysis analysis) {
    logger.info("Inside save(..)");
    // Only an existing analysis can be saved. A null or empty id is rejected with
    // IllegalArgumentException before any lookup.
    if (analysis != null && analysis.getId() != null && !analysis.getId().isEmpty()) {
      analysis.getWorkflow();
      GRWorkflow grWorkflow = null;
      try {
        // Validation runs before the container is loaded or written, so invalid input never
        // reaches saveOrUpdate.
        isValid(analysis);
        Container container = containerDAO.getContainerById(analysis.getId());
        Container[] containers = {container};
        container = ServiceObjectToEntity.serviceObjectToContainer(analysis, containers);
        containerDAO.saveOrUpdate(container);
        // The returned analysis is rebuilt from the saved entity, not taken from the argument.
        Analysis analysisObject = EntityToServiceObject.containerToAnalysisObject(container);
        Set<Specimen> specimens = analysisObject.getSpecimens();
        for (Specimen sp : specimens) {
          logger.warn("########ID:" + sp.getId() + " NAME:" + sp.getName());
        }
        logger.info("Finish save(..)");
        return analysisObject;
      } catch (GRDatabaseException e) {
        logger.error(e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error(e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
      } catch (ValidationException e) {
        logger.error(e.getMessage(), e);
        throw e;
      } catch (Exception e) {
        logger.error(e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
      }
    } else {
      logger.error("Analysis object or its ID is null");
      throw new IllegalArgumentException("Analysis object is null");
    }
  }

  /**
   * The validator receives a two-element list holding the analysis id first and the email second.
   * Any error is raised as a ValidationException tied to the analysis.
   */
  private void validateSharedEmail(Analysis analysis, String emailId)
      throws com.taldetec.ionreporter.mgc.services.exceptions.ValidationException {
    logger.info("start validateSharedEmail");
    logger.info("analysis id :" + analysis.getId() + "emailId :" + emailId);
    List<String> list = new ArrayList<String>();
    list.add(analysis.getId());
    list.add(emailId);
    BeanPropertyBindingResult result = new BeanPropertyBindingResult(
        list,
        Analysis.class.getSimpleName()
    );
    ValidationUtils.invokeValidator(this.sharedEmailValidator, list, result);
    if (result.hasErrors()) {
      logger.info("Has errorss...!!!");
      throw new com.taldetec.ionreporter.mgc.services.exceptions.ValidationException(
          analysis,
          result
      );
    }
  }

  private static void validateSearchText(Object object)
      throws com.taldetec.ionreporter.mgc.services.exceptions.ValidationException {
    SearchTextValidator searchTextValidator = new SearchTextValidator();
    BeanPropertyBindingResult result = new BeanPropertyBindingResult(
        object,
        "AnalysisSearchCriteria"
    );

    ValidationUtils.invokeValidator(searchTextValidator, object, result);
    if (result.hasErrors()) {
      // A search has no analysis of its own, so the exception carries an empty Analysis.
      Analysis analysis = new Analysis();
      throw new com.taldetec.ionreporter.mgc.services.exceptions.ValidationException(
          analysis,
          result
      );
    }
  }

  @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public Set<Plugin> getAllowedPlugins(Analysis analysis) {
    logger.info("========================  start Analysis service getAllowedPlugins (sorted)");
    // Plugins are ordered by PluginComparable. Two plugins that compare as equal are kept only
    // once.
    Set<Plugin> irPlugins = new TreeSet<Plugin>(new PluginComparable());
    String grWorkflowApplicationType = null;
    Version appVersion = null;
    // With no usable workflow id, appVersion stays null and an empty set is returned.
    if (analysis != null && analysis.getWorkflow() != null && analysis.getWorkflow().getId() != null && !analysis.getWorkflow().getId().trim().isEmpty()) {
      try {
        GRWorkflow wor = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());
        grWorkflowApplicationType = wor.getWorkflowApplicationType().getApplicationType();
        appVersion = wor.getAppVersion();
      } catch (GREntityNotFoundException e) {
        logger.error(e, e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
      } catch (GRDatabaseException e) {
        logger.error(e, e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      }
    }
    if (appVersion != null) {
      List<AppMeta> appMetaList = pluginHelper.getAllowedPlugins(grWorkflowApplicationType, appVersion.getVersionName());
      if (appMetaList != null && !appMetaList.isEmpty()) {
        logger.debug(appMetaList.size() + " App Meta records found.");
        for (AppMeta appMeta : appMetaList) {
          try {
            Plugin plugin = EntityToServiceObject.appMetaPluginToServiceObjectPlugin(appMeta);
            // A plugin is selectable only when its app is part of the workflow.
            if (appMeta.getInWorkflow() == true) {
              plugin.setSelectable(Boolean.TRUE);
            } else {
              plugin.setSelectable(Boolean.FALSE);
            }
            logger.info("Adding plugin " + plugin.getName());
            irPlugins.add(plugin);
          } catch (IOException e) {
            logger.error("IOException " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), logger, e);
          }
        }
      } else {
        logger.info("No App Meta records found.");
      }
    }
    logger.info("end Analysis service getAllowedPlugins");
    return irPlugins;
  }

  @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public LinkedHashSet<Chromosome> getChromosomes(Analysis analysis) {
    Util.logVariantReivewInfo(logger, "getChromosomes started");
    LinkedHashSet<Chromosome> chromosomes = null;
    // A null id returns null rather than an empty set.
    if (analysis.getId() != null) {
      chromosomes = new LinkedHashSet<Chromosome>();
      // Names are sorted by the TreeSet and then copied into a LinkedHashSet, so callers get them
      // in that sorted order. "All" is placed by that ordering, not necessarily first, and equal
      // names collapse into one entry.
      TreeSet<Chromosome> chromosomesTreeSet = new TreeSet<Chromosome>();
      try {
        Container container = containerDAO.getContainerById(analysis.getId());
        // Chromosomes are read only for containers whose status is COMPLETED, compared ignoring
        // case. Any other status raises ANALYSIS_NONCOMPLETED.
        if (!container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())) {
          throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), logger, null);
        }
        com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = containerDAO.getPrimaryAnalysis(analysis.getId());
        if (primaryAnalysis == null || primaryAnalysis.getId() == null) {
          logger.error("Primary Analysis is null");
          throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), logger, null);
        }
        String primarySpecimenId = container.getPrimarySpecimen();
        Util.logVariantReivewInfo(logger, "Primary specimen id is " + primarySpecimenId);
        // Without a primary specimen the method returns an empty set, not an error.
        if (primarySpecimenId != null) {
          try {
            Variome variome = variomeWrapper.getVariome(primarySpecimenId, primaryAnalysis.getId());
            if (variome != null) {
              List<Object> values = FilterBuilder.getCanonicalValueRange(variome, "_id.c", null);
              values.add(0, "All");
              if (values != null && values.size() > 0) {
                for (Object object : values) {
                  Chromosome chromosome = new ChromosomeImpl();
                  chromosome.setName(object.toString());
                  chromosomesTreeSet.add(chromosome);
                }
              } else {
                Util.logVariantReivewInfo(logger, "Values are null");
              }
            } else {
              Util.logVariantReivewInfo(logger, "Variome is null");
            }
          } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
          }
        }
      } catch (GRDatabaseException e) {
        logger.error("GRDBException occured in getChromosomes API", e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error("GREntityNotFoundException occured in getChromosomes API", e);
        throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
      }
      chromosomes.addAll(chromosomesTreeSet);
    }
    Util.logVariantReivewInfo(logger, "getChromosomes ended");
    return chromosomes;
  }

  @Override
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public Analysis checkOut(Analysis analysis) {
    logger.warn("Inside checkOut");
    if (null != analysis) {
      Container container = null;
      // Must be reset before isCheckOutAllowed runs, because that method only ever sets it to true
      // and checkOut reads it right after.
      isEdit = false;
      // With a null id the analysis is returned unchanged and nothing is checked out. A null
      // analysis is only logged, and null is returned.
      if (null != analysis.getId()) {
        try {
          container = containerDAO.getContainerById(analysis.getId());
        } catch (GRDatabaseException e) {
          logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
          throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
          logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
          throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
        }
        try {
          //check if checkout is allowed, otherwise deny exclusive access
          if (!isCheckOutAllowed(container)) {
            // This exception is not one of the caught types below, so it reaches the caller as is.
            throw new com.taldetec.ionreporter.mgc.services.exceptions.ExclusiveAccessDeniedException();
          }
          // If the analysis is in edit mode there is no need to check out
          if (!isEdit) {
            logger.info("Checking out analysis");
            //note: user object is there in logged in user, if the user is not present in DB transaction
            //will fail
            AuthenticatedUser requestor = Util.getRequestor();
            User user = this.userDAO.getUserById(requestor.getId());
            // The stage passed here already includes any stage change made by isCheckOutAllowed.
            this.containerDAO.checkOutContainer(container, user, container.getStage(), new String[0]);
          } else {
            logger.info("Analysis is in Edit mode, and thus no need to checkout");
          }
        } catch (GRDatabaseException e) {
          logger.error("Failed to check out container of id " + analysis.getId() + " with exception ", e);
          throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
          logger.error("Failed to check out container of id " + analysis.getId() + " with exception ", e);
          throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
        }
      }
    } else {
      logger.error("Analysis object or analysis ID is null");
    }
    logger.warn("Finished checkOut");
    return analysis;
  }

  /**
   * Decides exclusive access and may change the container's stage as a side effect. It returns
   * false when the container is null, stage or status is null, stage is REPORT_PUBLISHED, or
   * status is not COMPLETED. A container already checked out is allowed only for the same user,
   * and then isEdit is set to true.
   */
  private boolean isCheckOutAllowed(Container container) {
    logger.info("Inside isCheckOutAllowed");
    boolean isCheckOutAllowed = false;
    if (null != container) {
      logger.info("Container found for id : " + container.getId());
      String stage = container.getStage();
      logger.info("Stage is :" + stage + " and status is :" + container.getStatus());
      // if stage is null or status is null, check out not allowed, return
      if (null == stage || null == container.getStatus()) {
        logger.info("Stage/Status is null");
        return isCheckOutAllowed;
      }
      // if stage is REPORT_PUBLISHED or if the status is not COMPLETED, return
      if (stage.equals(Constants.ContainerStage.REPORT_PUBLISHED.getValue()) || !container.getStatus().equals(Constants.ContainerStatus.COMPLETED.getValue())) {
        return isCheckOutAllowed;
      }
      AuthenticatedUser requestor = Util.getRequestor();
      Set<Role> requestorRoles = requestor.getRoles();
      // check if already CheckedOut.
      boolean isCheckedOut = (container.getCheckedOut() != null) ? container.getCheckedOut() : Boolean.FALSE;
      logger.info("Is already checkedOut :" + isCheckedOut);
      if (isCheckedOut) {
        // checked out by same user
        String checkedOutByUser = container.getCheckedOutBy();
        if (checkedOutByUser.equals(requestor.getId())) {
          logger.info("Allowed to checkout, checkedOut by user matches with logged in user");
          // Stage number 4 is the boundary: 4 and above need ROLE_REPORT, below 4 needs
          // ROLE_ANALYZE. The same split applies whether or not the container is already checked
          // out.
          if (Constants.ContainerStage.getStageNumber(stage) >= 4) {
            logger.info("Container stage is >=4 i.e Classify variants or above");
            if (requestorRoles.contains(Role.ROLE_REPORT)) {
              logger.info("Report role found");
              logger.info("");
              isCheckOutAllowed = true;
              // Tells checkOut that the requestor already holds the checkout, so no second
              // checkOutContainer call is made.
              isEdit = true;
            } else {
              logger.info("Report role not found, thus not allowed to checkout");
            }
          } else {
            logger.info("Container stage is <4 i.e. Review variants or interpretation assignment");
            // if stage is between interpretation assigned and before review completed, check for analyze role user.
            if (requestorRoles.contains(Role.ROLE_ANALYZE)) {
              logger.info("Analyze role found");
              isCheckOutAllowed = true;
              isEdit = true;
            } else {
              logger.info("Analyze role not found, thus not allowed to checkout");
            }
          }
        } else {
          // if checked out by non-current user
          logger.info("checkout not allowed, already checked out by user id : " + checkedOutByUser + " and logged in user is :" + requestor.getId());
        }

      } else {
        if (Constants.ContainerStage.getStageNumber(stage) >= 4) {
          logger.info("Container stage is >=4 i.e Classify variants or above");
          if (requestorRoles.contains(Role.ROLE_REPORT)) {
            logger.info("Report role found");
            isCheckOutAllowed = true;
          } else {
            logger.info("Report role not found, thus not allowed to checkout");
          }
        } else {
          logger.info("Container stage is <4 i.e. Review variants or interpretation assignment");
          // for stage, user has report role or analyze role.
          if (requestorRoles.contains(Role.ROLE_REPORT) && stage.equals(Constants.ContainerStage.FILTER_VARIANTS.getValue())) {
            logger.info("Report role found and stage is :" + stage);
            isCheckOutAllowed = true;
            // This changes only the entity in memory. checkOut then passes container.getStage() to
            // checkOutContainer, so the new stage is what gets stored with the checkout.
            container.setStage(Constants.ContainerStage.CLASSIFY_VARIANTS.getValue());
            logger.info("stage set to " + Constants.ContainerStage.CLASSIFY_VARIANTS.getValue());
          } else if (requestorRoles.contains(Role.ROLE_ANALYZE) && (stage.equals(Constants.ContainerStage.REVIEW_VARIANTS.getValue()) || stage.equals(Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue()))) {
            logger.info("Analyze role found and stage is " + stage);
            isCheckOutAllowed = true;
            // Both REVIEW_VARIANTS and SEND_FOR_REPORT_GENERATION end at
            // SEND_FOR_REPORT_GENERATION, so calling again at the latter stage leaves it
            // unchanged.
            container.setStage(Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue());
            logger.info("stage set to " + Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue());
          }
        }
      }

    }
    logger.info("is check out allowed :" + isCheckOutAllowed);
    logger.info("Finished isCheckOutAllowed");
    return isCheckOutAllowed;
  }

  @Override
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public Analysis checkIn(Analysis analysis) {
    // All check-in rules live in the helper.
    return analysisServiceHelper.checkIn(analysis);
  }

  @Override
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public Analysis setFlag(Analysis analysis) {
    Analysis modelAnalysis = null;
    // Returns null when the analysis or its id is null. The flag is attached for the requesting
    // user only.
    if (analysis != null && analysis.getId() != null) {
      AuthenticatedUser authenticatedUser = Util.getRequestor();
      String userID = authenticatedUser.getId();
      try {
        String analysisID = analysis.getId();
        this.versionEntityFlagDAO.attachFlagToVersionEntity(Container.class, analysisID, userID);
        // Reloaded after the flag change so the returned analysis reflects it.
        Container container = containerDAO.getContainerById(analysisID);
        modelAnalysis = EntityToServiceObject.containerToAnalysisObject(container);
      } catch (GRDatabaseException e) {
        logger.error("GRDatabaseException : " + e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error("GREntityNotFoundException : " + e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
      }
    }
    return modelAnalysis;
  }

  @Override
  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public Analysis unsetFlag(Analysis analysis) {
    Analysis modelAnalysis = null;
    if (analysis != null && analysis.getId() != null) {
      AuthenticatedUser authenticatedUser = Util.getRequestor();
      String userID = authenticatedUser.getId();
      try {
        String analysisID = analysis.getId();
        this.versionEntityFlagDAO.detachFlagFromVersionEntity(Container.class, analysisID, userID);
        // Reloaded after the flag change so the returned analysis reflects it.
        Container container = containerDAO.getContainerById(analysisID);
        modelAnalysis = EntityToServiceObject.containerToAnalysisObject(container);
      } catch (GRDatabaseException e) {
        logger.error("GRDatabaseException : " + e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error("GREntityNotFoundException : " + e.getMessage(), e);
        throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
      }
    }
    return modelAnalysis;
  }

  @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public AnalysisInvoice purchase(Analysis analysis, PurchaseOrder purchaseOrder) {
    // A single analysis is wrapped so the batch overload handles the purchase.
    Analyses analyses = new Analyses();
    analyses.add(analysis);
    return purchase(analyses, purchaseOrder);
  }

}
