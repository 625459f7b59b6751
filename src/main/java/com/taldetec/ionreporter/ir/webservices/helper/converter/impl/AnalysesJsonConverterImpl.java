/*
 * Builds a JSON array with one object per analysis container matched by a search. export runs the
 * search through analysisServiceHelper, stores the array on this instance and returns the
 * instance, so the caller reads getJsonArray afterwards. Metagenomics containers get only an id
 * and a note. Other containers get metadata, sharer emails, samples and, unless an option excludes
 * them, report and result-file links. Each link comes from getFilePath, which resolves an id to a
 * stored path and prefixes it with a URL built from baseURL, so baseURL must be set before export.
 */
package com.taldetec.ionreporter.ir.webservices.helper.converter.impl;

import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.CollaborationServiceHelper;
import com.taldetec.ionreporter.ir.services.util.Util;
import com.taldetec.ionreporter.ir.webservices.helper.FormatStrategy;
import com.taldetec.ionreporter.ir.webservices.helper.converter.JsonConverter;
import com.taldetec.ionreporter.ir.webservices.helper.converter.JsonOptions;
import com.taldetec.ionreporter.ir.webservices.helper.exception.JsonFormatException;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.SharedMetaData;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCReportFile;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("analysesJsonConverter")
// a new instance for each caller: export keeps its result on the instance
@Scope(value = "prototype")
@Transactional
public class AnalysesJsonConverterImpl<T> extends JsonConverter {

	private static final Logger LOGGER = Logger.getLogger(AnalysesJsonConverterImpl.class);

	@Autowired
	private SpecimenRelationDAO specimenRelationDAO;

	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	@Autowired
	private CollaborationServiceHelper collaborationServiceHelper;

	@Autowired
	private VersionEntityFlagDAO versionEntityFlagDAO;

	@Autowired
	private SpecimenDAO specimenDAOR;

	/**
	 * Used only by getFilePath, to map an id to a stored file path; the class's type parameter
	 * exists only to type this DAO.
	 */
	@Autowired
	private IRFileDAO<T> irFileDAO;

	/**
	 * Runs in a read-only transaction that joins the caller's transaction if one is open, so every
	 * DAO and helper call in one export sees the same transaction.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public FormatStrategy export(String fullTokenizedSearchText, String[] fieldsInSearchText, Map<String, Object> map, User loggedInUser,
			Set<JsonOptions> options) throws JsonFormatException, Exception {
		// Replaces any array left by an earlier export on this instance, so reusing one instance
		// keeps only the latest result.
		this.setJsonArray(this.getAnalysesJson(fullTokenizedSearchText, fieldsInSearchText, map, loggedInUser, options));
		return this;
	}

	private JSONArray getAnalysesJson(String fullTokenizedSearchText, String[] fieldsInSearchText, Map<String, Object> map, User user,
			Set<JsonOptions> options) throws JsonFormatException, Exception {
		LOGGER.info("Inside getAnalysesJson(" + fullTokenizedSearchText + ", " + user.getEmailId() + "");
		JSONArray jsonArray = new JSONArray();
		// A null result from the search is not an error: the loop is skipped, a warning is logged
		// and an empty array is returned. An empty list gives the same empty array without the
		// warning.
		List<Container> containers = analysisServiceHelper.getSearchResult(fullTokenizedSearchText, fieldsInSearchText, map, user);
		if (null != containers) {
			LOGGER.info("Containers list size:" + containers.size());
			for (Container container : containers) {
				LOGGER.info("Processing container:" + container.getName());
				JSONObject jsonObject = new JSONObject();
				// Every object gets the id, whatever the application type. All JSON keys are read
				// from the services properties, so the emitted key names follow that
				// configuration.
				jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("id"), container.getId());
				// When this is true, only the id and the configured note text are written, so none
				// of the lookups below run for that container.
				if (this.isMetagenomics(container)) {
					jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("note"),
							com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("metagenomicsNoteText"));
				} else {
					// The value here is the fixed string "4.4", not anything read from the
					// container.
					jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("version"), "4.4");
					jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("name"),
							container.getName());
					jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("startdate"),
							getFormattedDate(container.getCreatedOn()));
					jsonObject
							.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("stage"), container.getStage());
					jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("status"),
							container.getStatus());
					
					// One DAO query per container, giving a boolean that tells whether this
					// container is flagged.
					jsonObject.put(
							com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("flagged"),
							versionEntityFlagDAO.isVersionEntityFlagged(Container.class, container.getId()));
					jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("startedby"),
							container.getCreatedByUserFullName());
					jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("sharedwith"),
							getSharedWith(container));
					// Each date goes through getFormattedDate, so a missing date becomes an empty
					// string rather than null.
					jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("variantssaved"),
							getFormattedDate(container.getResultSavedDate()));
					jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("reportpublished"),
							getFormattedDate(container.getReportPublishedDate()));
					jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("workflow"),
							container.getWorkflow().getName());
					jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("samples"),
							getSampleJSONObject(container));
					// options must not be null for non-metagenomics containers. IGNORE_REPORTS
					// leaves the reports key out entirely instead of writing an empty object.
					if (!options.contains(JsonOptions.IGNORE_REPORTS)) {
						jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("reports"),
							getReportJSONObject(container, user.getId()));
					}
					// IGNORE_RESULT_FILES likewise leaves out the whole datalinks key. Both flags
					// together skip every report and file lookup.
					if (!options.contains(JsonOptions.IGNORE_RESULT_FILES)) {
						jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("datalinks"),
							getFilesJSONObject(container, user.getId()));
					}
				}
				jsonArray.add(jsonObject);
			}
		} else {
			LOGGER.warn("Containers list is NULL");
		}
		LOGGER.info("Exiting getAnalysesJson");
		return jsonArray;
	}

	/**
	 * Compares the application type with the METAGENOMICS constant, ignoring case. A null
	 * application type gives false, because equalsIgnoreCase(null) returns false.
	 */
	private boolean isMetagenomics(Container container) {
		boolean isMetagenomics = false;
		if (Constants.WorkflowApplicationType.METAGENOMICS.getValue().equalsIgnoreCase(container.getApplicationType())) {
			isMetagenomics = true;
		} else {
			isMetagenomics = false;
		}
		LOGGER.info("isMetagenomics:" + isMetagenomics);
		return isMetagenomics;
	}

	/**
	 * Uses the datePattern property, falling back to "MMMM dd, yyyy" (full month name, two-digit
	 * day, four-digit year). A null date yields an empty string.
	 */
	private String getFormattedDate(Date date) {
		if (date != null) {
			return com.taldetec.ionreporter.services.util.Util.getDate(date,
					com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("datePattern", "MMMM dd, yyyy"));
		}
		return "";
	}

	/**
	 * Holds one email per shared-metadata entry, in list order and with duplicates kept. A null
	 * list gives an empty array.
	 */
	private JSONArray getSharedWith(Container container) {
		JSONArray jsonArray = new JSONArray();
		List<SharedMetaData> sharedMetaDataList = collaborationServiceHelper.getSharedMetaData(container.getId());
		if (sharedMetaDataList != null) {
			for (SharedMetaData sharedMetaData : sharedMetaDataList) {
				jsonArray.add(sharedMetaData.getSharedWithEmail());
			}
		}
		return jsonArray;
	}

	private JSONObject getSampleJSONObject(Container container) throws Exception {
		return analysisServiceHelper.getSampleJSONObject(container);
	}
	
	
	/**
	 * Always returns an object with both the qc and final keys. qc gets a link only when the
	 * status equals COMPLETED, ignoring case. final gets reportsstatus and a link only when the
	 * stage is PUBLISH_REPORT or REPORT_PUBLISHED. Otherwise each stays an empty object. The
	 * Analysis built here carries only the container id.
	 */
	private JSONObject getReportJSONObject(Container container, String userId) throws Exception {
		JSONObject qcJsonObject = new JSONObject();
		JSONObject mgJsonObject = new JSONObject();
		Analysis analysis = new Analysis();
		analysis.setId(container.getId());
		
		/*QC Report start*/
		if (Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())) {
			// A failed lookup or path resolution is logged and turned into an empty link, so one
			// broken report does not abort the export of the other containers.
			try {
				QCReportFile qcReportFile = analysisServiceHelper.getQCReportFile(analysis);			
				qcJsonObject.put(Util.getServicesProperties().getProperty("link"), getFilePath(qcReportFile.getId()));
			} catch (Exception e) {
				LOGGER.error("Error occurred while getQCReportFile. Error message:" + e.getMessage(), e);
				qcJsonObject.put(Util.getServicesProperties().getProperty("link"), "");
			}
		}			
		
		/*MappingReport and VariantReport start*/
		if (Constants.ContainerStage.PUBLISH_REPORT.getValue().equalsIgnoreCase(container.getStage())
				|| Constants.ContainerStage.REPORT_PUBLISHED.getValue().equalsIgnoreCase(container.getStage())) {
			// reportsstatus is written before the lookup, so it survives even when the link falls
			// back to an empty string.
			mgJsonObject.put(Util.getServicesProperties().getProperty("reportsstatus"), container.getStage());
			try {
				AnalysisReportFile analysisReportFile = analysisServiceHelper.getAnalysisReportFile(container, userId);
				mgJsonObject.put(Util.getServicesProperties().getProperty("link"), getFilePath(analysisReportFile.getId()));
			} catch (Exception e) {
				LOGGER.error("Error occurred while getAnalysisReportFile. Error message:" + e.getMessage(), e);
				mgJsonObject.put(Util.getServicesProperties().getProperty("link"), "");
			}
		}
		
		// Wraps the two parts under the configured qc and final keys.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("qc"), qcJsonObject);
		jsonObject.put(com.taldetec.ionreporter.ir.services.util.Util.getServicesProperties().getProperty("final"), mgJsonObject);
		return jsonObject;
	}
		
	/**
	 * Always writes both the unfilteredVariants and filteredVariants keys. Each gets a download
	 * link only when the status equals COMPLETED, ignoring case, and an empty string when the
	 * status differs or the lookup fails.
	 */
	private JSONObject getFilesJSONObject(Container container, String userId) throws Exception {
		JSONObject jsonObject = new JSONObject();
		Analysis analysis = new Analysis();
		analysis.setId(container.getId());
		try {
			if (Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())) {
				AnalysisResultsBundle resultsBundle = analysisServiceHelper.getResultsBundle(analysis, userId, false);
				jsonObject.put(Util.getServicesProperties().getProperty("unfilteredVariants"), getFilePath(resultsBundle.getId()));
			} else {
				LOGGER.info("It seems the container is not completed yet. Status is " + container.getStatus());
				jsonObject.put(Util.getServicesProperties().getProperty("unfilteredVariants"), "");
			}

		} catch (Exception e) {
			LOGGER.error("Error occurred while getResultsBundle. Error message:" + e.getMessage(), e);
			jsonObject.put(Util.getServicesProperties().getProperty("unfilteredVariants"), "");
		}
		// A separate try block, so a failure fetching the unfiltered bundle does not stop the
		// filtered one.
		try {
			if (Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())) {
				AnalysisResultsBundle filteredResultsBundle = analysisServiceHelper.getFilteredResultsBundle(analysis, userId, false);
				jsonObject.put(Util.getServicesProperties().getProperty("filteredVariants"), getFilePath(filteredResultsBundle.getId()));
			} else {
				LOGGER.info("It seems the container is not completed yet. Status is " + container.getStatus());
				jsonObject.put(Util.getServicesProperties().getProperty("filteredVariants"), "");
			}
		} catch (Exception e) {
			LOGGER.error("Error occurred while getFilteredResultsBundle. Error message:" + e.getMessage(), e);
			jsonObject.put(Util.getServicesProperties().getProperty("filteredVariants"), "");

		}

		return jsonObject;
	}

	/**
	 * Takes an id that may be either an IRFile id or already a storage path. A database or
	 * not-found error on the first lookup is only logged, and the input is then treated as a path.
	 * Example: if "x" is not an IRFile id but exists in storage, the result is baseURL + "/" +
	 * fileDownloadServiceName + "?filePath=x".
	 */
	private String getFilePath(String id) throws Exception {
		String filePath = "";
		IRFile irFile = null;
		try{
			irFile = irFileDAO.getIRFileById(id);
		}catch (GRDatabaseException | GREntityNotFoundException e) {
			LOGGER.warn("The result bundle id is filpath not IRfile id");
		}
		// When the id matched an IRFile, the id is swapped for that file's path with its name, so
		// the storage check below tests a real path.
		if(null != irFile){
			id = irFile.getFilePathWithFileName();
		}
		File file = new File(id);
		EasyStorage storage = com.taldetec.ionreporter.services.util.Util.getAppropriateEasyStorage(id);
		// The storage backend is chosen from the path itself, and an existing object at that path
		// is used as the path directly.
		if (storage.objectExists(file)) {
			filePath = id;
		} else {
			// This second lookup is not guarded, so a not-found or database error here leaves this
			// method, to be caught by the report or file callers.
			IRFile fileById = irFileDAO.getIRFileById(id);
			filePath = fileById.getFilePathWithFileName();
		}

		// The path is appended after "?filePath=" as built by getFileDownloadWebServicePath.
		filePath = getFileDownloadWebServicePath() + filePath;
		return filePath;
	}

	/**
	 * Builds "<baseURL>/<fileDownloadServiceName>?filePath=". The path is appended as is, without
	 * URL encoding.
	 */
	private String getFileDownloadWebServicePath() {
		String url = this.getBaseURL() + "/" + Util.getServicesProperties().getProperty("fileDownloadServiceName") + "?filePath=";
		return url;
	}

}
