/*
 * Applies a status report from the job runner to the stored analysis and its container.
 * doStatusUpdate finds the analysis by the report's outputs path and checks the container's state.
 * For each reported module it builds a ModuleStatus through processModule, recomputes the analysis
 * progress and status through updateAnalysis or updateAnalysisStatus, and then rolls the analyses
 * up into the container through updateAnalysisContainer and saveAnalysisContainer. When a QC
 * module completes, QC report files under the analysis outputs are parsed into metric rows and an
 * analysis QC status. When a container first reaches a final state, mails are sent, job logs are
 * uploaded and a usage call is started on background threads, while a static set of container ids
 * and a static message properties holder are shared by all calls.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerLTCreditDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ModuleStatusDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.QCMetricResultDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.Module;
import com.taldetec.ngs.ver.entities.ModuleStatus;
import com.taldetec.ngs.ver.entities.QCMetricResult;
import com.taldetec.ngs.ver.entities.Workflow;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.taldetec.ngs.ws.data.AnalysisStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.HibernateOptimisticLockingFailureException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean whose public entry point is doStatusUpdate; the other public member only
 * stores a URL, and the private methods form the update pipeline behind the entry point.
 */
@Service("analysisStatusUpdaterUtil")
public class AnalysisStatusUpdaterUtil {

	private static Log logger = LogFactory
			.getLog(AnalysisStatusUpdaterUtil.class);

	@Autowired
	private AnalysisDAO analysisDAO;

	@Autowired
	private ModuleStatusDAO moduleStatusDAO;

	@Autowired
	private UserDAO userDAO;

	/**
	 * Passed to analysisServiceHelper.getEasyStorage when job log files are uploaded after a
	 * container reaches a final state.
	 */
	@Autowired
	private final UserGroupDAO userGroupDAO = null;

	@Autowired
	private ContainerDAO containerDAO;

	private String completeURL = null;

	/**
	 * Per-run credit added to the container's consolidated credit total in
	 * calculateCreditsForAnalysisContainer.
	 */
	private final Integer analysisCreditPointsForStorageAndRun = null;

	@Autowired
	private SpecimenDAO specimenDAO;

	@Autowired
	private WorkflowDAO workflowDAO;
	
	@Autowired
	private SpecimenRelationDAO specimenRelationDAO;
	
	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	@Autowired
	private SearchUtil searchUtil;

	/**
	 * Loaded once per instance and read only for the date format key used in the completion and
	 * failure mail bodies.
	 */
	private final Properties version_properties = VersionConstant
			.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);

	@Autowired
	private QCMetricResultDAO qcMetricResultDAO;

	@Autowired
	protected VersionEntityFlagDAO versionEntityFlagDAO;

	@Autowired
	private WrapperRestApi wrapperRestApi;

	@Autowired
	private ContainerLTCreditDAO containerLTCreditDAO;

	/**
	 * Replaced as a whole by getPropertiesFile before each mail is built. It is volatile so that a
	 * reference set by one request thread is seen by the other threads that read the message
	 * texts.
	 */
	private static volatile Properties properties = null;

	/**
	 * Runs in a new transaction of its own, so its saves commit apart from any transaction the
	 * caller holds. The requestedSessionId argument is not read in this method.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void doStatusUpdate(AnalysisStatus analysisStatus,
			String requestedSessionId) throws Exception {

		Workflow workflow = null;

		// Get the KnH's task directory
		String analysisDirectory = analysisStatus.getDir();

		// Get the KnH's task outputs directory
		String filePath = analysisStatus.getDir() + "/outputs";
		// The lookup key is the absolute form of <dir>/outputs. For example, a dir of runs/a
		// becomes <working directory>/runs/a/outputs.
		File file = new File(filePath);
		filePath = file.getAbsolutePath();

		String pidStatus = analysisStatus.getPidStatus();
		String analysisID = "";
		Analysis analysis = null;
		Container container = null;
		String pid = analysisStatus.getPid();
		String currentAnalysisPID = null;
		String analysisStatusValue = null;
		logger.info("PID number : " + pid);

		try {

			// A null result means no stored analysis matches the path. The report is then logged
			// and dropped without an error, and so is a report whose analysis has no workflow.
			analysis = analysisServiceHelper.getAnalysisByFilePath(filePath);
			if(analysis==null){
				logger.info("doStatusUpdate : analysis is not found given the path "+filePath);
				return;
			}

			currentAnalysisPID = analysis.getPid();

			workflow = analysisServiceHelper.getWorkflow(analysis);

			if (workflow == null) {
				logger.error("Workflow blob object is null returning exiting statusupdater");
				return;
			}
			logger.info(" Workflow found for analysis "+analysis.getName());

			analysisID = analysis.getId();
			analysisStatusValue = analysis.getStatus();

			// get container
			container = analysisServiceHelper.getAnalysisContainer(analysisID);
			logger.info("Version 1: " + container.getVersion());

			logger.info(" Found analysis " + analysis.getName()
					+ " from given file path: " + filePath);

		} catch (Exception e) {

			logger.error(" Analysis with requested path " + filePath
					+ " does not exists", e);
			throw new Exception("Analysis with requested path " + filePath
					+ " does not exists");
		}

		String status = container.getStatus();

		logger.info(" Container status : "+status + ", currentAnalysisPID = "
				+ currentAnalysisPID + ", pid = " + pid
				+ " pidstatus : " + pidStatus
				+ ", Analysis status : " + analysisStatusValue);

		// The set is static and shared by every request, so the check and the add run under its
		// lock. The settings file is written at most once per container id per JVM, and only for a
		// running container whose output directory exists. Until that directory appears, each
		// report for the container repeats the check.
		synchronized (containerIdSet) {
		if (!containerIdSet.contains(container.getId())
				&& status.equalsIgnoreCase(Constants.ContainerStatus.RUNNING.getValue())) {
			// creating an analysis settings file
			logger.info("checking whether output folder exists");
			boolean outputDirExists = analysisServiceHelper
					.isOutputDirExists(container.getId());
			if (outputDirExists) {
				logger.info("Creating analysis settings file");
				analysisServiceHelper.createAnalysisSettingInfoFile(container);
				logger.info("Analysis settings file created");
				logger.info("Adding containerId to containerIdSet");
				containerIdSet.add(container.getId());
				logger.info("Added containerId to containerIdSet");
			} else logger.info("Waiting for output dir creation");
		}
		
		}

		// The report is applied only when it carries a pid that matches the stored pid, or no pid
		// is stored yet, and the container is not paused, completed, failed, locked or deleted. A
		// stopping container accepts only cancelled, failed or completed, a running one accepts
		// any pid status, and a not started or resuming one accepts all but cancelled. For
		// example, a stopping container with pid status started is skipped.
		if (null != pid
				&& (null == currentAnalysisPID || pid
						.equalsIgnoreCase(currentAnalysisPID))
				&& !status.equalsIgnoreCase(Constants.ContainerStatus.PAUSED.getValue())
				&& !status
						.equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())
				&& !status.equalsIgnoreCase(Constants.ContainerStatus.FAILED.getValue())
				&& !status.equalsIgnoreCase(Constants.GenericPublishStatus.LOCKED.getValue())
				&& !status
						.equalsIgnoreCase(Constants.GenericPublishStatus.DELETED
								.getValue())
				&& ((status.equalsIgnoreCase(Constants.ContainerStatus.STOPPING.getValue()) && (pidStatus
						.equalsIgnoreCase("cancelled")
						|| pidStatus.equalsIgnoreCase("failed") || pidStatus.equalsIgnoreCase("completed")))
						|| (status.equalsIgnoreCase(Constants.ContainerStatus.RUNNING
								.getValue()) && !pidStatus
								.equalsIgnoreCase("cancelled"))
						|| (status
								.equalsIgnoreCase(Constants.ContainerStatus.RUNNING
										.getValue()) && pidStatus
								.equalsIgnoreCase("cancelled"))
						|| (status
								.equalsIgnoreCase(Constants.ContainerStatus.NOT_STARTED
										.getValue()) && !pidStatus
								.equalsIgnoreCase("cancelled")) || (status
						.equalsIgnoreCase(Constants.ContainerStatus.RESUMING.getValue()) && !pidStatus
						.equalsIgnoreCase("cancelled")))) {
			// The workflow's module count serves only as the divisor for the analysis's overall
			// progress.
			List<Module> moduleList = null;
			if (workflow != null) {
				Map<String, Module> map = workflow.getModules();

				if (map != null) {
					moduleList = new ArrayList<Module>(workflow.getModules()
							.values());

				} else {
					logger.info(" Workflow modules is empty");
				}
			}

			// Declared outside the module loop and reset to zero for each reported module.
			Integer analysisOverallProgressPerc = 0;

			Integer moduleCount = 0;

			// Collects every processed module status across loop passes. At each save the whole
			// set so far replaces the analysis's module statuses.
			Set<ModuleStatus> moduleNewStatuses = new HashSet<ModuleStatus>();

			logger.info(" AnalysisStatus pid status : "+analysisStatus.getPidStatus());
			// for each module statuses (for each modules coming from KnH)
			List<com.taldetec.ngs.ws.data.Module> modules = analysisStatus
					.getModules();
			ModuleStatus moduleStatus = null;

			String khModuleName = null;
			// A report with a null or empty module list changes nothing on the analysis or the
			// container.
			if ( modules != null && modules.size() > 0 ) {
				int index = 0;
				for (com.taldetec.ngs.ws.data.Module module : modules) {
					khModuleName = module.getName();
					logger.info(" K&H modules " + index + ") " + khModuleName
							+ ", Progress : " + module.getPercentage()
							+ ", Status : " + module.getStatus());

					// Named modules update their own status and the progress sums. Modules with a
					// null or empty name only push the pid status through updateAnalysisStatus.
					if (khModuleName != null && !khModuleName.isEmpty()) {
						++moduleCount;
						analysisOverallProgressPerc = 0;

						// A failure while processing a module is logged and rethrown, which stops
						// the remaining modules in this report.
						try {
							// processing modules
							moduleStatus = processModule(module, analysis,
									workflow);
						} catch (Exception e) {
							logger.error(":::::::: " + e, e);
							throw e;
						}
						logger.info(" processModule Module name = "
								+ moduleStatus.getModuleName() + ", Progress : "
								+ moduleStatus.getProgress());

						// Sums the progress of the stored module statuses and skips any entry that
						// matches the current module in both name and progress. The current
						// module's new progress is then added. For example, stored A=100 and B=40
						// with a report of B=60 gives 100+40+60=200, because B at 40 differs in
						// progress from B at 60.
						Set<ModuleStatus> moduleStatuses = analysis
								.getModuleStatuses();

						if( moduleStatuses != null ) {
							int count = 0;
							for (ModuleStatus mStatus : moduleStatuses) {
								logger.info(" " + count + ") Analysis Module name = "
										+ mStatus.getModuleName() + ", Progress : "
										+ mStatus.getProgress());
								if (!moduleStatus.getModuleName().equals(
										mStatus.getModuleName())
										|| !moduleStatus.getProgress().equals(
												mStatus.getProgress())) {
									analysisOverallProgressPerc = analysisOverallProgressPerc
											+ mStatus.getProgress();
								}
								++count;
							}
						}

						// add current module status
						analysisOverallProgressPerc = analysisOverallProgressPerc
								+ moduleStatus.getProgress();

						
						moduleNewStatuses.add(moduleStatus);
						
						// Integer division by the workflow's module count, so 200 over 3 modules
						// gives 66. Without workflow modules the raw sum is passed on unchanged.
						if (moduleList != null && moduleList.size() > 0) {
							if (moduleList.size() == 0) {
								logger.info(" No Modules found for given workflow.");
							} else {
								logger.info(" " + moduleList.size()
										+ " Modules found for given workflow.");
							}
							logger.info(" Analysis analysisOverallProgressPerc = "
									+ analysisOverallProgressPerc);
							analysisOverallProgressPerc = (analysisOverallProgressPerc / moduleList
									.size());
							logger.info(" Analysis analysisOverallProgressPerc / moduleList.size() = "
									+ analysisOverallProgressPerc);
						}
						
						logger.info("Version 2 (before saving analysis obj): " + container.getVersion());

						// updateAnalysisContainer builds the container's progress and status from
						// its analyses' progress and status, so the analysis is updated first.
						// Both steps run once for each named module, not once for each report.
						updateAnalysis(analysisID, moduleNewStatuses,
								analysisOverallProgressPerc, pidStatus, pid);

						logger.info(" Analysis status has been updated for Analysis "
								+ analysisID);
						logger.info("Version 3(after saving analysis obj): " + container.getVersion());

						updateAnalysisContainer(analysisID, analysisDirectory);

						logger.info(" Container status has been updated for analysis "
								+ analysisID);
						
					} else {
						// For a module without a name, the module statuses and the stored progress
						// stay untouched. The one exception is a completed pid status, which sets
						// the progress to 100 in updateAnalysisStatus.
						logger.info(" Skiping K&H modules with empty name "
								+ index + ") " + khModuleName + ", Progress : "
								+ module.getPercentage() + ", Status : "
								+ module.getStatus());
						logger.info("Version else 2 (before saving analysis obj): " + container.getVersion());
						updateAnalysisStatus(analysisID, pidStatus, pid);

						logger.info(" Analysis status (" + pidStatus
								+ ") has been updated for Analysis "
								+ analysisID);
						logger.info("Version else 3 (after saving analysis obj): " + container.getVersion());
						updateAnalysisContainer(analysisID, analysisDirectory);

						logger.info(" Container status (" + pidStatus
								+ ") has been updated for analysis "
								+ analysisID);

					}

					++index;

				}
			}
		}
	}

	/**
	 * Maps a pid status to an analysis status. completed, failed and cancelled give completed,
	 * failed and stopped, and they also set the stage to analyzed on the passed analysis.
	 * Completed stamps the completion date, failed stamps the failure date, and cancelled stamps
	 * no date. Any other value, such as started, gives started. The comparisons here are
	 * case-sensitive.
	 */
	private String calculateAnalysisOverallStatus(Analysis analysis,
			String pidStatus) {
		String analysisOverallStatus = Constants.AnalysisStatus.STARTED.getValue();
		Date currentDate = new Date();

		if (pidStatus.equals("completed") || pidStatus.equals("failed")
				|| pidStatus.equals("cancelled")) {

			if (pidStatus.equals("completed")) {
				analysis.setCompletedOn(currentDate);
				analysisOverallStatus = Constants.AnalysisStatus.COMPLETED.getValue();
			} else if (pidStatus.equals("failed")) {
				analysis.setFailedOn(currentDate);
				analysisOverallStatus = Constants.AnalysisStatus.FAILED.getValue();
			} else if (pidStatus.equals("cancelled")) {
				analysisOverallStatus = Constants.AnalysisStatus.STOPPED.getValue();
			}
			analysis.setStage(Constants.AnalysisStage.ANALYZED.getValue());
		}
		return analysisOverallStatus;
	}

	/**
	 * Reloads the analysis by id and stores the reported pid on it. It saves only when no progress
	 * was stored yet, when the new overall progress differs, or when the computed status differs,
	 * ignoring case. Both DAO exceptions are wrapped in a plain Exception.
	 */
	private void updateAnalysis(String analysisID,
			Set<ModuleStatus> moduleNewStatuses,
			Integer analysisOverallProgressPerc, String pidStatus, String pid)
			throws Exception {

		try {

			Analysis analysisFromDB = analysisDAO.getAnalysisById(analysisID);
			analysisFromDB.setPid(pid);
			String analysisOldOverallStatus = analysisFromDB.getStatus();

			Integer analysisOldOverallProgressPerc = analysisFromDB
					.getOverallProgress();

			String analysisOverallStatus = calculateAnalysisOverallStatus(
					analysisFromDB, pidStatus);

			// save only when the progress or the overall status has changed
			if (null != analysisOldOverallProgressPerc) {
				// For example, a stored 50 and a new 50 with the status still started skip the
				// save, while a stored 50 and a new 66 save.
				if (analysisOldOverallProgressPerc.intValue() != analysisOverallProgressPerc.intValue()) {
					saveAnalysis(analysisFromDB, analysisOverallStatus,
							analysisOverallProgressPerc, moduleNewStatuses);
				} else if (!analysisOverallStatus
						.equalsIgnoreCase(analysisOldOverallStatus)) {
					saveAnalysis(analysisFromDB, analysisOverallStatus,
							analysisOverallProgressPerc, moduleNewStatuses);
				}
			} else {
				saveAnalysis(analysisFromDB, analysisOverallStatus,
						analysisOverallProgressPerc, moduleNewStatuses);
			}

		} catch (GRDatabaseException e) {
			logger.error(" Error while updating analysis status", e);
			throw new Exception("Error while updating analysis status", e);
		} catch (GREntityNotFoundException e) {
			logger.error(" Error while updating analysis status", e);
			throw new Exception("Error while updating analysis status", e);
		}

	}

	/**
	 * Keeps the stored overall progress unless the computed status is completed, which forces it
	 * to 100. It always saves, and it passes null so that module statuses are left as they are.
	 */
	private void updateAnalysisStatus(String analysisID, String pidStatus,
			String pid) throws Exception {
		logger.info(" Updateing analysis status as :: " + pidStatus + ", for analysis id : " + analysisID);
		try {

			Analysis analysisFromDB = analysisDAO.getAnalysisById(analysisID);
			analysisFromDB.setPid(pid);
			String analysisOverallStatus = calculateAnalysisOverallStatus(
					analysisFromDB, pidStatus);
			Integer progress = analysisFromDB.getOverallProgress();
			if (Constants.AnalysisStatus.COMPLETED.getValue().equals(analysisOverallStatus)) {
				logger.info(" Existing progress of ananlysis : "+progress);
				progress = new Integer(100);
			}
			logger.info(" progress of ananlysis : "+progress);
			saveAnalysis(analysisFromDB, analysisOverallStatus, progress, null);

		} catch (GRDatabaseException e) {
			logger.error(" Error while updating analysis status", e);
			throw new Exception("Error while updating analysis status", e);
		} catch (GREntityNotFoundException e) {
			logger.error(" Error while updating analysis status", e);
			throw new Exception("Error while updating analysis status", e);
		}
	}

	/**
	 * Adds the per-run credit to the container's stored total. When the container has no total
	 * yet, the per-run credit alone becomes the total.
	 */
	private Integer calculateCreditsForAnalysisContainer(Container container) {
		Integer consolidatedCreditSpent = container
				.getConsolidatedCreditSpent();
		// calculate credits
		if (null == consolidatedCreditSpent) {
			consolidatedCreditSpent = analysisCreditPointsForStorageAndRun;
		} else {
			consolidatedCreditSpent = (consolidatedCreditSpent + analysisCreditPointsForStorageAndRun);
		}
		return consolidatedCreditSpent;
	}

	/**
	 * Finds or creates the ModuleStatus for one reported module, then updates its times, progress
	 * and status. The workflow module name is looked up with the reported name plus .ini as the
	 * key. When nothing matches, the key itself, such as align.ini, becomes the stored name.
	 */
	private ModuleStatus processModule(
			com.taldetec.ngs.ws.data.Module module, Analysis analysis,
			Workflow workflow) throws Exception {
		String workflowModuleName = module.getName();
		StringBuffer moduleKey = new StringBuffer(workflowModuleName + ".ini");
		String moduleNameStr = workflow.getModuleNameByKey(moduleKey
				.toString());
		
		if(moduleNameStr==null){
			moduleNameStr = moduleKey.toString();
		}
		logger.info("moduleNameStr = " + moduleNameStr);
		ModuleStatus moduleStatus = null;

		try {
			// Any exception from the lookup is treated the same as no stored status, and a new
			// record is created below.
			moduleStatus = moduleStatusDAO.getModuleStatusByName(
					analysis.getId(), moduleNameStr);
		} catch (Exception e) {
			logger.info(" Module status not found for Module "
					+ moduleNameStr
					+ " of Analysis "
					+ analysis.getId()
					+ ". It means this module is coming first time for status update. So creating new module status object");
		}

		
		// A new record gets start and end times here only when it first arrives as completed. A
		// new record that arrives as started gets its start time in the progress step below. A
		// null reported status is held as the empty string until the status is set again at the
		// end.
		if (null == moduleStatus) {
			moduleStatus = new ModuleStatus();
			moduleStatus.setModuleName(moduleNameStr);
			moduleStatus.setAnalysis(analysis);
			String status = module.getStatus() != null ? module.getStatus():"";
			moduleStatus.setStatus(status);
			if (status.equals("completed")) {
				moduleStatus.setStartTime(new Date());
				moduleStatus.setEndTime(new Date());
				// Names are matched ignoring case. Completing one of these eight QC modules parses
				// its report files and sets the analysis QC status.
				if (moduleStatus.getModuleName().equalsIgnoreCase("QC Module Tumor")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Normal")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Child")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Father")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Mother")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Control")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Sample")) {
					logger.info(" process qc metrics load for module::" + moduleStatus.getModuleName());
					loadQCMetricResult(analysis);
				}
			}
		} else {
			// For an existing record, started fills only a missing start time, so later started
			// reports keep the first time.
			if ("started".equals(module.getStatus())) {
				if( moduleStatus.getStartTime() == null ) {
					moduleStatus.setStartTime(new Date());
				}
			} else if ("completed".equals(module.getStatus())) {
				if( moduleStatus.getEndTime() == null ) {
					moduleStatus.setEndTime(new Date());
				}
				if( moduleStatus.getStartTime() == null ) {
					moduleStatus.setStartTime(new Date());
				}
				// This list holds six names: the eight above without Control and Sample. Because
				// this branch runs on every completed report for a stored module, the QC results
				// are parsed and saved again on each such report.
				if (moduleStatus.getModuleName().equalsIgnoreCase("QC Module Tumor")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Normal")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Child")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Father")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Mother")) {
					logger.info(" process qc metrics load for module::" + moduleStatus.getModuleName());
					loadQCMetricResult(analysis);
				}

			} else if ("failed".equals(module.getStatus())
					&& moduleStatus.getEndTime() == null) {
				moduleStatus.setEndTime(new Date());
				if( moduleStatus.getStartTime() == null ) {
					moduleStatus.setStartTime(moduleStatus.getEndTime());
				}
			}
		}
		
		// Any status other than null or not started takes the reported percentage. A null status
		// or not started resets the progress to 0.
		if (null != module.getStatus()
				&& !module.getStatus().equals("not started")) {

			Integer currentProgress = new Integer(0);
			currentProgress = module.getPercentage();
			logger.info(" module currentProgress : " + currentProgress);

			moduleStatus.setProgress(currentProgress);

			// getStatus() still holds the previously stored status here, because the new one is
			// only written below. So a module stored as "started" gets a start time here only if
			// it has none yet.
			if ("started".equalsIgnoreCase(moduleStatus.getStatus())
					&& moduleStatus.getStartTime() == null) {
				moduleStatus.setStartTime(new Date());
			}

		} else {

			moduleStatus.setProgress(0);
		}

		// A report at 100 percent is stored as completed whatever status it came with, so started
		// at 100 becomes completed.
		if(module.getPercentage() == 100) {
			moduleStatus.setStatus("completed");
		} else {
			moduleStatus.setStatus(module.getStatus());
		}
		return moduleStatus;
	}

	/**
	 * Writes the status and progress onto the given analysis and saves it. A null set keeps the
	 * current module statuses, and a non-null set replaces them. The logged value for total
	 * updated modules is the set's hash code, not a count.
	 */
	private void saveAnalysis(Analysis analysis,
			String analysisOverallStatus, Integer analysisOverallProgressPerc,
			Set<ModuleStatus> newStatuses) throws GRDatabaseException {

		analysis.setStatus(analysisOverallStatus);
		analysis.setOverallProgress(analysisOverallProgressPerc);
		if( newStatuses != null ) {
			analysis.setModuleStatuses(newStatuses);
		}
		analysisDAO.saveOrUpdate(analysis);

		int hashCode = (newStatuses != null) ? newStatuses.hashCode() : 0;
		logger.info(" Analysis " + analysis.getId()
				+ " is updated where analysisOverallStatus="
				+ analysisOverallStatus + ", analysisOverallProgressPerc="
				+ analysisOverallProgressPerc + ", total updated module="
				+ hashCode);

	}

	/**
	 * Rolls every analysis of the container up into the container's progress, QC status, status,
	 * stage and credit, then hands the values to saveAnalysisContainer.
	 */
	private void updateAnalysisContainer(String analysisID, String analysisDirectory)
			throws HibernateException, GRDatabaseException,
			GREntityNotFoundException {
		String containerQCStatus = null;
		String containerStage = null;
		boolean isQCExists = false;
		boolean isQCFailed = false;
		boolean isQCFinished = true;
		// Stays running unless the loop finds a failed or stopped analysis, or the average
		// progress comes to exactly 100.
		Constants.ContainerStatus containerStatus = Constants.ContainerStatus.RUNNING;

		// get container from analysis
		Container container = analysisServiceHelper
				.getAnalysisContainer(analysisID);
		logger.info("Container version just after extracting: " + container.getVersion());
		// The status read here decides whether a failed analysis makes the container failed or
		// paused.
		String status = container.getStatus();
		
		// calcualte credits
		Integer consolidatedCreditSpent = calculateCreditsForAnalysisContainer(container);

		// 1. get analysises from container
		// 2. get overall qc status from analysis
		// 3. set it as overall qc status of container
		Set<Analysis> analysisSet = getAnalysisesFromContainer(container);

		int overallContainerPercentage = 0;

		// Each analysis adds its progress, and a null progress adds nothing but still counts in
		// the divisor below. A failed analysis makes the container failed, or paused when the
		// container is stopping, and a stopped analysis makes it paused. Later analyses can
		// overwrite that value, so the last failed or stopped analysis in set iteration order
		// decides.
		for (Analysis analysisFromContainer : analysisSet) {

			Integer analysisPercentage = analysisFromContainer
					.getOverallProgress();
			if (null != analysisPercentage) {
				logger.info(" analysisPercentage.intValue() = "
						+ analysisPercentage.intValue());
				overallContainerPercentage += analysisPercentage.intValue();
			}

			if (Constants.AnalysisStatus.FAILED.getValue().equalsIgnoreCase(
					analysisFromContainer.getStatus())) {
				if (status != null && status.equalsIgnoreCase(Constants.ContainerStatus.STOPPING.getValue())) {
					containerStatus = Constants.ContainerStatus.PAUSED;
				}
				else containerStatus = Constants.ContainerStatus.FAILED;				
			} else if (Constants.AnalysisStatus.STOPPED.getValue().equalsIgnoreCase(
					analysisFromContainer.getStatus())) {
				containerStatus = Constants.ContainerStatus.PAUSED;
			}

			// isQCExists follows the last analysis that has a non-null QC status, so a later QC_NA
			// clears it. A failed or not started QC, once seen, stays flagged for the rest of the
			// loop.
			if (null != analysisFromContainer.getQcStatus()) {
				if (Constants.QCStatus.QC_NA.getValue().equalsIgnoreCase(
						analysisFromContainer.getQcStatus())) {
					isQCExists = false;
				} else {
					isQCExists = true;
					if (Constants.QCStatus.QC_FAILED.getValue().equalsIgnoreCase(
							analysisFromContainer.getQcStatus())) {
						isQCFailed = true;
					} else if (Constants.QCStatus.QC_NOTSTARTED.getValue()
							.equalsIgnoreCase(
									analysisFromContainer.getQcStatus())) {
						isQCFinished = false;
					}
				}
			}
		}

		// setting overall qc status for container
		if (!isQCExists) {
			containerQCStatus = Constants.QCStatus.QC_NA.getValue();
		} else if (isQCFailed) {
			containerQCStatus = Constants.QCStatus.QC_FAILED.getValue();
		} else if (isQCFinished) {
			containerQCStatus = Constants.QCStatus.QC_PASSED.getValue();
		} else {
			containerQCStatus = Constants.QCStatus.QC_NOTSTARTED.getValue();
		}
		
		logger.info(" Container QC status is " + containerQCStatus);

		// set overallContainerPercentage
		if (analysisSet.size() > 0) {
			logger.info(" Container overallContainerPercentage = "
					+ overallContainerPercentage);
			int avg = (overallContainerPercentage / analysisSet.size());
			logger.info(" Container  (overallContainerPercentage {"
					+ overallContainerPercentage
					+ "} / analysisSet.size() {" + analysisSet.size()
					+ "}) = " + avg);
			overallContainerPercentage = avg;
			if(overallContainerPercentage == 100) {
				containerStatus = Constants.ContainerStatus.COMPLETED;
				containerStage = Constants.ContainerStage.REVIEW_VARIANTS.getValue();
			}
		}
		
		saveAnalysisContainer(analysisID, analysisDirectory, container.getId(),
				overallContainerPercentage, containerQCStatus,
				containerStatus, containerStage, consolidatedCreditSpent);

	}

	/**
	 * Reloads the container, applies the computed values and saves it. On the first move into a
	 * final state, it sends mail, uploads job logs and starts the usage call.
	 */
	private Container saveAnalysisContainer(String analysisID, String analysisDirectory,
			String containerId, int overallContainerPercentage,
			String containerQCStatus, Constants.ContainerStatus containerStatus,
			String containerStage, Integer consolidatedCreditSpent)
			throws GRDatabaseException, GREntityNotFoundException {

		Container container = analysisServiceHelper
				.getAnalysisContainer(analysisID);
		// Captured before the status is overwritten, so the check below can tell a status change
		// from a repeated save of the same status.
		String previousStatus = container.getStatus();
		container.setConsolidatedCreditSpent(consolidatedCreditSpent);
		container.setProgress(overallContainerPercentage);
		container.setOverallQCStatus(containerQCStatus);
		container.setStatus(containerStatus.getValue());

		if (null != containerStage) {
			container.setStage(containerStage);
		}
		
		// The container is re-read on each attempt so the save uses the current version. On an
		// optimistic lock conflict the stale container leaves the session, and the retry, which
		// reads the current one, saves it and takes the follow-up actions.
		try {
		containerDAO.saveOrUpdate(container);
		logger.info("Version 5 (after saving container obj before flusing): " + container.getVersion());
		logger.info("Version 6 (after saving after flushing): " + container.getVersion());
		} catch (HibernateOptimisticLockingFailureException e) {
			logger.info(" CODE:11111 ::: Got optimistic lock retrying to save container.");
			containerDAO.getCurrentSession().evict(container);
			return saveAnalysisContainer(analysisID, analysisDirectory, containerId, overallContainerPercentage, containerQCStatus, containerStatus, containerStage, consolidatedCreditSpent);
		}
		String containerAnalysisType = container.getAnalysisType();
		logger.info(" Analysis container with id " + container.getId()
				+ " updated where overallContainerPercentage="
				+ overallContainerPercentage + ", containerQCStatus="
				+ containerQCStatus + ", containerStatus=" + containerStatus.getValue()
				+ ", containerStage=" + containerStage
				+ ", consolidatedCreditSpent=" + consolidatedCreditSpent
				+ ", version : " + container.getVersion());
		// These follow-up actions run once, when the saved container first becomes completed,
		// failed or paused. Later status reports for it are then rejected by the guard in doStatusUpdate.
		if (!containerStatus.getValue().equalsIgnoreCase(previousStatus)
				&& (overallContainerPercentage == 100 ||
				Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())
		   || Constants.ContainerStatus.FAILED.getValue().equalsIgnoreCase(container.getStatus())
		   || Constants.ContainerStatus.PAUSED.getValue().equalsIgnoreCase(container.getStatus()))){

			// Analysis containers get the completion mail and CNV baseline containers get the
			// baseline mails. Containers of any other type get no mail, but still get the log
			// upload and the usage call.
			if (containerAnalysisType
					.equalsIgnoreCase(Constants.ContainerAnalysisType.ANALYSIS.getValue())) {
				// send an email to the user
				logger.info("Sending mail for Analysis Status..");
				sendContainerCompletionMail(container);
			} else if (containerAnalysisType
					.equalsIgnoreCase(Constants.ContainerAnalysisType.CNV_BASELINE
							.getValue())) {

				logger.info("Sending Mail for CNV_Baseline Status..");
				sendCNVBaselineMails(container);
			}
			
			// Job logs are looked for beside the analysis directory and named after its last path
			// part. For a directory /data/a1, the files
			// /data/__drmaa_job_log_files__/a1_stdout.log and a1_stderr.log are uploaded to
			// /data/a1/a1_stdout.log and /data/a1/a1_stderr.log.
			File pathForOutAndErrorLogFile = new File(new File(analysisDirectory).getParentFile(), "__drmaa_job_log_files__"); 
		
			
			if( pathForOutAndErrorLogFile.exists() ) {
				
				EasyStorage storage = analysisServiceHelper.getEasyStorage(container, userGroupDAO);
				
				String fileBaseName = (new File(analysisDirectory).getName());
				
				File srcStdOutFile = new File(pathForOutAndErrorLogFile, fileBaseName + "_stdout.log");
				// A log that is missing or cannot be read is skipped. An upload failure is only
				// logged and does not stop the other upload or the usage call.
				if( srcStdOutFile.canRead() ) {
					try {
						File dstStdOutFile = new File(analysisDirectory, fileBaseName+"_stdout.log");
						storage.upload(srcStdOutFile, dstStdOutFile);
					} catch (Exception e) {
						logger.error("Failure in moving drmaa process out log", e);
					}
				}
				
				File srcStdErrFile = new File(pathForOutAndErrorLogFile, fileBaseName + "_stderr.log");
				if( srcStdErrFile.canRead() ) {
					try {
						File dstStdErrFile = new File(analysisDirectory, fileBaseName+"_stderr.log");
						storage.upload(srcStdErrFile, dstStdErrFile);
					} catch (Exception e) {
						logger.error("Failure in moving drmaa process out log", e);
					}
				}
			}
			
			
			updateOrganizationUsage(containerId);
		}

		return container;
	}

	/**
	 * The call is made without waiting: a new thread sleeps two seconds, then calls
	 * callE1ServicesAfterCompletion for the container. Any failure is only logged, and the caller
	 * never sees it.
	 */
	private void updateOrganizationUsage(String containerId) {

		Thread callThread = new Thread(new Runnable() {

			public void run() {

				try {

					Thread.sleep(2000);
					analysisServiceHelper.callE1ServicesAfterCompletion(containerId);

				} catch (Exception e) {
					logger.error(e);
				}
			}
		});

		callThread.start();
	}

	/**
	 * Collects the container's specimen names and builds a subject and body from the message
	 * properties for a completed or failed container. The mail goes only to the container's
	 * creator, on a background thread. When the creator is not found, no mail is sent.
	 */
	private void sendCNVBaselineMails(Container container)
			throws GRDatabaseException, GREntityNotFoundException {

		logger.info("*****INSIDE sendCNVBaselineMails()******");

		String messageSubject = "";
		String messageBody = "";

		Set<String> specimenNames = new HashSet<String>();

		Set<AnalysisSpecimen> analysisSpecimens = container
				.getAnalysisSpecimens();

		if (analysisSpecimens != null && !analysisSpecimens.isEmpty()) {

			for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {

				AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen
						.getAnalysisSpecimenId();
				Specimen specimen = specimenDAO.getSpecimenById(analysisSpecimen
						.getAnalysisSpecimenId().getSpecimenId());
				logger.info("Samples ID  ::::: " + specimen.getId()
						+ "Sample Name :::: " + specimen.getName());
				// The set drops repeated names, and the names keep no order when they are joined
				// into the mail.
				specimenNames.add(specimen.getName());
				logger.info("Analysis Name added is :: "
						+ analysisSpecimenPK.getAnalysis().getName());
			}
		}

		User createdByUser = userDAO.getUserById(container.getCreatedBy());

		String containerName = container.getName();
		
		String createdByUserName = null;

		if (createdByUser != null) {
			createdByUserName = createdByUser.getFullName();
			
		} else {
			logger.info(" Created By User is null");
			return;
		}

		// The message file is read again from disk for every mail, so edits to it take effect
		// without a restart.
		getPropertiesFile();

		if (Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())) {
			logger.info("Inside CNVBaseline completed ");
			messageSubject = String.format(
					properties.getProperty("CNVBaselineCompleteSubject"),
					containerName);
			// The fourth format argument is the creating user's own creation date, taken from the
			// user record.
			messageBody = String.format(
					properties.getProperty("CNVBaselineCompleteBody"),
					createdByUserName, containerName, containerName,
					createdByUser.getCreatedOn(),
					getListAsString(specimenNames));
			logger.info("Sending CNVBaseline completed mail ");

		} else if (Constants.ContainerStatus.FAILED.getValue().equalsIgnoreCase(container.getStatus())) {
			logger.info("Inside CNVBaseline failed");
			messageSubject = String.format(
					properties.getProperty("CNVBaselineFailedSubject"),
					containerName);
			messageBody = String.format(
					properties.getProperty("CNVBaselineFailedBody"),
					createdByUserName, containerName, containerName,
					createdByUser.getCreatedOn(),
					getListAsString(specimenNames));
			logger.info("Sending CNVBaseline failed mail ");
		}

		// A container that is neither completed nor failed gets no mail.
		if (messageSubject.isEmpty()) {
			logger.info(" No mail for container status " + container.getStatus());
			return;
		}
		// The footer texts pass through String.format with no arguments, so a lone % sign in them
		// would throw.
		messageBody = messageBody
				+ "<br><br>"
				+ String.format(properties.getProperty("contactUsAtText"));

		messageBody = messageBody
				+ "<br><br>"
				+ String.format(properties
						.getProperty("ThankYouTeamMessage"));

		logger.info("Message Body : " + messageBody);

		logger.info("CNVBaline fail mail sent to "
				+ createdByUser.getEmailId() + "Having Samples : "
				+ getListAsString(specimenNames));

		
		final String emailId = createdByUser.getEmailId();
		final String messageSub = messageSubject;
		final String messageBod = messageBody;

		// Sending runs on its own thread, so a slow or failing mail server never holds up the
		// status update. Failures are only logged.
		Thread sendMailThread = new Thread(new Runnable() {

			public void run() {

				try {

					logger.info("emailId : " + emailId);
					logger.info("messageSub : " + messageSub);
					logger.info("messageBod : " + messageBod);

					com.taldetec.ionreporter.services.util.Util.sendEmail(null,
							emailId, null, null, messageSub, messageBod);
					logger.info("Mail send for CNVBaseline..");
					
				} catch (Exception ex) {
					logger.error(
							" Failed to send container completion mail with exception ",
							ex);
				}

			}
		});

		sendMailThread.start();

	}

	/**
	 * Collects the analyses referenced by the container's specimen mappings. Repeats collapse
	 * according to Analysis equality, so an analysis shared by several specimens counts once in
	 * the averages.
	 */
	private Set<Analysis> getAnalysisesFromContainer(Container container) {
		Set<Analysis> analysisSet = new HashSet<Analysis>();
		Set<AnalysisSpecimen> analysisSpecimens = container
				.getAnalysisSpecimens();
		for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
			AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen
					.getAnalysisSpecimenId();
			Analysis analysisFromContainer = analysisSpecimenPK.getAnalysis();
			analysisSet.add(analysisFromContainer);

		}
		return analysisSet;
	}

	/**
	 * Searches for the report under <parent of the analysis file path>/<child>. For example, a
	 * path of /r/a/outputs with the child outputs/QcmoduleActor-00 searches
	 * /r/a/outputs/QcmoduleActor-00. When no report is found, the log call on the null result
	 * throws and the catch returns null, so callers get null either way.
	 */
	private File getQCResultFile(Analysis analysis, String child) {
		File qcResultsFile = null;
		try {
			File qcResultsFileFolder = new File(new File(
					analysis.getFilePath()).getParentFile(), child);
			qcResultsFile = getQCModuleResultFile(qcResultsFileFolder
					.getAbsolutePath());
			logger.info("QC results file: "
					+ qcResultsFile.getAbsolutePath());
			return qcResultsFile;
		} catch (Exception e) {
			logger.error("Unable to find qc results file: analysis path="
					+ analysis.getFilePath() + " : child dir=" + child);
			return null;
		}
	}

	/**
	 * Picks the QC folders by workflow application type. Tumor-normal maps the primary specimen to
	 * Tumor and the others to Normal, paired maps them to Sample and Control, and the screener
	 * maps them to Proband, Father or Mother. Any other type reads the single QcmoduleActor-00
	 * folder. Specimens map to report files in a map keyed by file, so two specimens that resolve
	 * to the same folder keep only the later specimen.
	 */
	private void loadQCMetricResult(Analysis analysis) throws Exception {
		logger.info(" entered load qc metrics results ::");
		String applicationType = analysisServiceHelper
				.getWorkflowApplicationType(analysis);	
		List<QCMetricResult> results = new ArrayList<QCMetricResult>();
		Container container = analysisServiceHelper.getAnalysisContainer(analysis.getId());
		logger.info(" application type for loading metrics::" + applicationType);
		if (applicationType
				.equalsIgnoreCase(Constants.WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING
						.getValue())) {

			String primarySpecimen = container.getPrimarySpecimen();

			Map<File, String> qcResultsFiles = new HashMap<File, String>();
			List<String> analysisSpecimens = containerDAO.getAnalyzedSpecimens(analysis.getId(),container.getId());

			if (null != analysisSpecimens) {
				for (String analysisSpecimen : analysisSpecimens) {
					File qcResultsFile = null;

					if (analysisSpecimen.equalsIgnoreCase(primarySpecimen)) {
						qcResultsFile = getQCResultFile(
								analysis,
								"outputs/QcmoduleActorTumor-00");

					} else {
						qcResultsFile = getQCResultFile(
								analysis,
								"outputs/QcmoduleActorNormal-00");
					}
					if (qcResultsFile != null) {
						qcResultsFiles.put(qcResultsFile, analysisSpecimen);
					}
				}
			}
			loadQCMetricResultforTumNorSeqGDSSeqWorkflow(qcResultsFiles,
					analysis, results);

		} else if (applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.PAIRED_SAMPLE_RESEQUENCING.getValue())) {

			String primarySpecimen = container.getPrimarySpecimen();

			Map<File, String> qcResultsFiles = new HashMap<File, String>();
			List<String> analysisSpecimens = containerDAO.getAnalyzedSpecimens(analysis.getId(),container.getId());

			if (null != analysisSpecimens) {
				for (String analysisSpecimen : analysisSpecimens) {
					File qcResultsFile = null;

					if (analysisSpecimen.equalsIgnoreCase(primarySpecimen)) {
						qcResultsFile = getQCResultFile(
								analysis,
								"outputs/QcmoduleActorSample-00");

					} else {
						qcResultsFile = getQCResultFile(
								analysis,
								"outputs/QcmoduleActorControl-00");
					}
					if (qcResultsFile != null) {
						qcResultsFiles.put(qcResultsFile, analysisSpecimen);
					}
				}
			}
			loadQCMetricResultforTumNorSeqGDSSeqWorkflow(qcResultsFiles,
					analysis, results);

		} else if(applicationType.equalsIgnoreCase(Constants.WorkflowApplicationType.GENETIC_DISEASE_SCREENER_RESEQUENCEING.getValue())){

			String primarySpecimen = container.getPrimarySpecimen();

			Map<File, String> qcResultsFiles = new HashMap<File, String>();
			List<String> analysisSpecimens = containerDAO.getAnalyzedSpecimens(analysis.getId(),container.getId());

			if (null != analysisSpecimens) {
				for (String analysisSpecimen : analysisSpecimens) {
					File qcResultsFile = null;
					// A relation of father selects the Father folder and any other non-null
					// relation selects Mother. A non-primary specimen with no relation gets no
					// report file.
					String relation = specimenRelationDAO.getRelationship(container.getId(),analysisSpecimen);

					if (analysisSpecimen.equalsIgnoreCase(primarySpecimen)) {
						qcResultsFile = getQCResultFile(
								analysis,
								"outputs/QcmoduleActorProband-00");

					} else if (null != relation) {
						if (relation.equalsIgnoreCase(SConstants.FATHER_RELATIONSHIP_KEY)) {
							qcResultsFile = getQCResultFile(analysis,
									"outputs/QcmoduleActorFather-00");
						} else {
							qcResultsFile = getQCResultFile(analysis,
									"outputs/QcmoduleActorMother-00");
						}
					}
					if (qcResultsFile != null) {
						qcResultsFiles.put(qcResultsFile, analysisSpecimen);
						logger.info(" qc o/p folder for relation :"+relation+" :" + qcResultsFile.getAbsolutePath());
					} else {
						logger.info(" qc o/p folder not found for relation :"+relation);
					}

				}
			}
			loadQCMetricResultforTumNorSeqGDSSeqWorkflow(qcResultsFiles,
					analysis, results);

		} else {

			//workflow type is Normal(single), Annotation (Annotation workflow is having QC module if exists is treated as normal workflow)
			File qcResultsFile = null;
			qcResultsFile = getQCResultFile(
					analysis,
					"outputs/QcmoduleActor-00");
			if (qcResultsFile != null) {
				logger.info(" qc o/p folder for relation single sample:" + qcResultsFile.getAbsolutePath());
			} else {
				logger.info(" qc o/p folder not found for single sample :");
			}

			loadQCMetricResultforNormalWorkflow(qcResultsFile, container, analysis,
					results, applicationType);
		}
	}

	/**
	 * When the report exists, the first analyzed specimen, or none, tags the parsed rows, which
	 * are then saved and decide passed or failed. Without a report, annotation workflows get QC_NA
	 * and all other workflows get not started. The results argument is replaced here, not appended
	 * to.
	 */
	@Transactional
	private void loadQCMetricResultforNormalWorkflow(File qcResultsFile, Container container,
			Analysis analysis, List<QCMetricResult> results,
			String applicationType) throws Exception {
		if (null != qcResultsFile && qcResultsFile.exists()) {

			String analysisSpecimen = null;
			List<String> analysisSpecimens = containerDAO.getAnalyzedSpecimens(analysis.getId(), container.getId());
			if(null != analysisSpecimens && analysisSpecimens.size() > 0){
				analysisSpecimen = analysisSpecimens.get(0);
			}
			results = parseQCMetricResult(analysis, qcResultsFile, analysisSpecimen);
			qcMetricResultDAO.saveOrUpdate(results);
			logger.info(" QC metric results saved");
			setAnalysisQCStatus(analysis, results);
		} else {
			logger.info(" QC Results File does not exist ");
			if(applicationType
					.equals(Constants.WorkflowApplicationType.ANNOTATION.getValue())) {
				analysis.setQcStatus(Constants.QCStatus.QC_NA.getValue());
			} else {
				analysis.setQcStatus(Constants.QCStatus.QC_NOTSTARTED
						.getValue());
			}
		} 
	}

	/**
	 * The QC status is passed only when every row passed. An empty list also counts as passed.
	 */
	private void setAnalysisQCStatus(Analysis analysis,
			List<QCMetricResult> results) {
		boolean qcPass = true;
		for (QCMetricResult result : results) {
			if (result.isMetricPassed() == false) {
				qcPass = false;
				break;
			}
		}
		if (qcPass) {
			analysis.setQcStatus(Constants.QCStatus.QC_PASSED
					.getValue());
		} else {
			analysis.setQcStatus(Constants.QCStatus.QC_FAILED
					.getValue());
		}
	}

	/**
	 * Reads a tab-separated report, skipping lines that start with '#'. Other lines with fewer
	 * than six fields, including blank ones, are skipped. Field 3 equal to PASS in any case marks
	 * the metric passed, and anything else marks it failed.
	 */
	private List<QCMetricResult> parseQCMetricResult(Analysis analysis, File qcResultsFile, String analysisSpecimen)
			throws Exception {
		List<QCMetricResult> results = new ArrayList<QCMetricResult>();
		
		logger.info(" QC Results File exist at "
				+ qcResultsFile.getAbsolutePath());
		BufferedReader reader = null;
		String line = null;
		try {
			reader = new BufferedReader(new FileReader(qcResultsFile));
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] lineInputs = line
						.split("\t");
				if (lineInputs.length < 6) {
					continue;
				}
				// The columns go to the constructor in the order 1, 0, 2, 4, then the PASS flag
				// from column 3, then column 5. Columns after the sixth are ignored.
				QCMetricResult result = new QCMetricResult(
						lineInputs[1], lineInputs[0],
						lineInputs[2], lineInputs[4],
						new Boolean(lineInputs[3]
								.equalsIgnoreCase("PASS")),
						lineInputs[5], analysis);
				if(null != analysisSpecimen){
					result.setSpecimen(analysisSpecimen);
				}
				results.add(result);
				logger.info(" Added QC metric "+lineInputs[1]);
			}
			reader.close();
			return results;
		} catch (IOException e) {
			if (reader != null) {
				reader.close();
			}
			logger.error(" Error in parsing QC Metric REsult file for analysis "
					+ analysis);
			throw new Exception(
					"Error in parsing QC Metric REsult file for analysis "
							+ analysis, e);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	/**
	 * An empty map changes nothing, including the QC status. A failed save is logged and rethrown.
	 */
	@Transactional
	private void loadQCMetricResultforTumNorSeqGDSSeqWorkflow(
			Map<File, String> qcResultsFiles, Analysis analysis,
			List<QCMetricResult> results) throws Exception {
		boolean qcResultsFilesExist = false;
		if(!qcResultsFiles.isEmpty()){
			// Rows from every existing file are appended to the caller's list, and missing files
			// are skipped. The combined list is saved even when it is empty.
			for (File qcResultsFile : qcResultsFiles.keySet()) {
				if (null != qcResultsFile && qcResultsFile.exists()) {
					qcResultsFilesExist=true;
					String analysisSpecimen = qcResultsFiles.get(qcResultsFile);
					results.addAll(parseQCMetricResult(analysis, qcResultsFile, analysisSpecimen));
				} else {
					logger.info(" QC Results File does not exist ");
					
				}
			}
			try {
				qcMetricResultDAO.saveOrUpdate(results);
			} catch(Exception e) {
				logger.error("Exception while saving qc metric results for analysis",e);
				throw e;
			}
			// For example, with the tumor file present and the normal file missing, the tumor rows
			// alone decide passed or failed.
			if(qcResultsFilesExist){
				logger.info(" updating status when one or more QC files exist");
				setAnalysisQCStatus(analysis, results);
			}else{
				logger.info(" updating status when both QC files do not exist");
				analysis.setQcStatus(Constants.QCStatus.QC_NOTSTARTED.getValue());
			}
		}
		
	}

	/**
	 * Descends into subdirectories and gives back the first report found, or null when none
	 * holds one. listFiles has no defined order.
	 */
	private File getQCModuleResultFile(String outputFolderPath) {
		File qcModuleActor = new File(outputFolderPath);
		if (qcModuleActor.exists() && qcModuleActor.isDirectory()) {
			File[] qcModuleResultsFiles = qcModuleActor.listFiles();
			if (null != qcModuleResultsFiles) {
				for (File qcModuleResultFile : qcModuleResultsFiles) {
					if (qcModuleResultFile.isDirectory()) {
						File found = getQCModuleResultFile(qcModuleResultFile
								.getAbsolutePath());
						if (found != null) {
							return found;
						}
					} else {
						// The name match ignores case, so QCModule.Report.TSV also matches.
						if (qcModuleResultFile.getName().equalsIgnoreCase(
								"qcmodule.report.tsv")) {
							return qcModuleResultFile;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds the mail for a completed or failed analysis container and sends it to the creator on
	 * a background thread. Any exception while building it is logged, and no mail is sent.
	 */
	private void sendContainerCompletionMail(Container container) {

		try {
			String messageSubject = "";
			String messageBody = "";

			getPropertiesFile();
			logger.info(" Reading data for sending mail ");
			// Get analysis details
			container.setAnalysisCompletedDate(new Date());
			User createdByUser = userDAO.getUserById(container.getCreatedBy());
			
			String containerName = container.getName();
			String createdByUserName = null;
			
			// A missing creator is only logged here. The getEmailId call below then throws on it,
			// and the outer catch ends the method without a mail.
			if (createdByUser != null) {
				createdByUserName = createdByUser.getFullName();
				
			} else {
				logger.info(" Created By User is null");
			}

			createdByUser.getEmailId();
		

			// Get Workflow details
			GRWorkflow workflow = container.getWorkflow();
			String workflowName = workflow.getName();
			
			workflow.getDescription();
			logger.info(" Checking for the analysis status");
			// Check for the analysis status
			if (Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(
					container.getStatus())) {
				
				// Create a subject for completed an Analysis
				logger.info(" Creating mail subject for completed analysis");
				messageSubject = String.format(
						properties.getProperty("AnalysisCompletedEmailSubject"),
						containerName);

				logger.info(" Creating mail body for completed analysis");
				// Create a message body for completed an Analysis
				String sampleRelationshipStr = analysisServiceHelper.getSampleRelation(container);
				// The format arguments are the creator's name, the container name twice, the
				// sample relations, the workflow name, and the created and completed dates. The
				// failed body adds the container status as an eighth argument.
				messageBody = String
						.format(properties.getProperty("AnalysisCompletedEmailBody"),
								createdByUserName, containerName,containerName,sampleRelationshipStr,workflowName,
								EntityUtils.formatDate(container.getCreatedOn(),version_properties.getProperty("dateFormatForContainerCompletionMail")),
								EntityUtils.formatDate(container.getAnalysisCompletedDate(), 
										version_properties.getProperty("dateFormatForContainerCompletionMail")));

				messageBody = messageBody
						+ "<br><br>"
						+ String.format(properties
								.getProperty("contactUsAtText"));
				
				logger.info(" Reading data for sending mail 11");
				messageBody = messageBody
						+ "<br><br>"
						+ String.format(properties
								.getProperty("ThankYouTeamMessage"));

			} else if (Constants.ContainerStatus.FAILED.getValue().equalsIgnoreCase(container.getStatus())) {

				logger.info(" Creating mail subject for failed analysis");
				messageSubject = String.format(
						properties.getProperty("AnalysisFailedEmailSubject"),
						containerName);

				logger.info(" Creating mail body for failed analysis");
				// Create the message body for the failed an Analysis
				String sampleRelationshipStr = analysisServiceHelper.getSampleRelation(container);
				messageBody = String
						.format(properties.getProperty("AnalysisFailedEmailBody"),
								createdByUserName,containerName,containerName,sampleRelationshipStr,workflowName,
								EntityUtils.formatDate(container.getCreatedOn(),version_properties.getProperty("dateFormatForContainerCompletionMail")),
								EntityUtils.formatDate(container.getAnalysisCompletedDate(), 
										version_properties.getProperty("dateFormatForContainerCompletionMail")), container.getStatus());
				messageBody = messageBody
						+ "<br><br>"
						+ String.format(properties
								.getProperty("contactUsAtText"));
				messageBody = messageBody
						+ "<br><br>"
						+ String.format(properties
								.getProperty("ThankYouTeamMessage"));

			}

			if (messageSubject.isEmpty()) {
				logger.info(" No mail for container status " + container.getStatus());
				return;
			}
			logger.info(" Mail data created successfully");
			// Get the cc emailId

			getCCRecievers(container);
	
			final String emailId = createdByUser.getEmailId();
			final String messageSub = messageSubject;
			final String messageBod = messageBody;

			Thread sendMailThread = new Thread(new Runnable() {

				public void run() {

					try {

						logger.info("emailId : " + emailId);
						logger.info("messageSub : " + messageSub);
						logger.info("messageBod : " + messageBod);
						com.taldetec.ionreporter.services.util.Util.sendEmail(
								null, emailId, null, null, messageSub,
								messageBod);
						logger.info("Mail send for CNVBaseline..");

					} catch (Exception ex) {
						logger.error(
								" Failed to send container completion mail with exception ",
								ex);
					}
				}
			});

			sendMailThread.start();

		} catch (Exception ex) {
			logger.error(" Failed to send container completion mail with exception ",
					ex);
		}
	}

	/**
	 * Builds a comma-separated list of email addresses for specimen creators other than the
	 * container's creator. For example, specimens by u1, who created the container, u2 and u3 give
	 * mail2,mail3. The address is appended once per such specimen, so a creator with two specimens
	 * appears twice. DAO errors are logged and the partial list is returned, and a null container
	 * gives the empty string.
	 */
	private String getCCRecievers(Container container) {

		String ccRecieversEmailIds = "";

		Set<String> ccRecieversSet = null;

		if (null != container) {
			try {
				List<String> specimenList = containerDAO.getAllSpecimens(container.getId());

				if (specimenList != null && !specimenList.isEmpty()) {
					ccRecieversSet = new HashSet<String>();
					for (String sp : specimenList) {
						Specimen specimen = specimenDAO.getSpecimenById(sp);
						if (!((container.getCreatedBy()).equals(specimen
								.getCreatedBy()))) {
							ccRecieversSet.add(specimen.getCreatedBy());
							if (ccRecieversEmailIds.length() > 0) {
								ccRecieversEmailIds = ccRecieversEmailIds
										+ ","
										+ (userDAO.getUserById(
												specimen.getCreatedBy())
												.getEmailId());
							} else {
								ccRecieversEmailIds = userDAO.getUserById(
										specimen.getCreatedBy()).getEmailId();
							}

						}
					}
				}
			} catch (GRDatabaseException e) {
				logger.error("Error in getting cc receivers:"
						+ e.getMessage());
			} catch (GREntityNotFoundException e) {
				logger.error("Error in getting cc receivers:"
						+ e.getMessage());
			}

			return ccRecieversEmailIds;

		}

		
		return "";
	}

	public void setCompleteURL(String completeURL) {
		this.completeURL = completeURL;
	}

	/**
	 * Reads message_en_US.properties from the build root, or etc/messages_en_US.properties there
	 * when the first file is missing. The root falls back to the working directory when the
	 * constant is null. A load failure is logged and leaves an empty Properties in place, so every
	 * getProperty call returns null.
	 */
	private static void getPropertiesFile() {

		String buildRoot = VersionConstant.BIOSCOPEROOT_VERSION_PATH;
		logger.info(" buildRoot = "+buildRoot);
		Properties loadedProperties = new Properties();
		if (buildRoot == null) {
			buildRoot = ".";
		}
		File inputFile = new File(buildRoot + File.separator
				+ "message_en_US.properties");
		logger.info(" message_en_US.properties Properties file path "+inputFile.getPath());
		if (!inputFile.exists()) {
			inputFile = new File(buildRoot + File.separator + "etc"
					+ File.separator + "messages_en_US.properties");
		}
		try (FileInputStream input = new FileInputStream(inputFile)) {
			loadedProperties.load(input);
		} catch (FileNotFoundException notFound) {
			logger.error(" Error file not found" + notFound);
		} catch (IOException ioException) {
			logger.error(" Error while loading the file" + ioException);
		}
		properties = loadedProperties;

	}

	/**
	 * Prefixes each item with a comma and then drops the first character. For example, {a,b}
	 * becomes ",a,b" and then "a,b". A null or empty set gives the empty string, and the order
	 * follows set iteration.
	 */
	private static String getListAsString(Set<String> list) {

		String listAsString = "";

		if (null != list && list.size() > 0) {

			for (String s : list) {
				listAsString = listAsString + "," + s;
			}
			listAsString = listAsString.substring(1, listAsString.length());
		}
		return listAsString;
	}

	// Ids of containers whose analysis settings file has already been created
	private static Set<String> containerIdSet = new HashSet<String>();
}
