package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.ir.services.model.impl.VariantIdGenerator;
import com.taldetec.ionreporter.ir.services.util.DSEToServiceObject;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.Workflow;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchAnalysesResult;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotation;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetail;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariantDetailComment;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;

/**
 * Spring bean that turns batch-launch CSV rows into launchable or failed analyses, and maps
 * selected report variants to decision-support variants.
 */
@Service("analysisServiceHelper")
public class AnalysisServiceHelper {
	
	@Autowired
	private WorkflowDAO workflowDAO;

	@Autowired
	private SpecimenDAO specimenDAO;

	@Autowired
	private PluginHelper pluginHelper;
	
	private final static Logger logger = Logger.getLogger(AnalysisServiceHelper.class);
	@Autowired
	private VersionDAO versionDAO;
	
	@Autowired
	private VariantServiceHelper variantServiceHelper;
	
	
	/**
	 * Matches the reported variant id against the variant's id case-insensitively and returns the
	 * first match's comments, which may be null. Returns null when the report, its variant details
	 * section or its reported variants are missing, or nothing matches.
	 */
	private List<ReportedVariantDetailComment> getReportedVariantDetailComments(AnalysisReport analysisReport,
			com.taldetec.ngs.decisionsupport.Variant variant) {
		logger.info("start getReportedVariantDetailComments during VIEW ANALYSIS REPORT");
		if (null != analysisReport && null != analysisReport.getVariantDetailsSection()
				&& null != analysisReport.getVariantDetailsSection().getReportedVariants()) {
			List<ReportedVariantDetail> reportedVariants = analysisReport.getVariantDetailsSection()
					.getReportedVariants();
			for (ReportedVariantDetail reportedVariantDetail : reportedVariants) {
				if (reportedVariantDetail.getId().equalsIgnoreCase(variant.getIDAsString())) {
					List<ReportedVariantDetailComment> comments = reportedVariantDetail.getComments();
					logger.info("reportedVariantDetail ID is " + reportedVariantDetail.getId());
					logger.info(
							"returning Comments list which was stored in DB during VIEW ANALYSIS REPORT :: " + (null != comments ? comments.size() : 0));
					return comments;
				}
			}
		}
		logger.info("end getReportedVariantDetailComments during VIEW ANALYSIS REPORT");
		return null;
	}
	
	/**
	 * Same lookup as getReportedVariantDetailComments, returning the matched variant's
	 * annotations.
	 */
	private List<DescriptiveAnnotation> getDescriptiveAnnotation(AnalysisReport analysisReport, com.taldetec.ngs.decisionsupport.Variant variant) {
		logger.info("start getDescriptiveAnnotation during VIEW ANALYSIS REPORT");
		if (null != analysisReport && null != analysisReport.getVariantDetailsSection() && null != analysisReport.getVariantDetailsSection().getReportedVariants()) {
			List<ReportedVariantDetail> reportedVariants = analysisReport.getVariantDetailsSection().getReportedVariants();
			for (ReportedVariantDetail reportedVariantDetail : reportedVariants) {
				if (reportedVariantDetail.getId().equalsIgnoreCase(variant.getIDAsString())) {
					List<DescriptiveAnnotation> annotations = reportedVariantDetail.getAnnotations();					
					logger.info("reportedVariantDetail ID is " + reportedVariantDetail.getId());
					logger.info("returning DescriptiveAnnotation list which was stored in DB during VIEW ANALYSIS REPORT :: " + (null != annotations ? annotations.size() : 0));
					return annotations;
				}
			}
		}
		logger.info("end getReportedVariantDetailComments during VIEW ANALYSIS REPORT");
		return null;
	}

	
	
	/**
	 * Returns the first match, searching variomes in list order. Null or empty inputs, or no
	 * match, return null.
	 */
	private com.taldetec.ngs.decisionsupport.Variant getVariant(String variantId,
			List<Variome> variomes) {
		if (null != variomes && !variomes.isEmpty()) {
			if (null != variantId && !variantId.isEmpty()) {
				for (Variome variome : variomes) {
					VariantIdGenerator varGen1 = new VariantIdGenerator(variantId);
					com.taldetec.ngs.decisionsupport.Variant variantTosearch = new com.taldetec.ngs.decisionsupport.Variant(
							varGen1.getVariantIdMap());
					Iterator<com.taldetec.ngs.decisionsupport.Variant> varIterator = variome.find(variantTosearch);
					if (null != varIterator && varIterator.hasNext()) {
						return varIterator.next();
					}
				}
			}
		}
		return null;
	}
	
	
	
	/**
	 * Ids already containing "$" are taken as prefixed and kept. Otherwise the analysis id is
	 * prefixed, e.g. analysis "A1" and id "chr1:100" give "A1$chr1:100". A null or empty id
	 * returns a variant with no id set.
	 */
	private Variant getModelVariant(Variant inVariant, String analysisId) {
		logger.info("Checking if inVariant has pattern analysisId$locus");
		Variant outVariant = new Variant();
		String inVariantId = inVariant.getId();
		if (null != inVariantId && !inVariantId.isEmpty()) {
			logger.info("inVariantId id " + inVariantId);
			if (inVariantId.contains("$")) {
				outVariant.setId(inVariantId);
			} else {
				String outVariantId = analysisId + "$" + inVariantId;
				logger.info("outVariantId :: " + outVariantId);
				outVariant.setId(outVariantId);
			}
		}
		return outVariant;
	}
	
	

	/**
	 * Returns an empty map when variomes or selectedVariants is null or empty. The container id
	 * serves both as the analysis id prefix and as the key into the analysis-variant details.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Map<com.taldetec.ngs.decisionsupport.Variant, Variant> getDSEVariantModelVariantMap(Container container,
			List<Variant> selectedVariants, List<Variome> variomes) {
		logger.info("start getdseVariantModelVariantMap");
		
		Map<com.taldetec.ngs.decisionsupport.Variant, Variant> dseVariantModelVariantMap = new HashMap<>();
		if (null != variomes && null != selectedVariants && !selectedVariants.isEmpty()) {
			logger.info("Variomes size " + variomes.size());
			for (Variant variant : selectedVariants) {
				// Only the id is carried over from the selected variant; other fields are not
				// used.
				Variant outVariant = getModelVariant(variant, container.getId());
				Map<String,String> analysisVariantMap =  variantServiceHelper.getAnalysisVariantDetails(outVariant.getId());
				if(null !=analysisVariantMap)
				{
					logger.info("Creating deep object for model variant " + analysisVariantMap.get(container.getId()));
					String locusId=analysisVariantMap.get(container.getId());
						Map<com.taldetec.ngs.decisionsupport.Variant, Variome> dssVariantMap = variantServiceHelper.getDssVariantForReport(locusId,
								variomes);
						
						// Every decision-support variant found for the locus gets a fresh model
						// variant whose id is generated from that variant's id map. If two
						// selections resolve to the same variant, the later entry replaces the
						// earlier one.
						if (null != dssVariantMap) {
							for (com.taldetec.ngs.decisionsupport.Variant dssVariant : dssVariantMap.keySet()) {
								logger.info("DSEToServiceObject.dseVariantToServiceObjectVariant ");
								Variant modelVariant = new Variant();
								VariantIdGenerator valGen = new VariantIdGenerator(dssVariant.getIDAsMap());
								String variantId = valGen.toString();
								logger.info("DSEToServiceObject.dseVariantToServiceObjectVariant " + variantId);
								modelVariant.setId(variantId);
								modelVariant
										.setClassification(
												DSEToServiceObject
														.dseVariantClassificationToServiceObjectVariantClassification(
																dssVariant.getClassification()));
								dseVariantModelVariantMap.put(dssVariant, modelVariant);
							}
						}
					
				
				}
			}
		}
		logger.info("getdseVariantModelVariantMap size is " + dseVariantModelVariantMap.size());
		return dseVariantModelVariantMap;
	}

	/**
	 * Method to get the analyses from csv data.
	 * 
	 * @param csvData
	 *            - CSV data.
	 * @param isWithHeader
	 *            - whether the first row holds the column headers.
	 * @return BatchAnalysesResult - object containing launchable and unlaunchable analyses. 
	 */
	public BatchAnalysesResult getAnalysesFromCSVData(List<String[]> csvData, boolean isWithHeader) {

		logger.info("getAnalysesFromCSVData started");
		BatchAnalysesResult batchAnalysesResult = new BatchAnalysesResult();
		List<BatchResult.ItemResult<Analysis>> items = new ArrayList<BatchResult.ItemResult<Analysis>>();
		List<BatchResult.ItemSuccessfulResult<Analysis>> launchables = new ArrayList<BatchResult.ItemSuccessfulResult<Analysis>>();
		List<BatchResult.ItemFailedResult<Analysis>> unlaunchables = new ArrayList<BatchResult.ItemFailedResult<Analysis>>();

		// Counts data rows from 0 after the header is removed, so with a header the first data row
		// is reported as line 0.
		int lineNumber = 0;
		List<String> lineErrors = null;
		if (csvData != null && !csvData.isEmpty()) {
			String work_app_type, work_name, version_name, sample_name, plugin_names;
			String[] headers = null;
			if (isWithHeader) {
				headers = csvData.get(0);
				// Removes the header row from the caller's list, so the list must be mutable, and
				// the caller sees it one row shorter afterwards.
				csvData.remove(0);
			}
			for (String[] analysisData : csvData) {
				// check errors for each analysis..

				StringBuffer lineContents = new StringBuffer();
				lineErrors = new ArrayList<String>();
				String ionDefaultWorkflow = null;
				work_app_type = null;
				work_name = null;
				version_name = null;
				sample_name = null;
				plugin_names = null;
				if (headers != null) {
					// have headers proceed accordingly.
					for (int i = 0; i < headers.length; i++) {
						String header = headers[i];
						if (Constants.BatchLaunchExpectedHeaders.WORKFLOW_APPLICATION_TYPE.getValue()
								.equalsIgnoreCase(header)) {
							work_app_type = analysisData[i];
						} else if (Constants.BatchLaunchExpectedHeaders.WORKFLOW_NAME.getValue()
								.equalsIgnoreCase(header)) {
							work_name = analysisData[i];
						} else if (Constants.BatchLaunchExpectedHeaders.WORKFLOW_VERSION.getValue()
								.equalsIgnoreCase(header)) {
							version_name = analysisData[i];
						} else if (Constants.BatchLaunchExpectedHeaders.WORKFLOW_ION_DEFAULT_CHECK.getValue()
								.equalsIgnoreCase(header)) {
							ionDefaultWorkflow = analysisData[i];
						} else if (Constants.BatchLaunchExpectedHeaders.SAMPLES.getValue().equalsIgnoreCase(header)) {
							sample_name = analysisData[i];
						} else if (Constants.BatchLaunchExpectedHeaders.PLUGINS.getValue().equalsIgnoreCase(header)) {
							plugin_names = analysisData[i];
						}
					}
				} else {
					// assumption values are in the csv based on the header
					// contents order.
					ionDefaultWorkflow = null;
					// Without headers the row must have at least five cells in this fixed order.
					// The Ion default column cannot be given, so both workflow kinds are searched.
					work_app_type = analysisData[0];
					work_name = analysisData[1];
					version_name = analysisData[2];
					sample_name = analysisData[3];
					plugin_names = analysisData[4];
				}
				// Missing values appear as the text "null" in the line content reported back for
				// failed rows.
				lineContents.append(work_app_type).append(",").append(work_name).append(",").append(version_name)
						.append(",").append(sample_name).append(",").append(plugin_names);
				logger.info("Processsing information " + lineContents.toString());

				// The requestor is read for every row; both workflow and specimen lookups are
				// scoped to this user.
				String userId = Util.getRequestor().getId();

				if (null == work_name || work_name.isEmpty()) {
					String error = Util.getMessage(EConstant.WorkflowException.WORKFLOW_NAME_INVALID.getValue(), null, null);
					logger.error("null workflowName: " + error);
					if (null != error) {
						lineErrors.add(error);
					}
				}

				Version version = null;
				if (null != version_name && !version_name.isEmpty()) {
					try {
						// version_name now holds the database form. Both the version lookup and
						// the plugin install path below use this converted value, not the
						// displayed one.
						version_name = com.taldetec.ionreporter.services.util.EntityToServiceObject
								.convertDisplayableVersionToDbVersionstring(version_name);

						if (version_name != null && !version_name.trim().isEmpty()) {
							version = versionDAO.getVersionByName(version_name);
						} else {
							String error = Util.getMessage("30023", null, null);
							lineErrors.add(error);
						}
					} catch (GREntityNotFoundException | GRDatabaseException e) {
						String error = Util.getMessage("30023", null, null);
						logger.error("version does not exist adding error " + error);
						if (null != error) {
							lineErrors.add(error);
						}
					}
				} else {
					String error = Util.getMessage("30024", null, null);
					logger.error("null versionName: " + error);
					if (null != error) {
						lineErrors.add(error);
					}
				}

				Boolean isIonDefaultWorkflow = null;
				// Only yes or no, in any case, pins the workflow kind. Any other text is treated
				// like an empty cell and both kinds are searched.
				if (ionDefaultWorkflow != null && !ionDefaultWorkflow.trim().isEmpty()) {
					if (Constants.ConfirmationOption.YES.getValue().equalsIgnoreCase(ionDefaultWorkflow)) {
						isIonDefaultWorkflow = true;
					} else if (Constants.ConfirmationOption.NO.getValue().equalsIgnoreCase(ionDefaultWorkflow)) {
						isIonDefaultWorkflow = false;
					}
				}

				GRWorkflow grWorkflow = null;
				// The workflow is looked up only when both name and version resolved, so a bad
				// version leaves grWorkflow null without adding a workflow error.
				if (null != work_name && !work_name.isEmpty() && null != version) {
					try {
						grWorkflow = getWorkflow(work_name.trim(), userId, version, isIonDefaultWorkflow);
					} catch (GRDatabaseException | GREntityNotFoundException e) {
						String error = Util.getMessage(EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), null, null);
						logger.error("Workflow does not exist adding error  " + error);
						if (null != error) {
							lineErrors.add(error);
						}
					}
				}
				if (null == sample_name || sample_name.isEmpty()) {
					String error = Util.getMessage(EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_INVALID.getValue(), null,
							null);
					logger.error("null sampleInfo: " + error);
					if (null != error) {
						lineErrors.add(error);
					}
				}

				Set<Plugin> plugins = null;
				if (plugin_names != null && !plugin_names.isEmpty()
						&& (version_name != null && !version_name.isEmpty())) {
					// Plugins are checked against the apps folder of the converted version's
					// install path, lower-cased.
					String versionInstallPath = VersionConstant.getVersionPath(version_name.toLowerCase());
					File ir40VersionAppPath = new File(versionInstallPath + File.separator + "apps");
					plugins = getPlugins(plugin_names);

					for (Plugin plugin : plugins) {
						AppMeta appMeta = null;
						boolean isErrorLogged = false;
						// A throwing lookup and a null result each add the same single not-found
						// error for the plugin. After an exception appMeta stays null, so the
						// checks below are skipped.
						try {
							appMeta = AppMeta.getAppMeta(ir40VersionAppPath, plugin.getId());
						} catch (Exception e) {
							String error = Util.getMessage(
									EConstant.AnalysisSpecificException.PLUGIN_NOT_FOUND_FOR_BATCH_ANALYSIS.getValue(), null,
									null);
							logger.error("Adding " + error);
							lineErrors.add(error);
							isErrorLogged = true;
						}

						if (!isErrorLogged) {
							if (appMeta == null) {
								String error = Util.getMessage(
										EConstant.AnalysisSpecificException.PLUGIN_NOT_FOUND_FOR_BATCH_ANALYSIS.getValue(), null,
										null);
								logger.error("Adding " + error);
								lineErrors.add(error);
								continue;
							}
						}

						if (appMeta != null) {

							if (!appMeta.getInWorkflow()) {
								// Plugin runs only post analysis, not within the workflow.
								String error = Util.getMessage(
										EConstant.AnalysisSpecificException.PLUGIN_IS_POST_ANALYSIS_EXCEPTION.getValue(), null,
										null);
								logger.error("Adding " + error);
								lineErrors.add(error);
								continue;
							}

							// Compatibility is checked only when the workflow and its application
							// type are known; otherwise a plugin that runs in-workflow passes.
							if (null != grWorkflow && null != grWorkflow.getWorkflowApplicationType()
									&& null != grWorkflow.getWorkflowApplicationType().getApplicationType()) {
								if (!pluginHelper.checkPluginCompatibilityWithGivenType(appMeta,
										grWorkflow.getWorkflowApplicationType().getApplicationType())) {
									String error = Util.getMessage(
											EConstant.AnalysisSpecificException.INCOMPATIBLE_PLUGIN.getValue(), null, null);
									logger.error("Adding " + error);
									lineErrors.add(error);
								}
							}
						}
					}
				}

				// Runs even when earlier checks failed. An ErrorCodeException is reported by its
				// own code, and any other failure as the generic fatal error.
				try {
					validateSpecimenGroupType(work_app_type, grWorkflow);
				} catch (ErrorCodeException e) {
					logger.error("processing ErrorCodeException");
					String error = Util.getMessage(e.getErrorCode().getErrorCode(), null, null);
					if (error != null) {
						logger.error("Adding " + error);
						lineErrors.add(error);
					}
				} catch (Exception e) {
					logger.error("processing Exception");
					String error = Util.getMessage(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
					if (error != null) {
						logger.error("Adding " + error);
						lineErrors.add(error);
					}
				}

				// Analyses are built only when the row has no errors so far. Each "|"-separated
				// sample group becomes its own analysis sharing the row's workflow and plugin set.
				if (null != grWorkflow && null != sample_name && (lineErrors == null || lineErrors.isEmpty())) {
					String[] specimenGroupsInfo = sample_name.split("\\|");
					// split drops trailing empty strings, so a value made only of "|" gives no
					// groups. Such a row is then neither launched nor reported as failed.
					if (specimenGroupsInfo != null && specimenGroupsInfo.length > 0) {
						// process specimen group wise..
						logger.info("SpecimenGroups found : " + specimenGroupsInfo.length);
						for (String specimenGroupInfo : specimenGroupsInfo) {
							// A failing group adds to lineErrors without stopping the other
							// groups. A row can therefore yield some launchable analyses and also
							// one failed entry.
							try {
								Analysis analysis = populateSpecimenInfo(specimenGroupInfo, grWorkflow, userId);
								logger.info("Setting workflow info");
								com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow workflow = EntityToServiceObject
										.workflowtoServiceObjectWorklow(grWorkflow);
								analysis.setWorkflow(workflow);
								analysis.setPlugins(plugins);
								analysis.setGroupingType(workflow.getGroupingType());
								analysis.setApplicationType(workflow.getApplicationType());
								isValid(analysis);
								BatchResult.ItemSuccessfulResult<Analysis> launchable = new BatchResult.ItemSuccessfulResult<Analysis>(
										analysis);
								launchables.add(launchable);
							} catch (ErrorCodeException e) {
								logger.error("processing ErrorCodeException");
								String error = Util.getMessage(e.getErrorCode().getErrorCode(), null, null);
								if (error != null) {
									logger.error("Adding " + error);
									lineErrors.add(error);
								}
							} catch (ValidationException e) {
								logger.error("processing ValidationException");
								Errors ers = e.getErrors();
								// Errors without a code are skipped.
								for (ObjectError err : ers.getAllErrors()) {
									if (err.getCode() != null) {
										logger.info("Obtaining message for error code " + err.getCode());
										String error = Util.getMessage(err.getCode(), null, null);
										lineErrors.add(error);
									}
								}
							} catch (Exception e) {
								logger.error("processing Exception");
								logger.error(e, e);
								String error = Util.getMessage(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
								if (error != null) {
									logger.error("Adding " + error);
									lineErrors.add(error);
								}
							}
						}

					}

				}
				if (lineErrors != null && !lineErrors.isEmpty()) {
					logger.info("lineErrors size " + lineErrors.size());
					logger.info("line number " + lineNumber);
					logger.info("line content " + lineContents.toString());
					BatchResult.Error error = BatchResult.Error.build(lineNumber, lineContents.toString(), lineErrors);
					BatchResult.ItemFailedResult<Analysis> unlaunchable = new BatchResult.ItemFailedResult<Analysis>(error);
					unlaunchables.add(unlaunchable);
				}
				lineNumber++;
			}
			logger.info("launchables size " + launchables.size());
			logger.info("unlaunchables size " + unlaunchables.size());
			// Launchable items come first and failed ones after, so item order does not follow row
			// order.
			items.addAll(launchables);
			items.addAll(unlaunchables);
			batchAnalysesResult.setResults(items);
		} else {
			logger.error("CSV  data is null or empty");
			throw Util.getErrorCodeException(EConstant.csvFileExceptions.INVALID_CSV_FILE.getValue(), null, null);
		}

		return batchAnalysesResult;
	}

	/**
	 * Looks up a workflow by name for the user and version. A null flag tries the factory-shipped
	 * workflow first and then a custom one. Only the second lookup's not-found exception reaches
	 * the caller. A non-null flag does one lookup of that kind only.
	 */
	private GRWorkflow getWorkflow(String workflowName, String userId, Version version, Boolean isIonDefaultWorkflow)
			throws GREntityNotFoundException, GRDatabaseException {

		GRWorkflow grWorkflow = null;
		if (isIonDefaultWorkflow == null) {
			try {
				grWorkflow = workflowDAO.getWorkflowByName(workflowName.trim(), userId, version, true);
			} catch (GREntityNotFoundException e) {
				logger.warn(String.format(
						"Workflow with name %s is not found for factory shipped workflow. now looking for custom created.",
						workflowName));
				grWorkflow = workflowDAO.getWorkflowByName(workflowName.trim(), userId, version, false);
			}
		} else {
			grWorkflow = workflowDAO.getWorkflowByName(workflowName.trim(), userId, version, isIonDefaultWorkflow);
		}

		return grWorkflow;
	}

	/**
	 * Same fallback order as getWorkflow: an Ion default sample first, then a custom one, unless
	 * the flag pins the kind.
	 */
	private Specimen getSpecimen(String sampleName, String userId, Boolean isIonDefaultSample)
			throws GREntityNotFoundException, GRDatabaseException {
		Specimen specimen = null;
		if (isIonDefaultSample == null) {
			// look for an Ion default sample first, then for a custom created one
			try {
				specimen = specimenDAO.getSpecimenByName(sampleName.trim(), userId, true);
			} catch (GREntityNotFoundException e) {
				logger.warn(String.format(
						"Specimen with name %s is not found for Ion Default Sample. now looking for custom created.",
						sampleName));
				specimen = specimenDAO.getSpecimenByName(sampleName.trim(), userId, false);
			}
		} else {
			specimen = specimenDAO.getSpecimenByName(sampleName.trim(), userId, isIonDefaultSample);
		}
		return specimen;
	}

	/**
	 * Splits on ";" and uses each raw token as both name and id, untrimmed. "a;;b" yields an
	 * empty-named plugin, while a trailing ";" adds nothing because split drops trailing empty
	 * tokens. Returns null for null or empty input, never an empty set.
	 */
	private Set<Plugin> getPlugins(String plugin_names) {
		Set<Plugin> plugins = null;
		if (plugin_names != null && !plugin_names.isEmpty()) {
			logger.info("Processing pluginInfo " + plugin_names);
			String[] pluginArray = plugin_names.split(";");
			plugins = new HashSet<Plugin>();
			for (String pluginName : pluginArray) {
				Plugin plugin = new Plugin();
				plugin.setName(pluginName);
				plugin.setId(pluginName);
				plugins.add(plugin);
			}
			logger.info("plugins size " + plugins.size());
		} else {
			logger.info("No Plugins found");
		}

		return plugins;
	}
}
