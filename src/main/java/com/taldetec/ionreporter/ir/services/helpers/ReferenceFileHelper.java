package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Helper class for Reference File
 **/
@Service("referenceFileHelper")
public class ReferenceFileHelper {

	/** Instance of reference file dao. */
	@Autowired
	private ReferenceFileDAO referenceFileDAO;
	
	@Autowired
	private ContainerDAO containerDAO;	

	/** The logger for executing log activities. */
	private static final Logger logger = Logger
			.getLogger(ReferenceFileHelper.class);

	/**
	 * Check whether any analysis is running on the given reference file.
	 * Database errors are logged and reported as no running analysis.
	 * 
	 * @param referenceFileId
	 *            the reference file ID
	 * @return true if an analysis is running on the reference file
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean isAnalysisRunningOnReferenceFile(String referenceFileId) {
		
		// Stays false unless the DAO answers, so a database error reads as "no analysis running".
		boolean isAnalysisRunningOnReferenceFile = false;
		try {
			// The column name and key tell the shared container query to match analyses through
			// their reference file list by reference file ID.
			String columnName = "referenceFiles";
			String columnKey = "referenceFileId";
			isAnalysisRunningOnReferenceFile = containerDAO.isAnalysisRunningOnEntity(referenceFileId, columnName, columnKey);
		} catch (GRDatabaseException e) {
			// GRDatabaseException is logged and swallowed, never rethrown to the caller.
			logger.info("error while retriveing the container for referenceFileId");
			logger.error("error while checking isAnalysisRunningOnReferenceFile "+e.getMessage());
		}
		
		return isAnalysisRunningOnReferenceFile;
	}
}
