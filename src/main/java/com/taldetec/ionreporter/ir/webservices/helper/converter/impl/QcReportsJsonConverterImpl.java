/*
 * Builds a JSON array describing QC reports for analyses that match a search. export asks the
 * analysis helper for matching containers and keeps only completed ones whose workflow application
 * type is not metagenomics. Each kept container becomes one JSON object whose key names are read
 * from the services properties. Each object gathers stage and status from the service-model
 * mapping, the caller's flag, the creator's full name, sample and per-specimen QC metric objects,
 * and download URLs for the QC report PDF and the QC package bundle. The finished array is stored
 * on the instance through setJsonArray, and export returns the instance itself.
 */
package com.taldetec.ionreporter.ir.webservices.helper.converter.impl;

import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.QcReportHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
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
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Container;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStage;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCReportFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCSpecimenMetrics;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
// a new instance for each caller: export keeps its result on the instance
@Scope(value = "prototype")
@Transactional
public class QcReportsJsonConverterImpl extends JsonConverter {

	private static final Logger logger = Logger
			.getLogger(QcReportsJsonConverterImpl.class);
	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;
	@Autowired
	private SpecimenRelationDAO specimenRelationDAO;
	@Autowired
	private SpecimenDAO specimenDAO;
	@Autowired
	private QcReportHelper qcReportHelper ;
	
	@Autowired
	private IRFileDAO irFileDAO;
	
	@Autowired
	private VersionEntityFlagDAO versionEntityFlagDAO;
	
	@Autowired
	private UserDAO userDAO;
	

	public QcReportsJsonConverterImpl() {
		super();
	}

	/**
	 * The whole search and conversion run in one read-only transaction. The returned strategy is
	 * this same instance, so callers read the array from it afterwards.
	 */
	@Override
	@Transactional(readOnly = true, propagation=Propagation.REQUIRED)
	public FormatStrategy export(String searchText, String[] searchFields,
			Map<String, Object> params, User user, Set<JsonOptions> options)
			throws JsonFormatException, Exception {
		
		this.setJsonArray(getQCReportsJson(searchText, searchFields, params, user));
		return this;
	}


	@SuppressWarnings("unchecked")
	private JSONArray getQCReportsJson(String searchText,
			String[] searchFields, Map<String, Object> params, User user)
			throws JsonFormatException, Exception {
		logger.info("Inside getQCReportsJson");
		JSONArray jsonArray = new JSONArray();
		logger.info("Fetching containers for " + searchText + " query & user " +  user.getId());
		// Matching containers come from the shared analysis search, which applies the text, fields
		// and extra params for this user.
		List<Container> containers = analysisServiceHelper.getSearchResult(searchText, searchFields, params, user);
		logger.info("Total containers found " + containers.size());
		// An empty result gives an empty array, not null.
		if (null == containers || containers.size() <= 0) {
			return jsonArray;
		}

		JSONObject jsonObject = null;

		for(Container container : containers) {
			
			// Generate JSON for non metagenomics & completed workflows only
			if (!container.getWorkflow().getWorkflowApplicationType().getApplicationType().equalsIgnoreCase(
					(ApplicationType.METAGENOMICS).toString()) && 
						container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())) {
				// Each key is looked up in the services properties, so the JSON field names can
				// differ from the lookup keys written here.
				jsonObject = new JSONObject();
				jsonObject.put(Util.getServicesProperties().getProperty(
						"id"), container.getId());
				// The version field is the fixed string "4.4" for every entry and does not come
				// from the container.
				jsonObject.put(Util.getServicesProperties().getProperty(
						"version"), "4.4");
				jsonObject.put(Util.getServicesProperties().getProperty(
						"name"), container.getName());
				jsonObject.put(Util.getServicesProperties().getProperty(
						"startdate"),
						container.getCreatedOn());
				jsonObject.put(Util.getServicesProperties().getProperty(
						"stage"),
						getContainerStage(container));
				jsonObject.put(Util.getServicesProperties().getProperty(
						"status"),
						getContainerStatus(container));
				// The flag is per user, so the same container can be true for one caller and false
				// for another.
				jsonObject.put(Util.getServicesProperties().getProperty(
						"flagged"),
						isContainerFlaggedForUser(container, user));
				// The creator is stored as a user id and is resolved here to a display name.
				jsonObject.put(Util.getServicesProperties().getProperty(
						"startedby"),getCreatedBy(container.getCreatedBy()));
				jsonObject.put(Util.getServicesProperties().getProperty(
						"samples"),
						getSampleJSONObject(container));
				jsonObject.put(Util.getServicesProperties().getProperty(
						"qc_metrics"),
						getQCMetricsJSONObject(container));
				// Both path fields are empty strings when the file or bundle cannot be found, so a
				// completed analysis is still listed without them.
				jsonObject.put(Util.getServicesProperties().getProperty(
						"qc_report_pdf"),
						getQCReportPDFPath(container));
				jsonObject.put(Util.getServicesProperties().getProperty(
						"qc_package"),
						getQCPackagePath(container,user));
				jsonArray.add(jsonObject);
			}
		}
		return jsonArray;
	}


	/**
	 * Loads the user by id and joins first and last name with one space; for example, first name A
	 * and last name B give "A B". Lookup exceptions propagate and abort the whole export.
	 */
	private String getCreatedBy(String userId) throws GRDatabaseException, GREntityNotFoundException {
		User user = userDAO.getUserById(userId);
		return user.getFirstName() +" " + user.getLastName();
	}


	/**
	 * Maps the container's stage to the service-model AnalysisStage. An unmapped stage gives an
	 * empty string, so this field never holds null.
	 */
	private String getContainerStage(Container container) {
		logger.info("Inside getContainerStage");
		AnalysisStage analysisStage = EntityToServiceObject.containerStageToAnalysisStage(container);
		if (analysisStage != null) {
			return analysisStage.toString();
		}
		return "";
	}

	/**
	 * Same pattern as the stage: an unmapped status gives an empty string rather than null.
	 */
	private String getContainerStatus(Container container) {
		logger.info("Inside getContainerStatus");
		AnalysisStatus analysisStatus = EntityToServiceObject.containerStatusToAnalysisStatus(container);
		if (analysisStatus != null) {
			return analysisStatus.toString();
		}
		return "";
	}

	/**
	 * Returns this user's flag on the container. Hibernate and database errors are logged and
	 * reported as not flagged, so a failed lookup does not stop the export.
	 */
	private boolean isContainerFlaggedForUser(Container container, User user) {
		try {
		return versionEntityFlagDAO.isVersionEntityFlagged(Container.class,container.getId(),user.getId());
		} catch (HibernateException e) {
			logger.error("Failed to determine flagged attribute of container with exception "+e.getMessage(),e);
			return false;
		} catch (GRDatabaseException e) {
			logger.error("Failed to determine flagged attribute of container with exception "+e.getMessage(),e);
			return false;
		}
	}
	
	/**
	 * Any exception from the helper propagates and ends the export.
	 */
	private JSONObject getSampleJSONObject(Container container) throws Exception {
		// Reuse analysis service logic for this
		return analysisServiceHelper.getSampleJSONObject(container);
	}

	/**
	 * Builds one child object per specimen, keyed by specimen name, that holds that specimen's
	 * metric name/value pairs as strings. Metrics with no specimen or a blank name are skipped,
	 * and a null or empty metric list gives an empty object.
	 */
	@SuppressWarnings("unchecked")
	private JSONObject getQCMetricsJSONObject(Container container) {
		JSONObject jsonObject = new JSONObject();
		List<QCSpecimenMetrics> qcSpecimenMetrics = qcReportHelper.populateQCSpecimenMetricsList(container);
		if (qcSpecimenMetrics != null && qcSpecimenMetrics.size() > 0) {
			logger.info("qcSpecimenMetrics is not null & contains " + qcSpecimenMetrics.size() + " elements");
			for (QCSpecimenMetrics qcSpecimenMetric : qcSpecimenMetrics) {
				if (qcSpecimenMetric.getSpecimen() != null && qcSpecimenMetric.getSpecimen().getName() != null 
						&& !qcSpecimenMetric.getSpecimen().getName().trim().isEmpty()) {
					JSONObject childJsonObject = new JSONObject();
					Set<Map.Entry<String, String>> qcSpecimenMetricsEntrySet = qcSpecimenMetric.entrySet();
					if (qcSpecimenMetricsEntrySet != null && qcSpecimenMetricsEntrySet.size() > 0) {
						for (Map.Entry<String, String> entry : qcSpecimenMetricsEntrySet) {
							logger.info("Adding " + entry.getKey() + " with value " + entry.getValue());
							childJsonObject.put(entry.getKey(), entry.getValue());
						}
					}
					// put replaces any earlier entry with the same specimen name, so only the last
					// metrics for a repeated name remain.
					jsonObject.put(qcSpecimenMetric.getSpecimen().getName(), childJsonObject);
				}
			}
		}
		return jsonObject;
	}
	
	/**
	 * Looks up the QC report through an Analysis that carries only the container id. Any
	 * exception, including one from a null report, is logged and gives an empty string.
	 */
	private String getQCReportPDFPath(Container container) {
		Analysis analysis = new Analysis();
		analysis.setId(container.getId());
		try {
			QCReportFile qcReportFile = analysisServiceHelper.getQCReportFile(analysis);
			return getFilePath(qcReportFile.getId());
		} catch (Exception e) {
			logger.error("Error occurred while getQCReportFile. Error message:" +e.getMessage(),e);
		}
		return "";
	}
	
	/**
	 * Treats the id as a path first and uses it as is if a file exists there. Otherwise it
	 * resolves the id through the IR file records to the stored path with file name.
	 */
	private String getFilePath(String id) throws Exception {
		String filePath = "";
                File file = new File(id);
                if(file.exists() == true) {
                    filePath = id;
                } else {                
                    IRFile fileById = irFileDAO.getIRFileById(id);
                    filePath = fileById.getFilePathWithFileName();        
                }
		// The file path is prefixed with the download service URL, for example baseURL + "/" +
		// serviceName + "?filePath=" + path.
		filePath = getFileDownloadWebServicePath() +  filePath;
		return filePath;
	}

	/**
	 * Joins the base URL, "/", the fileDownloadServiceName property and "?filePath=". For example,
	 * base B and service name S give "B/S?filePath=", so callers only append the path.
	 */
	private String getFileDownloadWebServicePath() {
		String url = getBaseURL() + "/" + Util.getServicesProperties().getProperty("fileDownloadServiceName") + "?" + "filePath=";
		return url;
	}

	/**
	 * The bundle id, not a resolved file path, is appended to the download URL. When there is no
	 * bundle for this container and user, the result is an empty string.
	 */
	private String getQCPackagePath(Container container,User user) {
		String qcPackagePath = "";
		QCResultsBundle qcResultsBundle = analysisServiceHelper.getQCResultsBundle(container,user.getId());
		if(null != qcResultsBundle) {
			qcPackagePath = getFileDownloadWebServicePath() +  qcResultsBundle.getId();
		}
		return qcPackagePath;
	}
}
