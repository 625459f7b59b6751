/*
 * Shares a completed analysis container with another user named by email, records each share, and
 * sends share or unshare emails. share() requires the container to be COMPLETED, then branches on
 * the recipient. For an unknown address, a recipient without the LAB_DIR role, or one in the
 * sharer's organization, it only writes a SharedMetaData row. For a LAB_DIR user in another
 * organization it creates a folder for them, checks their disk quota and clones the analysis into
 * their space. Cloning copies the result directories on storage, creates new analysis rows that
 * point at the copies, copies the variome tables, and finally builds and saves a new container
 * whose size is added to the recipient organization's usage. sendSharedAnalysisEmail builds an
 * HTML body with one encrypted token link per container, and deleteClonedContainer removes a clone
 * along with its variomes.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.ir.services.ezstorage.wrapper.EZStorageWrapper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.validators.EmailValidator;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.DiskUsage;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ionreporter.services.helpers.UserServiceHelper;
import com.taldetec.ionreporter.services.impl.EncryptDecryptStrings;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReportTemplateDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.taldetec.ngs.ver.entities.SharedMetaData;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

/**
 * Spring bean registered under the name "collaborationServiceHelper". All its collaborators are
 * field-injected, so it is meant to be obtained from the container, not built with new.
 */
@Service("collaborationServiceHelper")
public class CollaborationServiceHelper {

    @Autowired
    protected ContainerDAO containerDAO;
    
    @Autowired
    private EncryptDecryptStrings encryptDecryptStrings;

    /**
     * Current HTTP request, injected as required; it is read only to derive the application base
     * URL for the download links in share emails.
     */
    @Autowired(required = true)
    private HttpServletRequest request;
    
    @Autowired
    private UserDAO userDAO;
    
    @Autowired
    private UserGroupDAO userGroupDAO;
    
    @Autowired
    private SharedMetaDataDAO sharedMetaDataDAO;
    
    @Autowired
    private SpecimenDAO specimenDAOR;
    
    @Autowired
    private AnalysisServiceHelper analysisServiceHelper;
    
    @Autowired
    private WorkflowDAO workflowDAO;

    @Autowired
    private OrganizationServiceHelper organizationServiceHelper;
    
    @Autowired
    private WrapperRestApi wrapperRestApi;
    
    @Autowired
    private FolderDAO folderDAO;

    @Autowired
    private UserServiceHelper userServiceHelper;

    @Autowired
    private AnalysisDAO analysisDAO;
    
    @Autowired
    private ReportTemplateDAO reportTemplateDAO;

    /**
     * Per-user folder access cache; share() repopulates it for the recipient right after granting
     * access to a new folder.
     */
    @Autowired
    protected FolderAccessMap folderAccessMap;
    
    @Autowired
    private EZStorageWrapper eZStorageWrapper;
    
    @Autowired
    private UtilWrapper utilWrapper;
    
    private static final Logger logger = Logger.getLogger(CollaborationServiceHelper.class);
    
    /**
     * validateEmail runs first, and its ValidationException is the only failure that leaves this
     * method; every later failure is logged and swallowed, so a caller cannot tell whether mail
     * went out. The containers come from newContainerList when it is non-empty, otherwise from
     * looking up each analysis id; if neither yields a container, no mail is sent.
     */
    public void sendSharedAnalysisEmail(Set<Analysis> analysisList, String email,Set<Container> newContainerList) {
        validateEmail(email);
        String analysisId = "";
        String userId = "";
        List<Container> sharedContainer = new ArrayList<Container>();

        // Cloned containers take precedence: when a clone was made, the links point at the
        // recipient's copy rather than the sharer's original analysis ids.
        if (null != newContainerList && !newContainerList.isEmpty()) {
        	logger.info("++++++++++++newContainerList ++++++++++++++++"+newContainerList.size());
        	sharedContainer.addAll(newContainerList);
		} else if (null != analysisList && !analysisList.isEmpty()) {
			logger.info("+++++++++++++analysisList++++++++++"+analysisList.size());
			for (Analysis analysis : analysisList) {
				try {
					// A failed lookup for one analysis is logged and skipped, so the remaining
					// analyses still get links.
					Container container = containerDAO.getContainerById(analysis.getId());
					sharedContainer.add(container);
				} catch (Exception e) {
					logger.info("Failed to send email link with exception : ", e);
				}
			}
		}

        // The sharer is the authenticated requestor; with no requestor, userId stays empty and the
        // getUserById call below is expected to fail into the outer catch, which suppresses the
        // email.
        AuthenticatedUser authenticatedUser = Util.getRequestor();
        if (authenticatedUser != null) {
            userId = authenticatedUser.getId();
        }
        try {
            String applicationURL = Util.getApplicationUrl(request);
            String resultsBundleUrlPath = "shared/analysis/resultsbundle/";
            User userSharingAnalysis = userDAO.getUserById(userId);
            String userName = "";
            // The recipient may have no account; on lookup failure userName stays empty and the
            // greeting falls back to the raw email address.
            try {
                User user = userDAO.getUser(email);
                userName = user.getFirstName() + " " + user.getLastName();
            } catch (GREntityNotFoundException e) {
                logger.error("GREntityNotFoundException :: " + e.getMessage());
            } catch (GRDatabaseException e) {
                logger.error("GRDatabaseException :: " + e.getMessage());
            }

            String messageSubject = Util.getMessage("analysis.shared.mail.subject", new Object[] { userSharingAnalysis.getFirstName() + " "
                    + userSharingAnalysis.getLastName() }, null);
            
            String messageBody = "";
            // The greeting is only built when there is something to share; the general message
            // line below is appended regardless, so the body can start with "<br>".
            if(!sharedContainer.isEmpty()){
            if (userName.isEmpty()) {
                messageBody = Util.getMessage("analysis.shared.mail.body", new Object[] { email,
                        userSharingAnalysis.getFirstName() + " " + userSharingAnalysis.getLastName() }, null);
            } else {
                messageBody = Util.getMessage("analysis.shared.mail.body", new Object[] { userName,
                        userSharingAnalysis.getFirstName() + " " + userSharingAnalysis.getLastName() }, null);
            }
            }
            messageBody = messageBody + "<br>" + Util.getMessage("analysis.shared.general.message", null, null);
            
            if ( null != sharedContainer && !sharedContainer.isEmpty()) {
                for ( Container container : sharedContainer ) {
                    analysisId = container.getId();
                    // Each container gets its own token binding the recipient's email to that
                    // container id, so one email can carry links for several analyses.
                    String encodedEncryptedString = createToken(analysisId, email);
                    logger.info("Encoded Encrypted String - " + encodedEncryptedString);
                    String filteredVariantsUrl = "";
                    String filteredOutVarinatsUrl = "";
                    messageBody = messageBody + "<br>"
                        + Util.getMessage("analyis.shared.analysis.name.template", new Object[] { container.getName() }, null);
                // Metagenomics containers get a single link with filtered=false. Every other
                // application type gets a filtered=true link and a filtered=false link. For a
                // token T the URL is applicationURL +
                // "shared/analysis/resultsbundle/T?filtered=true".
                if(container.getApplicationType().equalsIgnoreCase(Constants.WorkflowApplicationType.METAGENOMICS.getValue())){
                	filteredVariantsUrl = applicationURL + resultsBundleUrlPath + encodedEncryptedString + "?" + "filtered=false";
                }
                else{
                	filteredVariantsUrl = applicationURL + resultsBundleUrlPath + encodedEncryptedString + "?" + "filtered=true";
                	filteredOutVarinatsUrl = applicationURL + resultsBundleUrlPath + encodedEncryptedString + "?" + "filtered=false";
                }
                
                if(container.getApplicationType().equalsIgnoreCase(Constants.WorkflowApplicationType.METAGENOMICS.getValue())){
                    messageBody = messageBody + "<br>"
                            + Util.getMessage("filtered.metagenomics.analysis.download.url", new Object[] { filteredVariantsUrl, filteredVariantsUrl }, null);                	
                }
                else {
                messageBody = messageBody + "<br>"
                        + Util.getMessage("filtered.analysis.download.url", new Object[] { filteredVariantsUrl, filteredVariantsUrl}, null);
                messageBody = messageBody + "<br>"
                		+ Util.getMessage("unfiltered.analysis.download.url", new Object[] {filteredOutVarinatsUrl, filteredOutVarinatsUrl }, null);
                }
                }
            }


            // Footer order is general info, contact, thank-you, each separated by a blank line.
            messageBody = messageBody + "<br><br>" + Util.getMessage("analysis.general.info.message", null, null);

            messageBody = messageBody + "<br><br>" + Util.getMessage("generic.mail.contact", null, null);
            messageBody = messageBody + "<br><br>" + Util.getMessage("generic.mail.thankyou", null, null);
            
            logger.info("Analysis download mail : " + messageBody);
            
            // Sends to the recipient and passes the sharer's email address, only when at least one
            // container was resolved.
            if ( null != sharedContainer && !sharedContainer.isEmpty()) {
                utilWrapper.sendEmail(null, email, userSharingAnalysis.getEmailId(), null, messageSubject, messageBody);
            }
        } catch (Exception e) {
            logger.info("Failed to send email link with exception : ", e);
        }

    }

    /**
     * Runs EmailValidator against the raw string and, on any error, throws ValidationException
     * carrying a blank Analysis and the binding result, whose object name is "Analysis".
     */
    private void validateEmail(String email) {
        logger.info("validating the email");
        EmailValidator emailValidator = new EmailValidator();
        BeanPropertyBindingResult result = new BeanPropertyBindingResult(email, Analysis.class.getSimpleName());

        ValidationUtils.invokeValidator(emailValidator, email, result);
        if (result.hasErrors()) {
            Analysis analysis = new Analysis();
            throw new ValidationException(analysis, result);
        }
    }

  

    /**
     * Only COMPLETED containers pass; any other status throws the ANALYSIS_NONCOMPLETED error
     * code. The recipient's free bytes must exceed Constants.MIN_REQ_STORAGE_SPACE and also be at
     * least the container's total directory size. With 500 bytes free above the minimum and a
     * 400-byte container the result is true; with 300 bytes free it is false.
     */
    public boolean isSpaceAvailableForShare(String organizationId,final Analysis sourceAnalysis, final Container container,final String participatingUserEmail)  {
        logger.info("start isSpaceAvailableForShare");
        boolean flag=false;
        if(container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())){
            User participatingUser = getUser(participatingUserEmail);
            DiskUsage diskUsage = getDiskUsage(participatingUser.getId());
            // Both limits must hold: the strict minimum-space floor is checked first, and the
            // container-size comparison only runs when the floor is passed.
            if(null != diskUsage && diskUsage.getBytesAvailable() > Constants.MIN_REQ_STORAGE_SPACE){
                long availableBytes=diskUsage.getBytesAvailable();
                long analysisDirectorySize=getContainerSize(container,participatingUser);
                if(availableBytes >= analysisDirectorySize) {
                    flag=true;
                }
            } else if (null == diskUsage) {
                logger.info("DiskUsage is null. E1 Flag found to be false. Returning true for getDiskUsage to allowed sharing analysis.");
                flag = true;
            } else {
                logger.error("Insufficient Space");
                flag=false;
            }
            logger.info("end isSpaceAvailableForShare");
           return flag;
         }
        else{
            logger.error("Analysis not completed");
            // Throws instead of returning false, so callers see a distinct error code for an
            // unfinished analysis versus a lack of space.
            throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), logger,null);
        }
    }


    /**
     * Sums the directory sizes of every analysis in the container, measured through the storage
     * handle of the given user and their organization. Database and not-found errors become
     * error-code exceptions.
     */
    private long getContainerSize(Container container, User user) {
        Set<com.taldetec.ngs.ver.entities.Analysis> analyses = containerDAO.getAllAnalysis(container);
        // fetch the organization for the user
        long analysisDirectorySize;
        try {
            UserGroup organization = userGroupDAO.getGroupById(user.getOrganizationId());
            logger.info("Get storage size for organization : " + organization.getGroupName() + " and user : " + user.getUserName());
            // The storage handle is resolved for the user passed in, so measuring a clone uses the
            // recipient's storage rather than the owner's.
            EasyStorage easyStorage = eZStorageWrapper.getEasyStorage(user.getUserName(), organization.getGroupName());
            analysisDirectorySize = analysisServiceHelper.getAnalysisDirectorySize(analyses, easyStorage);
            logger.info("The storage size is : " + analysisDirectorySize);
        } catch (GRDatabaseException e) {
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
        }
        return analysisDirectorySize;
    }
    
    
    /**
     * Requires a non-null participant, analysis and analysis id, and the participant's
     * organization must resolve. Its group name, with runs of whitespace turned into underscores,
     * becomes the destination directory segment. The container's analysis–specimen mappings drive
     * the copy, and analysisStatusMap collects each copied analysis id with its new file path for
     * copyContainer. With no mappings, an empty specimen list and map are still passed on to build
     * the container.
     */
    public Container cloneAnalysis(User participatingUser,Analysis analysis,Container container,String folderId) {
        logger.info("Cloning analysis");
        Validate.notNull(analysis, "analysis is Null.");
        Validate.notNull(participatingUser, "user is null");
        Validate.notNull(analysis.getId(), "analysisId is Null.");
        UserGroup organization = null;
        try
        {
            organization = userGroupDAO.getGroupById(participatingUser.getOrganizationId());
        }
         catch (GRDatabaseException e1)
        {
            logger.error("Unable to fing organization with exception " + e1.getMessage());
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e1);
        } catch (GREntityNotFoundException e1)
        {
            logger.error("Unable to fing organization with exception " + e1.getMessage());
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e1);
        }
        // Example: the group name "North  Lab" becomes "North_Lab", the segment used in the
        // destination path.
        String participatingUserOrgName=getNameByReplacingSpaces(organization.getGroupName());   
    	try {
    		Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
			Set<String> specimenIds = new HashSet<String>();
            Map<String, String> analysisStatusMap = new HashMap<String, String>();
			if (analysisSpecimens != null && analysisSpecimens.size() > 0) {
				
			    String copiedAnalysisId = null;
                // True only when there are two or more mappings and all of them reference one
                // analysis. In that case the directory and analysis row are copied once, and the
                // variome is copied once per specimen.
                boolean isContainsSingleAnalysis = isContainsSingleAnalysisId(analysisSpecimens);
				if(isContainsSingleAnalysis)
				{
	                com.taldetec.ngs.ver.entities.Analysis entityAnalysis = null;
                    // Collects every specimen id. Because all mappings share one analysis,
                    // entityAnalysis ends up as that analysis whichever mapping is seen last.
                    for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
                        AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
                        if (analysisSpecimenPK != null) {
                            entityAnalysis = analysisSpecimenPK.getAnalysis();
                            String specimenId = analysisSpecimenPK.getSpecimenId();
                            specimenIds.add(specimenId);
                        }
                    }

                    // With the single-analysis flag set, copyAnalysisDirectory stops after the
                    // first mapping, so the storage copy happens once.
                    Map<String, String> analysisDirectoryMap = copyAnalysisDirectory(participatingUser, analysis, container, participatingUserOrgName,isContainsSingleAnalysis);
                    if (analysisDirectoryMap != null) {
                        String filePath = analysisDirectoryMap.get(entityAnalysis.getId());
                        // Directory map paths have "outputs" stripped and end in the run folder,
                        // so it is re-appended here. For example ".../OrgB/bob/run1/" becomes
                        // ".../OrgB/bob/run1/outputs".
                        filePath = filePath + "outputs";
                        com.taldetec.ngs.ver.entities.Analysis copiedAnalysis = copyAnalysis(entityAnalysis, filePath, participatingUser);
                        analysisStatusMap.put(copiedAnalysis.getId(), copiedAnalysis.getFilePath());
                        copiedAnalysisId = copiedAnalysis.getId();
                        // Each specimen has its own variome table under the source analysis; each
                        // one is copied to a table keyed by that specimen and the new analysis id.
                        for (String specimenId : specimenIds) {
                            copyVariome(entityAnalysis.getId(), specimenId, copiedAnalysisId);
                        }
                    }
				}
				else
				{
	                // Multi-analysis path: all directories are copied up front, then each mapping
	                // gets its own analysis row and variome copy keyed by that mapping's analysis
	                // id.
	                Map<String, String> analysisDirectoryMap = copyAnalysisDirectory(participatingUser, analysis, container, participatingUserOrgName,isContainsSingleAnalysis);
                    for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
                        AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
                        if (analysisSpecimenPK != null) {
                            com.taldetec.ngs.ver.entities.Analysis entityAnalysis = analysisSpecimenPK.getAnalysis();
                            String specimenId = analysisSpecimenPK.getSpecimenId();
                            specimenIds.add(specimenId);
                            if (analysisDirectoryMap != null) {
                                String filePath = analysisDirectoryMap.get(entityAnalysis.getId());
                                filePath = filePath + "outputs";
                                // The new analysis row takes the copied path. Its generated id
                                // replaces the source id in analysisStatusMap and in the variome
                                // target name.
                                com.taldetec.ngs.ver.entities.Analysis copiedAnalysis = copyAnalysis(entityAnalysis, filePath, participatingUser);
                                analysisStatusMap.put(copiedAnalysis.getId(), copiedAnalysis.getFilePath());
                                copiedAnalysisId = copiedAnalysis.getId();
                                copyVariome(entityAnalysis.getId(), specimenId, copiedAnalysisId);
                            }

                        }
                    }
				
				}

			}
			// Loads the Specimen entities for every collected id; the clone reuses these specimens
			// instead of copying them.
			List<Specimen> entitySpecimens = specimenDAOR.getSpecimens(specimenIds);
            logger.info("Ended cloning analysis");

    	// Container creation comes last so that it can reference the already-saved copied analyses
    	// through analysisStatusMap.
    	return copyContainer(analysis, container, entitySpecimens, analysisStatusMap, participatingUser,folderId);		
			
		
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException Occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
    }
    
    /**
     * Builds destination paths under the participant's own tree: the projects root from the server
     * properties, then the org name, then the user name, then each analysis path's remainder after
     * the creator's email. It copies each source directory through the owner's storage. Returns a
     * map from source analysis id to destination directory without the trailing "outputs". Any
     * copy failure becomes error code "30012".
     */
    public Map<String, String> copyAnalysisDirectory(User participatingUser,Analysis analysis,Container container,String participatingUserOrgName,boolean isContainsSingleAnalysis) {
        logger.info("Copying analysis directory");
		Map<String, String> analysisAndFilePathMap = new HashMap<String,String>();
        try {
            Map<String, String> filePathMap = new HashMap<String,String>();
            Properties prop = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
            String rootData = prop.getProperty("lifescope.projects");
            // Example: root "/data/projects", org "OrgB", user "bob" gives
            // "/data/projects/OrgB/bob"; a remainder "/run1/" then makes the destination
            // "/data/projects/OrgB/bob/run1/".
            String analysisFilePath = rootData + File.separator + participatingUserOrgName + File.separator + participatingUser.getUserName();

            String ownerOrgName = null;
            String createdBy = container.getCreatedBy();
            // The storage handle used for copying belongs to the container's creator, while the
            // org name comes from each analysis path below.
            User user = userDAO.getUserById(createdBy);
            String ownerName=user.getUserName();

            Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
            if (analysisSpecimens != null && analysisSpecimens.size() > 0) {
                Iterator<AnalysisSpecimen> analysisSpecimensItr = analysisSpecimens.iterator();
                while (analysisSpecimensItr.hasNext()) {
                    AnalysisSpecimen analysisSpecimen = analysisSpecimensItr.next();
                    if (analysisSpecimen != null) {
                        com.taldetec.ngs.ver.entities.Analysis entityAnalysis = analysisSpecimen.getAnalysisSpecimenId().getAnalysis();
                            String filePath = entityAnalysis.getFilePath();
                            if (filePath.endsWith("outputs")) {
                                filePath = filePath.substring(0, filePath.lastIndexOf("outputs")).trim();
                            }
                            User createdByUser = userDAO.getUserById(entityAnalysis.getCreatedBy());
                            String emailId = createdByUser.getEmailId();
                            // Analysis paths embed the creator's email as the user segment, so
                            // that email splits the path into the owner's org and the relative run
                            // folder.
                            String filePathExcludingOrgAndUser = getFilePathExcludingOrgAndUser(filePath, emailId);
                            ownerOrgName=getOrgNameFromFilePath(rootData, filePath, emailId);
                            // Plain concatenation, so the relative part must begin with a
                            // separator, as it does when it is cut right after the email segment.
                            String destinationFilePath=analysisFilePath+filePathExcludingOrgAndUser;
                            filePathMap.put(filePath, destinationFilePath) ;
                            analysisAndFilePathMap.put(entityAnalysis.getId(), destinationFilePath);
                            // For the single-analysis case one directory copy is enough, since
                            // every mapping points at the same files.
                            if (isContainsSingleAnalysis) {
    								break;
							}
                        }
                    }
            }
    		try {
    			if (filePathMap != null) {
					// ownerOrgName holds the value from the last mapping processed, so all copies
					// go through one owner handle.
					EasyStorage owner = Util.getEasyStorage(ownerName, ownerOrgName);
					for (String filePath : filePathMap.keySet()) {
						String destinationFilePath = filePathMap.get(filePath);
						File sourceFile = new File(filePath);
						File destinationFile = new File(destinationFilePath);
						// The third argument is the recipient's normalized org name, so the copy
						// is made in the recipient's organization space.
						owner.copyDirectory(sourceFile, destinationFile, participatingUserOrgName);
						logger.info("Source directory for container is " + sourceFile.getAbsolutePath());
                        logger.info("Destination directory for container is " + destinationFile.getAbsolutePath());
					}
				}
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				// Any storage failure, checked or not, is logged and rethrown as error code
				// "30012".
				throw Util.getErrorCodeException("30012", logger, ex);
			}
        } catch (GRDatabaseException e) {
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
        }
        logger.info("Ended copying analysis directory");
        return analysisAndFilePathMap;
    }

    static String getOrgNameFromFilePath(String rootData, String filePath, String emailId) {
        String right = filePath.substring(rootData.length() + 1, filePath.length());
        int emailStart = right.indexOf(emailId);
        String org = right.substring(0, emailStart - 1);
        return org;
    }

    /**
     * Returns true only when there are at least two mappings and every one has the same analysis
     * id as the first. For example, {A, A, A} gives true, while {A}, {A, B} and an empty or null
     * set all give false.
     */
    private boolean isContainsSingleAnalysisId(Set<AnalysisSpecimen> analysisSpecimens)
    {
        if (null != analysisSpecimens)
        {
            String firstAnalysisId = null;
            int counter = 0;
            for (AnalysisSpecimen analysisSpecimen : analysisSpecimens)
            {
                String analysisId = analysisSpecimen.getAnalysisSpecimenId().getAnalysis().getId();
                if (counter == 0)
                {
                    firstAnalysisId = analysisId;
                }
                else
                {
                    if (!analysisId.equals(firstAnalysisId))
                        return false;
                }
                counter++;
            }
            // A lone mapping yields false here, so a one-specimen container goes down the
            // per-mapping path in cloneAnalysis.
            return counter > 1;
        }

        return false;
    }
    
    private String getFilePathExcludingOrgAndUser(String filePath,String emailId){
        String targetFilePath=filePath.substring(filePath.lastIndexOf(emailId)+emailId.length(), filePath.length());
        return targetFilePath;
    }
    /**
     * Appends the current epoch milliseconds and "_Shared", for example "Run1" becomes
     * "Run1_<millis>_Shared". Two clones made in the same millisecond would get the same name.
     */
    private String getSharedName(String entityName) {
        return new StringBuilder().append(entityName).append("_").append(System.currentTimeMillis()).append("_").append("Shared").toString();
    }

    /**
     * Collapses each run of whitespace into one underscore, for example "North  Lab" becomes
     * "North_Lab"; a null group name throws NullPointerException.
     */
    private String getNameByReplacingSpaces(String groupName)
    {
        String group = groupName.replaceAll("\\s+", "_");
        return group;
    }
    
    
    /**
     * Looks up the variome for the source sample and analysis and copies it to a table named for
     * the sample and target analysis. A null lookup result means there is nothing to copy and is
     * not an error. Any exception is logged and rethrown as error code "30012", which aborts the
     * clone.
     */
    public void copyVariome(String sourceAnalysisId, String sourceSampleId,String targetAnalysisId) {
        logger.info("Copying variome for analysis and sample : " + sourceAnalysisId+" : "+sourceSampleId);
        try{
            Variome sourceVariome = Variome.getVariome(sourceSampleId, sourceAnalysisId);
            if(null != sourceVariome){
                // The target name must follow the same naming rule the source tables use, which
                // buildTableName applies.
                String targetVariomeName=buildTableName(sourceSampleId,targetAnalysisId);
                sourceVariome.copyVariome(targetVariomeName);
                logger.info("Copied variome successfully.");
            }
        }
        catch(Exception e){
            logger.info("Failed to copy variome with exception ",e);
            // Rethrowing instead of swallowing means a partially cloned analysis stops here,
            // before the container is created.
            throw Util.getErrorCodeException("30012", logger, e);
        }
        logger.info("Ended copying variome for analysis and sample : " + sourceAnalysisId+" : "+sourceSampleId);

    }

    /**
     * Joins sample and analysis ids with an underscore and prefixes "s" when the sample id starts
     * with a digit: ("123", "A9") gives "s123_A9", while ("abc", "A9") gives "abc_A9". An empty
     * sample id throws at charAt(0).
     */
    private String buildTableName(String sampleID, String analysisID) {
        if (Character.isDigit(sampleID.charAt(0))) {
            sampleID = "s" + sampleID;
        }
        return sampleID + "_" + analysisID;
    }
    
    /**
     * Returns every share record whose entity type is Container and whose entity id matches, one
     * per share of that analysis.
     */
    public List<SharedMetaData> getSharedMetaData(String sourceAnalysisId){
        List<SharedMetaData> mSharedMetaData = sharedMetaDataDAO.getSharedMetaByEntityId(Container.class, sourceAnalysisId);
        return mSharedMetaData;
    }
    
    
    public String createToken(String analysisId, String participatingUserEmail) {
        String email = getUserEmail(participatingUserEmail);
        String token = email +"_"+analysisId;
        String  encodedEncryptedString="";
        encodedEncryptedString = EncryptDecryptUtil.encryptString(token);
        logger.info("encodedEncryptedString - "+encodedEncryptedString);
        return encodedEncryptedString;
    }
    
    /**
     * Resolves a username to the stored email address; when no user is found the input itself is
     * returned, so the call works for both account names and bare addresses.
     */
    private String getUserEmail(String username){
        User user = getUser(username);
        if(null!=user){
           return user.getEmailId();
        }
        return username;
    }

    /**
     * Returns null instead of throwing when the user is missing or the lookup fails; callers must
     * check for null.
     */
    public User getUser(String username){  
        try {
            return userDAO.getUser(username);
        } catch (GRDatabaseException e) {
            logger.error("Failed to get user with username "+username);
        } catch (GREntityNotFoundException e) {
            logger.error("Failed to get user with username "+username);
        }
        return null;
    }
    
    /**
     * Records one share of the container in a transaction marked REQUIRES_NEW. The sharer is the
     * requestor when one exists and is left unset otherwise. cloneEntityId is null when nothing
     * was cloned and holds the new container id when a copy was made. Save failures become the
     * database error code.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public SharedMetaData createSharedMetaData(Analysis analysis, String  email,String cloneEntityId) {
        SharedMetaData sharedmetaData=  new SharedMetaData();
        Date dt = new Date();
        AuthenticatedUser authenticatedUser = Util.getRequestor();
        if (authenticatedUser != null) {
            sharedmetaData.setSharedBy(authenticatedUser.getId());
        }
        sharedmetaData.setEntityId(analysis.getId());
        sharedmetaData.setEntityName(Container.class.getSimpleName());
        sharedmetaData.setSharedOnDate(dt);
        // sharedWithEmail is the resolved address, while sharedWithUsername keeps the raw input,
        // so both values coincide for users without an account.
        String sEmail=getUserEmail(email);
        sharedmetaData.setSharedWithEmail(sEmail);
        sharedmetaData.setSharedWithUsername(email);
        sharedmetaData.setCloneEntityId(cloneEntityId);
        try {
            sharedMetaDataDAO.saveOrUpdateSharedMetaData(sharedmetaData);
        } catch (GRDatabaseException e) {
            logger.error(e,e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        }
        return sharedmetaData;
    } 
    
    /**
     * Builds the recipient's container from the original's workflow, specimens, relations and
     * plugins, names it with the shared suffix, and keeps the original creator as createdBy. It
     * then reassigns the clone to the given folder and to the recipient's organization and saves
     * it. Returns null when analysis is null. Not-found errors map to the specimen-not-found code
     * and anything unexpected maps to FATAL_ERROR.
     */
    private Container copyContainer(Analysis analysis, Container container, List<Specimen> entitySpecimenList, Map<String, String> analysisStatusMap, User participatingUser,String folderId) {
        Container copiedContainer = null;
        if (analysis != null) {
            try {
                GRWorkflow grWorkflow = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());
                Set<Specimen> entitySpecimens = new HashSet<Specimen>(entitySpecimenList);
                Map<String, String> sampleRelationsFromAnalysis = analysisServiceHelper.getSampleRelations(analysis, entitySpecimens);
                // Specimens are reordered by their relation role before container creation, so the
                // relation data and the specimen order passed on stay aligned.
                Set<Specimen> sortedEntitySpecimenSet = analysisServiceHelper.getSpecimensOrderByRelationRole(entitySpecimens,sampleRelationsFromAnalysis);
                Set<ContainerPlugin> containerPluginsFromAnalysis = container.getContainerPlugins();
                Set<ContainerPlugin> copiedContainerPlugin = null;
                // Plugins are copied field by field into new objects, so the clone does not share
                // plugin rows with the original; an empty or null plugin set leaves
                // copiedContainerPlugin null.
                if (containerPluginsFromAnalysis != null && containerPluginsFromAnalysis.size() > 0) {
                    copiedContainerPlugin = new HashSet<ContainerPlugin>();
                    for (ContainerPlugin containerPlugin : containerPluginsFromAnalysis) {
                        ContainerPlugin copiedPlugin = new ContainerPlugin();
                        copiedPlugin.setPluginId(containerPlugin.getPluginId());
                        copiedPlugin.setPluginName(containerPlugin.getPluginName());
                        copiedPlugin.setSelectionType(containerPlugin.getSelectionType());
                        copiedPlugin.setContainer(copiedContainer);
                        copiedContainerPlugin.add(copiedPlugin);
                    }
                }
                List<String> containerNamesList = new ArrayList<String>();
                // A single-element name list is passed because createContainer accepts a list of
                // names.
                String containerName = getSharedName(container.getName());
                containerNamesList.add(containerName);

                String primarySpecimenId = container.getPrimarySpecimen();
                Specimen primarySpecimen = specimenDAOR.getSpecimenById(primarySpecimenId);

                List<String> relations = new ArrayList<String>();
                StringBuffer relationshipType = new StringBuffer();
                // Fills relations and relationshipType in place; relationshipType is then passed
                // to createContainer, so this call must come first.
                analysisServiceHelper.setRelations(analysis, relations, grWorkflow, analysisStatusMap, sortedEntitySpecimenSet, relationshipType);

              	// The two trailing nulls are left unset for the clone, and the original creator is
              	// passed as createdBy instead of the recipient.
              	copiedContainer=analysisServiceHelper.createContainer(sortedEntitySpecimenSet, analysisStatusMap, grWorkflow, containerNamesList, sampleRelationsFromAnalysis, relationshipType,
                        container.getCreatedBy(), primarySpecimen, copiedContainerPlugin, container.getDescription(),null,null);
              	// These overrides follow creation: the clone links back to its parent, opens at
              	// the REVIEW_VARIANTS stage with the parent's status, and has both filter chains
              	// cleared.
              	copiedContainer.setParentContainerId(container.getId());
                copiedContainer.setStage(Constants.ContainerStage.REVIEW_VARIANTS.getValue());
                copiedContainer.setStatus(container.getStatus());
                copiedContainer.setFolderId(folderId);
                copiedContainer.setCustomFilterChain(null);
                copiedContainer.setWorkflowFilterChain(null);
                copiedContainer.setOrganizationId(participatingUser.getOrganizationId());
                
            	// change report template for collaboration
				ReportTemplate reportTemplate = copiedContainer.getReportTemplate();
				// A template that is not factory provided is replaced with the default final
				// report template for the container's app version, since only the factory
				// templates are carried across organizations.
				if(reportTemplate!= null && !reportTemplate.getFactoryProvided()) {
					copiedContainer.setReportTemplate(reportTemplateDAO.getReportTemplateByName(Constants.ReportTemplate.defaultFinalReportTemplate.getValue(), container.getAppVersion(), true));
				}
				// A single save persists the clone together with all the overrides set above.
				containerDAO.saveOrUpdate(copiedContainer);

            } catch (GREntityNotFoundException e) {
                logger.error("GREntityNotFoundException Occured " + e.getMessage(), e);
                // A not-found error here is reported with the specimen-not-found code, whichever
                // lookup actually failed.
                throw Util.getErrorCodeException(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(), logger, e);
            } catch (GRDatabaseException e) {
                logger.error("GRDatabaseException Occured " + e.getMessage(), e);
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
            } catch (Exception e) {
                logger.error("Exception Occured " + e.getMessage(), e);
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
            }
        }
        return copiedContainer;

    }
    
    /**
     * Asks the REST wrapper for the organization's usage and quota for this user and returns the
     * difference as available bytes. When the list has fewer than two entries, or a
     * ServiceException or any other exception occurs, available bytes is set to a fixed default
     * instead of failing, so sharing proceeds without a quota check.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    private DiskUsage getDiskUsage(final String userId) {
        logger.info("getDiskUsage() execution started");
        DiskUsage diskUsage = null;
        try {
            diskUsage = new DiskUsage();
            List<Long> orgDataUsageAndQuota = wrapperRestApi.getOrgDataUsageAndQuotaByUser(userId);
            // Index 0 is the bytes used and index 1 is the quota; a null or shorter list is
            // treated as the quota service being disabled.
            if (null != orgDataUsageAndQuota && orgDataUsageAndQuota.size() > 1) {
                long usage = orgDataUsageAndQuota.get(0);
                long quota = orgDataUsageAndQuota.get(1);
                if (quota > Long.MAX_VALUE || usage > Long.MAX_VALUE) {
                    logger.error("Available bytes or used bytes are exeeding Long.Max_Value");
                    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
                }
                // Example: quota 1000 and usage 400 give 600 available bytes. Usage above quota
                // makes the value negative, which then fails the minimum-space check.
                long remainingQuota = quota - usage;
                diskUsage.setBytesUsed(usage);
                diskUsage.setBytesAvailable(remainingQuota);

                logger.info("Available bytes : " + remainingQuota);
                logger.info("Used bytes : " + usage);
            } else {
                logger.info("Skipping call to E1 webservice getOrgDataUsageAndQuotaByUser as E1 flag is not enabled.");
                // Same fallback default as the error paths, so a disabled service and a failed
                // call behave the same way.
                diskUsage.setBytesAvailable(107374182400L);
            }
        } catch (ServiceException e) {
            logger.error("Authentication failed. No LT Acount found ", e);
            // An account the quota service cannot authenticate is also treated as unlimited up to
            // the default.
            diskUsage.setBytesAvailable(107374182400L);
        } catch (Exception e) {
            logger.error("Unexpected error: ", e);
            diskUsage.setBytesAvailable(107374182400L);
        }
        logger.info("getDiskUsage() execution finished");
        return diskUsage;
    }
    
    /**
     * Adds the folder to the user's folder set and saves the user, granting access to everything
     * in that folder. Database and not-found errors become error-code exceptions.
     */
    public void addEntityAccessToUser(User user, String entityFolderId)
    {
        try
        {
            Set<Folder> folders = user.getFolderSet();
            Folder folder = folderDAO.getFolder(entityFolderId);
            folders.add(folder);
            user.setFolderSet(folders);
            userDAO.saveOrUpdate(user);
        }
        catch (GRDatabaseException e)
        {
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        }
        catch (GREntityNotFoundException e)
        {
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
        }
    }
    
    /**
     * Entry point for sharing, run with transaction propagation REQUIRES_NEW. The caller's
     * analysis is replaced by a model rebuilt from the stored container, and that model is what
     * gets returned. newContainerList is an output: when a clone is made it is added there, in the
     * shape sendSharedAnalysisEmail accepts. Every path that returns writes at least one
     * SharedMetaData row.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public Analysis share(Analysis analysis, String email,Set<Container> newContainerList) {
        Container container=null;
    	Container newContainer = null;
        Folder folder = null;
        User currentLoggedInUser;
        try {
        	logger.info("Analysis id is "+analysis.getId());
        	logger.info("Email is "+email);
            container = containerDAO.getContainerById(analysis.getId());
            // A null status counts as not completed; the check happens before any other lookup, so
            // nothing is written for unfinished analyses.
            if(null==container.getStatus() || !container.getStatus().equals(Constants.ContainerStatus.COMPLETED.getValue())){
                throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
            }
            // From here on the container's stored data is used, not the fields the caller
            // supplied.
            analysis = EntityToServiceObject.containerToAnalysisObject(container);
            currentLoggedInUser = null;
        } catch (GRDatabaseException e) {
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
        }
        try
        {
            // The sharer must exist as a user, because the organization and department comparisons
            // below depend on it.
            currentLoggedInUser = userDAO.getUserById(Util.getRequestor().getId());
        }
        catch (GRDatabaseException e)
        {
            logger.error("Failed to get current logged in User with grdb exception " + e.getMessage());
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        }
        catch (GREntityNotFoundException e)
        {
            logger.error("Failed to get current logged in User with grdbentity not found exception " + e.getMessage());
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
        }
        logger.info("Model object of analysis is populated.");
        // A null result means the address has no account; the else branch at the end records the
        // share for that email without cloning.
        User participatingUser = getUser(email);
        if(null!=participatingUser){
            String participatingOrg=participatingUser.getOrganizationId();
            String sharingOrg=currentLoggedInUser.getOrganizationId();
            Set<Role> participatingUserRoles=participatingUser.getRoleSet();
            boolean isLabDir=false;
            // The scan stops at the first role whose name matches LAB_DIR, ignoring case.
            for(Role role:participatingUserRoles){
                if(Constants.User_Roles.LAB_DIR.getValue().equalsIgnoreCase(role.getRoleName())){
                    isLabDir = true;
                    break;
                }
            }
            // Recipients without the LAB_DIR role only get a share record, with no folder or copy,
            // even when they belong to another organization.
            if(!isLabDir){
                logger.info("User with sharing user is ADMIN/REPORT/IMPORT .");
                createSharedMetaData(analysis, email,null);
                return analysis;
            }
            // Within one organization no copy is made; a share record is enough.
            if(participatingOrg.equals(sharingOrg)){
                logger.info("Analysis is getting shared within same organizations.");
                String participatingUserDept=participatingUser.getUserGroup().getId();
                String sharingUserDept=currentLoggedInUser.getUserGroup().getId();
                // The department comparison only affects logging; the share record below is
                // written in both cases.
                if(participatingUserDept.equals(sharingUserDept)){
                    logger.info("Both user has access to analysis. Explicit sharing not required.");
                }
                logger.info("Adding sharing entry in database to identify share analysis.");
                createSharedMetaData(analysis, email,null);
                return analysis;
            }
            logger.info("Analysis is getting shared within different organizations.");

            try
            {
                logger.info("Both user has different department. Adding access to participating user.");
                // A first name plus a random UUID keeps folder names unique per share, for example
                // "Bob_<uuid>".
                String folderName = participatingUser.getFirstName() + "_" + UUID.randomUUID().toString();
                folder = new Folder(folderName, participatingOrg);
                folderDAO.saveOrUpdate(folder);
                logger.info("Folder id is  "+folder.getId());
                addEntityAccessToUser(participatingUser, folder.getId());
                // The access map is refreshed only after the user is saved, so that it includes
                // the new folder.
                folderAccessMap.populateMapForUser(participatingUser.getId());

            }
            catch (GRDatabaseException e)
            {
                logger.error("Failed to get current logged in User with grdb exception " + e.getMessage());
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
            }
            catch (GREntityNotFoundException ex)
            {
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, ex);
            }
            
            try
            {
                // The folder already exists at this point; a false result throws
                // INSUFFICIENT_SPACE_FOR_SHARE after the folder was created.
                boolean isSpaceAvailableForShareInParticipatingOrg=isSpaceAvailableForShare(participatingOrg,analysis,container, email);

                if (isSpaceAvailableForShareInParticipatingOrg)
                {
                    // The clone is placed in the new folder, which the recipient alone was just
                    // granted.
                    newContainer = cloneAnalysis(participatingUser, analysis, container, folder.getId());
                    // Added to the caller's set before the null check, so the caller receives
                    // whatever cloneAnalysis returned.
                    newContainerList.add(newContainer);
                    if (null != newContainer)
                    {
                        logger.info("Copied container name is "+newContainer.getName());
                        createSharedMetaData(analysis, email,newContainer.getId());
                    }

                    // The clone's size is measured from the recipient's storage, where the
                    // directories were copied.
                    long newContainerSize = getContainerSize(newContainer, participatingUser);
                    try
                    {
                        // Only a positive size is charged to the recipient organization's usage;
                        // the false argument is passed as the last parameter of
                        // setOrganizationDataUsage.
                        if(newContainerSize>0){
                            organizationServiceHelper.setOrganizationDataUsage(participatingUser, newContainerSize, false);
                        }
                    }
                    catch (GREntityNotFoundException ex)
                    {
                        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, ex);
                    }
                    catch (GRDatabaseException ex)
                    {
                        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, ex);
                    }
                }
                else
                {
                    logger.error("Sharing is not allowed due to lack of space in participating org");
                    // Reported as an error code instead of a false return, so the caller sees why
                    // the share failed.
                    throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.INSUFFICIENT_SPACE_FOR_SHARE.getValue(), logger, null);
                }
            } catch (HibernateException e) {              
                // Any Hibernate failure during cloning or recording is reported as the analysis
                // already being shared with this user.
                throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_ALREADY_SHARED_WITH_SAME_USER.getValue(), logger, null);
            } 
        }else{
            logger.info("User is not existing in IR. Creating shared metadata for email" +email);
            // Unknown users get a record keyed by their email only; the email link lets them reach
            // the results without a copy.
            createSharedMetaData(analysis, email,null);
            return analysis;
        }
        return analysis;
    }
    
    /**
     * Creates a new analysis row with a shared-suffix name, the source's workflow, QC status,
     * status and progress, checked-out set to false, created-on set to now, and the given file
     * path. It is saved under the participant's id. A null source returns null without saving.
     */
    public com.taldetec.ngs.ver.entities.Analysis copyAnalysis(com.taldetec.ngs.ver.entities.Analysis analysis, String filePath, User participatingUser){
        com.taldetec.ngs.ver.entities.Analysis copiedAnalysis= null;
        if(analysis!=null){
            String copiedAnalysisName = getSharedName(analysis.getName());
            copiedAnalysis = new com.taldetec.ngs.ver.entities.Analysis();
            copiedAnalysis.setName(copiedAnalysisName);
            copiedAnalysis.setWorkflow(analysis.getWorkflow());
            copiedAnalysis.setQcStatus(analysis.getQcStatus());
            copiedAnalysis.setCheckedOut(false);
            Date currentDate = new Date();
            copiedAnalysis.setCreatedOn(currentDate);
            Set<String> mappedSpecimenIds = analysis.getMappedSpecimenIds();
            Set<String> specimenIds = null;
            // The specimen id set is copied into a new set, so the clone does not share the
            // source's collection; an empty or null set is stored as null.
            if(mappedSpecimenIds!=null && mappedSpecimenIds.size()>0) {
                specimenIds = new HashSet<String>();
                for(String specimenId : mappedSpecimenIds) {
                    specimenIds.add(specimenId);
                }
            }
            copiedAnalysis.setMappedSpecimenIds(specimenIds);
            copiedAnalysis.setStatus(analysis.getStatus());
            copiedAnalysis.setOverallProgress(analysis.getOverallProgress());
            try {
                copiedAnalysis.setFilePath(filePath);
                // Saving under the participant's id records the recipient, not the sharer, as the
                // analysis owner.
                analysisDAO.saveAnalysis(copiedAnalysis, participatingUser.getId());
                // The flush forces the pending insert to run now, inside this try, so database
                // failures are mapped to error codes here instead of at commit.
                analysisDAO.flush();
            } catch (GRUniqueConstraintViolationException e) {
                logger.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
            } catch (GREntityNotFoundException e) {
                logger.error("GREntityNotFoundException " + e.getMessage(), e);
                throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
            } catch (GRDatabaseException e) {
                logger.error("GRDatabaseException " + e.getMessage(), e);
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
                throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger,e);
            }
            logger.info("Analysis object is created with database id = "+copiedAnalysis.getId());
         }
        return copiedAnalysis;

    }
    
    /**
     * Requires a non-null id. It deletes the container through the analysis helper, mapping
     * database, not-found, IO and other errors to error codes. Variome cleanup runs afterwards,
     * using the container object already loaded.
     */
    public void deleteClonedContainer(String analysisId, String participatingUserId)  {
        Validate.notNull(analysisId,"Analysis id is null");
        String LOGGER_ERROR_PREFACE = "++++++++++++ Error deleteClonedContainer(String analysisId,String participatingUserId) ++++++++++ ";
        Container container = null;
        try {
            logger.info("Inside deleteClonedContainer");
            container = containerDAO.getContainerById(analysisId);
            // A failure in container deletion throws before the variome step, so variomes are
            // removed only after the container deletion succeeded.
            analysisServiceHelper.deleteContainer(container, participatingUserId);
        } catch (GRDatabaseException e) {
            logger.error(LOGGER_ERROR_PREFACE + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            logger.error(LOGGER_ERROR_PREFACE + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
        } catch (IOException e) {
            logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue());
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), logger, e);
        } catch (Exception e) {
            logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
        // Variome cleanup is best effort: any failure is logged at info level and not rethrown.
        try{
            logger.info("calling delete variome API");
            List<Variome> variomes =analysisServiceHelper.getVariomes(container);
            if(variomes != null && variomes.size() > 0){
                for(Variome variome : variomes){
                    logger.info("Deleting variome for sample id " + variome.getSampleID() + " and analysis id " + variome.getAnalysisID());
                    deleteVariome(variome);
                }
                logger.info("Variomes deleted");
            }
        }catch(Exception e){
            // Also covers a failure part way through the loop, leaving the rest of the variomes in
            // place.
            logger.info("Variome is not found for this analysis" + e.getMessage());
        }
        logger.info("deleteClonedContainer API completed");
    }
    
    /**
     * Null-tolerant wrapper, so callers can pass lookup results without checking them.
     */
    public void deleteVariome(Variome variome) {
        if(null != variome){
            variome.delete();
        }
    }
  
    /**
     * Notifies the recipient that an analysis was unshared, naming the analysis. It greets by the
     * recipient's full name, or by the raw email when no user is found. A null container or a
     * missing unsharer results only in a log entry, never an exception.
     */
    public void sendAnalysisUnsharedMail(Container container, String email) {
        String analysisName = "";
        String userId = "";

        if (container != null) {
            analysisName = container.getName();
            String userName = "";
            // A lookup failure leaves userName empty, which switches the greeting to the email
            // address below.
            try {
                User user = userDAO.getUser(email);
                userName = user.getFirstName() + " " + user.getLastName();
            } catch (GREntityNotFoundException e) {
                logger.error("GREntityNotFoundException :: " + e.getMessage());
            } catch (GRDatabaseException e) {
                logger.error("GRDatabaseException :: " + e.getMessage());
            }
            AuthenticatedUser authenticatedUser = Util.getRequestor();
            if (authenticatedUser != null) {
                userId = authenticatedUser.getId();
            }

            try {
                User userUnSharingAnalysis = userDAO.getUserById(userId);

                String messageSubject = Util.getMessage("analysis.unshared.mail.subject", new Object[] { userUnSharingAnalysis.getFirstName() + " "
                        + userUnSharingAnalysis.getLastName() }, null);
                String messageBody = "";
                // The unshare body template takes three arguments (greeting name, unsharer name
                // and analysis name), one more than the share template.
                if (userName.isEmpty()) {
                    messageBody = Util.getMessage("analysis.unshared.mail.body", new Object[] { email,
                            userUnSharingAnalysis.getFirstName() + " " + userUnSharingAnalysis.getLastName(), analysisName }, null);
                } else {
                    messageBody = Util.getMessage("analysis.unshared.mail.body", new Object[] { userName,
                            userUnSharingAnalysis.getFirstName() + " " + userUnSharingAnalysis.getLastName(), analysisName }, null);
                }
                messageBody = messageBody + "<br><br>" + Util.getMessage("generic.mail.contact", null, null);
                messageBody = messageBody + "<br><br>" + Util.getMessage("generic.mail.thankyou", null, null);

                logger.info("Analysis Unshared mail sending : " + messageBody);
                // Unlike the share email, this one is sent even without any container links,
                // because the body names the analysis directly.
                utilWrapper.sendEmail(null, email, userUnSharingAnalysis.getEmailId(), null, messageSubject, messageBody);
                logger.info("Analysis Unshared mail sent..");

            } catch (GRDatabaseException | GREntityNotFoundException e) {
                // Only database and not-found errors are caught here; any other exception
                // propagates to the caller.
                logger.info("Failed to send email link with exception : ", e);
            }
        } else {
        	// With no container, no email is sent and the event is only logged.
        	logger.info("Container Name not found..");
        }
    }

}
