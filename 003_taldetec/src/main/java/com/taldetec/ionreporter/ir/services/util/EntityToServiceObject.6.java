package com.taldetec.ionreporter.ir.services.util;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.CNVInformatics;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.WorkflowPrimerSequence;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Primer;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowPresetStatus;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.exception.ConstraintViolationException;

public class EntityToServiceObject {

	private static final Logger logger = Logger.getLogger(EntityToServiceObject.class);

	/**
	 * Converts a CNVInformatics entity into a CNVBaseline. A null input gives an empty
	 * CNVBaseline, never null. Each failure inside is rethrown as an error-code exception, and a
	 * constraint violation means the baseline name is not unique.
	 */
	public static CNVBaseline cnvInformaticsToCNVBaseline(
			CNVInformatics cnvInformatics) {
		logger.info("start cnvInformaticsToCNVBaseline");
		CNVBaseline cnvBaseline = new CNVBaseline();
		if (null != cnvInformatics) {
			Container container = cnvInformatics.getContainer();
			cnvBaseline.setId(cnvInformatics.getId());

			try {
				String createdBy = null;
				String modifiedBy = null;
				if (null != container) {
					createdBy = container.getCreatedBy();
					modifiedBy = container.getUpdatedBy();
					cnvBaseline.setDescription(container.getDescription());
					cnvBaseline.setName(container.getName());
					// Demo containers become factory-provided baselines. getCNVBaselineAction
					// never offers DELETE for them.
					cnvBaseline.setFactoryProvided(container.getDemoContainer());
					UserDAO userDAO = (UserDAO) ApplicationContextProvider
							.getBean("userDAO");
					SpecimenDAO specimenDAO = ((SpecimenDAO) ApplicationContextProvider
							.getBean("specimenDAO"));

					// Users, dates, specimens and progress are filled only when the userDAO bean
					// is found. Reference, target region and version below are set either way.
					if (null != userDAO) {
						if (null != createdBy) {
							User createdByUser = userDAO
									.getUserById(createdBy);
							cnvBaseline
									.setCreatedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject
											.UserToServiceObjectUser(
													createdByUser));
						}
						if (null != modifiedBy) {
							User modifiedByUser = userDAO
									.getUserById(modifiedBy);
							cnvBaseline
									.setLastModifiedBy(com.taldetec.ionreporter.services.util.EntityToServiceObject
											.UserToServiceObjectUser(
													modifiedByUser));
						}
						cnvBaseline
								.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(container
										.getCreatedOn()));
						cnvBaseline
								.setLastModifiedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(container
										.getUpdatedOn()));
						Set<AnalysisSpecimen> analysisSpecimens = container
								.getAnalysisSpecimens();
						// A LinkedHashSet keeps the order of the analysis specimens and keeps only
						// the first of any equal specimens.
						LinkedHashSet<Specimen> specimens = new LinkedHashSet<Specimen>();
						if (analysisSpecimens != null
								&& !analysisSpecimens.isEmpty()) {
							for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
								AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen
										.getAnalysisSpecimenId();
								if (analysisSpecimenPK != null) {
									// The output path comes from the first analysis whose file
									// path is non-empty. A null analysis or an empty path leaves
									// the field open for later entries.
									if (null == cnvBaseline.getOutputFilePath()
											|| cnvBaseline.getOutputFilePath()
													.isEmpty()) {
										com.taldetec.ngs.ver.entities.Analysis analysis = analysisSpecimenPK
												.getAnalysis();
										cnvBaseline
												.setOutputFilePath(null != analysis ? analysis
														.getFilePath() : null);
									}
									if (analysisSpecimenPK.getSpecimenId() != null
											&& null != specimenDAO) {
										// Specimens are converted without flags, actions or the
										// running-analysis check, so building a baseline does not
										// pull in that extra work.
										Set<ConversionOptions> skipActions = new HashSet<ConversionOptions>();
										skipActions.add(ConversionOptions.IGNORE_FLAGS_CONVERSION);
										skipActions.add(ConversionOptions.IGNORE_ACTIONS_CONVERSION);
										skipActions.add(ConversionOptions.IGNORE_ANALYSIS_RUNNING_CHECK);
										com.taldetec.ngs.mgc.entities.Specimen entitySpecimen = specimenDAO
												.getSpecimenById(analysisSpecimenPK
														.getSpecimenId());
										Specimen specimen = com.taldetec.ionreporter.services.util.EntityToServiceObject
												.specimenToServiceObjectSpecimen(
														entitySpecimen,
														skipActions);
										specimens.add(specimen);
									}
								} else {
									logger.warn("analysisSpecimenPK object is null or empty or specimenDAO not initialized");
								}
							}
						} else {
							logger.warn("Analysis specimen object is null or empty");
						}
						logger.info("Specimen set size :" + specimens.size());
						cnvBaseline.setSpecimens(specimens);
						// Progress is copied only when present, so a null leaves the baseline
						// default.
						if (container.getProgress() != null) {
							cnvBaseline.setProgress(container.getProgress()
									.intValue());
						}
					}
					container.getReferenceAssembly();
					cnvBaseline.setReference(referenceFileGenomicReference(container));
					cnvBaseline.setTargetRegion(referenceFileToServiceObjectTargetRegion(container));
					if (null != container.getAppVersion()) {
						com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to CNV BaseLine.");
						Version version = container.getAppVersion();
						cnvBaseline.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.
								versionToServiceObjectApplicationVersion(version));
						com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to CNV BaseLine.");
					}
				}

				else {
					logger.error("Container object in provide informatics object is null some properties are not set");
				}

				// With no container this gives an empty action list, not null.
				List<CNVBaselineAction> actions = getCNVBaselineAction(cnvInformatics);
				// Actions are sorted so clients always see them in a fixed order.
				com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
				cnvBaseline.setActions(actions);
				// The status is null when the container is null. The DELETED check is called on
				// the constant, so a null status cannot throw here.
				String status = null != container ? container.getStatus() : null;
				// A DELETED container also marks the preset as DELETED. In both branches the
				// status is still mapped from the container status.
				if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)){
					cnvBaseline.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
					cnvBaseline.setStatus(cnvInformaticsStatusToCNVBaselineStatus(cnvInformatics));
				}
				else{
					cnvBaseline.setStatus(cnvInformaticsStatusToCNVBaselineStatus(cnvInformatics));
				}
				cnvBaseline.setType(cnvInformaticsTypeToCNVBaselineType(cnvInformatics
						.getCnvBaselineType()));
			} catch (ConstraintViolationException ex) {
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
						EConstant.CNVBaseLineValidationException.BASELINE_NAME_NOT_UNIQUE_EXCEPTION.getValue(), logger, ex);
			} catch (GRDatabaseException e) {
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
			} catch (Exception e) {
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		} else {
			logger.error("informatics object is null");
		}
		logger.info("end cnvInformaticsToCNVBaseline");
		return cnvBaseline;
	}

	/**
	 * Builds the actions the current user may take. DELETE needs a completed, failed, paused or
	 * not-started container that is not a demo, the analyzer role, and no running analysis. Any
	 * other status gives ABORT to analyzers only.
	 */
	private static List<CNVBaselineAction> getCNVBaselineAction(
			CNVInformatics cnvInformatics) {
		logger.info("enter getCNVBaselineAction");
		Container container = cnvInformatics.getContainer();
		List<CNVBaselineAction> actions = new ArrayList<CNVBaselineAction>();

		if (null != container) {
			// getStatus() is called directly on the container, so a null status throws here. The
			// caller's catch reports it as FATAL_ERROR.
			if (container.getStatus().equalsIgnoreCase(
					Constants.ContainerStatus.COMPLETED.getValue())
					|| container.getStatus().equalsIgnoreCase(
							Constants.ContainerStatus.FAILED.getValue())
					|| container.getStatus().equalsIgnoreCase(
							Constants.ContainerStatus.PAUSED.getValue())
					|| container.getStatus().equalsIgnoreCase(
							Constants.ContainerStatus.NOT_STARTED.getValue())) {
				if (!container.getDemoContainer()
						&& com.taldetec.ionreporter.services.util.Util
								.isRoleAnalyzer()
						&& !isAnalysisRunningForCNVInformatics(cnvInformatics)) {
					logger.info("enter getCNVBaselineAction 3");
					actions.add(CNVBaselineAction.DELETE);
				}
			}

			else if (com.taldetec.ionreporter.services.util.Util
					.isRoleAnalyzer()) {
				actions.add(CNVBaselineAction.ABORT);
			}

		} else {
			logger.error("Container object is null");
		}
		logger.info("exit getCNVBaselineAction");
		return actions;
	}

	

	/**
	 * Maps container status to baseline status: NOT_STARTED to PENDING, RUNNING to RUNNING,
	 * COMPLETED to SUCCESSFUL, FAILED to FAILED, PAUSED to ABORTED. Any other status, or no
	 * container, gives null.
	 */
	private static  CNVBaselineStatus cnvInformaticsStatusToCNVBaselineStatus(
			CNVInformatics cnvInformatics) {
		logger.info("enter CNVInformaticsStatusToCNVBaselineStatus");
		Container container = cnvInformatics.getContainer();
		CNVBaselineStatus cnvBaselineStatus = null;
		if (null != container) {
			if ((Constants.ContainerStatus.NOT_STARTED.getValue()
					.equalsIgnoreCase(container.getStatus()))) {
				cnvBaselineStatus = CNVBaselineStatus.PENDING;
			} else if ((Constants.ContainerStatus.RUNNING.getValue()
					.equalsIgnoreCase(container.getStatus()))) {
				cnvBaselineStatus = CNVBaselineStatus.RUNNING;
			} else if (Constants.ContainerStatus.COMPLETED.getValue()
					.equalsIgnoreCase(container.getStatus())) {
				cnvBaselineStatus = CNVBaselineStatus.SUCCESSFUL;
			} else if (Constants.ContainerStatus.FAILED.getValue()
					.equalsIgnoreCase(container.getStatus())) {
				cnvBaselineStatus = CNVBaselineStatus.FAILED;
			} else if (Constants.ContainerStatus.PAUSED.getValue()
					.equalsIgnoreCase(container.getStatus())) {
				cnvBaselineStatus = CNVBaselineStatus.ABORTED;
			}
		} else {
			logger.error("Container object is null");
		}
		logger.info("exit CNVInformaticsStatusToCNVBaselineStatus");
		return cnvBaselineStatus;
	}

	/**
	 * Matches the type name against the known types, ignoring case. A null type or an unknown name
	 * gives null.
	 */
	public static CNVBaselineType cnvInformaticsTypeToCNVBaselineType(
			com.taldetec.ngs.ver.entities.CNVBaselineType cnvBaselineType) {
		logger.info("enter CNVInformaticsTypeToCNVBaselineType");
		CNVBaselineType type = null;
		if (null != cnvBaselineType) {
			if (Constants.CNVBaselineType.AMPLISEQ.getValue()
					.equalsIgnoreCase(cnvBaselineType.getName())) {
				type = CNVBaselineType.AMPLISEQ;
			} else if (Constants.CNVBaselineType.AMPLISEQ_EXOME.getValue()
					.equalsIgnoreCase(cnvBaselineType.getName())) {
				type = CNVBaselineType.AMPLISEQ_EXOME;
			} else if (Constants.CNVBaselineType.TARGETSEQ_EXOME.getValue()
					.equalsIgnoreCase(cnvBaselineType.getName())) {
				type = CNVBaselineType.TARGETSEQ_EXOME;
			} else if (Constants.CNVBaselineType.WHOLEGENOME_LOWCOVERAGE
					.getValue().equalsIgnoreCase(cnvBaselineType.getName())) {
				type = CNVBaselineType.WHOLEGENOME_LOWCOVERAGE;
			}
		} else {
			logger.error("cnvInformatics is null");
		}
		logger.info("exit CNVInformaticsTypeToCNVBaselineType");
		return type;
	}

	/**
	 * Loads plugin metadata from the install of the container's app version. A null plugin id
	 * gives null. The plugin and its container must not be null.
	 */
	private static Plugin containerPluginToServiceObjectPlugin(
			ContainerPlugin containerPlugin) {
		logger.info("Converting container plugin to plugin object");
		Plugin plugin = null;
		if (containerPlugin.getPluginId() != null) {
			logger.info("plugin id is " + containerPlugin.getPluginId());
			Container container = containerPlugin.getContainer();
			String versionNumber = container.getAppVersion() != null ? container
					.getAppVersion().getVersionName() : null;
			String versionInstallPath = null;
			// The version name is lowercased before the path lookup. With no version, the default
			// install path is used.
			if (versionNumber != null && !versionNumber.isEmpty()) {
				versionInstallPath = VersionConstant
						.getVersionPath(versionNumber.toLowerCase());
			} else {
				versionInstallPath = VersionConstant.BIOSCOPEROOT_VERSION_PATH;
			}

			logger.info("container app version is " + versionNumber);
			logger.info("container version install path is "
					+ versionInstallPath);

			// The same directory is passed for both AppRunner arguments.
			AppRunner appRunner = new AppRunner(
					new File(versionInstallPath), new File(versionInstallPath));
			try {
				if (null != appRunner) {
					logger.info("apprunner object is non null");
					AppMeta appMeta = appRunner.getAppMeta(containerPlugin
							.getPluginId());
					if (null != appMeta) {
						try {
							plugin = appMetaPluginToServiceObjectPlugin(appMeta);
							if (null != plugin) {
								logger.info("Plugin name : " + plugin.getName()
										+ ", DESC : "
										+ plugin.getDescription() + ", ICON : "
										+ plugin.getIcon());
							} else {
								logger.info("plugin object is null");
							}
						} catch (MalformedURLException ex) {
							logger.error(ex, ex);
							throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
									EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
						}
					} else {
						logger.info("app meta object is null");
					}
				}
			} catch (Exception e) {
				logger.error(e, e);
				throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		return plugin;
	}

	

	/**
	 * A null sequence gives a null Primer. Otherwise only the name and sequence are copied.
	 */
	public static Primer workflowPrimerSequenceToServiceObjectPrimer(
			WorkflowPrimerSequence workflowPrimerSequence) {
		Primer primer = null;
		if (workflowPrimerSequence != null) {
			primer = new Primer();
			primer.setName(workflowPrimerSequence.getName());
			primer.setSequence(workflowPrimerSequence.getSequence());
		}
		return primer;
	}

	

}
