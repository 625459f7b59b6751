package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.MGCCommonServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.CollaborationServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.QcReportHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.UserState;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.SharedMetaData;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCSpecimenMetrics;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SharedWith;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.hibernate.criterion.Criterion;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("analysisService")
public class AnalysisServiceImpl implements AnalysisService {

  @Autowired
  protected ContainerDAO containerDAO;

  @Autowired
  protected UserDAO userDAO;

  @Autowired
  private AnalysisServiceHelper analysisServiceHelper;

  @Autowired
  private CollaborationServiceHelper collaborationServiceHelper;

  @Autowired
  private SharedMetaDataDAO sharedMetaDataDAO;

  @Autowired
  private VariantServiceHelper variantServiceHelper;

  @Autowired
  private QcReportHelper qcReportHelper;
  private static final Logger logger = Logger.getLogger(AnalysisServiceImpl.class);
  
  @Autowired
  private MGCCommonServiceHelper mgcCommonServiceHelper;
  @Autowired
  private AccessControlManager<Container> accessControlManager;


  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public void requestReportGeneration(Analysis analysis) {
    final String LOGGER_ERROR_PREFACE = "******** "
        + "Acceptance criteria failure for requestReportGeneration ********** ";
    if (null == analysis || null == analysis.getId() || analysis.getId().isEmpty()) {
      logger.error("Illegal UI params " + EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue());
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), null,
          null);
    }
    logger.info("input params analysis Id " + analysis.getId());
    try {

      Container container = containerDAO.getContainerById(analysis.getId());
      Boolean hasAccess =
          this.accessControlManager.hasAccess(Container.class, Util.getRequestor().getId(),
              analysis.getId());
      if (!hasAccess) {
        logger.error(LOGGER_ERROR_PREFACE
            + EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue() + " container : "
            + container.getName());
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue(),
            null, null);
      }
      if (!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())
          && !Constants.ContainerStatus.DELETED.getValue()
              .equalsIgnoreCase(container.getStatus())) {
        logger.error(LOGGER_ERROR_PREFACE
            + EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue() + " container : "
            + container.getName());
        throw Util.getErrorCodeException(
            EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
      }
      if (!Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue().equalsIgnoreCase(
          container.getStage())) {
        logger.error(LOGGER_ERROR_PREFACE
            + EConstant.AnalysisSpecificException.INVALID_STAGE.getValue() + " container : "
            + container.getName());
        throw Util.getErrorCodeException(
            EConstant.AnalysisSpecificException.INVALID_STAGE.getValue(), null, null);
      }
      if (Constants.ContainerStage.REPORT_PUBLISHED.getValue()
          .equalsIgnoreCase(container.getStage())) {
        logger.error(LOGGER_ERROR_PREFACE
            + EConstant.AnalysisSpecificException.ANALYSIS_LOCKED.getValue() + " container : "
            + container.getName());
        throw Util.getErrorCodeException(
            EConstant.AnalysisSpecificException.ANALYSIS_LOCKED.getValue(), null, null);
      }
      logger.info("Processing send to report role " + container.getName());
      Map<String, Object> parameters = new HashMap<String, Object>();
      String requestorId = Util.getRequestor().getId();
      User requestor = userDAO.getUserById(requestorId);
      parameters.put("organizationId", requestor.getOrganizationId());
      parameters.put("status", UserState.ENABLED.toString());
      parameters.put("roleSet.roleName", "MEDICAL GENETICIST");
      List<User> reportRoleUsers = userDAO.getList(User.class, parameters);
      if (null != reportRoleUsers) {
        logger.info("reportRoleUsers size " + reportRoleUsers.size());
        logger.info("Sharing container " + container.getName() + " with : ");
        for (User reportRoleUser : reportRoleUsers) {
          logger.info(reportRoleUser.getUserName());
        }
        String prevFolderId = container.getFolderId();
        String newFolderId = mgcCommonServiceHelper.shareEntity(prevFolderId,
            requestorId, new HashSet<User>(reportRoleUsers));
        logger.info("container " + container.getName() + " shared successfully previous folder Id : "
            + prevFolderId + " new folder Id : " + newFolderId);
        logger.info("Updating container with stage FILTER_VARIANTS ");
        container.setStage(Constants.ContainerStage.FILTER_VARIANTS.getValue());
        AuthenticatedUser authenticatedUser = Util.getRequestor();
        logger.info("Set analyze role user " + authenticatedUser.getEmail());
        container.setAnalyzeRoleUser(authenticatedUser.getId());
        container.setFolderId(newFolderId);
        containerDAO.saveOrUpdate(container);
        logger.info("Container updated successfully " + container.getName());
        analysisServiceHelper.sendReportGenerationEmail(container,reportRoleUsers);
      } else {
        logger.warn("No user found in organization to share the analysis with reportRoleUsers size 0");
      }
    } catch (GRDatabaseException e) {
      logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
      logger.error(e.getMessage(), e);
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
    } catch (GREntityNotFoundException e) {
      logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue());
      logger.error(e.getMessage(), e);
      throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
    } catch (ErrorCodeException e) {
      logger.error(LOGGER_ERROR_PREFACE + e.getErrorCode().getErrorCode());
      throw e;
    } catch (Exception e) {
      logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
      logger.error(e.getMessage(), e);
      throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
    }
  }


  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public void sendBack(Analysis analysis) {
    if (null != analysis && null != analysis.getId()) {
      try {
        /*
         * Reset the container to the Review Variants stage: report role users, report dates,
         * check-out state, result saved date, analysis sent date and second opinion are cleared,
         * and the container is marked as pushed back.
         */
        Container container = containerDAO.getContainerById(analysis.getId());
        logger.info("check whether the below condition is satisfied or not for send back the analysis");
        if (!container.getStage().equalsIgnoreCase(
                                                   Constants.ContainerStage.FILTER_VARIANTS.getValue())
            && !container.getStage().equalsIgnoreCase(
                                                      Constants.ContainerStage.CLASSIFY_VARIANTS.getValue())
            && !container.getStage().equalsIgnoreCase(
                                                      Constants.ContainerStage.GENERATE_REPORT.getValue())
            && !container.getStage().equalsIgnoreCase(
                                                      Constants.ContainerStage.PUBLISH_REPORT.getValue())
            || container.getCheckedOut()) {
          logger.error("Invalid Stage for Send Back Analysis :: " + container.getId()
              + " OR Check out state is TRUE.");
          throw Util.getErrorCodeException(
                                           EConstant.AnalysisSpecificException.INVALID_STAGE_AND_CHECKOUT_TRUE.getValue(),
                                           logger, null);
        }
        logger.info("Reset the container to REVIEW_VARIANTS stage");
        container.setCheckedOut(null);
        container.setStage(Constants.ContainerStage.REVIEW_VARIANTS.getValue());
        container.setPrimaryReportRoleUser(null);
        container.setSecondaryReportRoleUser(null);
        container.setReportSavedDate(null);
        container.setReportPublishedDate(null);
        container.setCheckedOutBy(null);
        container.setResultSavedDate(null);
        container.setAnalysisSentDate(null);
        container.setSecondOpinion(null);
        container.setPushback(true);
        containerDAO.saveOrUpdate(container);
        logger.info("Get all report role ids user from logged in user Org id");
        Map<String, Object> parameters = new HashMap<String, Object>();
        String requestorId = Util.getRequestor().getId();
        User requestor = userDAO.getUserById(requestorId);
        parameters.put("organizationId", requestor.getOrganizationId());
        parameters.put("status", UserState.ENABLED.toString());
        parameters.put("roleSet.roleName", "MEDICAL GENETICIST");
        List<User> reportRoleUsers = userDAO.getList(User.class, parameters);
        List<User> unSharingUserList = new ArrayList<User>();
        List<SharedMetaData> sharedMetaDataList = null;
        if ( EntityToServiceObject.isCopiedContainer(container))
        {
          sharedMetaDataList = 
              sharedMetaDataDAO.getSharedMetaByCloneEntityId(Container.class,
                                                                        analysis.getId());
          logger.info("Shared Meta data list : " +sharedMetaDataList.size());
        }
        if (null != reportRoleUsers && !reportRoleUsers.isEmpty()) {
          for (User user : reportRoleUsers) {
            logger.info("Report role user : " + user.getEmailId());
            Set<com.taldetec.ngs.mgc.entities.Role> roleSet = user.getRoleSet();
            if (null != roleSet) {
              if (null!= sharedMetaDataList && !sharedMetaDataList.isEmpty())
              {
                if(!isSharedWithUser(sharedMetaDataList,user.getEmailId()))
                {
                  logger.info("shared Unsharing user with : " + user.getEmailId());
                  unSharingUserList.add(user);
                }
              }else if (roleSet.size() == 1) {
                logger.info("Non shared mail id : " + user.getEmailId());
                unSharingUserList.add(user);
              }
            }
          }
        }
        logger.info("Unshare user list : " + unSharingUserList.size());
        /*
         * For a copied container, report role users it was not shared with are unshared. Otherwise
         * only users whose role set has a single role are unshared; users with another role keep
         * access.
         */
        if (null != unSharingUserList && !unSharingUserList.isEmpty()) {
          Set<User> unShareSet = new HashSet<User>(unSharingUserList);
          logger.info("Unshare user set : " + unShareSet.size()); 
          mgcCommonServiceHelper.unshareEntity(container.getFolderId(), unShareSet);
          analysisServiceHelper.sendBackEmail(container,unSharingUserList);
        }

      } catch (GRDatabaseException e) { 
        logger.error("GRDatabaseException :: ", e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error("GREntityNotFoundException :: ", e);
        throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
      } catch (Exception e) {
        logger.error(e, e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
      }

    }
  }


  private boolean isSharedWithUser(List<SharedMetaData> sharedMetaDataList,String emailId) {
    boolean isShare = false;
    if (null != sharedMetaDataList && !sharedMetaDataList.isEmpty()) {
      for (SharedMetaData sharedMetaData : sharedMetaDataList) {
        logger.info("Shared meta data mail id : "+sharedMetaData.getSharedWithEmail());
        if (sharedMetaData.getSharedWithEmail().equalsIgnoreCase(emailId)) {
          isShare = true;
          break;
        }
      }
    }
    return isShare;
  }


  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public List<QCSpecimenMetrics> getQCMetrics(Analysis analysis) {
    logger.info("Inside getQCMetrics()");
    List<QCSpecimenMetrics> qcSpecimenMetricsList = new ArrayList<QCSpecimenMetrics>();
    if (null != analysis && null != analysis.getId()) {
      try {
        Container container = containerDAO.getContainerById(analysis.getId());
        if (null != container) {
          qcSpecimenMetricsList = qcReportHelper.populateQCSpecimenMetricsList(container);
        } else {
          logger.error("Container is null for analysis id:" + analysis.getId());
        }
      } catch (GRDatabaseException e) {
        logger.error("GRDatabaseException", e);
        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
      } catch (GREntityNotFoundException e) {
        logger.error("GREntityNotFoundException", e);
        throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
      }
    }
    logger.info("getQCMetrics() Finished");
    return qcSpecimenMetricsList;
  }

  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  public Analysis share(Analysis analysis, String email) {
    Set<Container> newContainerList = new HashSet<Container>(); // to send email with new
    // containers
    Set<Analysis> analysisList = new HashSet<Analysis>();// to send email with new
    // containers
    if (analysis != null) {
      try {
        logger.info("Sharing analysis " + analysis.getId() + " with user " + email);
        validateSharedEmail(analysis, email);
      } catch (ErrorCodeException e) {
        logger.error("Exception occured" + e.getMessage(), e);
        throw e;
      }
    }

    try {
      analysis = collaborationServiceHelper.share(analysis, email, newContainerList);
    } catch (ErrorCodeException e) {
      logger.error("Exception occured" + e.getMessage(), e);
      throw e;
    }
    analysisList.add(analysis);
    collaborationServiceHelper.sendSharedAnalysisEmail(analysisList, email, newContainerList);
    return analysis;
  }

  @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
  public List<SharedWith> getSharedWith(Analysis analysis) {
    logger.info("Started getSharedWith() ");
    List<SharedWith> shareWithList = new ArrayList<SharedWith>();
    List<SharedMetaData> metaDataList = collaborationServiceHelper.getSharedMetaData(analysis
        .getId());
    if (metaDataList != null && metaDataList.size() > 0) {

      for (SharedMetaData metaData : metaDataList) {
        SharedWith shareWidth = EntityToServiceObject.getSharedWith(metaData);
        shareWithList.add(shareWidth);
      }
    }

    logger.info("Finished getSharedWith() ");
    return shareWithList;
  }


  @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
  @AuthorizeUser
  public LinkedHashSet<AnnotationClassification> getAnnotationClassifications(Analysis analysis) {
    logger.warn("getAnnotationClassifications started");
    Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
    LinkedHashSet<AnnotationClassification> annotationClassifications = analysisServiceHelper
        .getAnnotationClassifications(analysis);
    logger.warn("getAnnotationClassifications ended");
    return annotationClassifications;
  }



  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  public void hideVariants(Analysis analysis, Variants variants) {
    logger.info("Started hideVariants API");
    if (variants != null) {
      if (variants.size() > 0) {
        for (Variant modelVariant : variants) {
          if (modelVariant != null) {
            variantServiceHelper.hideVariant(modelVariant);
          }
        }
      } else {
        logger.info("No variants found");
      }
    } else {
      logger.error("Variant are null");
      throw new IllegalArgumentException("Variants are null");
    }
  }

  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  public void unHideVariants(Analysis analysis, Variants variants) {
    logger.info("Started unHideVariants API");
    if (variants != null) {
      if (variants.size() > 0) {
        for (Variant modelVariant : variants) {
          if (modelVariant != null) {
            variantServiceHelper.unHideVariant(modelVariant);
          }
        }
      } else {
        logger.info("No variants found");
      }
    } else {
      logger.error("Variants are null");
      throw new IllegalArgumentException("Variants are null");
    }
  }

  @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
  public Analysis stopParticipation(Analysis analysis, String email) {
    logger.info("Started stopParticipation API");
    Analysis sourceAnalysis = null;
    Container container = null;
    if (email != null) {
      if (analysis != null && analysis.getId() != null) {
        sourceAnalysis = analysis;
        Map<String, Object> propertyMap = new HashMap<String, Object>();
        propertyMap.put("entityId",analysis.getId());
        propertyMap.put("sharedWithEmail",email);
        List<SharedMetaData> sharedMetaDataList = 
            sharedMetaDataDAO.getSharedMetaDataList(propertyMap);
        if (sharedMetaDataList != null && sharedMetaDataList.size() == 1) {
          User participtatingUser = collaborationServiceHelper.getUser(email);
          for (SharedMetaData sharedMetaData : sharedMetaDataList) {
            try {
              if (sharedMetaData.getCloneEntityId() != null) {
                collaborationServiceHelper.deleteClonedContainer(sharedMetaData
                    .getCloneEntityId(),participtatingUser.getId());  
              }
              container = containerDAO.getContainerById(analysis.getId());
              sourceAnalysis = EntityToServiceObject.containerToAnalysisObject(container);
              sharedMetaDataDAO.unSharedEntity(Container.class, sourceAnalysis.getId(),email);
              collaborationServiceHelper.sendAnalysisUnsharedMail(container,email);
              logger.info("finished stopParticipation API");
            } catch (GREntityNotFoundException e) {
              logger.error("GREntityNotFoundException Occured " + e.getMessage(), e);
              throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
                  .getValue(), logger, e);
            } catch (GRDatabaseException e) {
              logger.error("GRDatabaseException Occured " + e.getMessage(), e);
              throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
                  .getValue(), logger, e);
            }
          }
        }
      } else {
        logger.error("Analysis is null");
        throw new IllegalArgumentException("Analysis is null");
      }
    } else {
      logger.error("email is null");
      throw new IllegalArgumentException("email is null");
    }

    return sourceAnalysis;
  }

}
