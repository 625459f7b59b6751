package com.taldetec.ionreporter.ir.services.util;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.AnnotationSetHelper;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Expression;
import com.taldetec.ngs.decisionsupport.LogicalExpression;
import com.taldetec.ngs.decisionsupport.SimpleExpression;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.CNVInformatics;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChainAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChainStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanel;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginExecutionType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowPresetStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Static converters from persistence entities to service model objects. Single-entity converters
 * return an empty model on null input, while the container lookups return null when nothing
 * matches.
 */
public class EntityToServiceObject {
	private static final Logger logger = Logger.getLogger(EntityToServiceObject.class);
	
	
	/**
	 * Creates/Converts an object of {@link HotspotRegion} from a given {@link ReferenceFile} object
	 * 
	 * @param referenceFile
	 *            the reference file object
	 * @return the hot spot region
	 */
	public static HotspotRegion referenceFiletoServiceObjectHotSpotRegion(ReferenceFile referenceFile) {
		// A null file yields an empty HotspotRegion, not null, so callers can always call setters
		// on the result.
		HotspotRegion hotSpotRegion = new HotspotRegion();
		if (referenceFile != null) {
			hotSpotRegion.setId(referenceFile.getReferenceFileId());
			hotSpotRegion.setName(referenceFile.getName());
			hotSpotRegion.setFactoryProvided(referenceFile.getFactoryProvided());

			if (null != referenceFile.getAppVersion()) {
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to HotSpotRegion.");

				Version version = referenceFile.getAppVersion();
				hotSpotRegion.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to HotSpotRegion.");

			}
			List<HotspotRegionAction> actions = getAllowedActionsForHotspotRegion(referenceFile);
			com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actions);
			hotSpotRegion.setActions(actions);

			String status = referenceFile.getStatus();
			// The status check ignores case. Any status other than DELETED leaves the preset
			// status unset.
			if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)) {
				hotSpotRegion.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
			}

		}
		return hotSpotRegion;
	}

	/**
	 * Creates the FusionPanel object for ReferenceFile
	 * @param referenceFile
	 *            the reference file object
	 * @return the fusion panel
	 */
	public static FusionPanel referenceFiletoServiceObjectFusionPanel(ReferenceFile referenceFile) {
		FusionPanel fusionPanel = new FusionPanel();
		if (referenceFile != null) {
			fusionPanel.setId(referenceFile.getReferenceFileId());
			fusionPanel.setName(referenceFile.getName());
			fusionPanel.setFactoryProvided(referenceFile.getFactoryProvided());

			
			if (null != referenceFile.getAppVersion()) {
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to Fusion Panel.");

				Version version = referenceFile.getAppVersion();
				fusionPanel.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to Fusion Panel.");

			}

			
			   // set actions
			fusionPanel.setActions(getAllowedActionsForFusionPanel(referenceFile));

				String status = referenceFile.getStatus();
				if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)) {
					fusionPanel.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
				}

		}
		return fusionPanel;
	}

	/**
	 * Gets the allowed actions for reference file for HotspotRegion
	 * 
	 * @param referenceFile
	 *            the reference file object
	 * @return the allowed actions for referencefile
	 */
	private static List<HotspotRegionAction> getAllowedActionsForHotspotRegion(ReferenceFile referenceFile) {
		List<HotspotRegionAction> actions = new ArrayList<HotspotRegionAction>();

		if (null != referenceFile) {

			logger.info("start getAllowedActionsForHotspotRegion " + referenceFile.getFilePath() + " :: " + referenceFile.getStatus());

			// Expects a non-null status. Actions are offered only for VALID or LOCKED files,
			// compared ignoring case, and only to users with the analyzer role; everyone else gets
			// an empty list.
			if ((referenceFile.getStatus().equalsIgnoreCase(Constants.IRFileStatus.VALID.getValue()) || referenceFile.getStatus().equalsIgnoreCase(
					Constants.GenericPublishStatus.LOCKED.getValue()))
					&& com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {

				actions.add(HotspotRegionAction.DOWNLOAD);

				// A null factory flag gives DOWNLOAD only. DELETE needs an explicit false flag and
				// no analysis currently running on the file.
				if (null != referenceFile.getFactoryProvided()) {
					if (!referenceFile.getFactoryProvided() && !isAnalysisRunningOnReferenceFile(referenceFile)) {
						actions.add(HotspotRegionAction.DELETE);
					}
				}

			}
		}
		logger.info("end getAllowedActionsForHotspotRegion size :: " + actions.size());

		return actions;
	}


	/**
	 * Converts all reference files of the given {@link Container} into Genomic Reference objects.
	 * 
	 * @param container
	 *            the container
	 * @return the list of genomic references
	 */
	public static List<Reference> referenceFilesToGenomicReferences(Container container) {
		List<Reference> references = new ArrayList<Reference>();
		Reference reference  = null;
		if (null != container) {
			logger.info("converting reference file to genomic references from container :" + container.getName());
			Set<ReferenceFile> referenceFiles = container.getReferenceFiles();

			if (referenceFiles != null) {
				logger.info("size of reference file is : " + referenceFiles.size());
				// Every file becomes a Reference whatever its type. The list order follows the
				// Set's iteration order.
				for (ReferenceFile referenceFile : referenceFiles) {
					reference = referenceFiletoServiceObjectReference(referenceFile);
					references.add(reference);
				}
				logger.info("size of genomic references  is : " + references.size());
			}
		}
		return references;
	}
	
	/**
	 * Extracts the genomic reference from the given {@link Container}, convert it into Genomic Reference object.
	 * 
	 * @param container
	 *            the container
	 * @return the genomic reference, or null if none is found
	 */
	public static Reference referenceFileGenomicReference(Container container) {
		Reference reference  = null;
		if (null != container) {
			Set<ReferenceFile> referenceFiles = container.getReferenceFiles();

			if (referenceFiles != null) {
				
				// If several genomic reference files are present, the last one iterated wins. Set
				// iteration order decides which that is.
				for (ReferenceFile referenceFile : referenceFiles) {
					if(Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue().equalsIgnoreCase(referenceFile.getFileType())){
						reference = referenceFiletoServiceObjectReference(referenceFile);
					}
				}
			}
		}
		return reference;
	}

	/**
	 * Retrieve hot spot region from a given {@link ReferenceAssembly}
	 * 
	 * @param referenceAssembly
	 *            the reference assembly
	 * @return the hot spot region
	 */
	@Deprecated
	private static HotspotRegion referenceFileToServiceObjectHotSpotRegion(ReferenceAssembly referenceAssembly) {
		// Expects a non-null assembly, because it is dereferenced before any check.
		HotspotRegion hotspotRegion = null;
		Set<ReferenceFile> referenceFiles = referenceAssembly.getReferenceFiles();
		if (referenceFiles != null) {
			// With several hotspot BED files, the last one iterated is returned.
			for (ReferenceFile referenceFile : referenceFiles) {
				if (Constants.ReferenceFileType.HOTSPOT_BED.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
					hotspotRegion = referenceFiletoServiceObjectHotSpotRegion(referenceFile);
				}
			}
		}
		return hotspotRegion;
	}

	/**
	 * Retrieve hot spot region from a given {@link Container}
	 * 
	 * @param container
	 *            the container
	 * @return the hot spot region
	 */
	private static HotspotRegion referenceFileToServiceObjectHotSpotRegion(Container container) {
		HotspotRegion hotspotRegion = null;
		// Expects a non-null container, because it is dereferenced before any check.
		Set<ReferenceFile> referenceFiles = container.getReferenceFiles();
		if (referenceFiles != null) {
			for (ReferenceFile referenceFile : referenceFiles) {
				if (Constants.ReferenceFileType.HOTSPOT_BED.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
					hotspotRegion = referenceFiletoServiceObjectHotSpotRegion(referenceFile);
				}
			}
		}
		return hotspotRegion;
	}

	/**
	 * Retrieve Target region from a given {@link ReferenceAssembly}
	 * 
	 * @param referenceAssembly
	 *            the reference assembly
	 * @return the Target region
	 */
	@Deprecated
	private static TargetRegion referenceFileToServiceObjectTargetRegion(ReferenceAssembly referenceAssembly) {
		TargetRegion targetRegion = null;
		if (null != referenceAssembly) {
			Set<ReferenceFile> referenceFiles = referenceAssembly.getReferenceFiles();
			if (referenceFiles != null) {
				for (ReferenceFile referenceFile : referenceFiles) {
					if (Constants.ReferenceFileType.BED.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
						targetRegion = referenceFiletoServiceObjectTargetRegion(referenceFile);
					}
				}
			}
		}
		return targetRegion;
	}

	/**
	 * Retrieve target region from a given {@link Container}
	 * 
	 * @param container
	 *            the container
	 * @return the target region
	 */
	public static TargetRegion referenceFileToServiceObjectTargetRegion(Container container) {
		TargetRegion targetRegion = null;
		if (null != container) {
			Set<ReferenceFile> referenceFiles = container.getReferenceFiles();
			if (referenceFiles != null) {
				// With several BED files, the last one iterated is returned.
				for (ReferenceFile referenceFile : referenceFiles) {
					if (Constants.ReferenceFileType.BED.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
						targetRegion = referenceFiletoServiceObjectTargetRegion(referenceFile);
					}
				}
			}
		}
		return targetRegion;
	}

	/**
	 * Retrieve Fusion panel from a {@link Container}
	 * 
	 * @param container
	 *            the container
	 * @return the fusion panel, or null if none is found
	 */
	public static FusionPanel referenceFiletoServiceObjectFusionPanel(Container container) {
		FusionPanel fusionPanel = null;
		if (null != container) {
			Set<ReferenceFile> referenceFiles = container.getReferenceFiles();
			if (referenceFiles != null) {
				// With several fusion panel files, the last one iterated is returned.
				for (ReferenceFile referenceFile : referenceFiles) {
					if (Constants.ReferenceFileType.FUSION_PANEL.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
						fusionPanel = referenceFiletoServiceObjectFusionPanel(referenceFile);
					}
				}
			}
		}
		return fusionPanel;
	}

	

	/**
	 * Creates the {@link Plugin} from {@link AppMeta}
	 * 
	 * @param appMeta
	 *            the apprunner plugin metadata
	 * @return the plugin from entity to service object
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static Plugin appMetaPluginToServiceObjectPlugin(AppMeta appMeta) throws IOException {
		Plugin plugin = new Plugin();
		if (appMeta != null) {
			plugin.setId(appMeta.getAppId());
			plugin.setName(appMeta.getName());

			if (appMeta.getInWorkflow()) {
				plugin.setExecType(PluginExecutionType.IN_ANALYSIS);
			} else {
				plugin.setExecType(PluginExecutionType.POST_ANALYSIS);
			}

			File appDir = appMeta.getAppDir();
			String imageName = appMeta.getImg();

			// The icon is set only when both the app directory and a non-empty image name exist;
			// otherwise the plugin has no icon.
			if (appDir != null && imageName != null && !imageName.isEmpty()) {
				// The extension is the text after the last dot, trimmed and lower-cased. For
				// example, "logo.PNG " gives "png". A name with no dot gives the whole name, so
				// "logo" gives "logo".
				String imgFileExtension = imageName.substring(imageName.lastIndexOf('.') + 1, imageName.length()).trim().toLowerCase();
				File appMetaFile = new File(appMeta.getAppDir(), appMeta.getImg());
				long imgLength = appMetaFile.length();
				
				plugin.setIcon(Util.getPluginIcon(appMetaFile.getAbsolutePath() ,Util.getMediaType(imgFileExtension), imgLength));
			}
			plugin.setDescription(com.taldetec.ionreporter.services.util.Util.getFileContent(appMeta.getDescriptionFile()));
		}

		return plugin;
	}

/**
	 * Returns an object of FilterChain from supplied filter chain entity
	 * 
	 * @param analysisFilter
	 *            An object of type com.taldetec.ngs.ver.entities.FilterChain
	 * @return An object of type com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain
	 */
	public static FilterChain analysisFilterToServiceObjectFilterChain(com.taldetec.ngs.ver.entities.FilterChain analysisFilter,
	        Set<ConversionOptions>... conversionOptions) {
		
		// If conversionOptions is null or there is no element inside the conversionOptions object then
		// creating empty set
		Set<ConversionOptions> options = new HashSet<ConversionOptions>();
		// Only the first varargs element is read; any later sets are ignored. A null first element
		// falls back to an empty set, so every option counts as off.
		if ((conversionOptions != null) && (conversionOptions.length > 0)) {
			// Only the first element is used as the set of options
			options = conversionOptions[0];
			if (options == null)
				options = new HashSet<ConversionOptions>();
		}
		// The start time is taken before the build root is set, so the logged duration covers the
		// whole conversion.
		long startTime = Calendar.getInstance().getTimeInMillis();

		// The DSE Config is not thread safe, so the build root is set every time
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);

		// A null entity returns null here, unlike the converters that return empty objects. The
		// elapsed time is still logged.
		FilterChain filterChain = null;
		if (analysisFilter != null) {

			filterChain = new FilterChain();
			// Set the unique id of filter chain
			filterChain.setId(analysisFilter.getId());
			// Set the name of filter chain
			filterChain.setName(analysisFilter.getName());
			// set the preset flag
			logger.info("****** FactoryProvided in Filter Chain::::: " + analysisFilter.getFactoryProvided() + "******");
			filterChain.setFactoryProvided(analysisFilter.getFactoryProvided());
			// Set the description
			filterChain.setDescription(analysisFilter.getDescription());
			logger.info("****** Status in analysisFilter::::: " + analysisFilter.getStatus() + "******");

			String status = analysisFilter.getStatus();
			// For a DELETED chain only the preset status is set and the chain status stays unset.
			// Any other value must exactly match a FilterChainStatus constant name, because
			// valueOf is case-sensitive and throws IllegalArgumentException otherwise.
			if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status)) {
				filterChain.setWorkflowPresetStatus(WorkflowPresetStatus.DELETED);
			} else {
				filterChain.setStatus(FilterChainStatus.valueOf(analysisFilter.getStatus()));
			}

			logger.info("****** Status in Filter Chain::::: " + filterChain.getStatus() + "******");

			// Set the date time when this filter chain was created
			filterChain.setCreatedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(analysisFilter.getCreatedOn()));
			// Set the date time when this filter chain was last updated
			if (null != analysisFilter.getUpdatedOn()) {
				filterChain.setLastModifiedOn(com.taldetec.ionreporter.services.util.Util.getJodaDateTimeFromUtilDate(analysisFilter.getUpdatedOn()));
			}

			// IGNORE_USER_CONVERSION skips both user lookups, leaving created-by and
			// last-modified-by unset.
			if (!options.contains(ConversionOptions.IGNORE_USER_CONVERSION)) {
				// Set the user who created this filter chain
				com.taldetec.ionreporter.mgc.services.model.User createdByUser = getModelUserById(analysisFilter.getCreatedBy());
				filterChain.setCreatedBy(createdByUser);
				// Set the user who last updated the filter chain
				if (null != analysisFilter.getUpdatedBy()) {
					// When the updater id equals the creator id, ignoring case, the creator object
					// is reused instead of being looked up again.
					if (!createdByUser.getId().equalsIgnoreCase(analysisFilter.getUpdatedBy())) {
						filterChain.setLastModifiedBy(getModelUserById(analysisFilter.getUpdatedBy()));
					} else {
						filterChain.setLastModifiedBy(createdByUser);
					}
				}
			}

			// This must run after the status and factory flag are copied onto the model, because
			// the action rules read them from the model, not from the entity.
			filterChain.setActions(getAllowedActionsForFilterChain(filterChain, options));

			if (null != analysisFilter.getAppVersion()) {
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Adding version information to Filter Chain.");

				Version version = analysisFilter.getAppVersion();
				filterChain.setApplicationVersion(com.taldetec.ionreporter.services.util.EntityToServiceObject.versionToServiceObjectApplicationVersion(version));
				com.taldetec.ionreporter.services.util.Util.logInfo(logger, "Added version information to Filter Chain.");

			}

			// IGNORE_FILTER_CONVERSION leaves the filters unset. A chain with no content or no
			// deserialized filters also leaves them unset.
			if (!options.contains(ConversionOptions.IGNORE_FILTER_CONVERSION)) {
				// Create the DSE filter chain from the serialized data
				com.taldetec.ngs.decisionsupport.FilterChain dseFilterChain = new com.taldetec.ngs.decisionsupport.FilterChain();

				// Set the filters if data present
				if (null != analysisFilter.getContent()) {
					// Any failure while deserializing or converting filters is rethrown as a
					// FATAL_ERROR error-code exception. No partial filter list is set.
					try {
						dseFilterChain.deserialize(analysisFilter.getContent());
						if (null != dseFilterChain.getFilters()) {
							List<Filter> filters = new ArrayList<Filter>();

							// Use the created by user to fetch the annotation
							// sources of the organization
							AnnotationSetHelper annotationSetHelper = (AnnotationSetHelper) ApplicationContextProvider.getBean("annotationSetHelper");

							// Annotation sources are resolved for the creator's organization, not
							// for the current user.
							List<com.taldetec.ngs.decisionsupport.AnnotationSource> annotationSourcesForOrganization = annotationSetHelper
							        .getDSEAnnotationSourcesForOrganization(analysisFilter.getCreatedBy());

							HashMap<String, String> annotationSrcNameMap = populateAnnotationSrcNameMap(annotationSourcesForOrganization);

							for (com.taldetec.ngs.decisionsupport.Filter dseFilter : dseFilterChain.getFilters()) {

								Expression expression = dseFilter.getExpression();

								// Logical expressions are always converted with boundaries
								// included. Simple expressions use their own includeBoundaries
								// flag.
								if (expression instanceof LogicalExpression) {
									logger.info("Logical expression found");

									Filter modelFilter = DSEToServiceObject.dseFilterToServiceObjectFilter(expression, annotationSourcesForOrganization,
									        annotationSrcNameMap, true);

									// Filters that convert to null are dropped, so the list can be
									// shorter than the chain's filter count.
									if (null != modelFilter) {
										logger.info("Model filter found for name : " + modelFilter.getName());
										filters.add(modelFilter);
									}

								} else {
									logger.info("Simple expression found");
									// Any expression that is not logical is cast to
									// SimpleExpression. Another Expression subtype would fail
									// here, and that failure becomes the FATAL_ERROR above.
									SimpleExpression simpleExpression = (SimpleExpression) dseFilter.getExpression();
									Filter modelFilter = DSEToServiceObject.dseFilterToServiceObjectFilter(dseFilter.getExpression(),
									        annotationSourcesForOrganization, annotationSrcNameMap, simpleExpression.includeBoundaries);
									if (null != modelFilter) {
										logger.info("Model filter found for name : " + modelFilter.getName());
										filters.add(modelFilter);
									}

								}

							}

							filterChain.setFilters(filters);
						}
					} catch (Exception e) {
						throw com.taldetec.ionreporter.services.util.Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
						        logger, e);
					}
				}
			}
		}

		com.taldetec.ionreporter.services.util.Util.logTimeTaken(startTime, EntityToServiceObject.class.getCanonicalName() + ".analysisFilterToServiceObjectFilterChain");

		return filterChain;

	}

	/**
	 * Get the list of allowed actions associated with an object of type {@link FilterChain}
	 * 
	 * @param filterChain
	 *            An object of type {@link FilterChain} for which you need the allowed actions
	 * @param options
	 *            The set of {@link ConversionOptions} in use
	 * @return The list of allowed actions
	 */
	private static List<FilterChainAction> getAllowedActionsForFilterChain(FilterChain filterChain, Set<ConversionOptions> options) {
		// Returns an empty list when IGNORE_ACTIONS_CONVERSION is set or the chain is
		// factory-provided.
		List<FilterChainAction> actionsSet = new ArrayList<FilterChainAction>();

		if (!options.contains(ConversionOptions.IGNORE_ACTIONS_CONVERSION)) {
			if (!filterChain.isFactoryProvided()) {

				logger.info("****** Inside if() of factoryProvided ******");
				// Expects a non-null status. EDIT and LOCK need a PUBLISHED chain and the analyzer
				// role.
				if (filterChain.getStatus().equals(FilterChainStatus.PUBLISHED)) {
					logger.info("****** Inside if() where Status is Published of factoryProvided ******");
					if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer()) {
						logger.info("****** Inside Role Analyser ******");
						logger.info("FILTER CHAIN ACTION :: Edit " + FilterChainAction.EDIT.name());
						actionsSet.add(FilterChainAction.EDIT);
						logger.info("FILTER CHAIN ACTION :: Lock " + FilterChainAction.LOCK.name());
						actionsSet.add(FilterChainAction.LOCK);
					}
				}
				// DELETE depends only on role (analyzer or admin), not on status.
				if (com.taldetec.ionreporter.services.util.Util.isRoleAnalyzer() || com.taldetec.ionreporter.services.util.Util.isRoleAdmin()) {
					logger.info("FILTER CHAIN ACTION :: DELETE " + FilterChainAction.DELETE.name());
					actionsSet.add(FilterChainAction.DELETE);
				}
			}
			// Sorted so the action order does not depend on the order the rules above added them.
			com.taldetec.ionreporter.services.util.Util.sortActionsAlphabatically(actionsSet);
		}
		return actionsSet;
	}

	/**
	 * Populates the Map of annotation source names with corresponding descriptive names
	 * 
	 * @param dseAnnotationSources
	 *            List of all annotation sources
	 * @return the map of upper-cased annotation source names to descriptive names
	 */
	private static HashMap<String, String> populateAnnotationSrcNameMap(List<com.taldetec.ngs.decisionsupport.AnnotationSource> dseAnnotationSources) {
		HashMap<String, String> annotationSrcNameMap = new HashMap<String, String>();

		if (dseAnnotationSources != null) {

			for (com.taldetec.ngs.decisionsupport.AnnotationSource src : dseAnnotationSources) {
				// Keys are upper-cased so lookups can ignore case. Names that differ only in case
				// collide, and the later source's descriptive name wins.
				annotationSrcNameMap.put(src.getName().toUpperCase(), src.getDescriptiveName());
				logger.debug("Annotation source name : " + src.getName() + " and descriptive name is :" + src.getDescriptiveName());
			}
		}
		return annotationSrcNameMap;
	}

	/**
	 * Check if the analysis depends on given filter chain
	 * 
	 * @param analysisFilter
	 *            the analysis filter
	 * @return true, the analysis is dependent on analysis filter
	 */
	private static boolean isAnalysisRunningForFilterChain(com.taldetec.ngs.ver.entities.FilterChain analysisFilter) {
		// The helper bean is looked up from the application context on every call.
		AnalysisServiceHelper analysisServiceHelper = (AnalysisServiceHelper) ApplicationContextProvider.getBean("analysisServiceHelper");
		if (analysisServiceHelper.isAnalysisRunningForFilterChain(analysisFilter.getId())) {
			return true;
		}
		return false;
	}

	/**
	 * sees if the analysis is running on given {@link CNVInformatics}
	 * 
	 * @param cnvInformatics
	 *            the cnv informatics
	 * @return true, if is analysis running for cnv informatics
	 */
	private static boolean isAnalysisRunningForCNVInformatics(CNVInformatics cnvInformatics) {
		AnalysisServiceHelper analysisServiceHelper = (AnalysisServiceHelper) ApplicationContextProvider.getBean("analysisServiceHelper");
		if (analysisServiceHelper.isAnalysisRunningForCNVInformatics(cnvInformatics.getId())) {
			return true;
		}
		return false;
	}

	/**
	 * Splits a logical expression into its grouped and simple child expressions,
	 * descending into ungrouped logical children.
	 */
	private static List<Expression> breakIntoGroupExpressions(LogicalExpression logicalExpression) {
		// Returns the pieces in left-to-right order. A grouped child is kept whole even when it is
		// logical, and ungrouped logical children are flattened recursively. For example, "(A AND
		// B) OR C AND D", with only the first pair grouped, gives [(A AND B), C, D].
		List<Expression> groupExpList = new ArrayList<Expression>();

		final Expression[] childExpressionList = { logicalExpression.left, logicalExpression.right };

		for (Expression childExpression : childExpressionList) {
			// Null children are skipped, so a one-sided logical expression yields only its other
			// side.
			if (null != childExpression) {
				if (childExpression.getGroup()) {
					groupExpList.add(childExpression);
				} else if (childExpression instanceof LogicalExpression) {
					groupExpList.addAll(breakIntoGroupExpressions((LogicalExpression) childExpression));
				} else if (childExpression instanceof SimpleExpression) {
					groupExpList.add((SimpleExpression) childExpression);
				} else {
					logger.error("Error: Control should not reach here: " + childExpression);
				}

			}
		}

		return groupExpList;
	}
}
