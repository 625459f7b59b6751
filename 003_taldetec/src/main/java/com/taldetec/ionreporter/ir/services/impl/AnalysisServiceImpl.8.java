package com.taldetec.ionreporter.ir.services.impl;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.ContainerAuditHelper;
import com.taldetec.ionreporter.ir.services.model.impl.BatchAnalysisFileImpl;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.reports.events.BIRTReportManager;
import com.taldetec.ionreporter.reports.events.IonFinalReport;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAuditLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysesResult;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysisFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCReportFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCResultsBundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean "analysisService". Every public method runs in a read-write transaction, and
 * failures reach callers as error-code exceptions built by Util.
 */
@Service("analysisService")
public class AnalysisServiceImpl implements AnalysisService {

	@Autowired
	protected ContainerDAO containerDAO;

	@Autowired
	protected UserDAO userDAO;

	@Autowired
	protected UserGroupDAO userGroupDAO;

	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	@Autowired
	private FileTransferServiceHelper fileTransferServiceHelper;

	@Autowired
	protected IRFileDAO irFileDAO;

	@Autowired
	private ContainerAuditHelper containerAuditHelper;

	@Autowired(required = true)
	private BIRTReportManager birtReportManager;

	private static final Logger logger = Logger.getLogger(AnalysisServiceImpl.class);

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysisAuditLogFile getAuditLogFile(Analysis analysis) {
		IRFile irFile = null;
		AnalysisAuditLogFile analysisAuditLogFile = null;
		logger.info("== Entering getAnalysisAuditLogFile(..) ==");

		// Check Incoming Parameters..
		if (analysis == null) {
			logger.error(" ** ILLEGAL_PARAMS Analysis Object is NULL");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), logger, null);
		}

		if (analysis.getId() == null || analysis.getId().isEmpty()) {
			logger.error(" ** ILLEGAL_PARAMS Analysis ID is NULL");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), logger, null);
		}

		try {

			// Fetch Container from DB
			Container container = containerDAO.getContainerById(analysis.getId());

			// Fetch ContainerAuditTrail List from DB

			List<ContainerAuditTrail> containerAuditTrails = containerAuditHelper.getContainerAudit(container.getId());

			// Fetch Logged-in User from DB
			User user = userDAO.getUserById(Util.getRequestor().getId());

			// Fetch User Group from DB
			userGroupDAO.getGroupById(user.getOrganizationId());

			// Get Analysis File directory Path
			String analysisFilePath = AnalysisServiceHelper.getFilePath(container);

			// Only the parent of this directory is used, so the audit log folder sits next to the
			// analysis output and not inside it.
			File outputDiectory = new File(analysisFilePath);

			// Audit log directory lies beside the analysis output directory
			File analysisAuditLogDirectory = new File(outputDiectory.getParent() + File.separator
					+ Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue() + File.separator
					+ Constants.IRFileFolderNames.ANALYSIS_AUDIT_LOG.getValue());

			// The result is ignored, so a directory that already exists is not an error.
			analysisAuditLogDirectory.mkdirs();

			// The name is the container id plus ".pdf", so every call for the same analysis writes
			// to the same path. For example, id "abc" gives ".../abc.pdf".
			String pathToStoreAnalysisAuditLog = analysisAuditLogDirectory.getAbsolutePath() + File.separator
					+ container.getId() + ".pdf";

			logger.info("Path to Analysis Audit Log :: " + pathToStoreAnalysisAuditLog);

			logger.info("Calling  containerAuditTrailToServiceObjectAnalysisAuditLogPDF");

			IonFinalReport ionReport = EntityToServiceObject
					.containerAuditTrailToServiceObjectAnalysisAuditLogPDF(container, containerAuditTrails);

			logger.info("Exit Calling  containerAuditTrailToServiceObjectAnalysisAuditLogPDF");

			logger.info("Calling reporting-support API to generate Analysis Audit Log PDF");

			// A false result is treated as a failed report and becomes FATAL_ERROR.
			boolean pdfFlag = birtReportManager.generateReport("AnalysisAuditLog.rptdesign",
					pathToStoreAnalysisAuditLog, ionReport);
			logger.info("Return boolean value for generateAuditLogReport method of ReportExecutor :: " + pdfFlag);
			if (!pdfFlag) {
				logger.error("Unable to generate Analysis Audit Log PDF");
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
			}

			logger.info("Analysis Audit Log Generated.");
			// Create IRFile to return download analysis audit log file
			irFile = new IRFile();
			File file = new File(pathToStoreAnalysisAuditLog);

			// Length, name and path are all read here, before the file is moved to storage further
			// down. The descriptor keeps these local values.
			Long length = file.length();
			// The id is the absolute local path of the PDF, not a database key.
			irFile.setId(file.getAbsolutePath());

			irFile.setFileName(file.getName());

			logger.info("Analysis Audit Log File Path  :: " + file.getParentFile().getPath());
			irFile.setFilePath(file.getParentFile().getPath());

			logger.info("Analysis Audit Log File Length :: " + length);
			irFile.setLength(length);

			// The media type is the text after the last dot, so "abc.pdf" gives "pdf", stored as
			// "PDF". A name without a dot would yield the whole name.
			String mediaType = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length());

			logger.info("Analysis Audit Log File Media Type :: " + mediaType);
			irFile.setMediaType(mediaType.toUpperCase());

			irFile.setOperationType(Constants.IRFileFolderNames.DOWNLOAD.getValue());

			irFile.setStatus(FileValidationStatus.VALID.toString());

			logger.info("Created IRFile with id :: " + irFile.getId());

			// Populate AnalysisAuditLogFile ServiceObject
			analysisAuditLogFile = EntityToServiceObject.irFileToServiceObjectAnalysisAuditLogFile(irFile);

			// Move Downloadable Audit Log file to EZS

			EasyStorage storage = analysisServiceHelper.getEasyStorage(container, userGroupDAO);
			// The move comes after the descriptor is built. The parent folder is then deleted;
			// File.delete removes a directory only when it is empty, and its result is ignored.
			storage.moveFileToEZS(file);

			// Delete Folder from Outputdirectory
			file.getParentFile().delete();

		} catch (GRDatabaseException e) {
			logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);

		} catch (GREntityNotFoundException e) {
			logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger,
					e);

		} catch (Exception e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}

		logger.info("== Exiting getAnalysisAuditLogFile(..) ==");
		return analysisAuditLogFile;
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void abort(Analysis analysis) {

		// A missing, null or blank id (after trim) is only logged. Nothing is stopped and no
		// exception is thrown.
		if (analysis == null || analysis.getId() == null || analysis.getId().trim().isEmpty()) {
			logger.info("Analysis object is null or id not set");
		} else {
			List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses;
			entityAnalyses = analysisServiceHelper.stoppingContainer(analysis.getId());
			// A null or empty list means there is nothing to stop. Otherwise each returned
			// analysis is passed on individually.
			if (entityAnalyses != null && !entityAnalyses.isEmpty()) {
				for (com.taldetec.ngs.ver.entities.Analysis ana : entityAnalyses) {
					analysisServiceHelper.stopOrRestartAnalysis(ana);
				}
			}
		}
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public QCReportFile getQCReportFile(Analysis analysis) {

		// Delegates without checks, so null handling is left to the helper.
		return analysisServiceHelper.getQCReportFile(analysis);
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public QCResultsBundle getQCResultsBundle(Analysis analysis) {
		logger.info("Inside getQCResultsBundle");
		QCResultsBundle result = null;
		// Returns null here instead of throwing. An empty id is not rejected at this point.
		if (analysis == null || analysis.getId() == null) {
			logger.error("Analysis object is null");
			return result;
		}
		logger.info("Analysis id : " + analysis.getId());
		try {
			Container container = containerDAO.getContainerById(analysis.getId());
			logger.info("getting filtered result bundle for " + container.getName());
			result = analysisServiceHelper.getQCResultsBundle(container, Util.getRequestor().getId());

			return result;
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException", e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger,
					e);
		}

	}

	/**
	 * REQUIRES_NEW makes the batch run in its own transaction, suspending any transaction of the
	 * caller.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	@AuthorizeUser
	public BatchAnalysesResult process(BatchAnalysisFile batchAnalysisFile) {
		logger.info("Process batchAnalysisFile started");

		BatchAnalysesResult batchAnalysesResult = new BatchAnalysesResult();
		// The same flag goes to both reading and interpreting the rows, so the two calls agree on
		// whether the first row is a header.
		boolean includeHeader = true;
		IRFile irFile = null;
		logger.info("Polling for upload of csv file");

		irFile = fileTransferServiceHelper.pollStatusFileUploadForValidOrValidatingOrInvalid(batchAnalysisFile,
				"invalidKey", "invalidKey");
		logger.info("CSV File uploaded successfully");
		String filePath = irFile.getFilePathWithFileName();
		Util.getRequestor();
		File csvFile = new File(filePath);
		try {
			if (!csvFile.exists()) {
				logger.error("CSV does not exist at : " + csvFile.getAbsolutePath());
				throw Util.getErrorCodeException("30014", null, null);
			} else {
				logger.info("CSV  exists at : " + csvFile.getAbsolutePath());
				Properties verProperties = VersionConstant
						.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
				String expectedColumns = verProperties
						.getProperty("batch.analyses.csvfile.expected.column.order");
				logger.info("Expected column order : " + expectedColumns);
				// The expected column order comes from the version properties file.
				List<String[]> csvData = Util.readCSVFile(csvFile, expectedColumns, includeHeader);

				logger.info("About to delete csv file at  : " + csvFile.getAbsolutePath());

				Util.getRequestor().getId();

				// The upload is deleted once its rows are in memory. From here on only csvData is
				// used.
				fileTransferServiceHelper.deletePhysicalFile(irFile);
				logger.info("Going to get analysis from csv data");
				batchAnalysesResult = analysisServiceHelper.getAnalysesFromCSVData(csvData, includeHeader);

			}
		} catch (FileNotFoundException e) {
			// 30014 means the CSV is missing and 30012 means it could not be read.
			logger.error("FileNotFoundException 30014");
			throw Util.getErrorCodeException("30014", logger, e);
		} catch (IOException e) {
			logger.error("IOException 30012");
			throw Util.getErrorCodeException("30012", logger, e);
		} catch (ErrorCodeException e) {
			logger.error(e.getErrorCode().getErrorCode());
			try {
				fileTransferServiceHelper.deletePhysicalFile(irFile);
			} catch (IOException e1) {
				logger.error("IOException 30012");
				throw Util.getErrorCodeException("30012", logger, e);
			}
			
			throw e;
		}

		return batchAnalysesResult;
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	@AuthorizeUser
	public BatchAnalysisFile getBatchAnalysisFile(BatchAnalysisFile batchAnalysisFile) {
		IRFile irFile = null;
		FileValidationStatus status = FileValidationStatus.VALID;
		logger.info("Polling for upload of csv file");
		irFile = fileTransferServiceHelper.pollStatusFileUploadForValidOrValidatingOrInvalid(batchAnalysisFile,
				"invalidKey", "invalidKey");
		logger.info("CSV File uploaded successfully");

		String filePath = irFile.getFilePathWithFileName();
		File csvFile = new File(filePath);
		if (csvFile.exists()) {
			logger.info("CSV  exists at : " + csvFile.getAbsolutePath());
			Properties verProperties = VersionConstant
					.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
			String expectedColumns = verProperties
					.getProperty("batch.analyses.csvfile.expected.column.order");
			// Split on commas without trimming, so header names must match exactly, spaces
			// included. For example, "a,b" gives ["a", "b"].
			List<String> expectedColumnList = Arrays.asList(expectedColumns.split(","));
			List<String> columnHeaders = null;
			logger.info("Expected column order : " + expectedColumns);
			try {
				// expected column order comes from the version properties
				columnHeaders = Util.getCSVHeader(csvFile);
			} catch (IOException e) {
				// Headers stay null here, which sends validation to the INVALID branch below.
				logger.error("Could not read csv file headers");
			}

			// validate column headers
			if (columnHeaders != null && columnHeaders.size() == expectedColumnList.size()) {
				for (String columnName : columnHeaders) {
					if (!expectedColumnList.contains(columnName)) {
						logger.error("Invalid Column : " + columnName);
						status = FileValidationStatus.INVALID;
					}
				}
			} else {
				status = FileValidationStatus.INVALID;
				logger.error("Incomplete list of column names");
			}

			// update IRFile status
			irFile.setStatus(status.toString());
			try {
				// Persisting the status keeps the stored IRFile in line with the status returned
				// to the caller.
				irFileDAO.saveOrUpdate(irFile);
			} catch (GRDatabaseException e) {
				logger.error("Could not save irFile status :" + status);
				throw new RuntimeException("Could not save irFile status :" + status);
			}

		} else {
			logger.error("FilePath is null or empty");

		}
		// Id, length and name are copied from the request. Only the status comes from validation.
		BatchAnalysisFileImpl batchFileImpl = new BatchAnalysisFileImpl();
		batchFileImpl.setId((String)batchAnalysisFile.getId());
		batchFileImpl.setLength(batchAnalysisFile.getLength());
		batchFileImpl.setName(batchAnalysisFile.getName());
		batchFileImpl.setStatus(status);
		return batchFileImpl;
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public BatchAnalysisFile getBatchAnalysisFileExample() {
		logger.info("start getBatchAnalysisFileExample ");
		// A missing example file gives error 30014. The returned id is the file's absolute path.
		File exampleFile = new File(VersionConstant.ANALYSIS_BATCH_EXAMPLE_FILE_NAME);
		if (!exampleFile.exists()) {

			logger.error("File with given name does not exist " + exampleFile.getAbsolutePath());
			throw Util.getErrorCodeException("30014", null, null);
		}

		BatchAnalysisFileImpl batchFileImpl = new BatchAnalysisFileImpl();
		batchFileImpl.setId(exampleFile.getAbsolutePath());
		batchFileImpl.setLength(exampleFile.length());
		batchFileImpl.setName(exampleFile.getName());

		logger.info("end  getBatchAnalysisFileExample returning ID " + batchFileImpl.getId());
		return batchFileImpl;
	}
}
