package com.taldetec.ionreporter.ir.services.impl;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.ContainerAuditHelper;
import com.taldetec.ionreporter.ir.services.model.impl.DefaultFinalReportTemplate;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.webservices.helper.util.CustomIOFileFilter;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant.AnalysisSpecificException;
import com.taldetec.ngs.common.EConstant.GenericCodeExcpetion;
import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.util.Serializer;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisAuditLog;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisErrorLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisLogFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("analysisService")
public class AnalysisServiceImpl implements AnalysisService {

    @Autowired
    protected ContainerDAO containerDAO;

	@Autowired
    protected UserGroupDAO userGroupDAO;

	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	@Autowired
	private ContainerAuditHelper containerAuditHelper;

	private static final Logger logger = Logger.getLogger(AnalysisServiceImpl.class);

	@Autowired
	private AccessControlManager<Container> accessControlManager;

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysisReport preview(Analysis analysis, List<Variant> selectedVariants) {
		logger.info("start preview");
		if (null == analysis || null== analysis.getId() || analysis.getId().isEmpty() || null == selectedVariants || selectedVariants.isEmpty()) {
			logger.error("Illegal UI params " + GenericCodeExcpetion.ILLEGAL_PARAMS.getValue());
			throw Util.getErrorCodeException(GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), null, null);
		}
		logger.info("start preview for analysis " + analysis.getId() + " selected variants size " + selectedVariants.size());

		String LOGGER_ERROR_PREFACE = "++++++++++++ Error in AnalysisReport preview API ++++++++++ ";

		// Service object
		AnalysisReport analysisReport = null;
		// Entity object
		com.taldetec.ngs.ver.entities.AnalysisReport entityAnalysisReport = null;

		try {
			Container container = containerDAO.getContainerById(analysis.getId());
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			boolean hasAccess = accessControlManager.hasAccess(Container.class,
					authenticatedUser.getId(), container.getId());
			if (!hasAccess) {
				logger.error(LOGGER_ERROR_PREFACE + GenericCodeExcpetion.ACCESS_DENIED.getValue()
						+ " container " + container.getName() + " " + authenticatedUser.getEmail());
				throw Util.getErrorCodeException(
						GenericCodeExcpetion.ACCESS_DENIED.getValue(), null, null);
			}

			if (!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())) {
				logger.error(LOGGER_ERROR_PREFACE + AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue()
						+ " container " + container.getName() + " " + authenticatedUser.getEmail());
				throw Util.getErrorCodeException(AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
			}


			if(Constants.ContainerStage.REPORT_PUBLISHED.getValue().equalsIgnoreCase(container.getStage())) {
				logger.error(LOGGER_ERROR_PREFACE + AnalysisSpecificException.ANALYSIS_LOCKED.getValue()
						+ " container " + container.getName() + " " + authenticatedUser.getEmail());
				throw Util.getErrorCodeException(AnalysisSpecificException.ANALYSIS_LOCKED.getValue(), null, null);
			}

			logger.info("EntityToServiceObject.containerToAnalysisObject(container) ");
			analysis = EntityToServiceObject.containerToAnalysisObject(container);

			logger.info("Creating a new in memory analysis report object " + container.getName());
			entityAnalysisReport = new com.taldetec.ngs.ver.entities.AnalysisReport();
			entityAnalysisReport.setSignedOffBy(Util.getRequestor().getId());
			analysisReport = EntityToServiceObject
					.analysisReportToServiceObject(new com.taldetec.ngs.ver.entities.AnalysisReport());
			ReportTemplate reportTemplate = container.getReportTemplate();

			logger.info("Setting finalReportTemplate in analysis report in memory object");
			FinalReportTemplate finalReportTemplate = EntityToServiceObject.reportTemplatetoServiceObjectFinalReportTemplate(reportTemplate);
			analysisReport.setTemplate(finalReportTemplate);

			logger.info("fetching list of variomes ");
			List<Variome> variomes = analysisServiceHelper.getVariomes(container);

			logger.info("fetching dseVariantModelVariantMap for selected model variant list ");
			Map<com.taldetec.ngs.decisionsupport.Variant, Variant> dseVariantModelVariantMap = analysisServiceHelper.getDSEVariantModelVariantMap(container, selectedVariants, variomes);

			if (reportTemplate.getTemplate() != null) {
				DefaultFinalReportTemplate defaultFinalReportTemplate = (DefaultFinalReportTemplate) Serializer
						.deserialize(reportTemplate.getTemplate());

				logger.info("Setting sections in memory object ");
				analysisServiceHelper.setSectionData(analysisReport, defaultFinalReportTemplate, analysis,
						container, selectedVariants, variomes, dseVariantModelVariantMap);

			}

			logger.info("Setting analysis object in memory object ");
			analysisReport.setAnalysis(analysis);
			analysisReport.setVariants(new ArrayList<Variant>(dseVariantModelVariantMap.values()));

		} catch (GREntityNotFoundException e) {
			logger.error(LOGGER_ERROR_PREFACE + AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue());
			throw Util.getErrorCodeException(AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error(LOGGER_ERROR_PREFACE + GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
			throw Util.getErrorCodeException(GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (ClassNotFoundException e) {
			logger.error(LOGGER_ERROR_PREFACE + GenericCodeExcpetion.CLASS_NOT_FOUND.getValue());
			throw Util.getErrorCodeException(GenericCodeExcpetion.CLASS_NOT_FOUND.getValue(), logger, e);
		} catch (IOException e) {
			logger.error(LOGGER_ERROR_PREFACE + GenericCodeExcpetion.IOEXCEPTION.getValue());
			throw Util.getErrorCodeException(GenericCodeExcpetion.IOEXCEPTION.getValue(), logger, e);
		} catch (Exception e) {
			logger.error(LOGGER_ERROR_PREFACE + GenericCodeExcpetion.FATAL_ERROR.getValue()
					+ " Most probably came while loading default rules for semantic annotations");
			throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger,e);
		}
		logger.info("end preview");
		return analysisReport;
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public AnalysisReport view(Analysis analysis){

		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		if (null != analysis && null != analysis.getId() && !analysis.getId().isEmpty())
			return analysisServiceHelper.view(analysis.getId(), Util.getRequestor().getId());
		throw new IllegalArgumentException("Invalid object receieved from controller");
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysisLogFile getLogFile(Analysis analysis) {
		assert analysis != null;
		assert analysis.getId() != null;
		AnalysisLogFile analysisLogFile = null;
		if (analysis != null && analysis.getId() != null) {
			try {
				Container container = containerDAO.getContainerById(analysis.getId());
				String userId = container.getCreatedBy();
				String analysisOutputPath = File.separator + AnalysisServiceHelper.getFilePath(container);
				logger.info("Analysis output Path :: " + analysisOutputPath);
				File analysisFile = new File(analysisOutputPath);
				File analysisDir = analysisFile.getParentFile();
				logger.info("Analysis Log File Path :: " + analysisDir.getPath());

				File logDirectory = new File(analysisOutputPath + File.separator
					+ Constants.IRFileFolderNames.ANALYSIS_DOWNLOADS.getValue() + File.separator
					+ Constants.IRFileFolderNames.ANALYSIS_LOG_DIRECTORY.getValue());

				logDirectory.mkdirs();

				String sourceDirectoryPath = logDirectory.getAbsolutePath();
				logger.info("Source Directory :: " + sourceDirectoryPath);

				File analysisLogZipFile  = new File(sourceDirectoryPath, container.getId() + "_log.zip");

				if (!analysisLogZipFile.getParentFile().exists())
					analysisLogZipFile.getParentFile().mkdirs();

				logger.info("Source Directory with Zip file name :: " + analysisLogZipFile);

				EasyStorage storage = analysisServiceHelper.getEasyStorage(container, userGroupDAO);;

				if (!storage.objectExists(analysisLogZipFile)) {
					CustomIOFileFilter filter = new CustomIOFileFilter();
					filter.findEndsWith("primary-failure.log");
					filter.findEndsWithOnce("analysis.log", "summary.log");
					List<File> logFiles = getFilePaths(analysisDir, storage, filter);
					long time = 0l;
					downoadToZipFile(storage, logFiles, time, analysisLogZipFile);
					storage.moveFileToEZS(analysisLogZipFile);
				}

				analysisLogZipFile = storage.getVirtualFile(analysisLogZipFile);
				IRFile irFile = analysisServiceHelper.saveIRFile(analysisLogZipFile, userId);
				analysisLogFile = EntityToServiceObject.irFileToServiceObjectAnalysisLogFile(irFile);
			}

			catch (GRDatabaseException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			}
			catch (GREntityNotFoundException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
			}
			catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		return analysisLogFile;
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysisErrorLogFile getErrorLogFile(Analysis analysis) {
		AnalysisErrorLogFile analysisErrorLogFile = null;
		if (analysis != null && analysis.getId() != null) {
			try {
				Container container = containerDAO.getContainerById(analysis.getId());

				/**
				 * Get Error Log File Path
				 */
				String analysisFilePath = File.separator + AnalysisServiceHelper.getFilePath(container);
				logger.info("Analysis ErrorLog File Path : " + analysisFilePath);
				File fileObj = new File(analysisFilePath);
				String analysisFilePathB = fileObj.getParentFile().getPath();
				logger.info("Analysis ErrorLog Parent File Path : " + analysisFilePathB);

				String analysisErrorLogFilePath;
				analysisErrorLogFilePath = analysisFilePathB + File.separator + "analysis.err";
				logger.info("Analysis Error Log File Path with file name : " + analysisErrorLogFilePath);
				EasyStorage storage = Util.getEasyStorage(EZSConfig.fromFile(), analysisErrorLogFilePath);
				if (storage.objectExists(new File(analysisErrorLogFilePath))) {
					storage.retrieveFile(new File(analysisErrorLogFilePath));
				} else {
					logger.info("Analysis Error log file path with name " + analysisErrorLogFilePath + " not found. Switching to get drmaa err log file");
					analysisErrorLogFilePath = analysisFilePathB + File.separator + new File(analysisFilePathB).getName() + "_stderr.log";
					logger.info("Analysis Error Log File Path with file name : " + analysisErrorLogFilePath);
				}

				IRFile irFile = new IRFile();
				File file = new File(analysisErrorLogFilePath);

				Long length = file.length();
				irFile.setId(file.getAbsolutePath());
				irFile.setFileName(file.getName());
				logger.info("Analysis Error Log File Path  :: " + file.getParentFile().getPath());
				irFile.setFilePath(file.getParentFile().getPath());
				logger.info("Analysis Error Log File Length :: " + length);
				irFile.setLength(length);
				String mediaType = file.getName().substring(file.getName().lastIndexOf(".") + 1,
						file.getName().length());
				logger.info("Analysis Error Log File Media Type :: " + mediaType);
				irFile.setMediaType(mediaType.toUpperCase());
				irFile.setOperationType(Constants.IRFileFolderNames.DOWNLOAD.getValue());
				irFile.setStatus(FileValidationStatus.VALID.toString());
				logger.info("Created IRFile with id :: " + irFile.getId());

				analysisErrorLogFile = EntityToServiceObject
						.analysisErrorLogFileImplToServiceObjectAnalysisErrorLogFile(irFile);

			} catch (GRDatabaseException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			}
			catch (GREntityNotFoundException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
			}
			catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		return analysisErrorLogFile;
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public AnalysisAuditLog getAuditLog(Analysis analysis) {

		AnalysisAuditLog analysisAuditLog = null;
		if (analysis != null && analysis.getId() != null) {
			try {
				Container container = containerDAO.getContainerById(analysis.getId());
				List<ContainerAuditTrail> containerAuditTrails = containerAuditHelper.getContainerAudit(container.getId());
				analysisAuditLog = EntityToServiceObject.containerAuditTrailToServiceObjectAnalysisAuditLog(
						container,  containerAuditTrails);
			} catch (GRDatabaseException e) {
				logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("Failed to get container for id " + analysis.getId() + " with exception ", e);
				throw Util.getErrorCodeException(AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
			} catch (Exception e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}

		return analysisAuditLog;
	}

}
