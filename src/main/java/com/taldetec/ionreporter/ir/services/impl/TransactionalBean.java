/*
 * Stores and validates uploaded region (BED) files as two linked records, an IRFile and a
 * ReferenceFile, inside Spring-managed transactions. saveReferenceFile persists the IRFile with a
 * status, converts the target or hotspot service object into a ReferenceFile stamped with the
 * latest application version, saves it and returns a service object rebuilt from that entity.
 * validateBedFile runs BedValidator against a genome reference and passes the outcome to
 * updateFileStatus. updateFileStatus reloads both records by id, so both must already be stored;
 * otherwise the lookup fails and is only logged. The two lookup methods open their own read-only
 * transactions.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.decisionsupport.BedValidator;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile;

import java.io.File;
import java.util.Calendar;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("verTransactionalBean")
public class TransactionalBean<T> {

	@Autowired
	private ReferenceAssemblyDAO referenceAssemblyDAO;
	@Autowired
	private ReferenceFileDAO referenceFileDAO;
	@Autowired
	private IRFileDAO<T> irFileDAO;
	@Autowired
	private FileTransferServiceHelper fileTransferServiceHelper;

	@Autowired
	private LatestVersionProvider latestVersionProvider;

	private static Logger logger = Logger.getLogger(TransactionalBean.class);

	/**
	 * REQUIRES_NEW suspends any caller transaction for this read. A database error or unknown id
	 * is logged and yields null, so callers must handle a null result.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
	public ReferenceFile getReferenceFile(String referenceFileId) {
		ReferenceFile referenceFileById = null;
		try {
			referenceFileById = referenceFileDAO
					.getReferenceFileById(referenceFileId);
		} catch (GRDatabaseException e) {
			logger.error(e.getMessage(), e);
		} catch (GREntityNotFoundException e) {
			logger.error(e.getMessage(), e);
		}
		return referenceFileById;
	}

	/**
	 * Unlike getReferenceFile, lookup failures propagate to the caller here.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
	public IRFile getIRFileById(String irFileId) throws GRDatabaseException,
			GREntityNotFoundException {
		return irFileDAO.getIRFileById(irFileId);
	}

	/**
	 * Returns nothing. The outcome is only persisted through updateFileStatus on every path and
	 * logged. irFile is used only for its id.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void validateBedFile(String bedFilePath,
			String genomeReferenceFilePath, boolean isHotSpot,
			String referenceFileId, IRFile irFile, String userId) {
		Util.logInfo(logger,"Inside validateBedFile - Parameters : bedFilePath - "+ bedFilePath+ " genomeReferenceFilePath - "+genomeReferenceFilePath
				+ " isHotSpot - "+isHotSpot);
		boolean isValid = false;
		File bedFile = bedFilePath == null ? null : new File(bedFilePath);
		File genomicReferenceFile = genomeReferenceFilePath == null ? null : new File(genomeReferenceFilePath);

		// The null checks come before exists() so that a missing path never dereferences a null
		// File. A missing path or file is treated as an invalid file, not as an error.
		if (bedFilePath != null && genomeReferenceFilePath != null && genomicReferenceFile.exists() && bedFile.exists()) {
			try {
				Util.logInfo(logger,"Validating Bed File");
				Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
				BedValidator bedValidator = new BedValidator(
						genomicReferenceFile, bedFile, isHotSpot);
				// validate reports failure by throwing. Because the VALID status update sits
				// inside the same try, an exception it throws, such as the rethrown
				// unique-constraint error, is also caught below, and the file is then marked
				// INVALID.
				bedValidator.validate();
				Util.logInfo(logger,"Valid Bed File!!");
				isValid = true;

				// valid file
				updateFileStatus(irFile.getId(),referenceFileId, FileValidationStatus.VALID, userId);

			} catch (Exception e) {
				Util.logInfo(logger,"Invalid Bed File!!");
				isValid = false;

				// delete from ion reporter
				updateFileStatus(irFile.getId(),referenceFileId, FileValidationStatus.INVALID, userId);
			}
		} else {
			logger.error("Cannot validate Bed file because either genome reference file "
							+ "or the bed file does not exist. Setting it Invalid");
			logger.error("genomeReferenceFilePath:"+ genomeReferenceFilePath);
			logger.error("bedFilePath:"+ bedFilePath);
			isValid = false;

			// delete from ion reporter
			updateFileStatus(irFile.getId(),referenceFileId, FileValidationStatus.INVALID, userId);
		}
		Util.logInfo(logger,"Exiting validateBedFile - isValid " + isValid);
	}

	/**
	 * Loads fresh copies of both entities by id rather than using objects held by the caller. For
	 * INVALID it first deletes the IR file through the transfer helper, keeping the IRFile that
	 * the helper returns. It then appends the current epoch milliseconds to the reference name
	 * with no separator, so "panel.bed" becomes "panel.bed" followed by a long digit string.
	 */
	private void updateFileStatus(String irFileId,String referenceFileId,FileValidationStatus status, String userId) {
		Util.logInfo(logger,"start updateFileStatus "+status.toString());
		try {
			ReferenceFile referenceFile = referenceFileDAO
					.getReferenceFileById(referenceFileId);
			IRFile irFile = irFileDAO.getIRFileById(irFileId);
			// if invalid we change irfile to invalid and also try to delete
			if (status.toString().equalsIgnoreCase(
					FileValidationStatus.INVALID.toString())) {
				Util.logInfo(logger,"deleting invalid files ");
				irFile = fileTransferServiceHelper.delete(irFile, userId);
				Util.logInfo(logger,"invalid files deleted successfully ");
				String invalidFileName = referenceFile.getName()
						+ Calendar.getInstance().getTimeInMillis();
				referenceFile.setName(invalidFileName);
			}
			// The same status string is written to both records before both are saved.
			referenceFile.setStatus(status.toString());
			irFile.setStatus(status.toString());
			referenceFileDAO.saveReferenceFile(referenceFile, userId);
			irFileDAO.saveOrUpdateIRFile(irFile, userId);
		} catch (GRUniqueConstraintViolationException e) {
			logger.error("GRUniqueConstraintViolationException occured "+ e.getMessage(), e);
			throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
									.getValue(), logger, e);
		} catch (GRDatabaseException | GREntityNotFoundException e) {
			logger.error(e.getMessage(), e);
		}
		Util.logInfo(logger,"end updateFileStatus "+status.toString());
	}

	// //////////////// SAVE REFERENCE FILE ////////////////////////////
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public com.taldetec.ionreporter.common.services.model.File saveReferenceFile(
			String path,
			com.taldetec.ionreporter.common.services.model.File regionFile,
			IRFile irFile, String userId, FileValidationStatus status,boolean isTargetRegionFile,
			boolean isHotSpotRegionFile) {
		// Exactly one of isTargetRegionFile and isHotSpotRegionFile is expected to be true, and
		// regionFile must be of the matching concrete type or the casts below fail. If both are
		// true, the target branch wins everywhere.
		Util.logInfo(logger,"Inside saveReferenceFile " + status.toString());
		// Set before the save so that the persisted IRFile carries the given status.
		irFile.setStatus(status.toString());
		try {
			// save the IRFile object
			irFileDAO.saveOrUpdateIRFile(irFile, userId);
			Util.logInfo(logger,"IRFile saved with ID " + irFile.getId());
		} catch (GRUniqueConstraintViolationException e) {
			logger.error("GRUniqueConstraintViolationException occured "+ e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
							.getValue(), logger, e);
		} catch (GRDatabaseException | GREntityNotFoundException e) {
			// If neither flag is set, the database error is dropped and execution continues.
			if (isTargetRegionFile) {
				logger.error("Error Saving TargetRegionFile",e);	
				throw Util.getErrorCodeException(
						EConstant.TargetRegionServiceException.SAVE_ERROR
										.getValue(), null, null);
			}else if (isHotSpotRegionFile) {
				logger.error("Error Saving HotSpotRegionFile",e);
				throw Util.getErrorCodeException(
						EConstant.HotSpotRegionServiceException.SAVE_ERROR
										.getValue(), null, null);
			}
		}

		if (isTargetRegionFile) {
			((com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile) regionFile)
					.setValidationStatus(status);
		}else if (isHotSpotRegionFile) {
			((com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile) regionFile)
					.setValidationStatus(status);
		}

		// Stays null unless one of the flags selects a converter, in which case the next
		// setFilePath call throws.
		ReferenceFile equivalentReferenceFile = null;
		if (isTargetRegionFile) {
			equivalentReferenceFile = ServiceObjectToEntity
					.targetRegionFileToEntityObject((com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile) regionFile);
		}else if (isHotSpotRegionFile) {
			equivalentReferenceFile = ServiceObjectToEntity
					.hotspotRegionFileToEntityObject((com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile) regionFile);
		}
		
		equivalentReferenceFile.setFilePath(path);

		// sync the irFile Id
		equivalentReferenceFile.setIrFileId(regionFile.getId());
		
		// Saving RegionFile as ReferenceFile belonging to latest version
		try {
			Util.logInfo(logger,"Saving Region File as Reference File with Latest version.");
			// Every saved reference file is tagged with whatever version latestVersionProvider
			// reports at save time.
			equivalentReferenceFile.
					setAppVersion(latestVersionProvider.getLatestVersion());
			referenceFileDAO.saveReferenceFile(equivalentReferenceFile,userId);			
			Util.logInfo(logger,"Bed File as Reference File saved with ID "+ equivalentReferenceFile.getReferenceFileId());
		} catch (GRUniqueConstraintViolationException e) {
			logger.error("GRUniqueConstraintViolationException occured "+ e.getMessage(), e);
			throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
													.getValue(), logger, e);
		} catch (GRDatabaseException | GREntityNotFoundException e) {
			// Any case that is not a target file, including one where neither flag is set, ends in
			// the hotspot save error.
			if (isTargetRegionFile) {
				logger.error("Error Saving TargetRegionFile",e);	
				throw Util.getErrorCodeException(EConstant.TargetRegionServiceException.SAVE_ERROR.getValue(), null, null);
			}
			logger.error("Error Saving HotSpotRegionFile",e);
			throw Util.getErrorCodeException(EConstant.HotSpotRegionServiceException.SAVE_ERROR.getValue(), null, null);
		}

		// at last return the latest Updated Status..
		if (isTargetRegionFile) {
			regionFile = EntityToServiceObject
					.referenceFileToServiceObject(equivalentReferenceFile);
		}else if (isHotSpotRegionFile) {
			regionFile = EntityToServiceObject
					.referenceFileToHotspotRegionFile(equivalentReferenceFile);
		}

		Util.logInfo(logger,"Exiting saveReferenceFile with ID "+ regionFile.getId());

		return regionFile;
	}
}
