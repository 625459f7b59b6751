/*
 * Handles target, hotspot and fusion-panel region files stored as ReferenceFile records: saving an
 * uploaded file, deleting one, loading one and building list queries. validateAndSaveRegionFile
 * waits for the upload through fileTransferServiceHelper, saves the record as PENDING through
 * transactionalBean, then runs BED validation on a separate thread after the method has returned.
 * delete checks access on both the ReferenceFile and its IRFile, removes the physical file, then
 * keeps the record but renames it and marks it INVALID. The three convertToHibCriteria overloads
 * filter by file type and hide PENDING, INVALID and DELETED records, so files still awaiting
 * validation or already deleted do not appear in lists.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.impl.TransactionalBean;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.FusionPanelFileSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.HotspotRegionFileSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.TargetRegionFileSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class posses methods related to target, hotspot and fusion panel
 * region files.
 */

@Service("regionFileServiceHelper")
public class RegionFileServiceHelper {

	/** The logger for executing log activities. */
	private static final Logger logger = Logger
			.getLogger(RegionFileServiceHelper.class);

	/** The instance of transactionalBean. */
	@Autowired
	@Qualifier("verTransactionalBean")
	private TransactionalBean transactionalBean;
	
	
	/** Instance of referenceFileHelper. */
	@Autowired
	private ReferenceFileHelper referenceFileHelper;
	
	/**
	 * Used only by delete, to load the IRFile that a ReferenceFile points to.
	 */
	@Autowired
	private IRFileDAO irFileDAO;
	
	/**
	 * Reads and saves ReferenceFile records, answers the workflow-association check in delete, and
	 * supplies the Hibernate session that the criteria builders use.
	 */
	@Autowired
	private ReferenceFileDAO referenceFileDAO;
	
	@Autowired
	private AnnotationSetHelper annotationSetHelper;
	
	
	/**
	 * checkAccess passes both ReferenceFile.class and IRFile.class through this manager.
	 */
	@Autowired
	private AccessControlManager<ReferenceFile> accessControlManager;
	
	/**
	 * Waits for upload completion in validateAndSaveRegionFile and removes the physical file in
	 * delete.
	 */
	@Autowired
	private FileTransferServiceHelper fileTransferServiceHelper;
	
	/** The instance of workflowDAO. */
	@Autowired
	private WorkflowDAO workflowDAO;

	/**
	 * Returns as soon as the record is saved with PENDING status; the BED validation that follows
	 * runs on its own thread, so the caller never sees its outcome or any error it raises.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public File validateAndSaveRegionFile(File file) {

		Util.logInfo(logger, " == START validateAndSaveRegionFile(..) == ");

		// check whether the file is Target Region File or Hotspot Region File

		boolean isTargetRegionFile = false;
		// A File that is neither subtype leaves both flags false, is saved with both flags false,
		// and if its ID is missing it gets the hotspot ID_NULL error code.
		boolean isHotspotRegionFile = false;

		if (file instanceof TargetRegionFile) {
			isTargetRegionFile = true;
		} else if (file instanceof HotspotRegionFile) {
			isHotspotRegionFile = true;
		}

		Util.logInfo(logger, " isTargetRegionFile = " + isTargetRegionFile);

		if (isTargetRegionFile
				&& ((TargetRegionFile) file).getType() == null) {

			logger.error("Type not found for TargetRegionFile : "
					+ EConstant.TargetRegionServiceException.TYPE_NULL
							.getValue());
			throw Util.getErrorCodeException(
					EConstant.TargetRegionServiceException.TYPE_NULL.getValue(),
					null, null);
		}

		// The ID check comes after the type check, so a target file missing both reports
		// TYPE_NULL.
		if (file.getId() == null) {
			if (isTargetRegionFile) {
				logger.error("ID not found for TargetRegionFile : "
						+ EConstant.TargetRegionServiceException.ID_NULL
								.getValue());
				throw Util.getErrorCodeException(
						EConstant.TargetRegionServiceException.ID_NULL
								.getValue(), null, null);
			} else {
				logger.error("ID not found for HotSpotRegionFile : "
						+ EConstant.HotSpotRegionServiceException.ID_NULL
								.getValue());
				throw Util.getErrorCodeException(
						EConstant.HotSpotRegionServiceException.ID_NULL
								.getValue(), null, null);
			}
		}

		// Poll and error limits come from the two named property keys; the returned IRFile
		// supplies the BED path and is passed on to the save and to validation.
		IRFile irFile = fileTransferServiceHelper.pollStatusFileUpload(file, "region.file.service.poll.count.int",
				"region.file.service.error.count.int");
		
		String bedFilePath = irFile.getFilePathWithFileName();
		Util.logInfo(logger, "Bed file path is " + bedFilePath);

		// The requestor ID is read here, on the calling thread, and handed to the validation
		// thread as user.
		String userId = Util.getRequestor().getId();

		file = transactionalBean.saveReferenceFile(bedFilePath, file, irFile,
				userId, FileValidationStatus.PENDING, isTargetRegionFile,
				isHotspotRegionFile);
				
		// Resolved before the thread starts, so a missing genomic reference throws to the caller
		// and the thread is never started, although the record has already been saved as PENDING.
		final String genomeReferenceFilePath = getGenomeReferenceFilePath();
		
		// The anonymous Thread can only capture effectively final locals; file and irFile are
		// reassigned above, so final copies are taken.
		final boolean isHotSpot = isHotspotRegionFile;
		final File savedReferenceFile = file;
		final IRFile entityIrFile = irFile;
		final String user = userId; 
		
		// validate the saved bed file asynchronously
		Thread thread = new Thread() {
			@Override
			public void run() {
				Util.logInfo(logger, "Before validateBedFile");
				
				try {
					// Validation starts at least five seconds after this method returns; if the
					// sleep is interrupted, validateBedFile is skipped entirely and only an error
					// is logged.
					Thread.sleep(5000L); // sleep for 5 seconds
					transactionalBean.validateBedFile(bedFilePath, genomeReferenceFilePath, isHotSpot, 
							savedReferenceFile.getId(), entityIrFile, user);
				} catch (InterruptedException e) {
					logger.error("Thread sleep error");
				}
				
				Util.logInfo(logger, "After validateBedFile");
			}
		};
		
		// The thread is never joined; any exception other than InterruptedException ends it before
		// the "After validateBedFile" log line.
		thread.start();

		Util.logInfo(logger, " == END validateAndSaveRegionFile(..) == ");

		return file;
	}
	
	/**
	 * Returns the file path of the genomic reference that annotationSetHelper finds for the
	 * current requestor; a null result becomes a REFERENCEFILE_NOTFOUND error.
	 */
	public String getGenomeReferenceFilePath() {
		Util.logInfo(logger, "Inside getGenomeReferenceFilePath");
		String userId = Util.getRequestor().getId();
		ReferenceFile referenceFile = annotationSetHelper.getGenomicReference(userId);
		if(referenceFile == null){
			logger.error("GENOMIC_REFERENCE file could not be found. Exiting!");
			throw Util.getErrorCodeException(EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue(),
					logger, null);
		}
		Util.logInfo(logger, "Exiting getGenomeReferenceFilePath with path " + referenceFile.getFilePath());
		return referenceFile.getFilePath();
	}

	/**
	 * Asks the access manager whether the current requestor may use the entity of class t with the
	 * given ID, and throws an ACCESS_DENIED error when it may not.
	 */
	public void checkAccess(Class t,String id) throws GRDatabaseException, GREntityNotFoundException {
		Util.logInfo(logger, "Checking access for "+t.getName()+" for User "+Util.getRequestor().getId() + " entity ID "+id);
		boolean hasAccess = accessControlManager.hasAccess(t, Util.getRequestor()
				.getId(), id);//objectId
		if (!hasAccess){
			logger.error(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue());
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue(),
					null, null);
		}

	}
	
	/**
	 * Plain lookup by ID; exceptions from the DAO pass through unchanged.
	 */
	public ReferenceFile getReferenceFile(String id)
	throws GRDatabaseException, GREntityNotFoundException{
		Util.logInfo(logger,"Start getReferenceFileForIRFile " + id);
		ReferenceFile referenceFile = referenceFileDAO.getReferenceFileById(id);
		Util.logInfo(logger, "End getReferenceFileForIRFile " + id);
		return referenceFile;
	}

	
	/**
	 * Delete a RegionFile with the given ID.
	 * 
	 * @param regionFile
	 *            the region file - TargetRegionFile or HotspotRegionFile
	 *                      
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void delete(File regionFile) throws GRDatabaseException, GREntityNotFoundException {
		Util.logInfo(logger, "start delete ");
		String UI_PARAMS_ERROR = "############ Illegeal UI Params  ############## : " ;
		// A null file, null ID or empty ID all fail with FATAL_ERROR before any database access.
		if (null == regionFile || regionFile.getId() == null || regionFile.getId().isEmpty()) {
			logger.error(UI_PARAMS_ERROR + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
		}
		Util.logInfo(logger, "Processing delete " + regionFile.getId());
		ReferenceFile referenceFile = null;
		IRFile irFile = null;
		String userId = Util.getRequestor().getId();
		Util.logInfo(logger, "since findOne API returning reference file primary key lets fetch referecne file entity ");
		// The record is looked up by the caller's ID, but access is then checked against the
		// referenceFileId held on the loaded entity.
		referenceFile = getReferenceFile(regionFile.getId());
		
		checkAccess(ReferenceFile.class, referenceFile.getReferenceFileId());
		Util.logInfo(logger, "Fetching IRFile object for  " + referenceFile.getIrFileId());
		try {
			// Lookup failures are logged and rethrown unchanged, so nothing has been deleted at
			// this point.
			irFile = irFileDAO.getIRFileById(referenceFile.getIrFileId());
		} catch (GRDatabaseException | GREntityNotFoundException e) {
			logger.error("Could not find region file to delete from irFile Table because : " + e.getMessage());
			throw e;
		}		
		
		checkAccess(IRFile.class, irFile.getId());
		
		Util.logInfo(logger, "Check given reference file :: " + referenceFile.getReferenceFileId()+ " is associated with any workflow.");
			// An association with a workflow blocks deletion only for BED and HOTSPOT_BED files;
			// any other file type carries on to deletion.
			if(referenceFileDAO.isReferenceFileAssociateWithWorkflow(referenceFile.getReferenceFileId())){
				Util.logInfo(logger, "Given reference file :: " + referenceFile.getReferenceFileId()+ " is associated with workflow.");
				if(referenceFile.getFileType().equalsIgnoreCase(Constants.ReferenceFileType.BED.getValue())){
					throw Util.getErrorCodeException(EConstant.TargetRegionServiceException.TARGET_REGION_FILE_DELETE_ERROR.getValue(), logger, null);
				} else if(referenceFile.getFileType().equalsIgnoreCase(Constants.ReferenceFileType.HOTSPOT_BED.getValue())){
					throw Util.getErrorCodeException(EConstant.HotSpotRegionServiceException.HOTSPOT_REGION_FILE_DELETE_ERROR.getValue(), logger, null);
				}
			} else {
				Util.logInfo(logger, "Given reference file :: " + referenceFile.getReferenceFileId()+ " is not associated with workflow."
						+ " Hence Delete the given Refence File");
			}
		
		Util.logInfo(logger, "Going to delete irFile");
			
		// The physical file goes before the record is updated; the returned IRFile replaces the
		// local one and supplies the path that is logged.
		irFile = fileTransferServiceHelper.delete(irFile, userId);
			
		Util.logInfo(logger, "Physical file " + irFile.getFilePathWithFileName() + " deleted "
					+ " and organization data usage set successfully");
		// Only HOTSPOT_BED files are detached from workflows; BED and other types skip this step.
		if(referenceFile.getFileType().equalsIgnoreCase(Constants.ReferenceFileType.HOTSPOT_BED.getValue())){					
			Util.logInfo(logger, "Detached the Given reference file :: " + referenceFile.getReferenceFileId()+ " from  workflow.");
			workflowDAO.detachReferenceFileFromWorkflow(referenceFile.getReferenceFileId());
		}
		
		//Now Change the status in Hotspot or Target Region File Object to INVALID
		Util.logInfo(logger, "Updating reference file status to "+FileValidationStatus.INVALID.toString());
		
		// The current time in milliseconds is appended, e.g. "panel.bed" becomes "panel.bed12345",
		// so the INVALID record no longer carries the original name.
		String invalidFileName = referenceFile.getName()+Calendar.getInstance().getTimeInMillis();
		referenceFile.setName(invalidFileName);
		// INVALID is one of the statuses the criteria builders exclude, so the deleted file
		// disappears from lists.
		referenceFile.setStatus(FileValidationStatus.INVALID.toString());
		referenceFileDAO.saveReferenceFile(referenceFile, userId);
		Util.logInfo(logger, "reference file status updated successfully ");
	}	
	
	/**
	 * The subtype is tested before the null guard, so a null file simply leaves both flags false
	 * and then fails the guard with FATAL_ERROR.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public File findOneRegionFile(File file) {
		Util.logInfo(logger, " == START findOneRegionFile(..) == ");

		boolean isTargetRegion = false;
		boolean isHotSpotRegion = false;

		if (file instanceof TargetRegionFile) {
			isTargetRegion = true;
		} else if (file instanceof HotspotRegionFile) {
			isHotSpotRegion = true;
		}
		String LOGGER_ERROR_PREFACE = "++++++++++++ Error in RegionFileServiceHelper findOne ++++++++++ ";
		
		if (null == file || file.getId() == null || file.getId().isEmpty()) {
			logger.error(LOGGER_ERROR_PREFACE +  " NULL Object from controller " );
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
		}
		try {
			ReferenceFile referenceFile = referenceFileDAO
					.getReferenceFileById(file.getId());
			// The converter is chosen by the subtype of the argument; any File that is neither
			// target nor hotspot is converted as a fusion panel file.
			if (isTargetRegion) {
				file = EntityToServiceObject.referenceFileToServiceObject(referenceFile);
			} else if (isHotSpotRegion) {
				file = EntityToServiceObject.referenceFileToHotspotRegionFile(referenceFile);
			} else {
				file = EntityToServiceObject.referenceFileToFusionPanelFile(referenceFile);
			}
		} catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND
							.getValue(), logger, e);
		}
		Util.logInfo(logger, " == END findOneRegionFile(..) == ");
		return file;
	}
	
	/**
	 * Converts TargetRegionFileSearchCriteria to {@link Criteria}
	 */
	
	public Criteria convertToHibCriteria(TargetRegionFileSearchCriteria criteria) {

		// Builds the query on the DAO's current session; it is returned without being run, so the
		// caller adds paging or ordering and executes it.
		Criteria crit = referenceFileDAO.getCurrentSession().createCriteria(ReferenceFile.class);		
		crit.add(Restrictions.eq("fileType", Constants.ReferenceFileType.BED.getValue()));
		Set<String> neStatus = new HashSet<>();
		neStatus.add(FileValidationStatus.PENDING.toString());
		neStatus.add(FileValidationStatus.INVALID.toString());
		neStatus.add(Constants.GenericPublishStatus.DELETED.getValue());
		// PENDING hides files still awaiting validation, INVALID hides those that failed or went
		// through delete, and DELETED hides published records removed elsewhere.
		crit.add(Restrictions.not(Restrictions.in("status", neStatus)));
		
		ApplicationVersion appVersion = criteria.getApplicationVersion();
		// The version filter is added only when both the version and its ID are present; otherwise
		// every version matches.
		if ((null != appVersion) && (null != appVersion.getId())) {
			crit.add(Restrictions.eq("appVersion.id", appVersion.getId()));
		}
		return crit;
	}
	
	/**
	 * Converts HotspotRegionFileSearchCriteria to {@link Criteria}
	 */
	
	public Criteria convertToHibCriteria(HotspotRegionFileSearchCriteria criteria) {

		// Same construction as the target builder, but matching HOTSPOT_BED records.
		Criteria crit = referenceFileDAO.getCurrentSession().createCriteria(ReferenceFile.class);		
		crit.add(Restrictions.eq("fileType", Constants.ReferenceFileType.HOTSPOT_BED.getValue()));
		Set<String> neStatus = new HashSet<>();
		neStatus.add(FileValidationStatus.PENDING.toString());
		neStatus.add(FileValidationStatus.INVALID.toString());
		neStatus.add(Constants.GenericPublishStatus.DELETED.getValue());
		crit.add(Restrictions.not(Restrictions.in("status", neStatus)));		
		
		ApplicationVersion appVersion = criteria.getApplicationVersion();
		if ((null != appVersion) && (null != appVersion.getId())) {
			crit.add(Restrictions.eq("appVersion.id", appVersion.getId()));
		}
		return crit;
	}
	
	public Criteria convertToHibCriteria(FusionPanelFileSearchCriteria criteria) {

		// Same construction again, for FUSION_PANEL records, with the same status exclusions and
		// optional version filter.
		Criteria crit = referenceFileDAO.getCurrentSession().createCriteria(ReferenceFile.class);		
		crit.add(Restrictions.eq("fileType", Constants.ReferenceFileType.FUSION_PANEL.getValue()));
		Set<String> neStatus = new HashSet<>();
		neStatus.add(FileValidationStatus.PENDING.toString());
		neStatus.add(FileValidationStatus.INVALID.toString());
		neStatus.add(Constants.GenericPublishStatus.DELETED.getValue());
		crit.add(Restrictions.not(Restrictions.in("status", neStatus)));		
		
		ApplicationVersion appVersion = criteria.getApplicationVersion();
		if ((null != appVersion) && (null != appVersion.getId())) {
			crit.add(Restrictions.eq("appVersion.id", appVersion.getId()));
		}
		return crit;
	}
}
