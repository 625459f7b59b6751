/*
 * Handles uploaded fusion panel zip files and the records that track them. unZipFusionPanelFile
 * first has validateZipFileContents check the zip, then writes each Designed.bed and
 * Reference.fasta entry into the zip's own folder and parses the plan json entry. Every byte
 * written or removed is passed to updateDataUsage, which charges it to, or credits it back to, the
 * requesting user's organization. saveReferenceFile stores the IRFile status and a matching
 * ReferenceFile tied to the latest app version. delete reverses this: it checks access and
 * workflow use, removes the extracted folder, marks both records INVALID and renames the reference
 * file.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.ir.services.util.Util;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanelFile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service helper class for fusion panel related operations.
 * 
 */
@Service("fusionPanelServiceHelper")
public class FusionPanelServiceHelper {

    private static final Logger logger = Logger.getLogger(FusionPanelServiceHelper.class);

    /**
     * Bed file  reference file data access object
     */
    @Autowired
    private ReferenceFileDAO referenceFileDAO;
   
    /**
     * Gets the latest version of the software installed. 
     */
    @Autowired
    private LatestVersionProvider latestVersionProvider;
    
    /**
     * Supplies the reference file lookup and the access checks used by delete.
     */
    @Autowired
    private RegionFileServiceHelper regionFileServiceHelper;
    
    @Autowired
    private FileTransferServiceHelper fileTransferServiceHelper;
    
	/**
	 * Used by delete to detach HOTSPOT_BED reference files from workflows.
	 */
	@Autowired
	private WorkflowDAO workflowDAO;
	
	/**
	 * Persists IRFile records, mostly to change their status.
	 */
	@Autowired
	private IRFileDAO irFileDAO;

	/**
	 * Records organization data usage for each user the helper charges or credits.
	 */
	@Autowired
    private OrganizationServiceHelper organizationServiceHelper;
	
	/**
	 * Resolves a user id to the User that updateDataUsage passes on.
	 */
	@Autowired
	private UserDAO userDAO;
	
	

	/***
     * Extracts the bed and reference files of the fusion panel zip file next to it and reads its plan json.
     * 
     * @param fusinPanelZipFilePath
     * @param irFile
     * @return the plan json, or null if it could not be read
     */
    public JsonObject unZipFusionPanelFile(String fusinPanelZipFilePath, IRFile irFile){
    	
    	Properties versionProperties = Util.getVersionProperties();
    	// The plan json entry name comes from the version properties and falls back to "plan.json"
    	// when the property is missing. Any entry whose name ends with this value counts, so
    	// "x/plan.json" matches too.
    	final String planJsonFileName =versionProperties.getProperty("ampliseq.services.plan.json.file.name","plan.json");
		// Files are extracted into the folder that holds the zip, not into a new folder. This is
		// the folder that deleteBedAndFastafile later removes as a whole.
		String parentPath = new File(fusinPanelZipFilePath).getParentFile().getPath();
		logger.info("parentPath of Fusion Panel Zip file:"+parentPath);
		File fileTobeExtracted=null;
		
		// Validating zip file contents
		validateZipFileContents(fusinPanelZipFilePath, irFile);
		JsonObject objectJsonObject = null;

		// The zip is opened again here, because validation closed its own handle.
		try(ZipFile zipFile = new ZipFile(fusinPanelZipFilePath)){
			Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
	        //create a buffer
	        byte[] buffer = new byte[1024];
	        StringBuilder json = new StringBuilder();
	        while (zipEntries.hasMoreElements()) {
	            // Reset for every entry, so each extracted file is charged separately with only
	            // its own size. For example, a 2000-byte bed file and a 5000-byte fasta give two
	            // updates of 2000 and 5000.
	            Long extractedFilesLength=0L;
	            ZipEntry zipEntry = zipEntries.nextElement();
	             
	            //ignore directory
	            if (!zipEntry.isDirectory()) {
	                logger.info("zipEntry.getName()"+zipEntry.getName());
					if ( zipEntry.getName().endsWith("Designed.bed") || zipEntry.getName().endsWith("Reference.fasta")){
						try (InputStream zis = new BufferedInputStream(zipFile.getInputStream(zipEntry))) {
						// Entry names may contain folders, such as "panel/Designed.bed". The file
						// is resolved against the parent folder. The check below appends the
						// separator so that a sibling folder with the same prefix ("/data/up2"
						// against "/data/up") does not pass.
						fileTobeExtracted = new File(parentPath,zipEntry.getName());
						// reject entries that would be written outside the extraction folder
						if (!fileTobeExtracted.getCanonicalPath().startsWith(new File(parentPath).getCanonicalPath() + File.separator)) {
							throw new IOException("Zip entry outside of target folder: " + zipEntry.getName());
						}
						// Creates any subfolders named in the entry path, so that the output
						// stream can be opened.
						new File(fileTobeExtracted.getParent()).mkdirs();
						try (FileOutputStream fos = new FileOutputStream(fileTobeExtracted)) {
						int len;
						while ((len = zis.read(buffer, 0, buffer.length)) != -1) {
		                          fos.write(buffer, 0, len);
						}
						fos.flush();
						}
						}
						// The size is read from disk after the streams are closed, so it reflects
						// the bytes actually written.
						extractedFilesLength =extractedFilesLength+fileTobeExtracted.length();
		            	// Extraction adds usage, so forDelete is false. The charge goes to the
		            	// current requestor, not to the owner of irFile.
		            	updateDataUsage(com.taldetec.ionreporter.services.util.Util.getRequestor().getId(),extractedFilesLength,false);
					}
					// Only the first plan json entry is read. Entries listed after it are still
					// extracted and charged.
					if ( objectJsonObject == null && zipEntry.getName().endsWith(planJsonFileName)){
						// Lines are appended without their line breaks. JSON tolerates this, but
						// it would join tokens split across lines inside a string value.
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));
			            String line;			           
			            while ((line = bufferedReader.readLine()) != null) {
			            	json = json.append(line);
			            }
			            bufferedReader.close();
			            JsonParser parser = new JsonParser();
			            objectJsonObject = parser.parse(json.toString()).getAsJsonObject();
					}
	            }
	        }
	        } catch(Exception e){
	        	logger.error("Error while extracting the Fusion Panel Zip file");
	        	// Any failure during extraction or parsing deletes the uploaded zip and marks the
	        	// IRFile INVALID through updateIRFileStatusInvalid.
	        	updateIRFileStatusInvalid(irFile);
				 com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
	        }
    	return objectJsonObject;

    }
    
    /**
     * Method to validate the provided ZipFile contents
     * 
     * @param fusinPanelZipFilePath
     * @param irFile
     */
    private void validateZipFileContents(String fusinPanelZipFilePath, IRFile irFile){
    	logger.info("started validateZipFileContents API");
    	// Scans only the entry names; no entry data is read.
    	try(ZipFile zipFile=new ZipFile(fusinPanelZipFilePath)){
			Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
	        //create a buffer
	        byte[] buffer = new byte[1024];
	        boolean isBedFilePresent=false,isReferenceFilePresent=false;
	        while (zipEntries.hasMoreElements()) {
	            ZipEntry zipEntry = zipEntries.nextElement();
	            //ignore directory
	            if (!zipEntry.isDirectory()) {
					// The continue is safe because a name cannot end with both suffixes. A bed
					// entry therefore never needs the fasta test.
					if ( zipEntry.getName().endsWith("Designed.bed")){
						isBedFilePresent=true;
						continue;
					} 
					if ( zipEntry.getName().endsWith("Reference.fasta")){
						isReferenceFilePresent=true;
					}
	                
	            }
	            
	        }
	        // Both a bed and a fasta entry must appear. Extra entries and repeated ones are
	        // accepted.
	        if(!isBedFilePresent || !isReferenceFilePresent){
	        	logger.info("Zip file contents are not valid,Saving the status of IRfile as INVALID");
	        	updateIRFileStatusInvalid(irFile);
	        	throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.FusionPanelServiceException.ZIPFILE_CONTENTS_INVALID.getValue(), logger, null);
	        }
    	} catch(Exception e){
			 // Catches the error thrown just above as well as I/O failures such as a corrupt or
			 // unreadable zip. Either way, the caller gets ZIPFILE_CONTENTS_INVALID.
			 throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.FusionPanelServiceException.ZIPFILE_CONTENTS_INVALID.getValue(), logger, e);
		}
    	logger.info("ended validateZipFileContents API");
    }

    
	/***
	 * Method to update user data usage
	 * @param userId
	 * @param fileLength
	 * @param forDelete
	 */
	public void updateDataUsage(String userId,Long fileLength,boolean forDelete) {
		User user =null;
		try {
			user= userDAO.getUserById(userId);
			organizationServiceHelper.setOrganizationDataUsage(user,fileLength,forDelete);
		} catch (GRDatabaseException e) {
			 throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			 throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
		}
		
	}

	/****
	 * @param irFile
	 */
	public void updateIRFileStatusInvalid(IRFile irFile) {
		logger.info("Started updateIRFileStatusInvalid");
		//Delete the fusion Panel zip file in filepath
		String irFilePath= irFile.getFilePathWithFileName();
		// Read once so that the usage credit goes to the same user who is charged during
		// extraction.
		String userId = com.taldetec.ionreporter.services.util.Util.getRequestor().getId();
		try{
			deleteIfExists(irFilePath);
			irFile.setStatus(FileValidationStatus.INVALID.toString());
			irFileDAO.saveOrUpdateIRFile(irFile, com.taldetec.ionreporter.services.util.Util.getRequestor().getId());
			updateDataUsage(userId,irFile.getLength(),true);	
		}catch(GRDatabaseException e){
			logger.warn("Database exception while saving fusion panel zip file in Irfile with INVALID status"+e.getMessage());
		}catch(GREntityNotFoundException e){
			logger.warn("Fusion Panel zip file not found in IRFile"+e.getMessage());
		}
		logger.info("Ended updateIRFileStatusInvalid");
	}
	
	/****
	 * @param filePath
	 */
	public void deleteIfExists(String filePath) {
		logger.info("Inside deleteIfExists - filePath:"+filePath);
		try{
			Files.deleteIfExists(Paths.get(filePath));
		}catch(Exception e){
			logger.warn("Error deleting the file : "+filePath+e.getMessage());
		}
		logger.info("Exiting deleteIfExists");
	}
	
	/****
	 * @param designName
	 * @param userId
	 * @return
	 */
	public boolean isExistingFusionPanelFile(String designName,String userId){
		Version appVersion = null;
		logger.info("started validateFusionPanelFileExist");
	    try {
			appVersion = latestVersionProvider.getLatestVersion();
		}  catch (GREntityNotFoundException e) {
			// Without a latest version the query cannot be built, so this fails instead of
			// returning false.
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, null);
		} catch (GRDatabaseException e) {
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, null);
		}
	    
	    // find out fusion panel is already existed.
	    Map<String, Object> propertyMap = new HashMap<>();
	    propertyMap.put("name", designName);
	    propertyMap.put("-status", FileValidationStatus.INVALID.toString());
	    propertyMap.put("appVersion.id", appVersion.getId());
	    
	    List<ReferenceFile> referenceFileList=null;
	    ReferenceFile referenceFile = null;
		try{ 
			
			referenceFileList = referenceFileDAO.getReferenceFileList(propertyMap,userId);
			
		}catch(GRDatabaseException | GREntityNotFoundException err){
			logger.info("The uploaded fusion Panel is not existed");
		}
		if(referenceFileList!=null && !referenceFileList.isEmpty()){
			return true;
		}
		logger.info("ended validateFusionPanelFileExist");
		return false;
	}
	/**
	 * Stores information about the region file, IRFile and associated reference file in the database.
	 * 
	 * @param path
	 *            the bed file path.
	 * @param regionFile The file metadata to be stored in database.
	 * @param irFile
	 *            The direct upload file info.
	 * @param userId
	 *            the requesting user.
	 * @param status
	 *            the status the api response.
	 * @param designName
	 * @param designSolutionId
	 * @return the region file info.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public com.taldetec.ionreporter.common.services.model.File saveReferenceFile( String path,com.taldetec.ionreporter.common.services.model.File regionFile, IRFile irFile, String userId, FileValidationStatus status,String designName, String designSolutionId) {

		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Inside saveReferenceFile " + status.toString());

		irFile.setStatus(status.toString());
		try {
			irFileDAO.saveOrUpdateIRFile(irFile, userId);
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "IRFile saved with ID " + irFile.getId());
		} catch (GRUniqueConstraintViolationException e) {
			logger.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(),
					logger, e);
		} catch (GRDatabaseException | GREntityNotFoundException e) {
				logger.error("Error Saving FusionPanelFile", e);
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.FusionPanelServiceException.SAVE_ERROR.getValue(), logger, e);
			}
		
		((FusionPanelFile)regionFile).setValidationStatus(status);
		ReferenceFile equivalentReferenceFile=null;		
		equivalentReferenceFile = ServiceObjectToEntity.fusionPanelFileToEntityObject((FusionPanelFile)regionFile,designName,designSolutionId);		
		equivalentReferenceFile.setFilePath(path);
		// The link back to the IRFile uses regionFile's id. delete later follows this link with
		// getIRFileById.
		equivalentReferenceFile.setIrFileId(regionFile.getId());
		
		try {
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Saving Region File as Reference File with Latest version.");
			equivalentReferenceFile.setAppVersion(latestVersionProvider.getLatestVersion());
			referenceFileDAO.saveReferenceFile(equivalentReferenceFile, userId);
			com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Bed File as Reference File saved with ID " + equivalentReferenceFile.getReferenceFileId());
		} catch (GRUniqueConstraintViolationException e) {
			logger.error("GRUniqueConstraintViolationException occured " + e.getMessage(), e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(),
					logger, e);
		} catch (GRDatabaseException | GREntityNotFoundException e) {
	
			logger.error("Error Saving Fusion Panel File", e);
			throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.FusionPanelServiceException.SAVE_ERROR.getValue(), logger, e);
		}
		// The returned object is rebuilt from the saved entity, so it carries the ids the DAO
		// assigned rather than the caller's input.
		regionFile = EntityToServiceObject.referenceFileToFusionPanelFile(equivalentReferenceFile);	
		com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Exiting saveReferenceFile with ID " + regionFile.getId());
		return regionFile;
	
	}
	
    /**
     * Deletes the fusion panel files and marks the associated reference file as invalid in the database.
     * 
     * @param regionFile
     *            the file whose id identifies the reference file.
     * @throws GRDatabaseException
     *             in case of any internal database error.
     * @throws GREntityNotFoundException
     *             in case no entity found matching criteria.
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void delete(com.taldetec.ionreporter.common.services.model.File regionFile)
        throws GRDatabaseException, GREntityNotFoundException {
        com.taldetec.ionreporter.services.util.Util.logInfo(logger, "start delete ");
        String UI_PARAMS_ERROR = "############ Illegeal UI Params  ############## : ";
        // A missing or empty id cannot identify a reference file, so it is rejected as FATAL_ERROR
        // before any lookup.
        if (null == regionFile
            || regionFile.getId() == null
            || regionFile.getId().isEmpty()) {
            logger.error(UI_PARAMS_ERROR + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
        }
        com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Processing delete " + regionFile.getId());
        IRFile irFile= null;
        com.taldetec.ionreporter.services.util.Util.logInfo(logger, "since findOne API returning reference file primary key lets fetch referecne file entity ");
        ReferenceFile referenceFile  = regionFileServiceHelper.getReferenceFile(regionFile.getId());
        String userId = com.taldetec.ionreporter.services.util.Util.getRequestor().getId();
        
        regionFileServiceHelper.checkAccess(ReferenceFile.class, referenceFile.getReferenceFileId());
        try {
        	irFile=irFileDAO.getIRFileById(referenceFile.getIrFileId());
		} catch (GRDatabaseException | GREntityNotFoundException e) {
			 logger.error("Could not find region file to delete from irFile Table because : "+e.getMessage());
			 // Rethrown unchanged, so the declared checked exceptions reach the caller.
			 throw e;
		}
        regionFileServiceHelper.checkAccess(IRFile.class, irFile.getId());
        if(referenceFile.getFileType().equalsIgnoreCase(Constants.ReferenceFileType.FUSION_PANEL.getValue())){
        com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Check given reference file :: " + referenceFile.getReferenceFileId() + " is associated with any workflow.");
	        if (referenceFileDAO.isReferenceFileAssociateWithWorkflow(referenceFile.getReferenceFileId())) {
	        	com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Given reference file :: " + referenceFile.getReferenceFileId() + " is associated with workflow.");
	            throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.FusionPanelServiceException.FUSION_PANEL_FILE_DELETE_ERROR.getValue(), logger, null);
	        }
        com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Given reference file :: " + referenceFile.getReferenceFileId() + " is not associated with workflow. Hence Delete the given Refence File");
        }
        com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Going to delete irFile");
        // Removes the whole folder around the bed file and credits its size back, before the
        // record is updated.
        deleteBedAndFastafile(referenceFile.getFilePath(),irFile, userId);
        if(referenceFile.getFileType().equalsIgnoreCase(Constants.ReferenceFileType.HOTSPOT_BED.getValue())){
        	com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Detached the Given reference file :: " + referenceFile.getReferenceFileId() + " from  workflow.");
    		workflowDAO.detachReferenceFileFromWorkflow(referenceFile.getReferenceFileId());
    	} 
        com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Updating reference file status to " + FileValidationStatus.INVALID.toString());
		// Appends the current time in milliseconds to the name. For example, "PanelA" with 1234567
		// becomes "PanelA1234567". This frees the original name for a later upload with the same
		// design name.
		String invalidFileName = referenceFile.getName()+ Calendar.getInstance().getTimeInMillis();
		referenceFile.setName(invalidFileName);
        referenceFile.setStatus(FileValidationStatus.INVALID.toString());
        referenceFileDAO.saveReferenceFile(referenceFile, userId);
        com.taldetec.ionreporter.services.util.Util.logInfo(logger, "reference file status updated successfully ");
   }
    
    
    /****
     * @param bedFilePath
     * @param irFile
     * @param userId
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    private void deleteBedAndFastafile(String bedFilePath,IRFile irFile,String userId) throws GRDatabaseException, GREntityNotFoundException {
    	logger.info("bedFilePath :"+bedFilePath);
        File regionFile =new File( new File(bedFilePath).getParent());
        if(regionFile.exists()){ 
           Long fusionPanelFilesLength=0L;
           logger.info("parentFile path :"+regionFile.getAbsolutePath()); 
           fusionPanelFilesLength=folderSize(regionFile);
           deleteDir(regionFile);
           logger.info("fusionPanelFilesLength :"+fusionPanelFilesLength);
           irFile.setStatus(FileValidationStatus.INVALID.toString());
           irFileDAO.saveOrUpdateIRFile(irFile, userId);
    	   updateDataUsage(userId,fusionPanelFilesLength,true);
        }
	}

	/***
     * @param directory
     * @return
     */
    private static long folderSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    /***
     * @param dir
     * @return
     */
	private static boolean deleteDir(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            File childFile = new File(dir, children[i]);
	            boolean success = deleteDir(childFile);
	            if (!success) {
	                return false;
	            }
	        }
	    }

	    return dir.delete();
	}
    

	
	
}
