package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.ir.services.apprunner.wrapper.ApprunnerWrapper;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.PluginHelper;
import com.taldetec.ionreporter.ir.services.model.impl.NoRequiredEULAFileImpl;
import com.taldetec.ionreporter.ir.services.model.impl.ThirdPartyEULAImpl;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.apprunner.ActivationStatus;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;
import com.taldetec.ngs.apprunner.PluginSku;
import com.taldetec.ngs.apprunner.RealizedApp;
import com.taldetec.ngs.apprunner.Sku;
import com.taldetec.ngs.apprunner.SkuConfig;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.LTCreditTransactionDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerLTCreditDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.SpecimenRelation;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.PostAnalysisPluginService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ThirdPartyEULA;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InsufficientFundsException;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.PaymentAccountMissingException;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.criterion.Criterion;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of PostAnalysisPluginService.
 * 
 * @see PostAnalysisPluginService
 */
@Service("postAnalysisPluginService")
public class PostAnalysisPluginServiceImpl implements PostAnalysisPluginService {

	/** The logger. */
	private static Logger logger = Logger.getLogger(PostAnalysisPluginServiceImpl.class);

	/** The container dao. */
	@Autowired
	private ContainerDAO containerDAO;

	/** The ir file dao. */
	@Autowired
	private IRFileDAO irFileDAO;
	
	/** The specimen dao. */
	@Autowired 
	private SpecimenDAO specimenDAO;
	
	/** The specimen relation dao. */
	@Autowired
	private SpecimenRelationDAO specimenRelationDAO;

	/** The user dao. */
	@Autowired
	private UserDAO userDAO;

	/** The analysis service helper. */
	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	/** The lt credit transaction dao. */
	@Autowired
	private LTCreditTransactionDAO ltCreditTransactionDAO;

	/** The container lt credit dao. */
	@Autowired
	private ContainerLTCreditDAO containerLTCreditDAO;

	/** The plugin helper. */
	@Autowired
	private PluginHelper pluginHelper;

	/** The apprunner wrapper. */
	@Autowired
	private ApprunnerWrapper apprunnerWrapper;
		
	
	/**
	 * Gets the allowed plugins for an Analysis
	 * Plugins which are installed in IR and are valid for analysis
	 * either selectable or not selectable.
	 * 
	 * @param analysis
	 *            the analysis for which plugins are required
	 */
	@AuthorizeUser
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public Set<Plugin> getAllowedPlugins(Analysis analysis) {

		// Static setting shared by every caller; each public entry point sets it first, before any
		// plugin helper or AppRunner call.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);

		// The returned set is empty, not null, when the helper yields no app records.
		Set<Plugin> irPlugins = new HashSet<Plugin>();

		// configure AnalysisDirectory
		String workflowAppType = "";
		String anaDirectoy = null; 
		Version appVersion = null;
		List<AppMeta> appMetaList = null;
		 try{
			 // The analysis's own application version comes first; the workflow's version is used
			 // only when the analysis has none and a workflow is present.
			 ApplicationVersion applicationVersion = analysis.getApplicationVersion();
			 if(applicationVersion == null && analysis.getWorkflow() != null){
			 	applicationVersion = analysis.getWorkflow().getApplicationVersion();
			 }
			 appVersion = ServiceObjectToEntity.getAppVersion(applicationVersion);
			 // The primary output directory and the workflow application type are both read from
			 // the analysis's container id.
			 anaDirectoy = containerDAO.getPrimaryAnalysisOutputDirectory(analysis.getId());
			 workflowAppType = containerDAO.getContainerById(analysis.getId()).getWorkflowApplicationType().getApplicationType();
			 logger.info("Primery Analysis Output directory is : " +anaDirectoy);
			 // Drops the last path segment, so "/runs/a7/outputs" becomes "/runs/a7"; the plugin
			 // helper is given this parent directory.
			 anaDirectoy = anaDirectoy.substring(0, anaDirectoy.lastIndexOf(File.separator));
			 logger.info("Primery Analysis Parent directory is : " +anaDirectoy);
		 }catch (GRDatabaseException e2) {
				logger.error(e2, e2);
				// Database failures map to the generic database code, and entity-not-found maps to
				// ANALYSIS_NOTFOUND.
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
						logger, e2);
			} catch (GREntityNotFoundException e2) {
				logger.error(e2, e2);
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), 
						logger, e2);
			}
   
		
		try{
			 // The helper filters the installed post-analysis apps by workflow type, version name
			 // and directory; any exception it throws is wrapped in the plugin-lookup error code.
			 appMetaList = pluginHelper.getAllowedPostPlugins(workflowAppType, appVersion.getVersionName(), anaDirectoy);
		}catch (Exception e1) {
			logger.error(e1, e1);
			throw Util.getErrorCodeException(EConstant.PostAnalysisPluginException.ERROR_WHILE_GETTING_POAST_ANALYSIS_PLUGIN_NOTFOUND.getValue(), 
					logger, e1);
		}

		// Convert for Messaging Layer
		if (appMetaList == null || appMetaList.isEmpty()) {
			logger.debug("No App Meta records found.");
		} else {
			logger.debug(appMetaList.size() + " App Meta records found.");

			for (AppMeta appMeta : appMetaList) {
				logger.debug(appMetaList.size() + " App Meta records found.");
				Plugin plugin;
				try {
						plugin = EntityToServiceObject
								.appMetaPluginToServiceObjectPlugin(appMeta);
					// Apps already in the workflow are returned as non-selectable and all others
					// as selectable, so the set holds both kinds, as the method's doc comment
					// says.
					if (appMeta.getInWorkflow()) {
						plugin.setSelectable(false);
					} else {
						plugin.setSelectable(true);
					}
				} catch (IOException e) {
					// MalformedURLException is a subclass of IOException, which is why the log
					// text names it while the mapped code is the generic IO one.
					logger.error("MalformedURLException " + e.getMessage(), e);
					throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), logger,
							e);
				}
				// A conversion failure aborts the whole call, so no partial set is returned.
				irPlugins.add(plugin);
			}
		}

		return irPlugins;
	}

	/**
	 * Returns the EULA descriptor for a plugin on a completed analysis. It resolves the analysis
	 * directory and the plugin's AppMeta, then asks AppRunner for the data-out alert file for the
	 * logged-in user's email, and registers that file as an IRFile so it can be referred to by id.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public ThirdPartyEULA getEULA(Analysis analysis, Plugin plugin) {

		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);

		logger.info("getEULAFile() execution started");
		File alertFile = null;
		ThirdPartyEULA file = new ThirdPartyEULAImpl();
		Container container = null;

		try {
			// A null analysis or id skips all lookups and returns the empty ThirdPartyEULAImpl,
			// not an error.
			if (null != analysis && null != analysis.getId()) {
				container = containerDAO.getContainerById(analysis.getId());
				if (null == container) {
					logger.info("Container with Analysis ID"
							+ analysis.getId() + " is null");
				} else {
					// check status of the analysis
					if (container.getStatus().equalsIgnoreCase(
							Constants.ContainerStatus.COMPLETED.getValue())) {

						// The primary analysis is the one whose specimen matches the container's
						// primary specimen id.
						com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = getPrimaryAnalysis(container);
						String filePath = primaryAnalysis
								.getFilePath();
						if (filePath != null) {
							// Only a path that ends exactly in "outputs" is cut, and trim removes
							// only whitespace, so "/runs/a7/outputs" becomes "/runs/a7/" with the
							// separator kept.
							if (filePath.endsWith("outputs")) {
								filePath = filePath.substring(0,
										filePath.lastIndexOf("outputs")).trim();
							}

							// The same pairing as launchPlugin: the default build root as the
							// build directory and the analysis directory as the working root.
							AppRunner appRunner = new AppRunner(new File(
									VersionConstant.BIOSCOPEROOT_VERSION_PATH),
									new File(filePath));

							// Null when no installed app id matches the plugin id ignoring case;
							// the value is passed to getDataOutAlertFile unchanged.
							AppMeta appMeta = getAppMeta(appRunner, plugin);

							// The alert file is resolved per user, keyed by the requestor's stored
							// email.
							User user = getLoggedInUser();
							alertFile = appRunner.getDataOutAlertFile(appMeta,
									user.getEmailId());

							// A null alert file means the plugin needs no acceptance, so a
							// distinct NoRequiredEULAFileImpl is returned instead of the generic
							// descriptor.
							if(null == alertFile){
								return new NoRequiredEULAFileImpl();
							}
							
							logger.info("EULAFile found with file path "
									+ alertFile.getAbsolutePath());
							
							// getIRFile looks up or creates the database row for this exact path,
							// which gives the descriptor a persistent id.
							IRFile irFile = getIRFile(alertFile);

							// When no IRFile comes back, the descriptor is returned with no id,
							// name or length set.
							if (null != irFile) {
								file.setId(irFile.getId());
								file.setName(irFile.getFileName());
								((ThirdPartyEULAImpl)file).setLength(alertFile.length());
								((ThirdPartyEULAImpl)file).setMediaType(MediaType.TEXT_PLAIN);
							}
						}						
					} else {
						// Unlike a missing container, which only logs, an analysis that is not
						// completed is rejected with ANALYSIS_NONCOMPLETED.
						logger.error("Analysis not completed");
						throw Util.getErrorCodeException(
								EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED
										.getValue(), logger, null);
					}
				}
			}
		} catch (GRDatabaseException e) {
			// Database errors map to the generic database code, and not-found maps to
			// ANALYSIS_NOTFOUND.
			logger.error("GRDatabaseException", e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException", e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		}

		logger.info("getEULAFile() execution finished");
		return file;
	}

	/**
	 * Gets the IRFile record for a file, creating it if none exists yet
	 * 
	 * @param alertFile
	 * 
	 * @return IRFile for the file
	 */
	
	private IRFile getIRFile(File alertFile){
		IRFile irFile = null;
		
		// Splits at the last separator: "/runs/a7/alert.txt" gives filePath "/runs/a7" and
		// fileName "alert.txt", and rows are matched on that exact pair.
		String absolutePath = alertFile.getAbsolutePath();
		String filePath = absolutePath.substring(0, absolutePath.lastIndexOf(File.separator));
		String fileName = absolutePath.substring(absolutePath.lastIndexOf(File.separator) + 1, absolutePath.length());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("filePath", filePath);
		params.put("fileName", fileName);
		
		try {
			// Equality lookup on both columns with no extra criteria; when several rows match, the
			// first in the returned list is used.
			List<IRFile> irLists = irFileDAO.getList(IRFile.class, params, new Criterion[0]);
			if(null == irLists || irLists.isEmpty()){
				 // First request for a file: a row is created and saved under the requesting
				 // user's id, so later calls for the same path find it instead.
				 irFile = new IRFile();
				 irFile.setFilePath(filePath);
				 irFile.setFileName(fileName);
				 irFileDAO.saveOrUpdateIRFile(irFile, Util.getRequestor().getId());
			} else {
				irFile = irLists.get(0);
			}
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException",e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException",e);
			throw Util.getErrorCodeException("30006", logger, e);
		}
		
		return irFile;
	}
	
	/**
	 * Accepts the third party EULA for the specified analysis. This is used in the case of third party plugins which have EULA
	 * to be accepted before launching of plugin UI
	 * 
	 * @param analysis
	 *            The analysis which requires acceptance
	 * @param eula
	 *            The file reference of EULA
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void acceptEULA (Analysis analysis, Plugin plugin, ThirdPartyEULA eula) {
		// With a non-null analysis id this only validates: it requires a COMPLETED container and
		// resolves the output directory. The analysis context itself is written by launchPlugin
		// before the plugin runs.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);

		// A null analysis or id returns quietly with no exception.
		if (null != analysis && null != analysis.getId()) {
			try {
				Container container = containerDAO.getContainerById(analysis
						.getId());
				// check if analysis is completed or not
				if (!container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())) {					
					logger.error("Analysis not completed");
					// Thrown inside the try, so the final catch of Exception rewraps it as
					// FATAL_ERROR; there is no ErrorCodeException pass-through here, unlike in
					// launchPlugin.
					throw Util.getErrorCodeException(
							EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), logger, null);
				} else {							
					String filePath = containerDAO
							.getPrimaryAnalysisOutputDirectory(analysis.getId());
					// The trimmed path is computed but not passed anywhere within this method.
					if (filePath.endsWith("outputs")) {
						filePath = filePath.substring(0,
								filePath.lastIndexOf("outputs")).trim();
					}
					
					logger.info("Creation of context.json is already handled in Launch Plugin.");
				}
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException", e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
						logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException", e);
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
			} catch (Exception e) {
				logger.error("Error in makeing analysis context ", e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), 
						logger, e);
			}
		}
	}

	/**
	 * Get all the data related with logged in user
	 * 
	 * @return User data
	 */
	private User getLoggedInUser() {

		// The requestor comes from Util's request context; its id is used to load the full User
		// row with email, name, token and group.
		AuthenticatedUser requestor = Util.getRequestor();
		User user = null;
		
		try {
			user = userDAO.getUserById(requestor.getId());
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException", e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException", e);
			// A requestor with no User row is reported as USER_NOTFOUND.
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND
					.getValue(), logger, e);
		}

		return user;
	}

	/**
	 * Get the User Metadata required by the Ingenuity
	 * 
	 * @return User Metadata
	 */
	private Map<String, Object> getUserMeta(User user) {
		// Builds the user part of the analysis context: first name "X" and last name "Y" give
		// userName "X Y", userId carries the email, and userOrganization is the group name.
		Map<String, Object> userMeta = new HashMap<String, Object>();
		userMeta.put("userName", user.getFirstName() + " " + user.getLastName());
		userMeta.put("userId", user.getEmailId());
		userMeta.put("userAddress", user.getAddress());
		userMeta.put("userOrganization", user.getUserGroup().getGroupName());
		logger.info("UserMeta : " + userMeta);

		return userMeta;
	}

	/**
	 * Get the Analysis metadata required by the ingenuity
	 * 
	 * @return Analysis Metadata
	 */
	private Map<String, Object> getAnalysisMeta(Analysis analysis) {
		// analysisId holds the primary analysis's id, not the container id that callers pass in,
		// while analysisName and workflowName come from the container itself.
		Map<String, Object> analysisMeta = new HashMap<String, Object>();
		Container container = null;
		try {
			container = containerDAO.getContainerById(analysis.getId());
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException", e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException", e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		}

		// When the DAO returns a null container, the map is returned empty rather than raising an
		// error.
		if (null != container) {
			com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = getPrimaryAnalysis(container);
			analysisMeta.put("analysisId", primaryAnalysis.getId());
			analysisMeta.put("analysisName", container.getName());
			analysisMeta.put("workflowName", container.getWorkflow().getApplicationType());
		}
		logger.info("analysisMeta : " + analysisMeta);
		
		return analysisMeta;
	}
	
	/**
	 * Gets the Sample List to Ingenuity
	 * 
	 * @param analysis
	 * @return Map for sample ids and It's Name and Types
	 */
	private Map<String, Object> getSampleMetaList(Analysis analysis){
		// Builds three parallel arrays with matching indexes: position i holds the name, id and
		// relation type of the i-th specimen that was found.
		Map<String, Object> sampleMetaMap = new HashMap<String, Object>();
		String[] sampleNamesArray = null;
		String[] sampleIdsArray = null;
		String[] sampleRelationsArray = null;
		List<Specimen> samplesOfContainer = new ArrayList<Specimen>();
		try{
			// Ids that resolve to no specimen are skipped, so the arrays have no gaps; three ids
			// with one unresolved give arrays of length 2.
			List<String> allSpecimensIds = containerDAO.getAllSpecimens(analysis.getId());
			if(null != allSpecimensIds && !allSpecimensIds.isEmpty()){
				for(String specimenId : allSpecimensIds){
					Specimen specimen = specimenDAO.getSpecimenById(specimenId);
					if(null != specimen)
						samplesOfContainer.add(specimen);
				}
			}
			// samplesOfContainer is initialised above and never null, so all three keys are always
			// put, with zero-length arrays when there are no specimens.
			if ((samplesOfContainer != null)) {

				int size = samplesOfContainer.size();
				sampleNamesArray = new String[size];
				sampleIdsArray = new String[size];
				sampleRelationsArray = new String[size];

				int i = 0;
				for (Specimen sample : samplesOfContainer) {
					sampleNamesArray[i] = sample.getName();
					sampleIdsArray[i] = sample.getId();
					// The relation type is looked up per container and specimen pair, so the same
					// specimen can carry different relations in different analyses.
					SpecimenRelation specimenRelation = specimenRelationDAO.getSampleRelationByContainerSpecimenId(analysis.getId(), sample.getId());
					sampleRelationsArray[i] = specimenRelation.getRelationType();
					i++;
				}
				
				sampleMetaMap.put("sampleIds", sampleIdsArray);
				sampleMetaMap.put("sampleNames", sampleNamesArray);
				sampleMetaMap.put("sampleRelations", sampleRelationsArray);
			}

			logger.info("sampleMetaMap : " + sampleMetaMap);
			return sampleMetaMap;
		} catch (Exception e) {
			// Any failure in this block, including a null relation or a DAO error, is reported as
			// FATAL_ERROR.
			logger.error("Error getting list of Samples for specified container", e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	}
	
	/**
	 * Activates and Launches a plugin against an analysis
	 * 
	 * @param analysis
	 *            The analysis
	 * @param plugin
	 *            The plugin to be launched
	 * @return the linkout URL, the URL of the plugin's stderr file, or null
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public URL launchPlugin(Analysis analysis, Plugin plugin) {

		// The sequence is: resolve and fetch the analysis directory, find the app, write the
		// context for the current user, run the app and wait, then pick the URL from the exit
		// code. It returns null when exit 0 yields empty outputs, or when a failing run left no
		// stderr file.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);

		URL htmlFileURL = null;

		if (analysis != null && analysis.getId() != null) {	
			try {
				// Besides returning the trimmed path, this retrieves the output directory and
				// analysisSamples.json from storage, so the files exist locally before AppRunner
				// reads them.
				String filePath = getAnalysisDirectory(analysis);
				AppRunner appRunner = new AppRunner(new File(
						VersionConstant.BIOSCOPEROOT_VERSION_PATH), new File(
						filePath));

				AppMeta appMeta = getAppMeta(appRunner, plugin);
				
				// An unknown plugin id is reported as FATAL_ERROR, not as a missing plugin.
				if (appMeta != null) {
					List<AppMeta> appMetas = new ArrayList<AppMeta>();
					appMetas.add(appMeta);
					
					// Create context.json for the current user before running the plugin
					try{
						logger.info("Creating Context.Json file for current user before launching Ingenuity.");
						User user = getLoggedInUser();
						// The context must exist before runSerial. It combines sample, analysis
						// and user metadata with the user's authentication token and the E1 flag
						// from the helper.
						appRunner.makeAnalysisContext(getSampleMetaList(analysis), getAnalysisMeta(analysis), getUserMeta(user)
								, user.getAuthenticationToken(), analysisServiceHelper.isE1Enabled());

						// runSerial is given a one-element list holding only the requested app.
						appRunner.runSerial(appMetas);
						
						// The realized app is fetched through the wrapper for this runner and app,
						// and its state and exit code are read from it below.
						RealizedApp realizedApp = apprunnerWrapper.getRealizedApp(appRunner, appMeta);
						
						// Polls isRunning in a tight loop with an empty body, proceeding only once
						// the app has stopped, so the exit code read next is final.
						while (realizedApp.isRunning()) {
						}
						
						if (realizedApp.getExitCode() == 0) {
							logger.info("Run Serial API completed successfully");
							Map<String, Object> outputs = apprunnerWrapper.getOutputs(realizedApp);
							if (outputs != null && outputs.size() > 0) {
								// The linkout value is cast to String, so a non-string value fails
								// here and ends up as FATAL_ERROR through the generic catch.
								String linkOut = (String) outputs.get("linkout");

								if (linkOut != null) {
									logger.debug("linkOut: " + linkOut);
									if (!linkOut.startsWith("http")) {
										File htmlFile = new File(realizedApp.getWorkDir(), linkOut);
										if (htmlFile.exists()) {
											htmlFileURL = new URL("file://" + htmlFile.getAbsolutePath());
										} else {
											logger.error("Plugin linkout html file not found.");	
											// A relative linkout whose file is absent from the
											// work dir is an error, not a null return.
											throw Util.getErrorCodeException(
													EConstant.AnalysisSpecificException.PLUGIN_LINKOUT_HTML_NOT_FOUND.getValue(),
													logger, null);					
										}
									} else {
										logger.info("Linkout URL path is " + linkOut);
										htmlFileURL = new URL(linkOut);
									}
								} else {
									logger.error("linkout is null");
									// Exit 0 with outputs present but no linkout key is an error,
									// while exit 0 with empty or null outputs falls through and
									// returns null.
									throw Util.getErrorCodeException(
											EConstant.AnalysisSpecificException.PLUGIN_LINKOUT_NOT_FOUND.getValue(),
											logger, null);										
								}
							}
						} else {
							// Exit code 2 and every other nonzero code both return the stderr file
							// URL; only the log message differs, and a missing stderr file leaves
							// the result null.
							if (realizedApp.getExitCode() == 2) {
								// Exit code 2: no action was taken in the plugin
								logger.info("Handling the case for no action taken");
								File stdErrorFile = realizedApp.getStdErr();
								if (stdErrorFile.exists()) {
									logger.info("stdErrorFile.getAbsolutePath() is " + stdErrorFile.getAbsolutePath());
									htmlFileURL = new URL("file://" + stdErrorFile.getAbsolutePath());

								}
							} else {
								// Any other exit code is treated as an error
								logger.info("Handling the case when error occurred");
								File stdErrorFile = realizedApp.getStdErr();
								if (stdErrorFile.exists()) {
									logger.info("stdErrorFile.getAbsolutePath() is " + stdErrorFile.getAbsolutePath());
									htmlFileURL = new URL("file://" + stdErrorFile.getAbsolutePath());
								}

							}
						}
					}catch (ErrorCodeException ex) {
						// Specific ErrorCodeExceptions, such as the linkout errors above, are
						// rethrown unchanged so the generic catch below does not turn them into
						// FATAL_ERROR.
						throw ex;
					}catch (Exception e) {
						logger.error("Exception occured " + e.getMessage(), e);
						throw Util.getErrorCodeException(
								EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), 
								logger, e);
					}
				} else {
					logger.info("appMeta is null");
					throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
							logger, null);
				}
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException " + e.getMessage(), e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
						logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException " + e.getMessage(), e);
				throw Util.getErrorCodeException(
						EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
								.getValue(), logger, e);
			} catch (ErrorCodeException ex) {
				// Keeps codes such as ANALYSIS_NONCOMPLETED from getAnalysisDirectory and
				// FATAL_ERROR for a missing app from being remapped by the last catch.
				throw ex;
			} catch (Exception e) {
				// Any other exception in the outer block, such as a storage retrieval failure, is
				// reported as ANALYSIS_NOTFOUND.
				logger.error( e.getMessage(), e);
				throw Util.getErrorCodeException(
						EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
								.getValue(), logger, e);
			}
		} else {
			// A null analysis or id is an error here, while getEULA and acceptEULA return quietly
			// in that case.
			logger.info("analysis is null");
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
		}

		return htmlFileURL;
	}
	
	/**
	 * Package-private. Requires a COMPLETED container with a primary analysis, fetches the output
	 * directory and its sibling analysisSamples.json from storage, and returns the path cut before
	 * "outputs". For "/r/a7/outputs" it retrieves "/r/a7/outputs" and "/r/a7/analysisSamples.json"
	 * and returns "/r/a7/".
	 */
	String getAnalysisDirectory(Analysis analysis) throws GRDatabaseException, GREntityNotFoundException, Exception{
		String filePath = null;
		Container container = containerDAO
				.getContainerById(analysis.getId());
		// verify analysis is completed
		if (container.getStatus().equalsIgnoreCase(
				Constants.ContainerStatus.COMPLETED.getValue())) {
			com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = getPrimaryAnalysis(container);

			if (null != primaryAnalysis) {
				filePath = primaryAnalysis.getFilePath();
				logger.info("filePath is "+ filePath);
				// fetch the analysis outputs and the samples file from storage
				EasyStorage storage = Util.getEasyStorage(EZSConfig.fromFile(),
						filePath);
				storage.retrieveDirectory(new File(filePath));
				// The samples file is read from the parent of the output directory, not from
				// inside it.
				storage.retrieveFile(new File(new File(filePath).getParentFile(), "analysisSamples.json"));
				if (filePath != null) {
					// This cuts at the last occurrence anywhere in the path, not only at the end:
					// "/r/outputs2/x" gives "/r/", unlike the endsWith check used by the other
					// methods.
					if (filePath.lastIndexOf("outputs") >= 0) {
						filePath = filePath.substring(0,
								filePath.lastIndexOf("outputs")).trim();
					}
				}else{
					logger.info("filePath is null");
					throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
							logger, null);
					
				}
			} else {
				logger.info("Primary Analysis is null");
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
								logger, null);				
			}
		} else {
			logger.error("Analysis not completed");
			throw Util.getErrorCodeException(
					EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED
							.getValue(), logger, null);
		}
		return filePath;

	}

	/**
	 * Finds the installed app whose id matches the plugin id
	 * 
	 * @param appRunner
	 * @param plugin
	 * @return the matching AppMeta, or null if none matches
	 */
	private AppMeta getAppMeta(AppRunner appRunner, Plugin plugin) {
		// The installed apps are scanned in list order and the first whose app id equals the
		// plugin id ignoring case wins; the result is null for a null or empty list or when
		// nothing matches.
		List<AppMeta> allApps = apprunnerWrapper.listApps(appRunner);
		AppMeta appMeta = null;

		if (allApps != null && allApps.size() > 0) {
			for (AppMeta am : allApps) {
				String currApp = am.getAppId();
				if (currApp.equalsIgnoreCase(plugin.getId())) {
					appMeta = am;
					break;
				}
			}
		} else {
			logger.info("allApps is null");
		}
		return appMeta;
	}
	
	/**
	 * Returns the list of Invoice Entries (between Ingenuity and our customer)
	 * along with Billing of Materials ( to be sent to Ingenuity for calculating
	 * Plugin Activation Codes) on which customer will be charged and If succeed
	 * will be stored in Payment. This allows us to bill customer in advance for
	 * using our post variant analysis cartridge.
	 * 
	 * @param analysis
	 *            The analysis
	 * @param plugin
	 *            The Ingenuity plugin that should be selected
	 * @return the saved plugin invoice
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public PluginInvoice invoice(Analysis analysis, Plugin plugin, String billOfMaterials) {

		// Prices the plugin's consumption for the given bill of materials and saves it as a
		// PENDING transaction. The returned invoice carries that transaction's id, which purchase
		// later uses to reload it.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);

		PluginInvoice pluginInvoice = new PluginInvoice();
		List<PluginInvoiceEntry> invoiceEntries = new ArrayList<PluginInvoiceEntry>();
		PurchaseOrder purchaseOrder = null;

		try {
			// generate invoiceEntries for billing of materials
			logger.debug("billOfMaterials :" + billOfMaterials);
			Container container = containerDAO.getContainerById(analysis.getId());
			// check if analysis is completed or not
			if (!container.getStatus().equalsIgnoreCase(
					Constants.ContainerStatus.COMPLETED.getValue())) {
				logger.error("Analysis not completed");
				throw Util.getErrorCodeException(
						EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), 
						logger, null);
			}else{
				// The analysis directory is built from the DAO's primary output directory, cut
				// only when it ends in "outputs".
				String filePath = containerDAO.getPrimaryAnalysisOutputDirectory(analysis.getId());
				if (filePath.endsWith("outputs")) {
					filePath = filePath.substring(0,filePath.lastIndexOf("outputs")).trim();
				}
	
				File buildDir = new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
				File anaysiDir = new File(filePath);	
					
				AppRunner appRunner = new AppRunner(buildDir, anaysiDir);
				AppMeta am = getAppMeta(appRunner, plugin);
				
	
				// AppRunner works out which plugin SKUs are consumed for the requestor's user name
				// and the bill of materials; each becomes one invoice entry with its quantity.
				List<PluginSku> pluginSKUs = appRunner.getPluginSKUsToConsume(am,
						(Util.getRequestor()).getUserName(), billOfMaterials);
	
				// The SKU configuration is read from the app's own directory and is used to map
				// each consumed SKU to its third-party entry.
				SkuConfig skuConfig = new SkuConfig(am.getAppDir());
				List<Sku> allSKUs = skuConfig.getAllSkus();
				String name = am.getName();
	
				if (null != pluginSKUs && pluginSKUs.size() > 0) {
					logger.info("Total pluginSKUs found are " + pluginSKUs.size());
					for (PluginSku p : pluginSKUs) {
						int quantity = p.getQuantity();
						logger.info("**********Quantity is ********** " + quantity);
						// The consumed SKU is matched against the life-consumption mapping; a null
						// result leaves the entry's third-party fields unset.
						Sku thirdPartySKU = getThirdPartySKU(allSKUs, p.getSku(),skuConfig);
						logger.info("********** thirsPartySKU is ********** "
								+ (null != thirdPartySKU ? thirdPartySKU.getLifeConsumptionSku() : null));
						PluginInvoiceEntry item = getPluginInvoiceEntry(p.getSku(), quantity, thirdPartySKU, name);
						invoiceEntries.add(item);
					}
				}
	
				// The purchase order starts with no number and no promotion code; purchase may
				// later copy a customer PO number onto the transaction.
				purchaseOrder = new PurchaseOrder();
				purchaseOrder.setNumber(null);
				purchaseOrder.setPromotionCode(null);
			}
		}  catch (ErrorCodeException ex) {
			// ErrorCodeExceptions keep their code, and any other failure while building entries
			// becomes FATAL_ERROR before anything is saved.
			logger.error("Errorcode exception occured "+ ex.getMessage(), ex);
			throw ex;
		}catch (Exception ex) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
					logger, ex);
		}

		try {
			// The helper validates the entries and fills the invoice; InsufficientFundsException
			// is rethrown unchanged so callers can tell it apart.
			pluginInvoice = analysisServiceHelper
					.validateAndGeneratePluginInvoiceForIngenuity(pluginInvoice,
							invoiceEntries, purchaseOrder);

			LTCreditTransaction ltCreditTransaction = ServiceObjectToEntity
					.pluginInvoiceToEntityObject(pluginInvoice);
			
			// The bill of materials is stored as the transaction context; purchase reads it back,
			// requires it to be non-null and passes it to both activation calls.
			ltCreditTransaction.setContext(billOfMaterials);

			ltCreditTransaction = analysisServiceHelper.saveInvoice(
					ltCreditTransaction,
					Constants.LTCreditTransactionStatus.PENDING.getValue());

			// The invoice id is the transaction id, and purchase looks the transaction up by
			// exactly this key.
			pluginInvoice.setId(ltCreditTransaction.getId());

		} catch (InsufficientFundsException e) {
			logger.error("Insufficient fund exception occured "+ e.getMessage(), e);
			throw e;
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException" , e);
			throw Util.getErrorCodeException(
					EConstant.LtCredentialsExcpetion.LTCREDENTIALS_NOTFOUND.getValue(),
					logger, e);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException" , e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,
					e);
		}

		return pluginInvoice;
	}

	/**
	 * Gets the third party entitlement sku pertaining to the life sku
	 * 
	 * @param allSKUs
	 * @param lifeSku
	 * @return ThirdParty Entitlement Sku
	 */
	private Sku getThirdPartySKU(List<Sku> allSKUs, String lifeSku,
			SkuConfig skuConfig) {
		// For each configured SKU, the config maps its plugin SKU to a life-consumption SKU, and
		// the first mapping equal to lifeSku ignoring case wins. If "P1" maps to "L9", then
		// lifeSku "l9" returns the Sku for "P1"; an empty list or no match returns null.
		if (null != allSKUs && allSKUs.size() > 0) {
			for (Sku s : allSKUs) {
				String lifeConsumptionSku = skuConfig.getLifeConsumptionSku(s
						.getPluginSku());
				if (null != lifeConsumptionSku
						&& lifeConsumptionSku.equalsIgnoreCase(lifeSku))
					return s;
			}
		}

		return null;
	}

	/**
	 * Gets the plugin invoice entry
	 * 
	 * @param sku
	 * @param quantity
	 * @param thirdPartySKU
	 * @param appname
	 * @return PluginInvoiceEntry
	 */
	private PluginInvoiceEntry getPluginInvoiceEntry(String sku, int quantity,
			Sku thirdPartySKU, String appname) {
		// The app name labels every entry, and with a third-party SKU both description fields take
		// that SKU's description.
		PluginInvoiceEntry item = new PluginInvoiceEntry();
		item.setName(appname);
		item.setSKU(sku);
		item.setQuantity(quantity);
		
		if(null != thirdPartySKU){
			item.setDescription(thirdPartySKU.getDescription());
			item.setThirdPartySKU(thirdPartySKU.getPluginSku());
			item.setThirdPartyDescription(thirdPartySKU.getDescription());
		}

		return item;
	}

	
	/**
	 * Purchases a subscription for future usage of plugin against an analysis. Licensing
	 * and payment are performed at the time of purchase. In the case that the plugin
	 * already has a valid subscription for the analysis, the user is not charged.
	 * 
	 * @param analysis
	 *            The analysis
	 * @param invoice
	 * 		      The billing of materials against which purchase needs to be made
	 * @return true if the plugin was activated, false if no invoice or plugin was found
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public boolean purchase(Analysis analysis, Plugin plugin, PluginInvoice invoice) {

		// Checks the account and funds, then requires a COMPLETED container and a matching app.
		// The result of pre-activation picks one of two paths: bill and activate, or re-activate
		// without billing.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);

		// A null invoice skips every check and returns false.
		if (invoice != null) {
			
			//Check validity of organization account
	        if (!analysisServiceHelper.checkAccountValidity()){
	            // An invalid organization account fails before funds are checked or anything is
	            // loaded.
	            logger.info("Account Validation Failed");
	            throw new PaymentAccountMissingException();
	        } 

	        List<PluginInvoiceEntry> pluginInvoiceEntries = invoice.getItems();
	        Map<String, PluginInvoiceEntry> pluginInvoiceEntryMap = new HashMap<String, PluginInvoiceEntry>();
            // Entries are keyed by SKU, so when two entries share a SKU only the last one reaches
            // the funds check.
            for (PluginInvoiceEntry pluginInvoiceEntry : pluginInvoiceEntries) {
                pluginInvoiceEntryMap.put(pluginInvoiceEntry.getSKU(), pluginInvoiceEntry);
            }
            
            
            //Validate organization funds for sku consumption of plugin
            try {
                // Funds are validated before any container lookup, and an
                // InsufficientFundsException propagates unchanged.
                analysisServiceHelper.validateFunds(pluginInvoiceEntryMap);
            } catch (InsufficientFundsException e) {
                logger.error("Insufficient fund exception occured "+ e.getMessage(), e);
                throw e;
            }
            
			
            try{
				
				// A null container skips the rest and leads to the false return at the end.
				Container container = containerDAO.getContainerById(analysis.getId());
				
				//Ensure analysis container exists
				if(null != container){
	
					// check if analysis is completed or not
					if (!container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue())) {
						logger.error("Analysis not completed");
						throw Util.getErrorCodeException(
								EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), 
								logger, null);
					}else{
					
						com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = getPrimaryAnalysis(container);
						String filePath = primaryAnalysis.getFilePath();
							
						// A primary analysis without a file path is reported as PLUGIN_NOTFOUND.
						if (filePath == null) {
							logger.error("AppMeta is null");
							throw Util.getErrorCodeException(
									EConstant.AnalysisSpecificException.PLUGIN_NOTFOUND.getValue(), 
									logger, null);
						}else{
		
							if (filePath.endsWith("outputs")) {
								filePath = filePath.substring(0,filePath.lastIndexOf("outputs")).trim();
							}
		
							// The app path follows the container's version: a version name is
							// lowercased and mapped by getVersionPath, while a null or empty one
							// falls back to the default build root.
							String versionNumber = (container.getAppVersion() != null) ? container.getAppVersion().getVersionName(): null;
							String appPath = null;
		
							if(versionNumber != null && !versionNumber.isEmpty()){
			            		appPath = VersionConstant.getVersionPath(versionNumber.toLowerCase());
			            	} else {
			    	        	// use default plugin version specified at build time
			            		appPath = VersionConstant.BIOSCOPEROOT_VERSION_PATH;
			            	}
	
			            	// Here the runner comes from the wrapper and may use a
			            	// version-specific path, whereas the other methods construct AppRunner
			            	// directly with the default root.
			            	AppRunner appRunner = apprunnerWrapper.getApprunner(new File(appPath), new File(filePath));
							AppMeta appMeta = getAppMeta(appRunner, plugin);
							
							// When no app matches the plugin, nothing is billed and the method
							// returns false.
							if (appMeta != null) {

								// Reloads the PENDING transaction that invoice saved, using the
								// invoice id as its key.
								LTCreditTransaction entityLtCreditTransaction = ltCreditTransactionDAO.getTransactionById(invoice.getId());

								if(entityLtCreditTransaction == null){
									logger.error("LTCredit transaction not found");
									throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
								}else{
									
									String context = entityLtCreditTransaction.getContext();
									// update Purchase order number
									if(invoice.getPurchaseOrder() != null && invoice.getPurchaseOrder().getNumber() != null){
										logger.info("Adding PO Number" + invoice.getPurchaseOrder().getNumber());
										entityLtCreditTransaction.setCustomerPurchaseOrder(invoice.getPurchaseOrder().getNumber());
										logger.info("PO Number Added");
									}
									
									// The context is the bill of materials stored by invoice, and
									// both activation calls need it.
									if(context == null){
										logger.error("Context is null");
										throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
									}
	
									//call preActivate API
									try {
										// Pre-activation picks the path: Unactivated bills and
										// then activates, Activated skips billing and
										// post-activates with the stored notify id, and any other
										// status is PLUGIN_STATUS_INVALID.
										ActivationStatus preActivatePlugin = apprunnerWrapper.preActivatePlugin(appRunner, appMeta, Util.getRequestor().getUserName(), context);
										logger.info("preActivatePlugin API returned activation status " + preActivatePlugin.toString());
										
										if (preActivatePlugin.equals(ActivationStatus.Unactivated)) {
	
											// save the invoice as successful
											entityLtCreditTransaction = analysisServiceHelper.saveInvoice(entityLtCreditTransaction,
															Constants.LTCreditTransactionStatus.SUCCESSFUL.getValue());
	
											logger.info("Invoice saved");
	
											analysisServiceHelper.saveContainerInvoice(container,
													entityLtCreditTransaction,
													Constants.ContainerCreditTransactionType.POSTPLUGIN.getValue());
	
											logger.info("container invoice is saved");
	
											analysisServiceHelper.attachPluginToContainer(analysis.getId(),
													appMeta.getName(), plugin.getId(),
													Constants.PluginSelectionType.REVIEW_VARIANT.getValue());
	
											logger.info("Plugin is attached to container ");
	
											// notify E1 of the purchase
											String notifyTransactionId = analysisServiceHelper.notifyE1(container,Constants.ContainerCreditTransactionType.POSTPLUGIN);
	
											logger.info("notifyTransactionId is " + notifyTransactionId);									
											
	
											// call postActivate API
											ActivationStatus postActivatePlugin = apprunnerWrapper.postActivatePlugin(appRunner, appMeta, Util.getRequestor().getUserName(), notifyTransactionId, context);
	
											// The notify id is saved on the transaction so that a
											// later purchase that finds the plugin already
											// Activated can pass it to postActivate.
											entityLtCreditTransaction.setNotifyTransactionId(notifyTransactionId);
											ltCreditTransactionDAO.saveOrUpdate(entityLtCreditTransaction);
	
											logger.info("postActivatePlugin API returned activation status " + postActivatePlugin.toString());
	
											// Only an Activated status after post-activation
											// counts as success, and by then billing has already
											// been saved.
											if (postActivatePlugin.equals(ActivationStatus.Activated)) {
												logger.info("Purchase API returned true");
												return true;
											} else {
												logger.info("Post activate plugin is not activated");
												throw Util.getErrorCodeException(
														EConstant.PostAnalysisPluginException.POST_ACTIVATE_PLUGIN_NOT_ACTIVATED.getValue(),
														logger, null);
											}
										} else if (preActivatePlugin.equals(ActivationStatus.Activated)) {
	
											logger.info("App " + appMeta.getName() + " is already activated");
	
											// On this path no invoice status change, container
											// link or E1 notification takes place.
											logger.info("Skipping call to E1 service as already paid by user organization.");
	
											logger.info("notifyTransactionId is " + entityLtCreditTransaction.getNotifyTransactionId());
	
											// call postActivate API
											ActivationStatus postActivatePlugin = apprunnerWrapper.postActivatePlugin(appRunner,appMeta,Util.getRequestor().getUserName(),entityLtCreditTransaction.getNotifyTransactionId(), context);
											logger.info("postActivatePlugin API returned activation status " + postActivatePlugin.toString());
	
											if (postActivatePlugin.equals(ActivationStatus.Activated)) {
												logger.info("Purchase API returned true from already activated plugin");
												return true;
											} else {
												logger.info("Post activate plugin is not activated");
												throw Util
														.getErrorCodeException(
																EConstant.PostAnalysisPluginException.POST_ACTIVATE_PLUGIN_NOT_ACTIVATED
																		.getValue(),
																logger, null);
											}
	
										} else {
											throw Util
													.getErrorCodeException(
															EConstant.AnalysisSpecificException.PLUGIN_STATUS_INVALID
																	.getValue(),
															logger, null);
										}
	
									} catch (Exception e) {
										// Every exception from the activation block, including the
										// specific ErrorCodeExceptions thrown above, is replaced
										// by PLUGIN_NOT_ACTIVATED; it is logged, but null is
										// passed as the cause.
										logger.error("Failed to activate plugin with exception "+ e.getMessage(), e);
										throw Util.getErrorCodeException(
												EConstant.AnalysisSpecificException.PLUGIN_NOT_ACTIVATED
														.getValue(), logger, null);
									}
								}
							}
						}
					}
				}
			} catch (GRDatabaseException e) {
				// Database errors from loading the container or the transaction map to the generic
				// database code.
				logger.error("GRDBException occured  " + e.getMessage(), e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
						logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException occured " + e.getMessage(), e);
				throw Util.getErrorCodeException(
						EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(),
						logger, e);
			} 
		}

		// Reached for a null invoice, a null container or no matching app.
		logger.info("Purchase API returned false");

		return false;
	}

	/**
	 * Find and return primary analysis of the given container
	 * 
	 * @param container
	 * @return Analysis
	 */
	private com.taldetec.ngs.ver.entities.Analysis getPrimaryAnalysis(Container container){
		
		// Returns the analysis of the first specimen entry whose id equals the container's primary
		// specimen id ignoring case. Entries with a null key are skipped, and the result is null
		// for a null container, no entries or no match.
		com.taldetec.ngs.ver.entities.Analysis primaryAnalysis = null;
		if (container != null) {
			String primarySpecimenId = container
					.getPrimarySpecimen();
			Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
			if (analysisSpecimens != null && analysisSpecimens.size() > 0) {

				// The entries come from a Set, so if several share the primary specimen id, which
				// one wins depends on the set's iteration order.
				for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {

					if (analysisSpecimen.getAnalysisSpecimenId() != null) {
						if (analysisSpecimen
								.getAnalysisSpecimenId()
								.getSpecimenId()
								.equalsIgnoreCase(
										primarySpecimenId)) {
							primaryAnalysis = analysisSpecimen
									.getAnalysisSpecimenId().getAnalysis();
							break;
						}
					} else {
						logger.info("Analysis Specimen PK is null");
					}
				}

			} else {
				logger.info("Analysis Specimens is null");
			}

		}
		
		return primaryAnalysis;
	}
	
}
