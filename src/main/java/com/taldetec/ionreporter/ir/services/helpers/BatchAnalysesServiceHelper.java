/*
 * Validates a batch of analyses and gathers their per-sample variomes and annotation metadata for
 * visualization, and also builds one zip of filtered results across several analyses. validate
 * checks folder access through validateAccess, then each container's completed status and
 * application type, and returns the containers. getBatchAnalysesServiceData wraps each container
 * and places each specimen's variome in slot 0, 1 or 2 by its relationship; getVariomes then
 * flattens those slots. Annotation classifications and keys come from the shared
 * BatchAnnotationMetadata singleton, which is handed this helper back. getFilteredResultsBundle
 * writes per-analysis zips and a variants-samples matrix into a per-request temp folder, zips that
 * folder, deletes it and describes the zip in the returned bundle.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.VariomeWrapper;
import com.taldetec.ionreporter.ir.services.impl.AppZip;
import com.taldetec.ionreporter.ir.services.impl.BatchAnnotationMetadata;
import com.taldetec.ionreporter.ir.services.util.BatchAnalysisServiceData;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ezstorage.util.FilesUtil;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.SpecimenRelation;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean registered under the name given here; every collaborator is injected by field, so
 * the class holds no per-request state of its own beyond these shared references.
 */
@Service("batchAnalysisServiceHelper")
public class BatchAnalysesServiceHelper {

	private Logger logger = Logger.getLogger(BatchAnalysesServiceHelper.class);

	@Autowired
	private ContainerDAO containerDAO;

	@Autowired
	private SpecimenRelationDAO specimenRelationDAO;

	@Autowired
	private SpecimenDAO specimenDAO;

	/**
	 * Supplies single-analysis work reused here: variome lookup, filter loading, list population,
	 * zip generation and analysis properties.
	 */
	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private FolderDAO folderDAO;

	@Autowired
	private UserGroupDAO userGroupDAO;

	@Autowired
	private AccessControlManager accessControlManager;

	@Autowired
	private FilterChainDAO filterChainDAO;

	
	/**
	 * Writes the variants-by-samples genotype matrix that goes into the consolidated bundle.
	 */
	@Autowired
	private VariomeWrapper variomeWrapper;

	/**
	 * method to return annotation classifications for visualisation
	 * 
	 * @return returns the list of annotation classification list
	 * @throws ErrorCodeException
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public LinkedHashSet<AnnotationClassification> getAnnotationClassifications(boolean isDetailInfo) {
		// The metadata is a shared singleton; a FileNotFoundException from reading it is logged
		// and turned into error code "30014", the same code getAnnotationKeys uses.
		BatchAnnotationMetadata batchAnnotationMetadata = BatchAnnotationMetadata.INSTANCE;
		try {
			// Wrapping the result in a LinkedHashSet keeps the order the metadata returns and
			// drops duplicate classifications.
			return new LinkedHashSet<AnnotationClassification>(
					batchAnnotationMetadata
							.getAnnotationClassifications(isDetailInfo));
		} catch (FileNotFoundException ex) {
			logger.error(
					"Failed to return annotation classification for visualization. ::",
					ex);
			throw Util
					.getErrorCodeException("30014", logger, ex);
		}

	}

	/**
	 * method to check the state and application type of the analyses
	 * 
	 * @param analyses
	 * @return
	 */
	public List<Container> validate(Analyses analyses) {

		// Stays null when analyses is null or empty, so callers get null rather than an empty
		// list.
		List<Container> containers = null;
		if (null != analyses && !analyses.isEmpty()) {

			containers = new ArrayList<Container>();
			// Access is checked for the whole batch first, so one inaccessible analysis fails the
			// call before any status is looked at.
			validateAccess(analyses);
			Container container = null;

			for (Analysis analysis : analyses) {
				try {

					container = containerDAO.getContainerById(analysis.getId());

					// A null status or any status other than COMPLETED rejects the batch; this
					// comparison is case-sensitive, whereas getFilteredResultsBundle compares the
					// status ignoring case.
					if (null == container.getStatus()
							|| !container
									.getStatus()
									.equals(Constants.ContainerStatus.COMPLETED
											.getValue())) {
						throw Util
								.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED
										.getValue(), null, null);
					}

					// The container is added before the application type check, but a rejection
					// throws, so a partly checked list is never returned.
					containers.add(container);

				} catch (GRDatabaseException e) {

					throw Util
							.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), logger, e);
				} catch (GREntityNotFoundException e) {

					throw Util
							.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
									.getValue(), logger, e);
				}

				// checking workflowApplicationType
				ApplicationType workflowApplicationType = EntityToServiceObject
						.grWorkflowApplicationTypetoServiceObjectWorkflowApplicationType(container
								.getWorkflowApplicationType());

				// A metagenomics analysis rejects the whole batch; a container whose type maps to
				// null passes this check.
				if (null != workflowApplicationType
						&& workflowApplicationType
								.equals(ApplicationType.METAGENOMICS)) {

					throw Util
							.getErrorCodeException(EConstant.BatchAnalysesSpecificException.NOT_SUPPORTED_ANALYSES_APPLICATION_TYPE
									.getValue(), null, null);
				}

			}
		}

		return containers;
	}

	/**
	 * method to get the batch analyses service data
	 * 
	 * @param containers
	 * @return
	 */
	public LinkedHashSet<BatchAnalysisServiceData> getBatchAnalysesServiceData(
			List<Container> containers) {

		// Null input or an empty list gives null, not an empty set.
		LinkedHashSet<BatchAnalysisServiceData> batchAnalysesData = null;

		// prepare batchAnalysesData out of Containers
		if (null != containers && !containers.isEmpty()) {
			Util.logInfo(logger, "Adding variomes from multiple containers.");
			batchAnalysesData = new LinkedHashSet<BatchAnalysisServiceData>();

			for (Container container : containers) {
				// Each container gets its own data holder, and the LinkedHashSet keeps them in the
				// order of the containers list.
				BatchAnalysisServiceData batchAnalysisData = new BatchAnalysisServiceData(
						container);
				addVariomesByContainer(container, batchAnalysisData);
				batchAnalysesData.add(batchAnalysisData);

			}

			Util.logInfo(logger, "Added variomes from multiple containers.");
		}
		return batchAnalysesData;

	}

	/**
	 * adds the variomes of the container's specimens to the batch data
	 * 
	 * @param container
	 * @param batchAnalysisServiceData
	 */
	private void addVariomesByContainer(Container container,
			BatchAnalysisServiceData batchAnalysisServiceData) {

		// A null container or one without analysis specimens adds nothing, leaving the holder's
		// sample slots empty.
		if (null != container) {
			Set<AnalysisSpecimen> analysisSpecimens = container
					.getAnalysisSpecimens();

			if (null != analysisSpecimens && analysisSpecimens.size() > 0) {
				Variome variome;
				for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {

					AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen
							.getAnalysisSpecimenId();
					if (null != analysisSpecimenPK) {

						String specimenId = analysisSpecimenPK.getSpecimenId();

						// The relationship is looked up per container and specimen; a null result
						// means no relation row exists and the specimen is skipped.
						String relationship = getRelationship(
								container.getId(), specimenId);

						// skip if relationship is of normalSample
						// or RNASample
						if (null != relationship
								&& (!SConstants.NORMAL_RELATIONSHIP_KEY
										.equals(relationship) && !SConstants.RNA_RELATIONSHIP_KEY
										.equals(relationship))) {

							String analysisId = analysisSpecimenPK
									.getAnalysis().getId();

							// The variome and specimen are fetched before the slot is chosen, so a
							// relationship matching none of the branches below costs these lookups
							// and is then dropped.
							variome = analysisServiceHelper.getVariome(
									specimenId, analysisId);

							Specimen specimen = getSpecimen(specimenId);

							// index 0: sample, 1: father or control, 2: mother
							if (SConstants.SELF_RELATIONSHIP_KEY
									.equals(relationship)
									|| SConstants.TUMOR_RELATIONSHIP_KEY
											.equals(relationship)
									|| Constants.SpecimenRelationshipTypes.SAMPLE
											.getValue().equalsIgnoreCase(
													relationship)
									|| Constants.SpecimenRelationshipTypes.DNA
											.getValue().equalsIgnoreCase(
													relationship)
									|| Constants.SpecimenRelationshipTypes.NONE
											.getValue().equalsIgnoreCase(
													relationship)) {
								batchAnalysisServiceData.addSampleVariome(
										0,
										specimen, variome);
							} else if (SConstants.FATHER_RELATIONSHIP_KEY
									.equals(relationship)) {
								batchAnalysisServiceData.addSampleVariome(
										1,
										specimen, variome);
							} else if (SConstants.MOTHER_RELATIONSHIP_KEY
									.equals(relationship)) {
								batchAnalysisServiceData.addSampleVariome(
										2,
										specimen, variome);
							}
							else if (SConstants.CONTROL_RELATIONSHIP_KEY
									.equals(relationship)) {
								batchAnalysisServiceData.addSampleVariome(
										1,
										specimen, variome);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * method to return Specimen object
	 * 
	 * @param specimenId
	 * @return
	 */
	private Specimen getSpecimen(String specimenId) {

		// A null id returns null without touching the DAO; not-found and database errors become
		// their error codes.
		if (null != specimenId) {
			try {

				return specimenDAO.getSpecimenById(specimenId);

			} catch (GREntityNotFoundException e) {

				throw Util
						.getErrorCodeException(
								EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
										.getValue(), logger, e);

			} catch (GRDatabaseException e) {
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), logger, e);
			}
		}

		return null;

	}

	/**
	 * method to return Relationship Type
	 * 
	 * @param containerId
	 * @param specimenId
	 * @return
	 */
	private String getRelationship(String containerId, String specimenId) {

		try {
			SpecimenRelation specimenRelation = specimenRelationDAO
					.getSampleRelationByContainerSpecimenId(containerId,
							specimenId);

			// No relation row gives null, which addVariomesByContainer treats as a specimen to
			// skip.
			if (null == specimenRelation) {
				return null;
			}

			return specimenRelation.getRelationType();

		} catch (GRDatabaseException e) {
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
									.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			throw Util
					.getErrorCodeException(
							EConstant.SpecimenRelationExceptions.SPECIMENRELATION_NOTFOUND_ERROR_CODE
									.getValue(), logger, e);
		}
	}

	/**
	 * method to return the annotation sources of the container's reference
	 * assembly
	 * 
	 * @param container
	 * @param annotationSourceCache
	 * @return
	 */
	public Set<AnnotationSource> getAnnotationSources(Container container,
			Map<String, AnnotationSource> annotationSourceCache) {

		// Sources come from the reference assembly mapped to the container, so containers on the
		// same assembly share the same set.
		Set<com.taldetec.ngs.ver.entities.AnnotationSource> mappedAnnoSrc = container
				.getReferenceAssembly().getMappedAnnotationSources();

		Set<AnnotationSource> annotationSources = null;

		// Returns null when the assembly maps no sources.
		if (mappedAnnoSrc != null && !mappedAnnoSrc.isEmpty()) {

			annotationSources = new HashSet<AnnotationSource>();

			for (com.taldetec.ngs.ver.entities.AnnotationSource annoSrc : mappedAnnoSrc) {
				// The caller owns the cache, keyed by entity id, and this method fills it, so each
				// source is converted once per cache. Example: two containers on one assembly with
				// sources A and B; the first call converts both and stores them, the second takes
				// both from the map.
				if (annotationSourceCache.containsKey(annoSrc.getId())) {
					AnnotationSource annotationSource = annotationSourceCache
							.get(annoSrc.getId());
					annotationSources.add(annotationSource);
				} else {
					AnnotationSource annotationSource = EntityToServiceObject
							.annotationSourceToServiceObjectAnnotationSource(annoSrc);
					annotationSources.add(annotationSource);
					annotationSourceCache.put(annoSrc.getId(), annotationSource);
				}
			}
		}

		return annotationSources;
	}

	/**
	 * method to return analysis properties
	 * 
	 * @param relationshipType
	 * @param primaryVariome
	 * @return
	 */
	public Set<String> getAnalysisProperties(String relationshipType,
			Variome primaryVariome) {

		Set<String> analysisProperties = null;

		try {

			// Properties depend on the variome's annotation plugin names, the relationship type
			// and whether the variome holds CNVs.
			analysisProperties = analysisServiceHelper.getAnalysisProperties(
					primaryVariome.getAnnotationPluginNames(), relationshipType,
					primaryVariome.containsCNVs());

		} catch (Exception e) {
			logger.error("Exception " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
					logger, e);

		}
		return analysisProperties;

	}

	/**
	 * method to return the Annotation keys for visualization
	 * 
	 * @param classifications
	 * @param batchAnalysesServiceData
	 * @return
	 */
	public LinkedHashSet<DescriptiveAnnotationKey> getAnnotationKeys(
			Set<AnnotationClassification> classifications,
			LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData,
			boolean isDetailInfo) {

		// The returned set is never null; it stays empty when the metadata returns null or an
		// empty list.
		LinkedHashSet<DescriptiveAnnotationKey> keys = new LinkedHashSet<DescriptiveAnnotationKey>();

		BatchAnnotationMetadata batchAnnotationMetadata = BatchAnnotationMetadata.INSTANCE;
		
		try {
			// Passing this lets the metadata call back into this helper while it builds keys.
			List<DescriptiveAnnotationKey> annotationKeys = batchAnnotationMetadata.getAnnotationKeys(
					classifications, batchAnalysesServiceData, isDetailInfo, this);
			if(null!=annotationKeys && !annotationKeys.isEmpty())
			{
				keys.addAll(annotationKeys);
			}
		} catch (FileNotFoundException e) {
			// A missing metadata file maps to "30014", as in getAnnotationClassifications, but
			// without that method's extra error log line.
			throw Util
					.getErrorCodeException("30014", logger, e);
		}

		return keys;
	}

	/**
	 * method to return list of variomes
	 * 
	 * @param batchAnalysesServiceData
	 * @return
	 */
	public List<Variome> getVariomes(
			LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData) {

		// Null or empty input gives null rather than an empty list.
		List<Variome> variomes = null;

		if (null != batchAnalysesServiceData
				&& !batchAnalysesServiceData.isEmpty()) {
			variomes = new ArrayList<Variome>();

			for (BatchAnalysisServiceData batchAnalysisServiceData : batchAnalysesServiceData) {

				if (!batchAnalysisServiceData.isSampleVariomesEmpty()) {
					// Slots are read from index 0 up to the holder's size, so the result lists
					// each container's variomes in slot order, containers in batch order.
					for (int i = 0; i < batchAnalysisServiceData
							.getSampleVariomesSize(); i++) {
						Variome variome = batchAnalysisServiceData
								.getVariomeByIndex(i);
						variomes.add(variome);
					}
				}
			}
		}

		return variomes;
	}

	/**
	 * method to get filtered AnalysesResultsBundle
	 * 
	 * @param analyses
	 * @param filterChain
	 * @param isMatrixFileRequire
	 * @return
	 */
	public AnalysesResultsBundle getFilteredResultsBundle(Analyses analyses,
			FilterChain filterChain, boolean isMatrixFileRequire) {
		logger.info("BatchAnalysesServiceHelper : start getResultsBundle for multiple anlysis");

		String LOGGER_ERROR_PREFACE = "++++++++++++ Error in getResultsBundle for multiple anlysis ++++++++++ ";
		AnalysesResultsBundle analysesResultsBundle = new AnalysesResultsBundle();
		// The requester id is used both to find the organization for the temp folder and for the
		// per-container access check below.
		String authenticatedUserId = Util.getRequestor().getId();
		List<File> containerZipBundles = new ArrayList<File>();
		List<Variome> variantSampleVariomes = new ArrayList<Variome>();
		Analyses populatedAnalysisObjects = new Analyses();
		String tempDirectoryPath = null;
		try {

			User user = userDAO.getUserById(authenticatedUserId);
			UserGroup organization = userGroupDAO.getById(UserGroup.class,
					user.getOrganizationId());
			// The path is built from the organization group name, the TEMP folder name and a
			// random UUID, so concurrent requests write into separate directories.
			List<String> directoryNames = new ArrayList<String>();
			directoryNames.add(Constants.IRFileFolderNames.TEMP.getValue());
			directoryNames.add(UUID.randomUUID().toString());
			tempDirectoryPath = Util.makeDirectoriesAndGetAbsolutePath(
					organization.getGroupName(), directoryNames, null);

			// loading the filter for the given filter chain
			Container container = null;
			// The filter is loaded once and applied to every container's zip and to the combined
			// matrix.
			String filterChainId = filterChain.getId();
			logger.info(" FilterChain Id : " + filterChainId);
			com.taldetec.ngs.ver.entities.FilterChain entitiesfilterChain = filterChainDAO
					.getById(com.taldetec.ngs.ver.entities.FilterChain.class,
							filterChainId);
			Filter filter = analysisServiceHelper.getFilter(entitiesfilterChain);
			logger.info(null != filter ? ("Filtered obtained with name " + filter
					.getName()) : (" No filter for given container "));

			for (Analysis analysis : analyses) {

				// Fresh lists per analysis; populateLists fills them in place from the container.
				List<com.taldetec.ngs.ver.entities.Analysis> entityAnalyses = new ArrayList<com.taldetec.ngs.ver.entities.Analysis>();
				List<String> fileNames = new ArrayList<String>();
				List<Specimen> samples = new ArrayList<Specimen>();
				List<String> relations = new ArrayList<String>();
				List<Variome> variomes = new ArrayList<Variome>();

				container = containerDAO.getContainerById(analysis.getId());

				logger.info("getting filtered result bundle for "
						+ container.getName());
				// Unlike validate, a denied or unfinished container is skipped with a warning
				// instead of failing the request. Example: three analyses, one still running,
				// gives a bundle listing two analyses.
				if (!accessControlManager.hasAccess(Container.class,
						authenticatedUserId, container.getId())) {

					logger.warn("Analysis zip for  "
							+ container.getName()
							+ " can not be included because ANALYSIS_ACCESS_DENIED_ERROR ");
					continue;

				}

				// The status comparison ignores case, and a null status is treated as not
				// completed.
				if (!Constants.ContainerStatus.COMPLETED.getValue()
						.equalsIgnoreCase(container.getStatus())) {
					logger.warn("Analysis zip for  "
							+ container.getName()
							+ " can not be included because ANALYSIS_NONCOMPLETED ");
					continue;
				}

				logger.info("getResultsBundle for multiple anlysis Populating lists for result bundle ");
				// Fills entityAnalyses, samples, variomes, fileNames and relations as side effects
				// and returns a String-to-Specimen map that zip generation needs.
				Map<String, Specimen> specimenRelationMap = analysisServiceHelper.populateLists(
						container, entityAnalyses, samples, variomes,
						fileNames, relations);

				logger.info(" getResultsBundle for multiple anlysis Creating zip file ");
				// The per-container zip is written inside tempDirectoryPath, which places it in
				// the consolidated bundle later.
				File containerZipBundle = analysisServiceHelper.generateZipForVariome(
						container, variomes, filter, samples, relations,
						specimenRelationMap, tempDirectoryPath,
						authenticatedUserId, isMatrixFileRequire);

				logger.info("getResultsBundle for multiple anlysis Zip file created : "
						+ containerZipBundle.getAbsoluteFile()
						+ " for "
						+ container.getName());
				containerZipBundles.add(containerZipBundle);

				// The request's analysis is replaced by one built from the stored container, so
				// the returned analyses carry stored data rather than what was passed in.
				analysis = EntityToServiceObject
						.containerToAnalysisObject(container);
				populatedAnalysisObjects.add(analysis);
				// Variomes from every included container feed one combined matrix.
				variantSampleVariomes.addAll(variomes);

			}

			logger.info("creating varinat sample matrix for variomes "
					+ variantSampleVariomes.size());
			// The matrix file sits in the same temp directory, so it is zipped together with the
			// per-container zips.
			File variantSamplesMatrix = new File(tempDirectoryPath,
					"variants-samples.tsv");

			variomeWrapper.exportVariomeGenotypes(variantSamplesMatrix, variantSampleVariomes, null, filter, false);

			logger.info("created varinat sample matrix for variomes "
					+ variantSampleVariomes.size() + " at file path "
					+ variantSamplesMatrix.getAbsolutePath());

			File tempDirectory = new File(tempDirectoryPath);

			// The consolidated zip goes in the temp directory's parent, outside the folder being
			// zipped and then deleted, so it survives deleteAll and does not include itself.
			File consolidatedZipBundle = new File(
					tempDirectory.getParentFile(), UUID.randomUUID().toString()
							+ ".zip");

			// AppZip is rooted at the temp directory; the file list must be generated before zipIt
			// writes the archive.
			AppZip appZip = new AppZip(tempDirectory.getAbsolutePath());
			appZip.generateFileList(tempDirectory);
			appZip.zipIt(consolidatedZipBundle.getAbsolutePath());

			logger.info("consolidatedZipBundle AbsolutePath "
					+ consolidatedZipBundle.getAbsolutePath());

			// The IRFile id is the zip's absolute path, and the length is read only after zipping
			// has finished.
			IRFile irFile = new IRFile();
			irFile.setId(consolidatedZipBundle.getAbsolutePath());
			irFile.setFileName(consolidatedZipBundle.getName());
			irFile.setLength(consolidatedZipBundle.length());

			analysesResultsBundle = EntityToServiceObject
					.irFileToServiceObjectAnalysesResultsBundle(irFile);

			logger.info("populatedAnalysisObjects size "
					+ populatedAnalysisObjects.size());

			analysesResultsBundle.setAnalyses(populatedAnalysisObjects);

			logger.info(" Retruning ID :" + analysesResultsBundle.getId());
			logger.info(" end getResultsBundle for multiple anlysis ");
			logger.info("Deleting tempDirectory "
					+ tempDirectory.getAbsolutePath());
			// Deleting the temp directory leaves only the consolidated zip on disk.
			FilesUtil.deleteAll(tempDirectory);
			logger.info("Deleted tempDirectory successfully "
					+ tempDirectory.getAbsolutePath());

		} catch (ErrorCodeException e) {
			logger.error(LOGGER_ERROR_PREFACE + e.getErrorCode().getErrorCode());
			throw e;
		} catch (Exception e) {
			logger.error(LOGGER_ERROR_PREFACE
					+ EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR
							.getValue());
			throw Util.getErrorCodeException(
					EConstant.AnalysisSpecificException.RESULT_BUNDLE_ERROR
							.getValue(), logger, e);

		}
		logger.info("BatchAnalysesServiceHelper : end getResultsBundle for multiple anlysis");
		return analysesResultsBundle;
	}

	/**
	 * validate the user access to the folder IDs of the analyses
	 * 
	 * @param analyses
	 */

	private void validateAccess(Analyses analyses) {

		// The requester's accessible folders are fetched once and reused for every analysis in the
		// batch.
		Set<Folder> folderSet = null;

		if (null != analyses && !analyses.isEmpty()) {

			try {

				User user = userDAO.getUserById(Util.getRequestor().getId());
				folderSet = folderDAO.getAccessibleFoldersForUser(user);

				for (Analysis analysis : analyses) {

					// A null analysis or one without an id raises IllegalArgumentException, not an
					// error code.
					if (null != analysis && null != analysis.getId()) {

						boolean hasAccess = hasAccess(folderSet,
								analysis.getId());

						if (!hasAccess) {

							logger.error(EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR
									.getValue()
									+ " For Analysis ::"
									+ analysis.getId());
							// The first analysis outside the accessible folders stops the check
							// and fails the whole batch.
							throw Util
									.getErrorCodeException(
											EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR
													.getValue(), logger, null);
						}

					} else {
						throw new IllegalArgumentException(
								"'Analysis' argument should not be NULL and its id should be set.");
					}
				}

			} catch (GRDatabaseException e) {
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {

				throw Util
						.getErrorCodeException(
								EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND
										.getValue(), logger, e);
			}

			Util.logInfo(logger, "User has access to Analyses.");

		}

	}

	/**
	 * checks whether the analysis lies in one of the given folders
	 * 
	 * @param folderSet
	 * @param analysisId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	private boolean hasAccess(Set<Folder> folderSet, String analysisId)
			throws GRDatabaseException, GREntityNotFoundException {

		// Access means the container's folder id equals the id of some accessible folder; the loop
		// does not stop early, and an empty folder set gives false.
		boolean hasAccess = false;
		Container container = containerDAO.getContainerById(analysisId);

		for (Folder f : folderSet) {

			if (f.getId().equals(container.getFolderId())) {
				hasAccess = true;
			}
		}

		return hasAccess;
	}

	/**
	 * returns the name of the RNA specimen of a DNA/RNA fusions analysis
	 * 
	 * @param container
	 * @return
	 * @throws ErrorCodeException
	 */
	public String getRNASpecimenName(Container container) {

		String name = null;
		// Only containers whose relationship type is DNA_RNA_FUSIONS, ignoring case, are searched;
		// any other container gives null.
		if (container
				.getRelationshipType()
				.equalsIgnoreCase(
						Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS
								.getValue())) {

			// The query matches relations of type RNA whose container id equals this container's
			// id.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("relationType",
					Constants.SpecimenRelationshipTypes.RNA.getValue());
			params.put("container.id", container.getId());

			List<SpecimenRelation> list = specimenRelationDAO.getList(
					SpecimenRelation.class, params);
			if (null != list && !list.isEmpty()) {
				// Only the first matching relation is used when several exist.
				SpecimenRelation specimenRelation = list.get(0);
				logger.info("converting specimen to model "
						+ specimenRelation.getSpecimenId());

				try {

					Specimen specimen = specimenDAO
							.getSpecimenById(specimenRelation.getSpecimenId());

					return specimen.getName();

				} catch (GRDatabaseException e) {
					throw Util
							.getErrorCodeException(
									EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
											.getValue(), logger, e);
				}

				catch (GREntityNotFoundException ex) {
					throw Util
							.getErrorCodeException(
									EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE
											.getValue(), logger, ex);
				}
			}
		}

		// Null when the container is not a fusions analysis or has no RNA relation.
		return name;
	}

}
