/*
 * Applies process status messages from the analysis pipeline to stored analyses and their
 * containers. doStatusUpdate is the entry point. It finds the analysis from the message's
 * directory, turns each reported module into a ModuleStatus, and saves the analysis progress and
 * status. It then recomputes the owning container's progress, status and QC status from all of
 * that container's analyses. When the container changes into a terminal state, it also sends mail,
 * uploads job logs and starts a usage call on background threads. Two static fields are shared by
 * every call: containerIdSet remembers containers whose settings file already exists, and
 * properties holds the mail texts, which are reloaded before each mail is built.
 */
package com.taldetec.ionreporter.ir.services.util;

import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.Constants.AnalysisStage;
import com.taldetec.ngs.common.Constants.ContainerAnalysisType;
import com.taldetec.ngs.common.Constants.ContainerStatus;
import com.taldetec.ngs.common.Constants.GenericPublishStatus;
import com.taldetec.ngs.common.Constants.QCStatus;
import com.taldetec.ngs.common.Constants.User_Roles;
import com.taldetec.ngs.common.Constants.WorkflowApplicationType;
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
 * Registered as a named Spring service. The static fields below are shared by every instance and
 * every thread that handles status messages, not just by this bean.
 */
@Service("analysisStatusUpdateMessageListenerUtil")
public class AnalysisStatusUpdateMessageListenerUtil {

	private static Log logger = LogFactory.getLog(
			AnalysisStatusUpdateMessageListenerUtil.class);
	@Autowired
	private AnalysisDAO analysisDAO;
	@Autowired
	private ModuleStatusDAO moduleStatusDAO;
	@Autowired
	private UserDAO userDAO;
	/**
	 * Used here only as an argument to getEasyStorage when job logs are uploaded to the
	 * container's storage.
	 */
	@Autowired
	private final UserGroupDAO userGroupDAO = null;
	@Autowired
	private ContainerDAO containerDAO;

	private String completeURL = null;

	/**
	 * calculateCreditsForAnalysisContainer adds this amount to the container's consolidated credit
	 * on every container update.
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
	 * Loaded once, when the bean is constructed. The completion mails read only the
	 * dateFormatForContainerCompletionMail key from it, to format the created and completed dates.
	 */
	private final Properties version_properties = VersionConstant.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);

	@Autowired
	private QCMetricResultDAO qcMetricResultDAO;

	@Autowired
	protected VersionEntityFlagDAO versionEntityFlagDAO;

	@Autowired
	private WrapperRestApi wrapperRestApi;

	@Autowired
	private ContainerLTCreditDAO containerLTCreditDAO;

	/**
	 * 
	 * The properties file for getting the mail content <br>
	 */
	private static Properties properties = null;

	/**
	 * The container id set to store the container ID of the container to update the container status. <br>
	 */
	private static Set<String> containerIdSet = new HashSet<String>();

	/**
	 * Looks the analysis up by its outputs folder. For example, directory "/data/a1" gives
	 * "/data/a1/outputs", made absolute against the working directory when relative. Any lookup
	 * exception is logged and null is returned, which makes doStatusUpdate return without changing
	 * anything.
	 */
	private Analysis fetchAnalysis(String analysisDirectory) {
		Analysis analysis = null;

		String filePath = analysisDirectory + "/" + "outputs";

		File file = new File(filePath);
		filePath = file.getAbsolutePath();

		try {
			analysis = analysisServiceHelper.getAnalysisByFilePath(filePath);
		} catch (Exception e) {
			logger.error(" Analysis with requested path "
					+ filePath + " does not exists", e);
		}

		return analysis;
	}

	/**
	 * REQUIRES_NEW suspends any surrounding transaction, so each message is applied in its own
	 * transaction. The flow is: resolve analysis, workflow and container; create the settings file
	 * once per container; check that the message is current and the container accepts updates;
	 * then, for each reported module, update the analysis and recompute the container.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void doStatusUpdate(AnalysisStatus analysisStatus) throws Exception {

		Container container = null;
		String status = null;
		String currentAnalysisPID = null;
		String analysisStatusValue = null;
		String analysisID = null;
		Workflow workflow = null;

		String pidStatus = analysisStatus.getPidStatus();
		String pid = analysisStatus.getPid();
		String analysisDirectory = analysisStatus.getDir();

		// A missing analysis leaves container null, and the method returns at the null check
		// below.
		Analysis analysis = fetchAnalysis(analysisDirectory);

		if (null != analysis) {
			// The workflow supplies the module list used as the progress divisor, and the name
			// mapping that processModule uses for each reported module.
			workflow = analysisServiceHelper.getWorkflow(analysis);
			//fetches only container object
			container = analysisServiceHelper.getAnalysisContainer(analysis.getId());

			currentAnalysisPID = analysis.getPid();
			analysisStatusValue = analysis.getStatus();

			analysisID = analysis.getId();
			// The container status is read once here. Every later guard in this call uses this
			// value, even after updateAnalysisContainer has written a new status.
			status = container.getStatus();
		}
		logger.info(" Container status : " + status + ", currentAnalysisPID = "
				+ currentAnalysisPID + ", pid = " + pid + " pidstatus : " + pidStatus
				+ ", Analysis status : " + analysisStatusValue);
		// Stops here when no analysis was found for the directory; nothing is logged beyond the
		// line above.
		if (null == container) {
			return;
		}
		//Create analysis settings file
		if (!containerIdSet.contains(container.getId()) && status.equalsIgnoreCase(ContainerStatus.RUNNING.getValue())) {
			logger.info("checking whether output folder exists");

			// The settings file is written only while the container is RUNNING and its output
			// directory already exists. The id goes into the static set only after the file is
			// created, so a message that arrives before the directory exists leaves the set
			// unchanged, and a later message tries again. This class never removes ids, so each
			// container gets the file at most once per JVM.
			boolean outputDirExists = analysisServiceHelper.isOutputDirExists(container.getId());

			if (outputDirExists) {
				logger.info("Creating analysis settings file");
				analysisServiceHelper.createAnalysisSettingInfoFile(container);

				logger.info("Analysis settings file created");

				logger.info("Adding containerId to containerIdSet");
				containerIdSet.add(container.getId());
				logger.info("Added containerId to containerIdSet");
			} else {
				logger.info("Waiting for output dir creation");
			}
		}
		// Three conditions must all hold. First, the message pid is non-null and either the
		// analysis has no pid yet or the pids match, ignoring case. Second, the container is not
		// paused, completed, failed, locked or deleted. Third, the pid status fits the container
		// status: STOPPING accepts only cancelled, failed or completed; RUNNING accepts any value;
		// NOT_STARTED and RESUMING accept anything except cancelled. Any other container status
		// fails. For example, a RESUMING container with pid status "cancelled" is ignored.
		if ((pid != null && (currentAnalysisPID == null || pid.equalsIgnoreCase(currentAnalysisPID)))
				&& 
				(!status.equalsIgnoreCase(ContainerStatus.PAUSED.getValue()) && 
				!status.equalsIgnoreCase(ContainerStatus.COMPLETED.getValue()) && 
				!status.equalsIgnoreCase(ContainerStatus.FAILED.getValue()) && 
				!status.equalsIgnoreCase(GenericPublishStatus.LOCKED.getValue()) && 
				!status.equalsIgnoreCase(GenericPublishStatus.DELETED.getValue())) 

				&&

				((status.equalsIgnoreCase(ContainerStatus.STOPPING.getValue()) && (pidStatus.equalsIgnoreCase("cancelled") || pidStatus.equalsIgnoreCase("failed") ||
						pidStatus.equalsIgnoreCase("completed")) ) 
				 || (status.equalsIgnoreCase(ContainerStatus.RUNNING.getValue()) && !pidStatus.equalsIgnoreCase("cancelled")) 
				 || (status.equalsIgnoreCase(ContainerStatus.RUNNING.getValue()) && pidStatus.equalsIgnoreCase("cancelled"))
				 || (status.equalsIgnoreCase(ContainerStatus.NOT_STARTED.getValue()) && !pidStatus.equalsIgnoreCase("cancelled"))
				 ||(status.equalsIgnoreCase(ContainerStatus.RESUMING.getValue()) && !pidStatus.equalsIgnoreCase("cancelled")))

				)  {
			// Used only as the divisor for overall progress. It stays null when there is no
			// workflow or the workflow has no module map.
			List<Module> moduleList = null;

			if (workflow != null) {
				Map<String, Module> map = workflow.getModules();
				if (map != null) {
					moduleList = new ArrayList<Module>(workflow.getModules().values());
				} else { 
					logger.info(" Workflow modules is empty");
				}
			}
			Integer analysisOverallProgressPerc = 0;
			Integer moduleCount = 0;

			// Collects every module processed so far in this message. Each updateAnalysis call
			// therefore receives the statuses of all earlier modules as well as the current one.
			Set<ModuleStatus> moduleNewStatuses = new HashSet<ModuleStatus>();

			logger.info(" AnalysisStatus pid status : " + analysisStatus.getPidStatus());

			List<com.taldetec.ngs.ws.data.Module> modules = analysisStatus
					.getModules();

			// A null or empty module list updates nothing, not even the analysis status from the
			// pid status.
			if (null != modules && modules.size() > 0) {

				int index = 0;

				for (com.taldetec.ngs.ws.data.Module module : modules) {

					String khModuleName = module.getName();

					logger.info(" K&H modules " + index + ") " + khModuleName 
							+ ", Progress : " + module.getPercentage()
							+ ", Status : " + module.getStatus());

					if (khModuleName != null && !khModuleName.isEmpty()) {

						moduleCount++;
						// Progress is recomputed from scratch for each reported module, not
						// carried over from the previous one.
						analysisOverallProgressPerc = 0;

						ModuleStatus moduleStatus = null;
						try {
							// Exceptions from processModule, including DAO failures in QC loading,
							// are logged and rethrown. This ends the loop, so the remaining
							// modules of the message are not processed.
							moduleStatus = processModule(module, analysis, workflow);
						} catch (Exception e) {
							logger.error(":::::::: " + e, e);
							throw e;
						}
						logger.info(" processModule Module name = " + moduleStatus.getModuleName() + ", Progress : "
								+ moduleStatus.getProgress());

						// Sums the stored module progress values. A stored entry is skipped only
						// when both its name and its progress equal the new status, so the
						// unchanged value is not counted twice. For example, stored A=80 and B=100
						// with a message reporting A=80 gives 100 plus the new 80, which is 180.
						Set<ModuleStatus> moduleStatuses = analysis.getModuleStatuses();
						if (moduleStatuses != null) {
							int count = 0;
							for (ModuleStatus mStatus : moduleStatuses) {
								logger.info(" " + count + ") Analysis Module name = " + mStatus.getModuleName() + ", Progress : "
										+ mStatus.getProgress());
								// if values remains same from db, there is no need to re calculate overall percentage

								if (!moduleStatus.getModuleName().equals(
										mStatus.getModuleName()) ||
										!moduleStatus.getProgress().equals(
												mStatus.getProgress())) {

									analysisOverallProgressPerc += mStatus
											.getProgress();
								}

								count++;
							}
						}
						// Adds the freshly reported progress of the current module.
						analysisOverallProgressPerc += moduleStatus.getProgress();


						moduleNewStatuses.add(moduleStatus);
						// The sum is divided by the workflow's module count with integer division.
						// For example, 250 over 3 modules gives 83. Without a module list, the raw
						// sum is passed on as the percentage.
						if (moduleList != null && moduleList.size() > 0) {
							if (moduleList.size() == 0) {
								logger.info(" No Modules found for given workflow.");
							} else {
								logger.info(" " + moduleList.size() + " Modules found for given workflow.");
							}

							logger.info(" Analysis analysisOverallProgressPerc = " + analysisOverallProgressPerc);

							analysisOverallProgressPerc = analysisOverallProgressPerc / moduleList.size();

							logger.info(" Analysis analysisOverallProgressPerc / moduleList.size() = " + analysisOverallProgressPerc);
						}

						logger.info("Version 2 (before saving analysis obj): "+container.getVersion());
						// The analysis must be saved first, because updateAnalysisContainer
						// averages the progress and reads the status of every analysis in the
						// container.
						updateAnalysis(analysisID, moduleNewStatuses,
								analysisOverallProgressPerc, pidStatus, pid);
						logger.info(" Analysis status has been updated for Analysis " + analysisID );
						logger.info("Version 3(after saving analysis obj): "+container.getVersion());

						// The container is recomputed after every named module, so a message with
						// three named modules triggers three container updates.
						updateAnalysisContainer(analysisID, analysisDirectory);

						logger.info(" Container status has been updated for analysis " + analysisID );
					} else {
						logger.info(" Skiping K&H modules with empty name " + index + ") " + khModuleName
								+ ", Progress : " + module.getPercentage()
								+ ", Status : " + module.getStatus());

						logger.info("Version else 2 (before saving analysis obj): "+container.getVersion());
						// A module without a name carries no progress, so only the pid and the
						// status derived from the pid status are written. The module statuses stay
						// as stored.
						updateAnalysisStatus(analysisID,  pidStatus, pid);
						logger.info(" Analysis status ("+ pidStatus + ") has been updated for Analysis " + analysisID );
						logger.info("Version else 3 (after saving analysis obj): "+container.getVersion());
						updateAnalysisContainer(analysisID,analysisDirectory);

						logger.info(" Container status ("+ pidStatus + ") has been updated for analysis " + analysisID );
					}

					index++;
				}
			}
		}
	}

	/**
	 * Maps the pid status to an analysis status, and records the terminal timestamps and the
	 * ANALYZED stage on the passed entity. Only the exact lowercase values "completed", "failed"
	 * and "cancelled" are terminal. Any other value, including one in different case, gives
	 * STARTED and leaves the entity unchanged.
	 */
	private String calculateAnalysisOverallStatus(Analysis analysis, String pidStatus) {
		String analysisOverallStatus = Constants.AnalysisStatus.STARTED.getValue();
		Date currentDate = new Date();

		if (pidStatus.equals("completed") || pidStatus.equals("failed") || pidStatus.equals("cancelled") ) {

			if(pidStatus.equals("completed")){

				analysis.setCompletedOn(currentDate);
				analysisOverallStatus = Constants.AnalysisStatus.COMPLETED
						.getValue();
			}else if(pidStatus.equals("failed")){
				analysis.setFailedOn(currentDate);
				analysisOverallStatus = Constants.AnalysisStatus.FAILED
						.getValue();
			}else if(pidStatus.equals("cancelled")) {
				analysisOverallStatus = Constants.AnalysisStatus.STOPPED
						.getValue();
			}

			// Set for all three terminal values. "cancelled" becomes STOPPED and records neither a
			// completed nor a failed time.
			analysis.setStage(AnalysisStage.ANALYZED.getValue());
		}

		return analysisOverallStatus;
	}

	/**
	 * Reloads the analysis through the DAO, sets the pid, and derives the new status, which also
	 * sets the timestamps. It saves only when there is no stored progress yet, the progress
	 * differs, or the status differs ignoring case. For example, stored 40 and STARTED, with new
	 * values 40 and STARTED, causes no save call. Both DAO exception types are wrapped in a plain
	 * Exception.
	 */
	private void updateAnalysis(String analysisID,
			Set<ModuleStatus> moduleNewStatuses,
			Integer analysisOverallProgressPerc, String pidStatus, String pid) throws Exception {

		try {

			Analysis analysisFromDB = analysisDAO
					.getAnalysisById(analysisID);
			analysisFromDB.setPid(pid);
			String analysisOldOverallStatus = analysisFromDB
					.getStatus();
			Integer analysisOldOverallProgressPerc = analysisFromDB
					.getOverallProgress();
			String analysisOverallStatus = calculateAnalysisOverallStatus(analysisFromDB, pidStatus);

			if (null != analysisOldOverallProgressPerc) {
				if (analysisOldOverallProgressPerc
						.intValue() != analysisOverallProgressPerc
						.intValue()) {
					saveAnalysis(analysisFromDB,
							analysisOverallStatus, analysisOverallProgressPerc,
							moduleNewStatuses);
				} else if (!analysisOverallStatus
						.equalsIgnoreCase(analysisOldOverallStatus)) {
					saveAnalysis(analysisFromDB,
							analysisOverallStatus, analysisOverallProgressPerc,
							moduleNewStatuses);
				}
			} else {
				saveAnalysis(analysisFromDB,
						analysisOverallStatus, analysisOverallProgressPerc,
						moduleNewStatuses);
			}
		} catch (GRDatabaseException e) {
			logger.error(" Error while updating analysis status", e);
			throw new Exception(
					"Error while updating analysis status", e);
		} catch (GREntityNotFoundException e) {
			logger.error(" Error while updating analysis status", e);
			throw new Exception(
					"Error while updating analysis status", e);
		}
	}

	/**
	 * Unlike updateAnalysis, this always saves. It keeps the stored overall progress unless the
	 * derived status is COMPLETED, in which case progress becomes 100. It passes null module
	 * statuses, so saveAnalysis leaves the analysis's module set as it is.
	 */
	private void updateAnalysisStatus(String analysisID,
			String pidStatus, String pid) throws Exception {

		logger.info(" Updateing analysis status as :: " + pidStatus + ", for analysis id : " + analysisID );
		try {

			Analysis analysisFromDB = analysisDAO
					.getAnalysisById(analysisID);

			analysisFromDB.setPid(pid);
			String analysisOverallStatus = calculateAnalysisOverallStatus(analysisFromDB, pidStatus);
			Integer progress = analysisFromDB
					.getOverallProgress();
			if(Constants.AnalysisStatus.COMPLETED.getValue().equals(analysisOverallStatus)){
				logger.info(" Existing progress of ananlysis : " + progress );
				progress= 100;
			}

			logger.info(" progress of ananlysis : " + progress );

			saveAnalysis(analysisFromDB,
					analysisOverallStatus, progress,
					null);

		} catch (GRDatabaseException e) {
			logger.error(" Error while updating analysis status", e);
			throw new Exception(
					"Error while updating analysis status", e);
		} catch (GREntityNotFoundException e) {
			logger.error(" Error while updating analysis status", e);
			throw new Exception(
					"Error while updating analysis status", e);
		}
	}

	/**
	 * The credit is taken from the container loaded in updateAnalysisContainer and later written
	 * onto a freshly reloaded instance in saveAnalysisContainer. When no credit is stored yet, the
	 * configured amount becomes the starting value.
	 */
	private Integer calculateCreditsForAnalysisContainer(Container container) {
		Integer consolidatedCreditSpent = container
				.getConsolidatedCreditSpent();

		if (null == consolidatedCreditSpent) {
			consolidatedCreditSpent = analysisCreditPointsForStorageAndRun;
		} else {
			consolidatedCreditSpent = consolidatedCreditSpent
					+ analysisCreditPointsForStorageAndRun;
		}

		return consolidatedCreditSpent;
	}

	/**
	 * Resolves the reported module to a workflow module name through the key "<name>.ini". For
	 * example, "Alignment" looks up "Alignment.ini", and the key itself is the name when the
	 * workflow maps nothing. A failed status lookup is treated as a first report, and a new
	 * ModuleStatus is built.
	 */
	private ModuleStatus processModule(com.taldetec.ngs.ws.data.Module module,
			Analysis analysis, Workflow workflow) throws Exception {

		String workflowModuleName = module.getName();
		StringBuffer moduleKey = new StringBuffer(workflowModuleName
				+ ".ini");
		String moduleNameStr = workflow.getModuleNameByKey(moduleKey.toString());
		if (moduleNameStr == null) {
			moduleNameStr = moduleKey.toString();
		}

		logger.info("moduleNameStr = " + moduleNameStr);
		ModuleStatus moduleStatus = null;
		try {
			moduleStatus = moduleStatusDAO.getModuleStatusByName(
					analysis.getId(), moduleNameStr);
		} catch (Exception e) {
			logger.info(" Module status not found for Module "
					+ moduleNameStr + " of Analysis "
					+ analysis.getId()
					+ ". It means this module is coming first time for " +
					"status update. So creating new module status object");
		}
		// For a new record, the stored status is the reported status, or "" when none is reported.
		// The three branches below for "started", "completed" and "failed" apply only to records
		// that already existed.
		if (null == moduleStatus) {
			moduleStatus = new ModuleStatus();
			moduleStatus.setModuleName(moduleNameStr);
			moduleStatus.setAnalysis(analysis);
			String status = module.getStatus() != null ? module.getStatus() : "";
			moduleStatus.setStatus(status);

			if (status.equals("completed")) {
				moduleStatus.setStartTime(new Date());
				moduleStatus.setEndTime(new Date());

				// New modules load QC metrics for these eight names; the completed branch below
				// checks the same eight.
				if (moduleStatus.getModuleName().equalsIgnoreCase("QC Module Tumor")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Normal")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Child")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Father")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Mother")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Control")
						|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Sample")) {
					//load qc metric results to db if available
					logger.info(" process qc metrics load for module::" + moduleStatus.getModuleName());
					// QC loading happens in the caller's transaction. Its exceptions propagate out
					// of processModule and stop the message loop.
					loadQCMetricResult(analysis);
				}

			}

		} else if ("started".equals(module.getStatus())) {

			// A repeated "started" report keeps the first start time.
			if (moduleStatus.getStartTime() == null) {
				moduleStatus.setStartTime(new Date());
			}

		} else if ("completed".equals(module.getStatus())) {

			// End and start times are filled only when missing. The QC metrics, however, are
			// loaded again on every "completed" report for a QC module.
			if (moduleStatus.getEndTime() == null) {
				moduleStatus.setEndTime(new Date());
			}

			if (moduleStatus.getStartTime() == null) {
				moduleStatus.setStartTime(new Date());
			}

			if (moduleStatus.getModuleName().equalsIgnoreCase("QC Module Tumor")
					|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Normal")
					|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module")
					|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Child")
					|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Father")
					|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Mother")
					|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Control")
					|| moduleStatus.getModuleName().equalsIgnoreCase("QC Module Sample")) {
				//load qc metric results to db if available
				logger.info(" process qc metrics load for module::" + moduleStatus.getModuleName());
				loadQCMetricResult(analysis);

			}

		} else if ("failed".equals(module.getStatus())) {
			// When an existing record fails without ever having been started, its start time is
			// set equal to its end time, so both show the failure moment.
			if (moduleStatus.getEndTime() == null) {
				moduleStatus.setEndTime(new Date());
				if (moduleStatus.getStartTime() == null) {
					moduleStatus.setStartTime(moduleStatus.getEndTime());
				}
			}

		}

		// Progress comes from the message for any status except null or "not started", which reset
		// it to 0.
		if(null != module.getStatus() && !module.getStatus().equals("not started")){
			Integer currentProgress = new Integer(0);
			currentProgress =  module.getPercentage();

			logger.info(" module currentProgress : " + currentProgress );

			moduleStatus.setProgress(currentProgress);
			// getStatus here still holds the status stored before this update, or the one set
			// above for a new object, because the new status is only written below. A module
			// stored as "started" therefore gets a start time here only when it has none yet.
			if ("started".equalsIgnoreCase(moduleStatus.getStatus()) && moduleStatus.getStartTime() == null) {
				moduleStatus.setStartTime(new Date());
			}
		} else {
			moduleStatus.setProgress(0);
		}

		// A percentage of 100 forces "completed" whatever status was reported. Otherwise the
		// reported status is copied as is, including null.
		if(module.getPercentage() == 100 ){
			moduleStatus.setStatus("completed");
		}else{
			moduleStatus.setStatus(module.getStatus());
		}

		return moduleStatus;
	}

	/**
	 * Writes the status and the progress, and replaces the module status set only when a set is
	 * given, so a null keeps the stored modules. Persists through saveOrUpdate in the current
	 * transaction.
	 */
	private void saveAnalysis(Analysis analysis,
			String analysisOverallStatus,
			Integer analysisOverallProgressPerc, Set<ModuleStatus> newStatuses) throws GRDatabaseException {

		analysis.setStatus(analysisOverallStatus);
		analysis.setOverallProgress(analysisOverallProgressPerc);
		if (newStatuses != null) {
			analysis.setModuleStatuses(newStatuses);
		}
		
		analysisDAO.saveOrUpdate(analysis);

		int hashCode = newStatuses != null ? newStatuses
				.hashCode() : 0;

		logger.info(" Analysis " + analysis.getId() +

				" is updated where analysisOverallStatus="
				+ analysisOverallStatus
				+ ", analysisOverallProgressPerc="
				+ analysisOverallProgressPerc
				+ ", total updated module="
				+ hashCode);

	}

	/**
	 * Rolls all analyses of the container up into one container state. The default status is
	 * RUNNING. A failed analysis makes it FAILED, or PAUSED when the container is STOPPING; a
	 * stopped analysis makes it PAUSED. With one analysis, the QC status follows that analysis:
	 * null or QC_NA gives QC_NA, QC_FAILED gives QC_FAILED, QC_NOTSTARTED gives QC_NOTSTARTED, and
	 * any other value gives QC_PASSED.
	 */
	private void updateAnalysisContainer(String analysisID, String analysisDirectory)
			throws HibernateException, GRDatabaseException,
			GREntityNotFoundException {

		String containerQCStatus = null;
		String containerStage = null;
		boolean isQCExists = false;
		boolean isQCFailed = false;
		boolean isQCFinished = true;

		ContainerStatus containerStatus = ContainerStatus.RUNNING;

		Container container = analysisServiceHelper.getAnalysisContainer(analysisID);
		logger.info("Container version just after extracting: " + container.getVersion());
		String status = container.getStatus();
		// The credit total is computed here from the freshly loaded container and handed to
		// saveAnalysisContainer, which applies it to its own reload.
		Integer consolidatedCreditSpent = calculateCreditsForAnalysisContainer(container);
		Set<Analysis> analysisSet = getAnalysisesFromContainer(container);

		// The average uses integer division over every analysis in the set. A null progress adds 0
		// but still counts in the divisor. For example, 100, 50 and null give 150 / 3 = 50.
		int overallContainerPercentage = 0;

		for (Analysis analysisFromContainer : analysisSet) {
			Integer analysisPercentage = analysisFromContainer
					.getOverallProgress();
			if (null != analysisPercentage) {
				logger.info(" analysisPercentage.intValue() = " + analysisPercentage.intValue());
				overallContainerPercentage += analysisPercentage.intValue();
			}

			if (Constants.AnalysisStatus.FAILED.getValue().equalsIgnoreCase(
					analysisFromContainer.getStatus())) {
				if(status!=null && status.equalsIgnoreCase(ContainerStatus.STOPPING.getValue())){
					containerStatus=ContainerStatus.PAUSED;
				}else{
					containerStatus = ContainerStatus.FAILED;
				}
			}else if(Constants.AnalysisStatus.STOPPED.getValue().equalsIgnoreCase(
					analysisFromContainer.getStatus())){
				containerStatus=ContainerStatus.PAUSED;
			}

			if (null != analysisFromContainer
					.getQcStatus()) {
				if (QCStatus.QC_NA.getValue()
						.equalsIgnoreCase(
								analysisFromContainer
								.getQcStatus())) {
					isQCExists = false;
				} else {
					isQCExists = true;

					if (QCStatus.QC_FAILED.getValue()
							.equalsIgnoreCase(
									analysisFromContainer
									.getQcStatus())) {
						isQCFailed = true;
					} else if(QCStatus.QC_NOTSTARTED.getValue().equalsIgnoreCase(analysisFromContainer.getQcStatus())){
						isQCFinished = false;	
					}
				}
			}
		}

		if (!isQCExists) {
			containerQCStatus = QCStatus.QC_NA.getValue();
		} else if (isQCFailed) {
			containerQCStatus = QCStatus.QC_FAILED.getValue();
		} else if(isQCFinished){
			containerQCStatus = QCStatus.QC_PASSED.getValue();
		} else{
			containerQCStatus = QCStatus.QC_NOTSTARTED.getValue();	
		}

		logger.info(" Container QC status is " + containerQCStatus);

		if (analysisSet.size() > 0) {

			logger.info(" Container overallContainerPercentage = " + overallContainerPercentage);

			int avg = overallContainerPercentage
					/ analysisSet.size();

			logger.info(" Container  (overallContainerPercentage {"
					+ overallContainerPercentage + "} / analysisSet.size() {"
					+ analysisSet.size() + "}) = " + avg);

			overallContainerPercentage = avg;

			// Only an average of exactly 100 marks the container COMPLETED with stage
			// REVIEW_VARIANTS. This overrides a FAILED or PAUSED result chosen in the loop.
			if (overallContainerPercentage == 100) {

				containerStatus = ContainerStatus.COMPLETED;
				containerStage = Constants.ContainerStage.REVIEW_VARIANTS
						.getValue();
			}
		}

		// The stage stays null unless the container completed, and saveAnalysisContainer then
		// keeps the stored stage.
		saveAnalysisContainer(analysisID,analysisDirectory, container.getId(),
				overallContainerPercentage, containerQCStatus,
				containerStatus, containerStage, consolidatedCreditSpent);
	}

	/**
	 * Reloads the container by analysis id and applies the computed values. On a failed status it
	 * flags the container for lab directors, then saves. After a successful save, it acts only on
	 * a real status change to a terminal state or to 100%. Actions are mail by analysis type,
	 * upload of the job logs and the usage call.
	 */
	private Container  saveAnalysisContainer(String analysisID, String analysisDirectory, String containerId,
			int overallContainerPercentage, String containerQCStatus,
			ContainerStatus containerStatus, String containerStage,
			Integer consolidatedCreditSpent) throws GRDatabaseException,
	GREntityNotFoundException {

		Container container = analysisServiceHelper.getAnalysisContainer(analysisID);
		// Captured before the new status is set. Comparing against it makes the mail, log upload
		// and usage call happen only on the update that changes the status. For example, RUNNING
		// to COMPLETED triggers them, and a second COMPLETED update does not.
		String previousStatus = container.getStatus();

		container.setConsolidatedCreditSpent(consolidatedCreditSpent);
		container.setProgress(overallContainerPercentage);
		container.setOverallQCStatus(containerQCStatus);
		container.setStatus(containerStatus.getValue());

		if (null != containerStage) {
			container.setStage(containerStage);
		}
		try{
			//Flag a container for all users when failed.
			if(ContainerStatus.FAILED.getValue().equalsIgnoreCase(containerStatus.getValue())){
				// Flag failures are logged inside flagContainer, so the container save still runs.
				flagContainer(container);
			}else{
				logger.info(" **FLAG_CONTAINER** -- No need to flag a container as its status is "+containerStatus.getValue());
			}

			logger.info("Version 4 (before saving container obj): "+container.getVersion());	
			containerDAO.saveOrUpdate(container);
			logger.info("Version 5 (after saving container obj before flusing): "+container.getVersion());
			logger.info("Version 6 (after saving after flushing): "+container.getVersion());

		}catch(HibernateOptimisticLockingFailureException e){
			// On an optimistic lock failure the stale container leaves the session and the method
			// calls itself with the same values; this loads the container again, reapplies the
			// values on the newer version and takes the follow-up actions.
			logger.info(" CODE:11111 ::: Got optimistic lock retrying to save container.");
			containerDAO.getCurrentSession().evict(container);
			return saveAnalysisContainer(analysisID, analysisDirectory, containerId,
					overallContainerPercentage, containerQCStatus,
					containerStatus, containerStage, consolidatedCreditSpent);
		}
		// Read after the save. Types other than ANALYSIS and CNV_BASELINE send no mail, but still
		// upload logs and call the usage update.
		String analysisType = container.getAnalysisType();

		logger.info(" Analysis container with id " + container.getId()
				+ " updated where overallContainerPercentage="
				+ overallContainerPercentage + ", containerQCStatus="
				+ containerQCStatus + ", containerStatus="
				+ containerStatus.getValue() + ", containerStage="
				+ containerStage + ", consolidatedCreditSpent="
				+ consolidatedCreditSpent + ", version : " + container.getVersion());

		//Send analysis status in mail also, for completed and failed analysis, once when the container takes that status
		if (!containerStatus.getValue().equalsIgnoreCase(previousStatus) && (overallContainerPercentage == 100
				|| Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(
						container.getStatus())
						|| Constants.ContainerStatus.FAILED.getValue()
						.equalsIgnoreCase(container.getStatus())
						|| Constants.ContainerStatus.PAUSED.getValue()
						.equalsIgnoreCase(container.getStatus())))
		{
			//Note:: CNVBaseline mail also goes from here.

			if(Constants.ContainerStatus.PAUSED.getValue().equalsIgnoreCase(container.getStatus())){
				// A paused container sends no mail, but its job logs are still uploaded and the
				// usage call is still made.
				logger.info("No status mail for paused container..");
			}
			else if(analysisType.equalsIgnoreCase(ContainerAnalysisType.ANALYSIS.getValue())){
				logger.info("Sending mail for Analysis Status..");
				sendContainerCompletionMail(container);
			}

			else if(analysisType.equalsIgnoreCase(ContainerAnalysisType.CNV_BASELINE.getValue())){

				logger.info("Sending Mail for CNV_Baseline Status..");
				sendCNVBaselineMails(container);
			}

			// The job log folder is a sibling of the analysis directory. For example,
			// "/data/run/a1" looks in "/data/run/__drmaa_job_log_files__" for "a1_stdout.log" and
			// "a1_stderr.log", and uploads each one to "/data/run/a1/a1_stdout.log" or
			// "/data/run/a1/a1_stderr.log".
			File pathForOutAndErrorLogFile = new File(new File(
					analysisDirectory).getParentFile(),"__drmaa_job_log_files__");

			if(pathForOutAndErrorLogFile.exists()){

				// Each upload has its own catch, so a failed stdout upload neither blocks the
				// stderr upload nor the usage call below.
				EasyStorage storage = analysisServiceHelper.getEasyStorage(container, userGroupDAO);

				String fileBaseName = new File(analysisDirectory).getName();

				//Process StdOutLog File
				File srcStdOutFile = new File(pathForOutAndErrorLogFile,fileBaseName + "_stdout.log");
				if(srcStdOutFile.canRead()){

					try{
						File dstStdOutFile =  new File(analysisDirectory, fileBaseName + "_stdout.log");
						storage.upload(srcStdOutFile,dstStdOutFile);
					}catch (Exception e) {
						logger.error("Failure in moving drmaa process out log",e);
					}
				}

				//Process StdErrLog Files 
				File srcStdErrFile = new File(pathForOutAndErrorLogFile, fileBaseName+"_stderr.log");
				if(srcStdErrFile.canRead()){
					try{
						File dstStdErrFile =  new File(analysisDirectory, fileBaseName+"_stderr.log");
						storage.upload(srcStdErrFile, dstStdErrFile);
					}catch (Exception e) {
						logger.error("Failure in moving drmaa process out log",e);
					}
				}

			}
			
			// Called last, after mail and log handling, and runs asynchronously, so this method
			// returns without waiting for it.
			updateOrganizationUsage(containerId);

		}

		return container;
	}


	//API to update organization usage
	private void updateOrganizationUsage(final String containerId) {
		Thread callThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try{
					Thread.sleep(2000L);
					analysisServiceHelper.callE1ServicesAfterCompletion(containerId);
				} catch (Exception e) {
					logger.error(e);
				}
			}
		});
		callThread.start();
	}
	/**
	 * This method will generate mail to user on the basis of analysis status completed or failed for CNV_Baseline
	 * @param container
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	private void sendCNVBaselineMails(Container container) throws GRDatabaseException, GREntityNotFoundException {
		// Collects the container's distinct specimen names and picks the completed or failed
		// template by container status. It sends the mail to the creator on a separate thread.
		// When the creator cannot be found, it returns without sending. For any other status, the
		// subject and body start empty and only the contact and thank-you texts are appended.
		logger.info("*****INSIDE sendCNVBaselineMails()******");
		String messageSubject = "";
		String messageBody = "";

		Set<String> specimenNames = new HashSet<String>();
		Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
		if (analysisSpecimens != null && !analysisSpecimens.isEmpty()) {
			for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
				AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
				// Each analysis-specimen mapping costs one specimen lookup, and the set drops
				// repeated names.
				Specimen specimen =  specimenDAO.getSpecimenById(analysisSpecimen.getAnalysisSpecimenId().getSpecimenId());
				logger.info("Samples ID  ::::: " + specimen.getId()  + "Sample Name :::: " + specimen.getName());
				specimenNames.add(specimen.getName());
				logger.info("Analysis Name added is :: " + analysisSpecimenPK.getAnalysis().getName());
			}
		}

		User createdByUser = userDAO.getUserById(container
				.getCreatedBy());

		String containerName = container.getName();
		String createdByUserName = null;
		if (createdByUser != null) {
			createdByUserName = createdByUser.getFullName();
		} else {
			logger.info(" Created By User is null");
			return;
		}

		// Reloads the mail texts from disk into the shared static field before any template is
		// read.
		getPropertiesFile();

		if (Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())){

			logger.info("Inside CNVBaseline completed ");
			// Template arguments in order: creator name, container name twice, the creating user's
			// creation date, and the comma-joined specimen names.
			messageSubject = String.format(
					properties.getProperty("CNVBaselineCompleteSubject"),
					containerName);

			messageBody = String.format(properties.getProperty("CNVBaselineCompleteBody"),
					createdByUserName, containerName, containerName, 
					createdByUser.getCreatedOn(),getListAsString(specimenNames));
			logger.info("Sending CNVBaseline completed mail ");

		} else if(Constants.ContainerStatus.FAILED.getValue().equalsIgnoreCase(container.getStatus())){


			logger.info("Inside CNVBaseline failed");
			messageSubject = String.format(
					properties.getProperty("CNVBaselineFailedSubject"),
					containerName);

			messageBody = String.format(properties.getProperty("CNVBaselineFailedBody"),
					createdByUserName, containerName, containerName, 
					createdByUser.getCreatedOn(),getListAsString(specimenNames));
			logger.info("Sending CNVBaseline failed mail ");

		}
		messageBody = messageBody + "<br><br>" + String.format(
				properties
				.getProperty("contactUsAtText"));

		messageBody = messageBody + "<br><br>" + String.format(
				properties
				.getProperty("ThankYouTeamMessage"));

		logger.info("Message Body : " + messageBody);

		logger.info("CNVBaline fail mail sent to "+createdByUser.getEmailId()+
				"Having Samples : "+ getListAsString(specimenNames));

		// Final copies are needed so the anonymous Runnable can capture the values.
		final String emailId = createdByUser.getEmailId();
		final String messageSub = messageSubject;
		final String messageBod = messageBody;

		// Sending runs on its own thread, so a mail failure is only logged and never affects the
		// status update.
		Thread sendMailThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try{
					logger.info("emailId : " + emailId);
					logger.info("messageSub : " + messageSub);
					logger.info("messageBod : " + messageBod);
					com.taldetec.ionreporter.services.util.Util.sendEmail(null, emailId, null, null,
							messageSub, messageBod);

					logger.info("Mail send for CNVBaseline..");

				} catch (Exception ex) {
					logger.error(" Failed to send container completion mail with exception ", ex);
				}
			}
		});
		sendMailThread.start();

	}
	/**
	 * Attaches a flag on the container for each user of the container's folder who holds the
	 * LAB_DIR role. DAO exceptions are logged and not rethrown, so the container save continues.
	 */
	private void flagContainer(Container container){
		logger.info(" **FLAG_CONTAINER** -- Flagging a container for all users as it is failed.");
		Set<String> roleNames = new HashSet<String>();
		roleNames.add(User_Roles.LAB_DIR.getValue());
		try{
			List<User> usersByFolder = userDAO.getUsersByFolder(container.getFolderId(),roleNames);
			if(usersByFolder!=null && !usersByFolder.isEmpty()){
				for(User user:usersByFolder){
					versionEntityFlagDAO.attachFlagToVersionEntity(Container.class, container.getId(), user.getId());
				}
				logger.info(" **FLAG_CONTAINER** -- Flagged successfully.");
			}else{
				logger.warn(" **FLAG_CONTAINER** -- Container is not accessible to any user, something is wrong.");
			}


		}catch(GRDatabaseException e){
			logger.error(" **FLAG_CONTAINER** -- GRDatabaseException occured while flagging a container",e);
		}catch(GREntityNotFoundException e){
			logger.error(" **FLAG_CONTAINER** -- GREntityNotFoundException occured while flagging a container",e);
		}
	}
	/**
	 * Collects the analyses behind every analysis-specimen mapping. An analysis mapped to several
	 * specimens appears once, as far as Analysis equality allows. An empty mapping set gives an
	 * empty result, so the container average is skipped.
	 */
	private Set<Analysis> getAnalysisesFromContainer(Container container) {
		Set<Analysis> analysisSet = new HashSet<Analysis>();

		Set<AnalysisSpecimen> analysisSpecimens = container
				.getAnalysisSpecimens();
		for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
			AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen
					.getAnalysisSpecimenId();
			Analysis analysisFromContainer = analysisSpecimenPK
					.getAnalysis();
			analysisSet.add(analysisFromContainer);
		}
		return analysisSet;
	}

	/**
	 * The QC folder is resolved beside the analysis path. For example, a path of
	 * "/data/a1/outputs" with child "outputs/QcmoduleActorTumor-00" searches
	 * "/data/a1/outputs/QcmoduleActorTumor-00". When no report is found or any error occurs, null
	 * is returned after logging.
	 */
	private File getQCResultFile(Analysis analysis, String child){
		File qcResultsFile =  null;
		try{
			File qcResultsFileFolder = new File(new File(analysis.getFilePath())
			.getParentFile(), child);
			qcResultsFile = getQCModuleResultFile(qcResultsFileFolder.getAbsolutePath());
			logger.info("QC results file: " +qcResultsFile.getAbsolutePath());
		}catch(Exception e){
			logger.error("Unable to find qc results file: analysis path=" + analysis.getFilePath()+ " : child dir="+child);
			return null;
		}
		return qcResultsFile;
	}
	/**
	 * @param analysis
	 * @throws Exception
	 */
	private void loadQCMetricResult(Analysis analysis)
			throws Exception {

		// Chooses the QC folders by the workflow application type. Tumor-normal uses Tumor for the
		// primary specimen and Normal for the others. Paired-sample uses Sample and Control. The
		// screener uses Proband, Father or Mother. Any other type reads the single
		// QcmoduleActor-00 folder.
		logger.info(" entered load qc metrics results ::");

		String applicationType = analysisServiceHelper.getWorkflowApplicationType(analysis);

		List<QCMetricResult> results = new ArrayList<QCMetricResult>();

		Container container = analysisServiceHelper.getAnalysisContainer(analysis.getId());

		logger.info(" application type for loading metrics::" + applicationType);

		if (applicationType.equalsIgnoreCase(WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING.getValue())) {

			String primarySpecimen = container.getPrimarySpecimen();
			Map<File, String> qcResultsFiles = new HashMap<File, String>();
			List<String> analysisSpecimens = containerDAO.getAnalyzedSpecimens(analysis.getId(),
					container.getId());
			if(null!=analysisSpecimens){
				for (String analysisSpecimen : analysisSpecimens) {
					File qcResultsFile =  null;
					if(analysisSpecimen.equalsIgnoreCase(primarySpecimen)){
						qcResultsFile = getQCResultFile(analysis, "outputs/QcmoduleActorTumor-00");
					}else{
						qcResultsFile = getQCResultFile(analysis, "outputs/QcmoduleActorNormal-00");
					}

					if (qcResultsFile != null) {
						// The map is keyed by report file. Two specimens that resolve to the same
						// folder, such as two non-primary tumor-normal specimens, keep only the
						// last specimen for that file.
						qcResultsFiles.put(qcResultsFile, analysisSpecimen);
					}
				}
			}
			loadQCMetricResultforTumNorSeqGDSSeqWorkflow(qcResultsFiles,
					analysis, results);

		} else if (applicationType.equalsIgnoreCase(WorkflowApplicationType.PAIRED_SAMPLE_RESEQUENCING.getValue())) {

			// Same pattern as tumor-normal, with Sample for the primary specimen and Control for
			// all others.
			String primarySpecimen = container.getPrimarySpecimen();
			Map<File, String> qcResultsFiles = new HashMap<File, String>();
			List<String> analysisSpecimens = containerDAO.getAnalyzedSpecimens(analysis.getId(),
					container.getId());
			if(null!=analysisSpecimens){
				for (String analysisSpecimen : analysisSpecimens) {
					File qcResultsFile =  null;
					if(analysisSpecimen.equalsIgnoreCase(primarySpecimen)){
						qcResultsFile = getQCResultFile(analysis, "outputs/QcmoduleActorSample-00");
					}else{
						qcResultsFile = getQCResultFile(analysis, "outputs/QcmoduleActorControl-00");
					}

					if (qcResultsFile != null) {
						qcResultsFiles.put(qcResultsFile, analysisSpecimen);
					}
				}
			}
			loadQCMetricResultforTumNorSeqGDSSeqWorkflow(qcResultsFiles,
					analysis, results);

		} else if (applicationType.equalsIgnoreCase(WorkflowApplicationType.GENETIC_DISEASE_SCREENER_RESEQUENCEING.getValue())) {

			String primarySpecimen = container.getPrimarySpecimen();
			Map<File, String> qcResultsFiles = new HashMap<File, String>();
			List<String> analysisSpecimens = containerDAO.getAnalyzedSpecimens(analysis.getId(),
					container.getId());

			if(null!=analysisSpecimens){
				for (String analysisSpecimen : analysisSpecimens) {
					File qcResultsFile =  null;
					// The relationship is fetched for every specimen, including the primary one,
					// but it is used only for non-primary specimens.
					String relation = specimenRelationDAO.getRelationship(container.getId(),analysisSpecimen);

					if(analysisSpecimen.equalsIgnoreCase(primarySpecimen)){
						qcResultsFile = getQCResultFile(analysis, "outputs/QcmoduleActorProband-00");
					}else if(null!=relation){
						if(relation.equalsIgnoreCase(SConstants.FATHER_RELATIONSHIP_KEY)){
							qcResultsFile = getQCResultFile(analysis, "outputs/QcmoduleActorFather-00");
						}else{
							qcResultsFile = getQCResultFile(analysis, "outputs/QcmoduleActorMother-00");
						}
					}

					if (qcResultsFile != null) {
						qcResultsFiles.put(qcResultsFile, analysisSpecimen);
						logger.info(" qc o/p folder for relation :" + relation + " :" + qcResultsFile.getAbsolutePath());
					}else{
						logger.info(" qc o/p folder not found for relation :" + relation);
					}
				}
			}

			loadQCMetricResultforTumNorSeqGDSSeqWorkflow(qcResultsFiles,
					analysis, results);

		} else {
			File qcResultsFile =  null;
			qcResultsFile = getQCResultFile(analysis, "outputs/QcmoduleActor-00");

			if(qcResultsFile != null){
				logger.info(" qc o/p folder for relation single sample:" + qcResultsFile.getAbsolutePath());
			}else{
				logger.info(" qc o/p folder not found for single sample :");
			}
			// Called even when no report was found. The next method then sets the QC status from
			// the application type.
			loadQCMetricResultforNormalWorkflow(qcResultsFile,container,analysis, results, applicationType);
		}
	}

	/**
	 * Spring's proxy does not intercept calls to private methods, so this annotation has no
	 * effect, and the work joins doStatusUpdate's transaction. Every parsed metric is tagged with
	 * the first analyzed specimen. A missing report gives QC_NA for ANNOTATION workflows and
	 * QC_NOTSTARTED for all others.
	 */
	@Transactional
	private void loadQCMetricResultforNormalWorkflow(File qcResultsFile, Container container,
			Analysis analysis, List<QCMetricResult> results, String applicationType )
					throws Exception {
		if (null != qcResultsFile && qcResultsFile.exists()) {
			String analysisSpecimen=null;
			List<String> analysisSpecimens = containerDAO.getAnalyzedSpecimens(analysis.getId(), container.getId());

			if(null!=analysisSpecimens && analysisSpecimens.size()>0){
				analysisSpecimen =analysisSpecimens.get(0);
			}
			// The results parameter is replaced by the freshly parsed list, so the caller's list
			// stays unchanged.
			results = parseQCMetricResult(analysis, qcResultsFile, analysisSpecimen);
			qcMetricResultDAO.saveOrUpdate(results);

			logger.info(" QC metric results saved");
			setAnalysisQCStatus(analysis, results);

		} else {
			logger.info(" QC Results File does not exist ");
			if (applicationType.equals(WorkflowApplicationType.
					ANNOTATION.getValue())) {
				analysis.setQcStatus(QCStatus.QC_NA
						.getValue());
			} else {
				analysis.setQcStatus(QCStatus.QC_NOTSTARTED
						.getValue());
			}
		}
	}

	/**
	 * One failed metric is enough for QC_FAILED. An empty result list leaves qcPass true, so it
	 * gives QC_PASSED.
	 */
	private void setAnalysisQCStatus(Analysis analysis,
			List<QCMetricResult> results) {
		boolean qcPass =  true;

		for (QCMetricResult result : results) {
			if (!result.isMetricPassed()) {
				qcPass = false;
				break;
			}
		}

		if (qcPass) {
			analysis.setQcStatus(QCStatus.QC_PASSED
					.getValue());
		} else {
			analysis.setQcStatus(QCStatus.QC_FAILED
					.getValue());
		}

	}

	/**
	 * Reads the report line by line and skips lines starting with "#". For each remaining line,
	 * the constructor receives fields 1, 0, 2 and 4, the pass flag from field 3, field 5, and the
	 * analysis. For example, "a\tb\tc\tpass\td\te" gives (b, a, c, d, true, e). A non-null
	 * specimen is set on every result.
	 */
	private List<QCMetricResult> parseQCMetricResult(Analysis analysis,
			File qcResultsFile,
			String analysisSpecimen) throws Exception {
		List<QCMetricResult> results = new ArrayList<QCMetricResult>();
		logger.info(" QC Results File exist at " + qcResultsFile.getAbsolutePath());
		BufferedReader reader = null;

		String line = null;

		try {
			reader = new BufferedReader(new FileReader(qcResultsFile));

			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#")) {
					continue;
				}

				// A non-comment line with fewer than six tab-separated fields, including an empty
				// one, is skipped. Field 3 counts as passed only when it equals PASS, ignoring case.
				String[] lineInputs = line.split("\t");
				if (lineInputs.length < 6) {
					continue;
				}

				QCMetricResult result = new QCMetricResult(lineInputs[1],
						lineInputs[0], lineInputs[2],
						lineInputs[4], new Boolean(lineInputs[3]
								.equalsIgnoreCase("PASS")), lineInputs[5], analysis);

				if (null != analysisSpecimen) {
					result.setSpecimen(analysisSpecimen);
				}

				results.add(result);

				logger.info(" Added QC metric " + lineInputs[1]);
			}

			// Closing here and again in finally does no harm, because a second close on a closed
			// BufferedReader has no effect.
			reader.close();

		} catch (IOException e) {
			if (reader != null) {
				reader.close();
			}
			logger.error(" Error in parsing QC Metric REsult file for analysis "
					+ analysis);
			// IO errors are wrapped in a plain Exception that names the analysis. It propagates
			// through processModule and stops the message.
			throw new Exception("Error in parsing QC Metric REsult file for analysis "
					+ analysis, e);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return results;
	}

	/**
	 * The same proxy rule applies, so this runs in the caller's transaction. An empty map does
	 * nothing and leaves the QC status untouched. A save failure is logged and rethrown. The QC status
	 * comes from the results of all files found, or is QC_NOTSTARTED when none existed.
	 */
	@Transactional
	private void loadQCMetricResultforTumNorSeqGDSSeqWorkflow(
			Map<File, String> qcResultsFiles,
			Analysis analysis,
			List<QCMetricResult> results)
					throws Exception {
		boolean qcResultsFilesExist = false;

		if (!qcResultsFiles.isEmpty()) {
			// Files are visited in HashMap order, and every parsed metric is added to the caller's
			// results list.
			for (File qcResultsFile: qcResultsFiles.keySet()) {
				if (null != qcResultsFile && qcResultsFile.exists()) {
					qcResultsFilesExist = true;

					String analysisSpecimen = qcResultsFiles.get(qcResultsFile);

					results.addAll(parseQCMetricResult(analysis, qcResultsFile,
							analysisSpecimen));
				} else {
					logger.info(" QC Results File does not exist "
							);
				}
			}
			try{
				// The accumulated list is saved even when none of the files existed, so an empty
				// list can reach the DAO.
				qcMetricResultDAO.saveOrUpdate(results);
			}catch(Exception e){
				logger.error("Exception while saving qc metric results for analysis",e);
				throw e;
			}
			if (qcResultsFilesExist) {
				logger.info(" updating status when one or more QC files exist");
				setAnalysisQCStatus(analysis, results);
			} else {
				logger.info(" updating status when both QC files do not exist");
				analysis.setQcStatus(QCStatus.QC_NOTSTARTED
						.getValue());
			}
		}
	}

	/**
	 * Returns null when the path does not exist or is not a directory. java.io.File gives no
	 * ordering guarantee for listFiles, so when several reports exist, the one returned depends on
	 * the listing order.
	 */
	private File getQCModuleResultFile(String outputFolderPath) {

		File qcModuleActor =  new File(outputFolderPath);

		if(qcModuleActor.exists() && qcModuleActor.isDirectory()){
			File[] qcModuleResultsFiles  = qcModuleActor.listFiles();
			if(null!=qcModuleResultsFiles){
				for(File qcModuleResultFile: qcModuleResultsFiles){
					if(qcModuleResultFile.isDirectory()){
						// The search descends into subdirectories and gives back the first report
						// found, going on with the other entries when one holds none. The report
						// file is matched by name ignoring case.
						File found = getQCModuleResultFile(qcModuleResultFile.getAbsolutePath());
						if(found != null){
							return found;
						}
					}else if(qcModuleResultFile.getName().equalsIgnoreCase("qcmodule.report.tsv")){
						return qcModuleResultFile;
					}
				}
			}
		}
		return null;
	}

	/**
	 * This method will generate mail for completed or failed analysis.
	 *
	 * @param container
	 */
	private void sendContainerCompletionMail(Container container) {
		// Builds the completed or failed mail from the message templates and sends it to the
		// container creator on a separate thread. Any exception while building the mail is caught
		// and logged at the end, so a mail problem never fails the container update.
		try {
			String messageSubject = "";
			String messageBody = "";

			getPropertiesFile();

			logger.info(" Reading data for sending mail ");

			// Set on the container just before formatting. Both templates use it as the completion
			// date.
			container.setAnalysisCompletedDate(new Date());

			User createdByUser = 
					userDAO.getUserById(container
							.getCreatedBy());

			String containerName = container.getName();
			String createdByUserName = null;
			if (createdByUser != null) {
				createdByUserName = createdByUser.getFullName();
			} else {
				logger.info(" Created By User is null");
			}

			createdByUser.getEmailId();

			GRWorkflow workflow = container.getWorkflow();
			String workflowName = workflow.getName();
			workflow.getDescription();

			logger.info(" Checking for the analysis status");

			if (Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())){
				logger.info(" Creating mail subject for completed analysis");
				messageSubject = String.format(
						properties.getProperty("AnalysisCompletedEmailSubject"),
						containerName);

				logger.info(" Creating mail body for completed analysis");

				// The helper describes the container's samples and their relationships. It is
				// inserted as the fourth template argument.
				String sampleRelationshipStr = analysisServiceHelper.getSampleRelation(container);

				// Arguments in order: creator name, container name twice, sample relationships,
				// workflow name, and the created and completed dates in the configured format. The
				// failed template takes the container status as an eighth argument.
				messageBody = String.format(properties.getProperty("AnalysisCompletedEmailBody"),
						createdByUserName, containerName, containerName, sampleRelationshipStr, workflowName,
						EntityUtils.formatDate(container.getCreatedOn(),version_properties.getProperty("dateFormatForContainerCompletionMail")),
						EntityUtils.formatDate(container.getAnalysisCompletedDate(),version_properties.getProperty("dateFormatForContainerCompletionMail")));

				messageBody = messageBody + "<br><br>" + String.format(
						properties.getProperty("contactUsAtText"));
				logger.info(" Reading data for sending mail 11");
				messageBody = messageBody + "<br><br>" + String.format(
						properties.getProperty("ThankYouTeamMessage"));


			} else if(Constants.ContainerStatus.FAILED.getValue().equalsIgnoreCase(container.getStatus()) ){

				logger.info(" Creating mail subject for failed analysis");
				messageSubject = String.format(
						properties.getProperty("AnalysisFailedEmailSubject"),
						containerName);

				logger.info(" Creating mail body for failed analysis");

				String sampleRelationshipStr = analysisServiceHelper.getSampleRelation(container);

				messageBody = String.format(properties.getProperty("AnalysisFailedEmailBody"),
						createdByUserName, containerName, containerName, sampleRelationshipStr, workflowName,
						EntityUtils.formatDate(container.getCreatedOn(), version_properties.getProperty("dateFormatForContainerCompletionMail")),
						EntityUtils.formatDate(container.getAnalysisCompletedDate(), version_properties.getProperty("dateFormatForContainerCompletionMail")),
						container.getStatus());

				messageBody = messageBody + "<br><br>" + String.format(
						properties
						.getProperty("contactUsAtText"));

				messageBody = messageBody + "<br><br>" + String.format(
						properties
						.getProperty("ThankYouTeamMessage"));

			}

			logger.info(" Mail data created successfully");
			getCCRecievers(container);
			final String emailId = createdByUser.getEmailId();
			final String messageSub = messageSubject;
			final String messageBod = messageBody;

			Thread sendMailThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try{
						logger.info("emailId : " + emailId);
						logger.info("messageSub : " + messageSub);
						logger.info("messageBod : " + messageBod);
						com.taldetec.ionreporter.services.util.Util.sendEmail(null, emailId, null, null,
								messageSub, messageBod);

						logger.info("Mail send for CNVBaseline..");

					} catch (Exception ex) {
						logger.error(" Failed to send container completion mail with exception ", ex);
					}
				}
			});

			sendMailThread.start();

		} catch (Exception ex) {
			logger.error(" Failed to send container completion mail with exception ", ex);
		}

	}





	/** getting the CC Reciever's email id */
	private String getCCRecievers(Container container) {
		// Builds a comma-separated list of email addresses for the creators of the container's
		// specimens who are not the container creator. For example, specimens created by u2 and u3
		// give "e2,e3". DAO exceptions are logged, and whatever was collected so far is returned.
		// A null container gives "".
		String ccRecieversEmailIds = "";

		Set<String> ccRecieversSet = null;

		if (null != container) {
			try {
				List<String> specimenList = containerDAO.getAllSpecimens(container.getId());

				if (specimenList != null && !specimenList.isEmpty()) {
					ccRecieversSet = new HashSet<String>();
					for (String sp : specimenList) {
						Specimen specimen = specimenDAO.getSpecimenById(sp);
						if (!container.getCreatedBy().equals(
								specimen.getCreatedBy())) {
							ccRecieversSet.add(specimen.getCreatedBy());
							if (ccRecieversEmailIds.length() > 0) {
								ccRecieversEmailIds +=
										"," + userDAO.getUserById(specimen.getCreatedBy())
										.getEmailId();
							} else {
								ccRecieversEmailIds =
										userDAO.getUserById(specimen.getCreatedBy()).getEmailId();
							}
						}
					}
				}
			} catch (GRDatabaseException e) {
				logger.error("Error in getting cc receivers:"+e.getMessage());
			} catch (GREntityNotFoundException e) {
				logger.error("Error in getting cc receivers:"+e.getMessage());
			}
			return ccRecieversEmailIds;
		}
		return "";
	}

	public void setCompleteURL(String completeURL) {
		this.completeURL = completeURL;
	}

	//Reading the properties file to get the data for creating mail.
	private static void getPropertiesFile() {
		// Resolves the folder from BIOSCOPEROOT_VERSION_PATH, or "." when it is null. It tries
		// "message_en_US.properties" there first, then "etc/messages_en_US.properties". Load
		// errors are only logged, and the shared field is replaced either way, with an empty
		// Properties when nothing could be read.
		String buildRoot = VersionConstant.BIOSCOPEROOT_VERSION_PATH;

		logger.info(" buildRoot = " + buildRoot);

		Properties loadedProperties = new Properties();

		if (buildRoot == null) {
			buildRoot = ".";
		}

		File inputFile = new File(buildRoot + File.separator + "message_en_US.properties");

		logger.info(" message_en_US.properties Properties file path " + inputFile.getPath());

		if (!inputFile.exists()) {
			inputFile = new File(buildRoot + File.separator + "etc"
					+ File.separator + "messages_en_US.properties");
		}

		try (FileInputStream input = new FileInputStream(inputFile)) {

			loadedProperties.load(input);
		} catch (FileNotFoundException e) {
			logger.error(" Error file not found" + e);
		} catch (IOException e) {
			logger.error(" Error while loading the file" + e);
		}
		properties = loadedProperties;
	}

	/**
	 * Joins the names with commas, in HashSet iteration order. The string is built as ",s1,s2" and
	 * the leading comma is dropped, giving "s1,s2". A null or empty set gives "".
	 */
	private static String getListAsString(Set<String> specimenNames){

		String listAsString = "";

		if (null != specimenNames && specimenNames.size() > 0)
		{
			for(String s : specimenNames){
				listAsString =  listAsString + "," + s;
			}

			listAsString = listAsString.substring(1, listAsString.length());

		}

		return listAsString;
	}
}
