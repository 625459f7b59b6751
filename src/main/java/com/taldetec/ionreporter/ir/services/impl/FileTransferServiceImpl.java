/*
 * Accepts file uploads and serves downloads. An upload is checked for a stream, a file and a
 * non-zero length, then for available usage through OrganizationServiceHelper. It then loads and
 * updates an existing IRFile by id, or builds a new one whose name and directory come from the
 * file's subtype. The record is saved under the requestor's id before an UploaderThread is queued
 * on QueueManager to write the stream to the record's path, so the caller gets the file id back
 * before the bytes are written. Both download overloads hand the request to
 * FileTransferServiceHelper unchanged.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ionreporter.services.impl.QueueManager;
import com.taldetec.ionreporter.services.impl.UploaderThread;
import com.taldetec.ionreporter.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.IRFileTransferService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysisFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FileBasedAnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanelFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSectionLogo;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TranscriptionSetAnnotationSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Defines all file transter services.
 *
 */
@Service("irFileTransferService")
public class FileTransferServiceImpl implements IRFileTransferService {
    /**
     * All logging calls in the shown methods go through this Log4j logger.
     */
    private static Logger logger = Logger.getLogger(FileTransferServiceImpl.class);
    @Autowired
    private IRFileDAO<File> irFileDAO;
    @Autowired
    private QueueManager queueManager;
    @Autowired
    private UserDAO userDAO;
    @Autowired
    private UserGroupDAO userGroupDAO;
    @Autowired
    private OrganizationServiceHelper organizationServiceHelper;
    @Autowired
    private FileTransferServiceHelper fileTransferServiceHelper;
    @Autowired
    private LatestVersionProvider latestVersionProvider;

    private static final Log LOG = LogFactory.getLog(FileTransferServiceImpl.class);

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    @AuthorizeUser
    public File upload(File destinationFile, InputStream inputStream) {
        // The stream is checked before the file, so a call with both null fails with 30002, not
        // 30003.
        if (inputStream == null) {
            logger.error("Throwing error code exception :: 30002");
            throw Util.getErrorCodeException("30002", null, null);
        }
        if (destinationFile == null) {
            logger.error("Throwing error code exception :: 30003");
            throw Util.getErrorCodeException("30003", null, null);
        }
        logger.info("Input file length received from UI " + destinationFile.getLength());
        // A zero length is rejected before the usage check or any database access.
        if(destinationFile.getLength() == 0){
            logger.error("FILE_LENGTH_ZERO_EXCEPTION :: " + "Input file length received from UI is not expected throwing exception to UI");  
            throw Util.getErrorCodeException(EConstant.FileValidationException.FILE_LENGTH_ZERO_EXCEPTION.getValue(),null, null);
        }
        // A record is saved and a thread queued only when checkUsage returns true; otherwise the
        // upload fails with 30007.
        if (organizationServiceHelper.checkUsage()) {
            try {
                // available() is only logged here; an IOException from it is logged and swallowed,
                // so the upload still goes on.
                logger.info("Input Stream size :" + inputStream.available());
            } catch (IOException e1) {
                logger.error(e1, e1);
            }
            IRFile irFile = null;
           
            // A non-empty id means the record already exists: it is fetched and merged with the
            // service fields, and setNameAndPath and setFileType are not called on this branch.
            if(destinationFile.getId() != null && !destinationFile.getId().isEmpty()){
            	logger.info("destination file id is : "+destinationFile.getId());
            	try {
					// Any exception from the lookup, including a missing record, becomes error
					// code 30005.
					irFile = irFileDAO.getIRFileById(destinationFile.getId());
				} catch (Exception e) {
					logger.error("Could not retrieve irFile with id : "+destinationFile.getId());
					throw Util.getErrorCodeException("30005", logger,e);
				}
            	irFile = ServiceObjectToEntity.serviceObjectFileToIRFile(destinationFile,irFile);
            }
            else{
            	logger.info("destination file id is null or emtpy");
            	// New records get their name and directory next, which can throw 30008, 30009,
            	// 30010 or a duplicate-file code before anything is saved.
            	irFile = ServiceObjectToEntity.serviceObjectFileToIRFile(destinationFile);
            	irFile = setNameAndPath(destinationFile, irFile);//set filePath here
            	setFileType(destinationFile, irFile);
            	logger.info("After serviceObjectFileToIRFile");
            }
            
            try {
                logger.info("Calling saveOrUpdateIRFile");
                // The save comes before the id is copied back at the next step and before the
                // thread is queued, so the queued thread always belongs to a saved record.
                irFileDAO.saveOrUpdateIRFile(irFile, Util.getRequestor().getId());
                logger.info("End of saveOrUpdateIRFile");
            } catch (GRDatabaseException | GREntityNotFoundException e) {
                logger.error("Could not save or update IRFile");
                throw Util.getErrorCodeException("30005", logger,e);            
            }
            // Returning here does not mean the data is on disk; the write happens later on the
            // queued UploaderThread.
            destinationFile.setId(irFile.getId());
            UploaderThread uploaderThread = new UploaderThread(destinationFile, inputStream, irFile.getFilePathWithFileName(),Util.getRequestor().getId());
            queueManager.enqueueThread(uploaderThread);
            return destinationFile;
        } else {
            logger.error("Insufficient space.");
            throw Util.getErrorCodeException("30007", logger, null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public InputStream download(File sourceFile) {
        logger.info("Entering in download with param sourceFile");
        return fileTransferServiceHelper.readFile(sourceFile);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public InputStream download(File sourceFile, long offSet, long length) {
        logger.info("Entering in download with param sourceFile, offSet and length");
        // Offset and length are passed through without any range check here.
        return fileTransferServiceHelper.readFileWithOffset(sourceFile, offSet, length);
    }

    /**
     * Validates the name against the extension rules of its subtype and builds the list of
     * directories. It then creates them under the requestor's organization group name, stores the
     * resulting path on the record and, for target and hotspot region files, rejects a name that
     * already exists on disk.
     */
    private IRFile setNameAndPath(File file,IRFile irFile){
        String fileName = file.getName();
        logger.info("file name obtained:"+fileName);
        // A name such as "../x" or "a\\b" is rejected with 30008, while "panel.bed" passes.
        if(fileName == null || !isSingleNameSegment(fileName)){
            throw Util.getErrorCodeException("30008", logger, null);
        }
        irFile.setFileName(file.getName());
        logger.info("File's getClass() "+file.getClass());
        if (file instanceof TargetRegionFile){
            logger.info("file is instance of TargetRegionFile");
            // This check is case-sensitive, unlike the .tsv and image checks below, so "panel.BED"
            // is rejected with 30009.
            if(!fileName.endsWith(".bed")){
                throw Util.getErrorCodeException("30009", null, null);  
            }
        }

        if (file instanceof TranscriptionSetAnnotationSource){
            logger.info("file is instance of TranscriptionSetAnnotationSource");

            if(!fileName.toLowerCase().endsWith(".tsv".toLowerCase())){
                logger.error("TSVFILE_EXTENSION_INVALID : Uploaded file name:"+fileName);
                throw Util.getErrorCodeException("30010", null, null);
            }
        }

        if (file instanceof HeaderSectionLogo){
            logger.info("file is instance of HeaderSectionLogo");
            // The comparison is done in lower case, so "Logo.PNG" is accepted while "logo.svg"
            // gets 30010.
            if(!fileName.toLowerCase().endsWith(".png".toLowerCase()) && !fileName.toLowerCase().endsWith(".jpg".toLowerCase()) && !fileName.toLowerCase().endsWith(".gif".toLowerCase()) &&  !fileName.toLowerCase().endsWith(".bmp".toLowerCase())){
                logger.error("HEADERSECTIONLOGO_EXTENSION_INVALID : Uploaded file name:"+fileName);
                throw Util.getErrorCodeException("30010", null, null);
            }
        }
        
        // The requestor's user record is needed only to find the organization whose group name
        // roots the directory tree.
        String userId = Util.getRequestor().getId();
		try {
			User user = userDAO.getUserById(userId);
			UserGroup organization = userGroupDAO.getById(UserGroup.class, user.getOrganizationId());
			List<String> directoryNames = new ArrayList<String>();
			// Only the first matching branch is used, so a file that is also one of the later
			// types is placed as an annotation source.
			if (file instanceof FileBasedAnnotationSource) {
		            logger.info("file is instance of FileBasedAnnotationSource");
		            directoryNames.add(Constants.IRFileFolderNames.ANNOTATION_SOURCE.getValue());
		            // A fresh UUID directory per upload keeps two uploads with the same name from
		            // landing on the same path.
		            directoryNames.add(UUID.randomUUID().toString());
		    } 
			else if ((file instanceof TargetRegionFile) || (file instanceof HotspotRegionFile)
					|| (file instanceof FusionPanelFile)) {
				directoryNames.add(Constants.IRFileFolderNames.REFERRENCE.getValue());
				// Reference files sit under the latest version name, so the same name under
				// another version is a different directory.
				directoryNames.add(latestVersionProvider.getLatestVersion().getVersionName());
				if (file instanceof TargetRegionFile) {
					directoryNames.add("TargetRegion");
				} else if (file instanceof HotspotRegionFile) {
					directoryNames.add("HotspotRegion");
				} else if (file instanceof FusionPanelFile) {
					directoryNames.add("FusionPanel");
				}
				// The last directory is the name with ".bed" removed; replace drops every
				// occurrence, so "a.bed.bed" becomes "a".
				if (fileName.contains(".bed")) {
					fileName = fileName.replace(".bed", "");
				}
				// The name is checked again because removing ".bed" can leave "." or "..": "..bed"
				// becomes "." and "...bed" becomes "..".
				if (!isSingleNameSegment(fileName)) {
					throw Util.getErrorCodeException("30008", logger, null);
				}
				directoryNames.add(fileName);
			} else if (file instanceof HeaderSectionLogo) {
                logger.info("setting filepath for organization logo");      
				directoryNames.add(Constants.IRFileFolderNames.UI.getValue());
				directoryNames.add(Constants.IRFileFolderNames.ORGANIZATION_LOGO.getValue());
				directoryNames.add(UUID.randomUUID().toString());
		    } else{    
			  // Any other file type goes into the upload folder under a random UUID directory.
			  directoryNames.add(Constants.IRFileFolderNames.UPLOAD.getValue());
			  directoryNames.add(UUID.randomUUID().toString());
		    } 
			logger.info("irFile name:"+irFile.getFileName());
			String filePath  = Util.makeDirectoriesAndGetAbsolutePath(organization.getGroupName(),directoryNames,
					null);
			logger.info("filePath is : "+filePath);
			irFile.setFilePath(filePath);
			// Target and hotspot paths have no UUID part, so a second upload with the same name
			// and version would hit the same file; fusion panel files are not checked here.
			if (file instanceof TargetRegionFile || file instanceof HotspotRegionFile) {
				java.io.File physicalFile = new java.io.File(irFile.getFilePathWithFileName());
				if (physicalFile.exists()) {
					/**
					 * throwing specific exception for Target region or hotspot file duplicate 
					 * name check.FILE_ALREADY_PRESENT error code is common for these both.
					 */
					logger.error("File already exists at : "+physicalFile.getAbsolutePath());
					// Each of the two types throws its own FILE_ALREADY_PRESENT code.
					if (file instanceof TargetRegionFile) {
						throw Util.getErrorCodeException(EConstant.TargetRegionServiceException.FILE_ALREADY_PRESENT.getValue(),
								null, null);
					} else {
						throw Util.getErrorCodeException(
								EConstant.HotSpotRegionServiceException.FILE_ALREADY_PRESENT.getValue(), null, null);
					}
				}
			}
		} catch (GRDatabaseException | GREntityNotFoundException e) {
			// A missing user or group is logged and thrown, so no record is saved without a
			// file path.
			logger.error(e.getMessage(), e);
			// Database errors from the user or group lookup become 30005.
			throw Util.getErrorCodeException("30005", logger, e);
		}
        return irFile;
    }
    
    /**
     * True only when the name is neither "." nor ".." and holds no slash, backslash or NUL, so it
     * stays one path component when joined to the directories.
     */
    private static boolean isSingleNameSegment(String name) {
        return !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    private void setFileType(File file,IRFile irFile){
    	// Only batch analysis files get a media type here; other types keep whatever the mapper
    	// set.
    	if(null != file && null != irFile && file instanceof BatchAnalysisFile){
    		logger.info("setting mediatype for BatchAnalysisFile");
    		irFile.setMediaType(Constants.MediaType.BATCH.getValue());
    	}
    }
}
