package com.taldetec.ionreporter.ir.services.helpers;
import com.google.gson.Gson;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.ir.reports.model.ReportLabelValueInfo;
import com.taldetec.ionreporter.ir.services.model.impl.QCReportFileImpl;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.reports.events.IonFinalReport;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HeaderSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCReportFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantsSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SamplesOverviewSectionData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetailsSectionData;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean that loads analyses through the DAOs. It builds the filtered results bundle
 * and the QC report file, and assembles the analysis report view and its final PDF report model.
 */
@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

	@Autowired
	private ContainerDAO containerDAO;

	@Autowired
	private UserGroupDAO userGroupDAO;

	private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);

	@Autowired
	private QcReportHelper qcReportHelper;

	@Autowired
	private IRFileDAO irFileDAO;

	@Autowired
	private AccessControlManager accessControlManager;

	/**
	 * Runs in a read-only transaction and joins the caller's transaction if one exists. Any
	 * failure reaches the caller as an ErrorCodeException.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public AnalysisResultsBundle getFilteredResultsBundle(Analysis analysis, String authenticatedUserId, boolean isMatrixFileRequire) {
		String LOGGER_ERROR_PREFACE = "++++++++++++ Error in getFilteredResultsBundle ++++++++++ ";
		logger.info("start getFilteredResultsBundle ");
		try {
			List<Variome> variomes = new ArrayList<Variome>();
			List<com.taldetec.ngs.ver.entities.Analysis> analyses = new ArrayList<com.taldetec.ngs.ver.entities.Analysis>();
			List<String> fileNames = new ArrayList<String>();
			List<Specimen> samples = new ArrayList<Specimen>();
			List<String> relations = new ArrayList<String>();
			Container container = containerDAO.getContainerById(analysis.getId());
			logger.info("getting filtered result bundle for " +container.getName());
			if (!accessControlManager.hasAccess(Container.class, authenticatedUserId, analysis.getId())) {
				logger.info(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR.getValue());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR.getValue(), null, null);
			}
			// Access is checked before status. A user without access therefore gets the
			// access-denied code even for an analysis that is not completed.
			if (!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())) {
				logger.info(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
			}
			logger.info("getFilteredResultsBundle Populating lists for result bundle ");
			// populateLists fills the empty lists created above in place and returns the specimen
			// relation map. Those lists are then read when building the zip.
			Map<String, Specimen> specimenRelationMap = this.populateLists(container, analyses, samples, variomes, fileNames, relations);
			logger.info(" getFilteredResultsBundle Creating zip file " +samples.size());
			logger.info(" getFilteredResultsBundle Creating zip file ");
			Filter filter = this.getFilter(container);
			logger.info(null != filter?"Filtered obtained with name " +filter.getName():" No filter for given container " );
			File zipFile = this.generateZipForVariome(container, variomes, filter, samples, relations, specimenRelationMap, null,authenticatedUserId,isMatrixFileRequire);
			logger.info(null != zipFile?"getFilteredResultsBundle Zip file created : "+ zipFile.getAbsoluteFile():"getFilteredResultsBundle Zip file creation failed ");
			// The IRFile record is saved from the zip before the zip is moved to easy storage.
			IRFile irFile = this.saveIRFile(zipFile,authenticatedUserId);

			// The incoming analysis supplies only its id. From here on it is replaced by the one
			// built from the container, and that object is what goes into the returned bundle.
			analysis = EntityToServiceObject.containerToAnalysisObject(container);
			
			EasyStorage storage = this.getEasyStorage(container, userGroupDAO);
			storage.moveFileToEZS(zipFile);

			AnalysisResultsBundle analysisResultBundle = EntityToServiceObject.irFileToServiceObjectAnalysisResultsBundle(irFile, analysis);
			logger.info(" IRfile ID :" +analysisResultBundle.getId());
			logger.info(" end getFilteredResultsBundle ");
			return analysisResultBundle;
		} catch (ErrorCodeException e) {
			logger.error(LOGGER_ERROR_PREFACE + e.getErrorCode().getErrorCode());
			throw e;
		} catch (Exception e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue());
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR.getValue(), logger, e);
		}
	}

	/**
	 * Builds the QC report PDF for the analysis, moves it to easy storage and
	 * returns its file description.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public QCReportFile getQCReportFile(Analysis analysis) {
		logger.info("Inside getQCReportFile");
		QCReportFileImpl qcReportFile = null;
		// A null analysis, a null id or an empty id returns null without throwing. So does a PDF
		// that could not be produced.
		if (analysis != null && analysis.getId() != null && !analysis.getId().isEmpty()) {
			try {
				Container container = containerDAO.getContainerById(analysis.getId());
				com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = containerDAO.getPrimaryAnalysis(container.getId());
				// This is the parent directory of the primary analysis file. It is handed to
				// deleteDownloadedFiles once the PDF has been moved.
				File analysisDir =  new File(primaryAnalysis.getFilePath()).getParentFile();
				File file = qcReportHelper.populateQCReportPDF(container);
				if (file != null) {
					qcReportFile = new QCReportFileImpl();
					// The id, length and name are all read from the local file before it is moved
					// to easy storage.
					qcReportFile.setId(file.getPath());
					qcReportFile.setLength(file.length());
					qcReportFile.setName(file.getName());
					qcReportFile.setMediaType(MediaType.APPLICATION_PDF);
					EZSConfig config = EZSConfig.fromFile();
					EasyStorage storage = Util.getEasyStorage(config, file.getPath());
					storage.moveFileToEZS(file);
					storage.deleteDownloadedFiles(new File[] {analysisDir});
				} else {
					logger.error("Failed to get QCReportFile, QCReport path is null");
				}
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException", e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException", e);
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
			} catch (Exception e) {
				logger.error(e.getClass().getName(), e);
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.EASY_STORAGE_EXCEPTION.getValue(), logger, e);
			}
		} else {
			logger.error("Analysis object or ID is null");
		}
		logger.info("Finished getQCReportFile");
		return qcReportFile;
	}

	/**
	 * conversionOptions is a varargs array and may be empty. It is passed on unchanged to the
	 * annotation and section builders.
	 */
	public AnalysisReport view(String analysisId, String userId, Set<ConversionOptions>... conversionOptions) {
		AnalysisReport analysisReport = null;
		String LOGGER_ERROR_PREFACE = "++++++++++++ Error in AnalysisReport View API ++++++++++ ";
		logger.info("start view AnalysisReport ");
		try {
			Container container = containerDAO.getContainerById(analysisId);
			// A null userId skips the access check entirely. Only the status, stage and
			// mapped-report checks then apply.
			if (userId != null) {
				boolean hasAccess = accessControlManager.hasAccess(Container.class, userId, container.getId());
				if (!hasAccess) {
					logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue() + " container " +container.getName());
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue(), null, null);
				}
			}
			// The checks run in a fixed order: access, COMPLETED status, REPORT_PUBLISHED stage,
			// then at least one mapped report. The first one that fails decides the error code.
			if (!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())) {
				logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue()+ " container " +container.getName());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
			}
			if (!Constants.ContainerStage.REPORT_PUBLISHED.getValue().equalsIgnoreCase(container.getStage())) {
				logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.INVALID_STAGE.getValue() + " container " +container.getName()+ " stage " + container.getStage());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.INVALID_STAGE.getValue(), null, null);
			}
			Set<com.taldetec.ngs.ver.entities.AnalysisReport> mappedReports = container.getMappedReports();
			if (null == mappedReports || mappedReports.isEmpty()) {
				logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.NO_REPORT_FOUND.getValue() + " container " +container.getName());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.NO_REPORT_FOUND.getValue(), null, null);
			}
			// only the first mapped report is used
			com.taldetec.ngs.ver.entities.AnalysisReport entityReport = mappedReports.iterator().next();
			analysisReport = EntityToServiceObject.analysisReportToServiceObject(entityReport);
			ReportTemplate reportTemplate = container.getReportTemplate();
			logger.info("Setting finalReportTemplate in analysis report in memory object");
			FinalReportTemplate finalReportTemplate = 
					EntityToServiceObject.reportTemplatetoServiceObjectFinalReportTemplate(reportTemplate);
			analysisReport.setTemplate(finalReportTemplate);
			Analysis analysis = null;
			logger.info("Setting analysis object in memory object ");
			// The analysis from the report's information section takes precedence. The container
			// is converted only when that section or its analysis is null.
			if (null != analysisReport.getAnalysisInformationSection() && null != analysisReport.getAnalysisInformationSection().getAnalysis()) {
				logger.info("setting analysis object from getAnalysisInformationSection to report object");
				analysis = analysisReport.getAnalysisInformationSection().getAnalysis();
			} else {
				analysis = EntityToServiceObject.containerToAnalysisObject(container);
			}
			analysisReport.setAnalysis(analysis);
			logger.info("fetching list of variomes ");
			List<Variome> variomes = getVariomes(container);
			logger.info("fetching dseVariantModelVariantMap for selected model variant list ");
			// Variant sections are rebuilt only when at least one variome exists. Otherwise the
			// report keeps the sections produced by the entity conversion. Only the first variome
			// is used for the annotation map.
			if(variomes != null && variomes.size() > 0) {
				Map<com.taldetec.ngs.decisionsupport.Variant, Variant> dseVariantModelVariantMap = getDSEVariantModelVariantMap(container, analysisReport.getVariants(), variomes);
				logger.info("fetching dseVariantVariantDetailMap for selected model variant list ");
				Map<com.taldetec.ngs.decisionsupport.Variant, VariantAnnotations> dseVariantVariantDetailMap = getDSEVariantVariantAnnotationMap(analysis, dseVariantModelVariantMap,
				container, variomes.get(0), conversionOptions);
				logger.info("setting ReportedVariantsSection infromation and VariantDetailsSection information in analysis report object");
				setVariantSections(analysis, container, dseVariantVariantDetailMap, variomes, analysisReport, conversionOptions);
			}
			logger.info("ANALYSIS VIEW API lets print what we are sending to UI");
			ReportedVariantsSectionData reportedVariantsSection = analysisReport.getReportedVariantsSection();
			if(null != reportedVariantsSection) {
				logger.info("ANALYSIS VIEW API sending following as reportedVariantsSection.getReportedVariants() to UI");
				printInputsFromUI(reportedVariantsSection.getReportedVariants());
			}
			VariantDetailsSectionData variantDetailsSection = analysisReport.getVariantDetailsSection();
			if(null != variantDetailsSection) {
				logger.info("ANALYSIS VIEW API sending following variantDetailsSection.getReportedVariants() to UI");
				printInputsFromUI(variantDetailsSection.getReportedVariants());
			}
		} catch (GREntityNotFoundException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue());
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (ClassNotFoundException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.CLASS_NOT_FOUND.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.CLASS_NOT_FOUND.getValue(), logger, e);
		} catch (IOException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), logger, e);
		} catch(Exception e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue() + " Most probably came while loading default rules for semantic annotations");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
		logger.info("end view AnalysisReport ");
		return analysisReport;
	}

	/**
	 * Writes the object as JSON at info level. A null object is written as the text null.
	 */
	private void printInputsFromUI(Object object) {
		Gson gson = new Gson();
		String json = gson.toJson(object);
		logger.info(json);
	}

	/**
	 * Converts the analysis report into the final report model used for the PDF.
	 * 
	 * @param analysisReport
	 * @return
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public IonFinalReport convertAnalysisReportToIonFinalReport(AnalysisReport analysisReport) {
		IonFinalReport ionReport = new IonFinalReport();
		logger.info("start convertAnalysisReportToIonFinalReport");
		Analysis analysis = null;
		String version = null;

		// analysisReport must not be null, because it is dereferenced here. Analysis info
		// properties are added only when the information section exists.
		if (null != analysisReport.getAnalysisInformationSection()) {
			logger.info("setting values for analysis and version from analysisReport.getAnalysisInformationSection() ");
			analysis = analysisReport.getAnalysisInformationSection().getAnalysis();
			version = analysisReport.getAnalysisInformationSection().getIonReporterVersion();
			ionReport.setAnalysisInfoPropertiesList(EntityToServiceObject.getAnalysisInfoPropertiesList(analysis, version));
		}

		ionReport.setSampleLabelList(getSampleInfoList(analysisReport.getSamplesOverviewSection()));
		ionReport.setReportedVariantList(getReportedVariantList(analysisReport.getReportedVariantsSection()));
		ionReport.setVariantDetailsList(getVariantDetailsList(analysisReport.getVariantDetailsSection()));
		ionReport.setSignOffinfoList(
				getSignOffInfoList(analysisReport.getSignOffSection()));
		ionReport.setBackGroundText(getBackGroundTextList(analysisReport.getBackgroundSection()));
		ionReport.setDisclaimerText(getDisclaimerTextList(analysisReport.getDisclaimerSection()));
		// The header dates come from the report's own analysis, not from the information section's
		// analysis used above.
		ionReport.setHeaderDateInfoList(getHeaderDateInfoList(analysisReport.getAnalysis()));
		ionReport.setComments(getUserCommentsOnReportList(analysisReport.getCommentsSection()));
		// Code for printing title and header info
		populateHeaderInfo(ionReport, analysisReport.getHeaderSection());
		// The report title is set only when the information section carries an analysis. Otherwise
		// it is left as IonFinalReport's default.
		if(null != analysisReport.getAnalysisInformationSection() 
				&& null != analysisReport.getAnalysisInformationSection().getAnalysis()) {
			logger.info("setting report title :: "+analysisReport.getAnalysisInformationSection().getAnalysis().getName());
			ionReport.setReportTitle(analysisReport.getAnalysisInformationSection().getAnalysis().getName());
		}

		logger.info("end convertAnalysisReportToIonFinalReport");
		return ionReport;
	}

	/**
	 * Sets logo, summary and organization details of the header section.
	 * 
	 * @param ionReport
	 * @param headerSectionData
	 */
	private void populateHeaderInfo(IonFinalReport ionReport, HeaderSectionData headerSectionData) {
		logger.info("Start of populateHeaderInfo() method");
		// With no header section or no template, none of the header fields are set on the report.
		if (headerSectionData != null && headerSectionData.getTemplate() != null) {
			logger.info("HeaderSectionData object not null processing further to set require header data..");

			// A missing logo gives an empty id, which skips the lookup below.
			String logoFileId = null !=headerSectionData.getTemplate().getLogo() ? 
					(String) headerSectionData.getTemplate().getLogo().getId() : "";

			if (!logoFileId.isEmpty()) {
				logger.info("Getting IRFile Path for logo Id :: " + logoFileId);
				IRFile irFile = null;
				// Code for getting logoFilePath from IRFiles table using logoFileId(irFile.getId())
				try {
					irFile = irFileDAO.getIRFileById(logoFileId);
				} catch (GRDatabaseException e) {
					logger.error("GRDatabaseException while fetching IRFILE with logofile Id :: " + logoFileId);
				} catch (GREntityNotFoundException e) {
					logger.error("GREntityNotFoundException while fetching IRFILE with logofile Id :: " + logoFileId);
				}
				// An IRFile that was not found yields an empty path, so the existence check below
				// fails.
				String logoFilePath = null != irFile ? irFile.getFilePathWithFileName() : "";
				logger.info("Logo File Path is ::: " + logoFilePath);
				File logoFile = new File(logoFilePath);

				// Check for existence of logoFilePath and if exists then and then set logofilePath
				if (!logoFilePath.isEmpty() && logoFilePath != null && logoFile.exists()) {
					logger.info("Setting logo File Path for header section "+logoFilePath);
					ionReport.setImageLogo(logoFilePath);
				} else {
					logger.warn("Logo file path is empty or null or file does not exist "+logoFilePath);
				}
			} else {
				logger.warn("Could not find logo file Id in databse ");
			}
			// Summary and organization details are set whenever the template is present, whether
			// or not a logo was found.
			logger.info("Summary/Overview Info is : " + headerSectionData.getTemplate().getSummary());
			ionReport.setOverviewInfo(headerSectionData.getTemplate().getSummary());
			logger.info("Organization Name is : " + headerSectionData.getTemplate().getOrganizationName());
			ionReport.setOrgName(headerSectionData.getTemplate().getOrganizationName());
			logger.info("Organization address is : " + headerSectionData.getTemplate().getOrganizationAddress());
			ionReport.setOrgAddress(headerSectionData.getTemplate().getOrganizationAddress());
		}
		logger.info("End of populateHeaderInfo() method ");
	}

	/**
	 * Builds the sample label/value rows for the samples overview section.
	 * 
	 * @param samplesOverviewSection
	 * @return
	 */
	private List<List> getSampleInfoList(SamplesOverviewSectionData samplesOverviewSection) {
		logger.info("start getSampleInfoList");
		// The result always holds exactly one inner list, even when there is no section or no
		// members. Callers therefore get one row group, which may be empty, and never an empty
		// outer list.
		final List<List> parentList = new ArrayList();
		final List<ReportLabelValueInfo> list = new ArrayList<ReportLabelValueInfo>();
		parentList.add(list);
		if (null != samplesOverviewSection && null != samplesOverviewSection.getSpecimenGroup()) {
			logger.info("processing samplesOverviewSection");
			SpecimenGroup specimenGroup = samplesOverviewSection.getSpecimenGroup();
			Set<SpecimenGroupRelationship> members = specimenGroup.getMembers();
			if (null != members && !members.isEmpty()) {
				logger.info("processing members");
				// Each specimen adds a name row, a relation row and then its attribute rows. For
				// example, two members with three attributes each give 2 × (2 + 3) = 10 rows. Row
				// order follows the iteration order of the members set.
				for (SpecimenGroupRelationship member : members) {
					com.taldetec.ionreporter.mgc.services.model.Specimen specimen = member.getSpecimen();
					if (null != specimen) {
						logger.info("populate SampleInfo from specimen ");
						ReportLabelValueInfo object = new ReportLabelValueInfo();
						String label = Util.getMessage("pdf.report.sample.name", null, null);
						object.setLabel(label);
						object.setValue(specimen.getName());
						list.add(object);
						object = new ReportLabelValueInfo();
						label = Util.getMessage("pdf.report.sample.relation", null, null);
						object.setLabel(label);
						// A missing role gives an empty relation value rather than a null one.
						object.setValue(null != member.getRole() ? member.getRole().toString() : "");
						list.add(object);
						list.addAll(com.taldetec.ionreporter.services.util.EntityToServiceObject.getAttributeList(specimen));
					} else {
						logger.error("specimen is null SpecimenGroupRelationship");
					}
				}
			} else {
				logger.error("no members found for processing");
			}
		} else {
			logger.info("expected objects are null for getSampleInfoList ");
		}
		logger.info("end getSampleInfoList returing " +list.size());
		logger.info("returning size for parentList " +parentList.size());

		return parentList;
	}

}
