package com.taldetec.ionreporter.ir.services.helpers;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.taldetec.ionreporter.ir.services.ezstorage.wrapper.EZStorageWrapper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToDSE;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service for analysis containers: collects QC and settings files into result bundles,
 * deletes containers and their stored data, frees organization quota, and builds decision-support
 * filters.
 */
@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

    @Autowired
    private ContainerDAO containerDAO;
    @Autowired
    private UserDAO userDAO;
    @Autowired
    private UserGroupDAO userGroupDAO;
    @Autowired
    private SharedMetaDataDAO sharedMetaDataDAO;
    @Autowired
    private OrganizationServiceHelper organizationServiceHelper;
    @Autowired
    private EZStorageWrapper ezStorageWrapper;
    private final static Logger logger = Logger.getLogger(AnalysisServiceHelper.class);
    
    @Autowired
    private QcReportHelper qcReportHelper;

    /**
     * Copies CnvActor-00/diffCoverage.seg from the analysis output into targetQCDir and appends
     * the copy to generatedFiles. Each missing piece is fetched from storage, and every retrieval
     * error is only logged, so an absent file leaves generatedFiles unchanged and nothing is
     * thrown. Only the final copy can raise IOException.
     */
    private void includeDiffCoverageSegFile(File analysisOuteputDir, Container container, List<File> generatedFiles, File targetQCDir) throws IOException {
        logger.info("Adding the diffCoverageSegFile in QC folder");
        File cnvActorDirectory = new File(analysisOuteputDir + File.separator + "CnvActor-00");
        // The directory is fetched before the file inside it. If it is still absent after the
        // attempt, the file lookup below is skipped entirely.
        if (!cnvActorDirectory.exists()) {
            try {
                EasyStorage storage = getEasyStorage(container, userGroupDAO);
                storage.retrieveFile(cnvActorDirectory);
            } catch (FileNotFoundException e) {
                logger.error("No cnvActorDirectory found: " + cnvActorDirectory.getPath());
        	} catch (AmazonS3Exception e) {
                logger.error("At S3, cnvActorDirectory found: " + cnvActorDirectory.getPath());
            } catch (Exception e) {
                logger.error("ERROR while retriving the cnvActorDirectory from EasyStorage", e);
            }
        }
        if (cnvActorDirectory.exists()) {
            File diffCoverageSegFile = new File(cnvActorDirectory,"diffCoverage.seg");
            if (!diffCoverageSegFile.exists()) {
                try {
                    EasyStorage storage = getEasyStorage(container, userGroupDAO);
                    storage.retrieveFile(diffCoverageSegFile);
                } catch (FileNotFoundException e) {
                    logger.error("No diffCoverageSegFile found: " + diffCoverageSegFile.getPath());
            	} catch (AmazonS3Exception e) {
                    logger.error("At S3, diffCoverageSegFile found: " + diffCoverageSegFile.getPath());
                } catch (Exception e) {
                    logger.error("ERROR while retriving the diffCoverageSegFile from EasyStorage", e);
                }
            }
            // Re-checking exists() is what decides the outcome, because a failed retrieval above
            // does not stop the flow.
            if (diffCoverageSegFile.exists()) {
                File copydiffCoverageSegFile = new File(targetQCDir,"diffCoverage.seg");
                Path source = Paths.get(diffCoverageSegFile.getAbsolutePath());
                Path target = Paths.get(copydiffCoverageSegFile.getAbsolutePath());
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                generatedFiles.add(copydiffCoverageSegFile);
            }
        }
    }
    
    /**
     * Storage is opened as the container's creator within the container's organization, not as the
     * caller. This throws if the organization id has no matching group.
     */
    public EasyStorage getEasyStorage(Container container, UserGroupDAO userGroupDAO) throws GRDatabaseException,GREntityNotFoundException {
        String organizationId = container.getOrganizationId();
        UserGroup organization = (UserGroup) userGroupDAO.getById(UserGroup.class, organizationId);
        String userName = container.getCreatedBy();
        return ezStorageWrapper.getEasyStorage(userName, organization.getGroupName());  
    }
    /**
     * The QC PDF is generated per call and copied into the bundle. The original is deleted
     * afterwards, so only the copy in targetQCDir remains. A null result is logged and the bundle
     * goes without the PDF.
     */
    private void includeQCReportPDF(Container container, List<File> generatedFiles, File targetQCDir) throws IOException {
        logger.info("Start - Including QCReport.pdf in bundle");
        File originalpdfFile = qcReportHelper.populateQCReportPDF(container);
        if(null != originalpdfFile ) {
	        File copyOfPDF = new File(targetQCDir, originalpdfFile.getName());
	        Path source = Paths.get(originalpdfFile.getAbsolutePath());
	        Path target = Paths.get(copyOfPDF.getAbsolutePath());
	        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
	        generatedFiles.add(copyOfPDF);
	        originalpdfFile.delete();
        } else {
        	logger.error("QCReport.pdf is null. Failed to include QCReport pdf in analyis results bundle");
        }
        logger.info("Finish - Including QCReport.pdf in bundle");
	}

    @SuppressWarnings("unused")
	private List<File> generateWorkflowSettingsFiles(Container container, List<File> generatedFiles, File workflowSettingsDir, String analysisDirPath, File analysisSettingsFile) throws Exception {
        File moduleConfigurationDir = new File(workflowSettingsDir, Constants.IRFileFolderNames.MODULE_CONFIGURATION_FILES.getValue());
        moduleConfigurationDir.mkdir();

        File targetSeconadaryDir = new File(moduleConfigurationDir, Constants.IRFileFolderNames.SECONDARY.getValue());
        targetSeconadaryDir.mkdirs();

        File targetTertiaryDir = new File(moduleConfigurationDir, Constants.IRFileFolderNames.TERTIARY.getValue());
        targetTertiaryDir.mkdirs();

        File analysisOutPutDir = new File(analysisDirPath);
        // The secondary and tertiary folders are siblings of the analysis output directory, not
        // children of it.
        File secondaryDir = new File(analysisOutPutDir.getParent() + File.separator + Constants.IRFileFolderNames.SECONDARY.getValue());
        // Records whether the folder came from storage, so that only a retrieved copy is deleted
        // afterwards and a folder that was already local is left in place.
        boolean secondaryDirFromS3 = false;
        if(!secondaryDir.exists()) {
        	logger.info("start generateWorkflowSettingsFiles Secondary from S3");
        	// Retrieve the secondary directory from storage when it is not present locally.
        	EasyStorage storage = getEasyStorage(container, userGroupDAO);
        	if(storage.directoryExists(secondaryDir)) {
        		storage.retrieveDirectory(secondaryDir);
        		secondaryDirFromS3 = true;
        		logger.info("retrieved generateWorkflowSettingsFiles Secondary folder from S3");
        	}
        	logger.info("end generateWorkflowSettingsFiles Secondary from S3");
        }
        if(secondaryDir.exists()) {
	        String[] files = secondaryDir.list();
	
	        if (null != files && files.length > 0) {
	            for (String fileName : files) {
	                File sourceINIFile = new File(secondaryDir, fileName);
	                File targetINIFile = new File(targetSeconadaryDir, fileName);
	                Path source = Paths.get(sourceINIFile.getAbsolutePath());
	                Path target = Paths.get(targetINIFile.getAbsolutePath());
	                // Secondary files overwrite any file of the same name already in the target.
	                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
	                generatedFiles.add(targetINIFile);
	            }
	
	        }
	    } else {
        	logger.info("secondary directory is not present in the analysis folder");
        }
        if(secondaryDir.exists() && secondaryDirFromS3)
        	secondaryDir.delete(); // deleting the retrieved secondary directory.
        File tertiaryDir = new File(analysisOutPutDir.getParent() + File.separator + Constants.IRFileFolderNames.TERTIARY.getValue());
        boolean tertiaryDirFromS3 = false;
        if(!tertiaryDir.exists()) {
        	logger.info("start generateWorkflowSettingsFiles Tertiary from S3");
        	// Retrieve the tertiary directory from storage when it is not present locally.
        	EasyStorage storage = getEasyStorage(container, userGroupDAO);
        	if(storage.directoryExists(tertiaryDir)) {
        		storage.retrieveDirectory(tertiaryDir);
        		tertiaryDirFromS3 = true;
        		logger.info("retrieved generateWorkflowSettingsFiles Tertiary folder from S3");
        	}
        	logger.info("end generateWorkflowSettingsFiles Tertiary from S3");
        }
        if(tertiaryDir.exists()) {
	        String[] files = tertiaryDir.list();
	
	        if (null != files && files.length > 0) {
	            for (String fileName : files) {
	                File sourceINIFile = new File(tertiaryDir, fileName);
	                File targetINIFile = new File(targetTertiaryDir, fileName);
	                // Unlike secondary, a tertiary file already present in the target is kept and
	                // not added to generatedFiles a second time.
	                if (!targetINIFile.exists()) {
	                    Path source = Paths.get(sourceINIFile.getAbsolutePath());
	                    Path target = Paths.get(targetINIFile.getAbsolutePath());
	
	                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
	                    generatedFiles.add(targetINIFile);
	                }
	            }
	        }
	    }
        if(tertiaryDir.exists() && tertiaryDirFromS3) {
        	tertiaryDir.delete();
        }

        File presetSettingsDir = new File(workflowSettingsDir, Constants.IRFileFolderNames.ANALYSIS_SETTINGS.getValue());
        presetSettingsDir.mkdir();

        if (presetSettingsDir.exists()) {
            File infotext = new File(com.taldetec.ngs.mgc.util.VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator);
            logger.info("name of dir :" + infotext.getName());
            // analysis_settings.txt is written only when the version path exists. Otherwise the
            // settings folder stays empty.
            if (infotext.exists()) {
                File sourcetextFile = analysisSettingsFile;
                logger.info("sourcetextFile" + sourcetextFile);

                File targettextFile = new File(presetSettingsDir, "analysis_settings.txt");

                logger.info("targettextFile" + targettextFile);
                Path source = Paths.get(sourcetextFile.getAbsolutePath());
                Path target = Paths.get(targettextFile.getAbsolutePath());

                logger.info("before copy files....");
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                generatedFiles.add(targettextFile);

            }
        } else {
        	logger.info("preset setting directory is not present in the analysis folder");
        }
        return generatedFiles;
    }
    /**
     * Deletes depth-first: children first, then the directory, and only if it has become empty. A
     * child that could not be removed therefore leaves its parent in place without any error.
     */
    private void delete(File file)
            throws IOException {

        if (file.isDirectory()) {

            // directory is empty, then delete it
            if (file.list().length == 0) {

                file.delete();

            } else {

                // list all the directory contents
                String files[] = file.list();

                for (String temp : files) {
                    // construct the file structure
                    File fileDelete = new File(file, temp);

                    // recursive delete
                    delete(fileDelete);
                }

                // check the directory again, if empty then delete it
                if (file.list().length == 0) {
                    file.delete();
                }
            }

        } else {
            // if file, then delete it
            file.delete();
        }
    }

    /**
     * Soft-deletes one container. Its status is saved as DELETED before its analysis directories
     * are removed and its space credited back. If any of those steps fails, the exception is
     * rethrown after logging.
     */
    public void deleteContainer(Container container, String... participatingUserId) throws GREntityNotFoundException, GRDatabaseException, IOException, Exception {
        try {
            logger.info("Deleting container with id " + container.getId());
        	// Variome removal is best effort. A failure here is only logged, so the status change
        	// still goes through.
        	try {
        		deleteVariomesFromMongo(container);
        	} catch (Exception e) {
        		logger.error("Error finding the variome when deleting the analysis.");
        	}
            container.setStatus(Constants.ContainerStatus.DELETED.getValue());
            containerDAO.saveOrUpdate(container);
            logger.info("Soft deletion of the container with id " + container.getName() + " completed");
            // The optional participatingUserId picks whose storage and quota are used.
            freeDeletedAnalysisSpace(container, participatingUserId);
            logger.info("Space used by " + container.getId() + " is now free");
            //Have to delete shared meta data if the analysis is copied analysis
            if(container.getParentContainerId()!=null){
                logger.info("Deleting shareMetaData for id " + container.getId() );
                sharedMetaDataDAO.deleteSharedEntity(Container.class, container.getId());
            }
        } catch (GRDatabaseException e) {
            logger.error("**** deleteContainer **** GRDatabaseException Occured " + e.getMessage(), e);
            throw e;

        } catch (Exception e) {
            logger.error("**** deleteContainer **** variome delete exception Occured " + e.getMessage(), e);
            throw e;
        }

    }

    private void deleteVariomesFromMongo(Container container) {
        List<Variome> variomes = getVariomes(container);
        for(Variome variome : variomes) {
        	variome.delete();
        }
	}

    /**
     * Deletes a batch in one transaction. Each container gets either a success item or a failed
     * item. Failures other than a unique-constraint violation do not stop the remaining
     * containers.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @LogExecutionTime
    public List<BatchResult.ItemResult<Analysis>> deleteContainers(Set<Container> containers, Set<Analysis> analyses, EasyStorage storage, User user) {
        logger.info("Start deleteContainers(Set<Container> containers) ");
        String LOGGER_ERROR_PREFACE = "Error deleteContainers(Set<Container> containers)::: ";
        List<BatchResult.ItemResult<Analysis>> items = new ArrayList<BatchResult.ItemResult<Analysis>>();
        List<BatchResult.ItemSuccessfulResult<Analysis>> succeedItems = new ArrayList<BatchResult.ItemSuccessfulResult<Analysis>>();
        List<BatchResult.ItemFailedResult<Analysis>> failedItems = new ArrayList<BatchResult.ItemFailedResult<Analysis>>();
        // Bytes that stayed on storage after an IOException. They are handed back to the
        // organization's usage once the loop has finished.
        long unDeletedUsage = 0l;
        if (null != containers && !containers.isEmpty()) {

            logger.info("incoming containers to be deleted ::: " + containers.size());
            for (Container container : containers) {
                Set<com.taldetec.ngs.ver.entities.Analysis> allAnalyses = containerDAO.getAllAnalysis(container);
                // This can be null when no entry in analyses has the container's id. The null is
                // then carried into the result item.
                Analysis analysis = getAnalysisObject(analyses, container.getId());
                try {
                    try{
                        	deleteVariomesFromMongo(container);
                        } catch (Exception e) {
                                logger.error("Error finding the variome when deleting the batch analysis,hence ignoring the exception");
                        }
                for (com.taldetec.ngs.ver.entities.Analysis entity : allAnalyses) {
                    logger.info("deleting directory for analysis " + entity.getName());
                    deleteAnalysisDirectory(entity, storage);
                }

                // The status is saved only after every analysis directory is deleted. A failed
                // directory delete therefore leaves the container not deleted.
                container.setStatus(Constants.ContainerStatus.DELETED.getValue());
                containerDAO.saveContainer(container, user);
                if(container.getParentContainerId()!=null){
                    logger.info("Deleting shareMetaData for id " + container.getId() );
                    sharedMetaDataDAO.deleteSharedEntity(Container.class, container.getId());
                }
                BatchResult.ItemSuccessfulResult<Analysis> succeedItem = new BatchResult.ItemSuccessfulResult<Analysis>(analysis);
                succeedItems.add(succeedItem);
                } catch (IOException e) {
                    String errorMessage = Util.getMessage(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), null, null);
                    logger.error(LOGGER_ERROR_PREFACE + errorMessage);
                    buildFailedItem(errorMessage, analysis, failedItems);
                    logger.error("IOexception occurred while deleting file " + e.getMessage());
                    // Size is measured after a partial delete, so it counts only what is still
                    // there. Containers with status FAILED are excluded from the count.
                    if (!container.getStatus().equals(Constants.AnalysisStatus.FAILED)) {
                        long usage = getAnalysisDirectorySize(allAnalyses, storage);
                        logger.info("system was unable to delete file  file size is :: " + usage);
                        unDeletedUsage += usage;
                    }
                } catch (GRUniqueConstraintViolationException e) {
                    logger.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
                    throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
                } catch (GRDatabaseException e) {
                    String errorMessage = Util.getMessage(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null);
                    logger.error(LOGGER_ERROR_PREFACE + errorMessage);
                    buildFailedItem(errorMessage, analysis, failedItems);
                } catch (GREntityNotFoundException e) {
                    String errorMessage = Util.getMessage(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), null, null);
                    logger.error(LOGGER_ERROR_PREFACE + errorMessage);
                    buildFailedItem(errorMessage, analysis, failedItems);
                } catch (Exception e) {
                    String errorMessage = Util.getMessage(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
                    logger.error(LOGGER_ERROR_PREFACE + errorMessage);
                    buildFailedItem(errorMessage, analysis, failedItems);
                }
            }

        }
        if (unDeletedUsage != 0) {
            try {
                logger.info("undeleted usage which needs to be reverted back from system is  :: " + unDeletedUsage);
                // The false flag sends the undeleted bytes back to the organization's usage. A
                // failure here is logged and does not affect the returned items.
                organizationServiceHelper.setOrganizationDataUsage(user, unDeletedUsage, false);
                logger.info("undeleted usage reverted back from system is  :: " + unDeletedUsage);
            } catch (GREntityNotFoundException | GRDatabaseException e) {
                logger.error("Error while reverting organization usage for undeleted usage " + unDeletedUsage);
            }
        }

        logger.info("succeedItems size " + succeedItems.size());
        logger.info("failedItems size " + failedItems.size());
        // Successful items come first, then failed ones. The input order is not preserved.
        items.addAll(succeedItems);
        items.addAll(failedItems);
        logger.info("end deleteContainers(Set<Container> containers) ");
        return items;
    }

    /**
     * Linear search by id. Returns null when nothing matches.
     */
    private Analysis getAnalysisObject(Set<Analysis> analyses, String analysisId) {
        for (Analysis analysis : analyses) {
            if (analysis.getId().equals(analysisId)) {
                return analysis;
            }
        }
        return null;
    }

    /**
     * Wraps the message in a BatchResult error and appends the failure to failedItems.
     */
    public void buildFailedItem(String errorMessage, Analysis analysis, List<BatchResult.ItemFailedResult<Analysis>> failedItems) {
        BatchResult.ItemFailedResult<Analysis> failedItem;
        BatchResult.Error error = BatchResult.Error.build(errorMessage);
        failedItem = new BatchResult.ItemFailedResult<Analysis>(analysis, error);
        failedItems.add(failedItem);
    }

    /**
     * Stops or restarts every analysis in the container. An empty or null list does nothing.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void killAnalysisJobId(Container container) {
        logger.info("started killAnalysisJobId API");
        List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses = null;
        entityAnalyses = getAllAnalysisWithinContainer(container);
        if (entityAnalyses != null && !entityAnalyses.isEmpty()) {                    
            for (com.taldetec.ngs.ver.entities.Analysis ana : entityAnalyses) {
                stopOrRestartAnalysis(ana);
            }              
        }
        logger.info("ended killAnalysisJobId API");
    }

    /**
     * Deletes the container's analysis directories and credits their size back to the owning
     * organization's usage. Status FAILED skips the credit.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public void freeDeletedAnalysisSpace(Container container, String... participatingUserId) throws GREntityNotFoundException, GRDatabaseException, IOException, Exception {
        try {
            User createdBy = null;
            // The quota owner is chosen in this order: the first participating user, then the
            // current requestor for a copied container, then the creator.
            if (null != participatingUserId && participatingUserId.length > 0) {
                createdBy = userDAO.getUserById(participatingUserId[0]);
            } else if (EntityToServiceObject.isCopiedContainer(container)) {
            	createdBy = userDAO.getUserById(Util.getRequestor().getId());
            } else {
                createdBy = userDAO.getUserById(container.getCreatedBy());
            }
            UserGroup organization = userGroupDAO.getGroupById(createdBy.getOrganizationId());
            EasyStorage easyStorage = Util.getEasyStorage(createdBy.getUserName(), organization.getGroupName());

            Set<com.taldetec.ngs.ver.entities.Analysis> analyses = containerDAO.getAllAnalysis(container);
            if (null != analyses && !analyses.isEmpty()) {
                // Size is measured before deletion, because deletion removes what is measured.
                Long usage = getAnalysisDirectorySize(analyses, easyStorage);

                for (com.taldetec.ngs.ver.entities.Analysis entity : analyses) {
                    logger.info("deleting directory for analysis " + entity.getName());
                    deleteAnalysisDirectory(entity, easyStorage);
                }
                logger.info("Analysis directory deleted");
                if (!container.getStatus().equals(Constants.AnalysisStatus.FAILED)) {
                    // The true flag releases usage, the opposite of the false revert in
                    // deleteContainers.
                    setOrganizationDataUsage(createdBy, usage, true);
                }
            }
        } catch (GRDatabaseException e) {
            logger.error("**** freeDeletedAnalysisSpace *** GRDatabaseException Occured " + e.getMessage(), e);
            throw e;
        } catch (GREntityNotFoundException e) {
            logger.error("**** freeDeletedAnalysisSpace *** GREntityNotFoundException Occured " + e.getMessage(), e);
            throw e;
        } catch (IOException e) {
            logger.error("**** freeDeletedAnalysisSpace *** IOException Occured " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            logger.error("**** freeDeletedAnalysisSpace ***  Exception Occured " + e.getMessage(), e);
            throw e;
        }

    }

    /**
     * Returns null when the container has no custom filter chain.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public Filter getFilter(Container container) {
        Filter filter = null;
        FilterChain filterChain = container.getCustomFilterChain();
        if (filterChain != null) {
            filter = getFilter(filterChain);
        }
        return filter;
    }


    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public Filter getFilter(FilterChain filterChain) {
        if (filterChain != null) {
            com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain modelFilterChain =
                EntityToServiceObject.analysisFilterToServiceObjectFilterChain(filterChain);
            com.taldetec.ngs.decisionsupport.FilterChain dseFilterChain =
                ServiceObjectToDSE.serviceObjectToDSEFilterChainWithParentDSEFilters(modelFilterChain);
            if (dseFilterChain.getFilters() != null) {
                return ServiceObjectToDSE.getCombinedFilter(dseFilterChain);
            }
        }
        return null;
    }
}
