/*
 * Handles file uploads and downloads for the requesting user. upload() checks its arguments and
 * the usage through OrganizationServiceHelper. It then creates or updates an IRFile record; new
 * files get a directory under the user's organization from setNameAndPath. Copying the stream is
 * left to an UploaderThread handed to QueueManager. The upload runs in a new transaction that
 * suspends any caller transaction, so the record commits on its own. Downloads delegate to
 * FileTransferServiceHelper.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.common.services.FileTransferService;
import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ionreporter.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VcfSpecimenFile;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("fileTransferService")
public class FileTransferServiceImpl implements FileTransferService {
	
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
	
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	@AuthorizeUser
	public File upload(File destinationFile, InputStream inputStream){
		// Checks run in a fixed order before anything is saved: null stream, then null file, then
		// zero length, then usage. Each check throws its own error code.
		if(inputStream == null){
			throw  com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
					"30002", null, null);
		}
		if(destinationFile == null){
			throw  com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
					"30003", null, null);
		}
		// Only a length exactly equal to zero is rejected here.
		if(destinationFile.getLength()==0.0){
			logger.error("FILE_LENGTH_ZERO_EXCEPTION :: Input file length received from UI is not expected throwing exception to UI");
			throw  com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
					EConstant.FileValidationException.FILE_LENGTH_ZERO_EXCEPTION.getValue(), null, null);
		}
		// When checkUsage returns false, the block is skipped and the method ends with the
		// insufficient-space error 30007.
		if (organizationServiceHelper.checkUsage() == true) {
			try {
				// available() is only logged, and an IOException from it is logged and ignored, so
				// it never stops the upload.
				logger.info("Input Stream size :" +inputStream.available());
			} catch (IOException e1) {
				logger.error(e1, e1);
			}
			IRFile irFile = null;
			// A non-empty id marks an existing file: its IRFile is loaded and updated from the
			// service object. setNameAndPath is not called on this branch.
			if (destinationFile.getId() != null && destinationFile.getId().isEmpty() == false) {
				logger.info("destination file id is : "+destinationFile.getId());
				try{
					irFile = irFileDAO.getIRFileById(destinationFile.getId());
				} catch (Exception e) {
					logger.error("Could not retrieve irFile with id : "
							+ destinationFile.getId());
					// Any failure while loading the record, of any exception type, is reported as
					// 30005.
					throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30005", logger, e); 
				}
				irFile = ServiceObjectToEntity.serviceObjectFileToIRFile(destinationFile, irFile); 
			} else {
				logger.info("destination file id is null or emtpy");
				irFile = ServiceObjectToEntity.serviceObjectFileToIRFile(destinationFile);
				irFile = setNameAndPath(destinationFile, irFile);
				logger.info("After serviceObjectFileToIRFile");
			}
			
			String userId = Util.getRequestor().getId();
			
			String organizationName = null;
			try {
				logger.info("Calling saveOrUpdateIRFile");
				irFileDAO.saveOrUpdateIRFile(irFile, userId);
				// The organization name is looked up after the save. A lookup failure still throws
				// 30005, but only after saveOrUpdateIRFile has run.
				organizationName = getOrganization(userId).getGroupName();
				logger.info("End of saveOrUpdateIRFile");
			} catch (GRDatabaseException e) {
				logger.error("Could not save or update IRFile");
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30005", logger, e); 
			} catch (GREntityNotFoundException e) {
				logger.error("Could not save or update IRFile");
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30005", logger, e); 
			}
			// The id is copied back so the caller can track the file, which matters for new files
			// whose id is assigned on save.
			destinationFile.setId(irFile.getId());
			// The worker gets the full target path from the saved record and the requestor id,
			// read again from Util.getRequestor.
			UploaderThread uploaderThread = new UploaderThread(destinationFile,
					inputStream, irFile.getFilePathWithFileName(), Util
							.getRequestor().getId());
			queueManager.enqueueThread(uploaderThread);
			return destinationFile;
		}
		logger.error("Insufficient space.");
		throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30007", logger, null); 
	}
	
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public InputStream download(File sourceFile) {
		return fileTransferServiceHelper.readFile(sourceFile);
	}
	
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public InputStream download(File sourceFile, long offSet, long length) {
		// Offset and length are passed on unchanged; any range handling is done by the helper.
		return fileTransferServiceHelper.readFileWithOffset(sourceFile, offSet,
				length);
	}
	
	/**
	 * Builds the folder list under the organization's group name: DATA, then VCF_UPLOADS for a
	 * VcfSpecimenFile, IRU_UPLOADS for other SpecimenFiles, or UPLOAD plus a random UUID
	 * otherwise. A plain file lands in DATA/UPLOAD/uuid, and a VCF file in
	 * DATA/VCF_UPLOADS/timestamp.
	 */
	private IRFile setNameAndPath(File file, IRFile irFile) {
		String fileName = file.getName();
		logger.info("file name obtained:"+fileName);
		String userId = Util.getRequestor().getId();
		try {
			UserGroup organization = getOrganization(userId);

			List<String> directoryNames = new ArrayList<String>();

			directoryNames.add(Constants.IRFileFolderNames.DATA.getValue());
			String dateString = getDateString();
			if (fileName != null){
				irFile.setFileName(file.getName());
				// VcfSpecimenFile is tested first, so such a file never takes the SpecimenFile
				// branch.
				if (file instanceof VcfSpecimenFile){
					directoryNames.add(Constants.IRFileFolderNames.VCF_UPLOADS.getValue());
				}else if (file instanceof SpecimenFile){
					directoryNames.add(Constants.IRFileFolderNames.IRU_UPLOADS.getValue());
				}else{
					directoryNames.add(Constants.IRFileFolderNames.UPLOAD.getValue());
					directoryNames.add(UUID.randomUUID().toString());
				}
				logger.info("irFile name:" + irFile.getFileName());
				if (file instanceof VcfSpecimenFile){
					directoryNames.add(dateString);
				}
				String filePath = Util
						.makeDirectoriesAndGetAbsolutePath(
								organization.getGroupName(), directoryNames, null);
				logger.info("filePath is : " + filePath);
				irFile.setFilePath(filePath);									
			} else {
				// A missing name fails with 30008 before any directory is created.
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30008", logger, null);
			}						
		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(), e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30005", logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e.getMessage(), e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException("30005", logger, e);
		}
		return irFile;
	}
	
	/**
	 * Makes two lookups: the user by id, then the UserGroup by that user's organization id. DAO
	 * exceptions from either lookup propagate to the caller.
	 */
	public UserGroup getOrganization (String userId) throws GRDatabaseException, GREntityNotFoundException{
		User user = userDAO.getUserById(userId);
		UserGroup organization = userGroupDAO.getById(UserGroup.class, user.getOrganizationId());
		return organization;
	}
	
	public String getDateString(){
		 // Produces a 17-character timestamp from year down to milliseconds. A new formatter is
		 // made on each call, since SimpleDateFormat is not thread-safe.
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		 String dateString = formatter.format(new Date());
		 return dateString;
	}
	
	

}
