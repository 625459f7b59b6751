package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.FilterBuilderWrapper;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.SetAreaIteratorWrapper;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantAnnotationValueHelper;
import com.taldetec.ionreporter.ir.services.helpers.VariantServiceHelper;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.aop.AuthorizeEntity;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnnotationCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisResultsBundle;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FilterChain;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotationsResultsSummary;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantTypeDetection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service entry points for analyses, each stored as a Container. Every failure from the data layer
 * is rethrown as an error-code exception built by Util.getErrorCodeException.
 */
@Service("analysisService")
public class AnalysisServiceImpl implements AnalysisService {

	@Autowired
	protected ContainerDAO containerDAO;

	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	@Autowired
	private VariantServiceHelper variantServiceHelper;

	@Autowired
	private VariantAnnotationValueHelper variantAnnotationValueHelper;

	@Autowired
	private SetAreaIteratorWrapper setAreaIteratorWrapper;

	@Autowired
	private FilterBuilderWrapper filterBuilderWrapper;

	/** The Constant logger. */
	private final static Logger logger = Logger.getLogger(AnalysisServiceImpl.class);

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public void delete(final Analysis analysis) {

		logger.info("started execution for delete(Analysis analysis) ");

		final String LOGGER_ERROR_PREFACE = "++++++++++++ Error delete(Analysis analysis) ++++++++++ ";
		if ((null == analysis) || (null == analysis.getId()) || (analysis.getId().isEmpty())) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.ILLEGAL_PARAMS.getValue(), null, null);
		}

		try {
			AuthenticatedUser loggedInUser = Util.getRequestor();
			Container container = containerDAO.getContainerById(analysis.getId());
			Analysis storedAnalysis = EntityToServiceObject.containerToAnalysisObject(container);

			// Only blocks deletion when the analysis is checked out by a different user. User ids
			// are compared case-insensitively. With no checked-out user or no requestor, deletion
			// goes ahead.
			if (null != container.getCheckedOutBy() && null != storedAnalysis && null != storedAnalysis.getCheckedOutBy() && null != loggedInUser
					&& !storedAnalysis.getCheckedOutBy().getId().equalsIgnoreCase(loggedInUser.getId())) {
				logger.error(LOGGER_ERROR_PREFACE + EConstant.AnalysisSpecificException.ANALYSIS_CHECKEDOUT_BY_ANOTHER_USER.getValue());
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_CHECKEDOUT_BY_ANOTHER_USER.getValue(), null, null);
			}

			// Running jobs are killed only for NOT_STARTED or RUNNING analyses, matched
			// case-insensitively. Analyses in any other status are deleted without a kill step.
			if (container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.NOT_STARTED.getValue())
					|| container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.RUNNING.getValue())) {

				List<com.taldetec.ngs.ver.entities.Analysis> analyses = containerDAO.getAllAnalyses(analysis.getId());

				// kill the analysis
				for (com.taldetec.ngs.ver.entities.Analysis specimenAnalysis : analyses) {
					String outputPath = specimenAnalysis.getFilePath();
					// jobid.dat is looked for in the directory that holds the analysis output
					// file, not beside the file path itself.
					File analysisPath = new File(outputPath).getParentFile();
					File jobidFile = new File(analysisPath, "jobid.dat");
					logger.info("analysis pid : " + specimenAnalysis.getPid());
					logger.info("Job id file : " + jobidFile.getAbsolutePath() + " existing? " + jobidFile.canRead());
					// An analysis with neither a stored pid nor a readable jobid.dat has nothing
					// to kill and is skipped.
					if (null == specimenAnalysis.getPid() && !jobidFile.canRead()) {
						continue;
					}

					logger.info("killAnalysisJobId analysis " + container.getName());
					// The kill is issued against the whole container, once for each analysis that
					// passed the check above.
					analysisServiceHelper.killAnalysisJobId(container);
				}

			}

			// Runs only after any kill attempts, so the container is not removed while a job is
			// still being stopped.
			analysisServiceHelper.deleteContainer(container);

		} catch (GRDatabaseException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue());
			// A missing container is reported to the caller as ANALYSIS_NOTFOUND, although the log
			// line names GRENTITY_NOTFOUND.
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		} catch (IOException e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), logger, e);
		} catch (Exception e) {
			logger.error(LOGGER_ERROR_PREFACE + EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue());
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}

		logger.info("execution ended for delete(Analysis analysis) ");
	}

	/**
	 * Builds a paged, filtered view of the variants of a completed analysis. Only the first
	 * variome is sorted by the pageable; all variomes go to the summary.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public VariantAnnotationsResultsSummary findVariantAnnotationsByCriteria(final Analysis analysis, final VariantAnnotationsSearchCriteria criteria, final Pageable pageable) {

		// setting the biospoper version.
		Util.logVariantReivewInfo(logger, "findVariantAnnotationsByCriteria started");
		// The build root is set before any variome or knowledge base is loaded, so those loads use
		// the versioned root.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		VariantAnnotationsResultsSummary variantAnnotationsResultsSummary = null;

		Container container = null;
		// check the analysis status is completed or not
		try {
			container = containerDAO.getContainerById(analysis.getId());
			// Only the exact COMPLETED status passes, compared case-sensitively. A null status is
			// rejected the same way as any other status.
			if ((null == container.getStatus())
					|| (null != container.getStatus() && !container.getStatus().equals(Constants.ContainerStatus.COMPLETED.getValue()))) {
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), null, null);
			}
		} catch (GRDatabaseException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		}

		Util.logVariantReivewInfo(logger, "VariantAnnotationsSearchCriteria : " + criteria);
		Util.logVariantReivewInfo(logger, "criteria.getAnnotationCriteria() :" + (criteria != null ? criteria.getAnnotationCriteria() : null));
		Set<AnnotationClassification> classifications = null;
		AnnotationClassification selectedClassification = null;
		// Uses the caller's classifications when given. A null or empty set falls back to those
		// derived from the analysis. A null criteria also uses that fallback, with no selected
		// classification.
		if(criteria != null && criteria.getAnnotationCriteria() != null) {
			classifications = criteria.getAnnotationCriteria().getClassifications();
			if(null == classifications || classifications.isEmpty()) {
				classifications = getAnnotationClassifications(analysis);
			}
			selectedClassification = criteria.getAnnotationCriteria().getAnnotationClassification();
		} else {
			classifications = getAnnotationClassifications(analysis);
		}

		boolean isFusionTab = isFusionTabSelected(classifications, selectedClassification);

		// Stays null when no variant criteria are supplied. The filter chain is then built from
		// the container alone.
		VariantCriteria variantCriteria = null;
		if(criteria != null && criteria.getVariantCriteria() != null){
			variantCriteria = criteria.getVariantCriteria();
		}
		
		Util.logVariantReivewInfo(logger, "Variant Criteria is ::" + variantCriteria);

		FilterChain modelFilterChain = analysisServiceHelper.getFilterChain(variantCriteria, container);


		// Getting the biospoper configuration
		List<Variome> variomes = analysisServiceHelper.getVariomes(container);
		Map<Integer, String> sampleNames = analysisServiceHelper.getSamplesNames(container.getId());
		
		String organizationId = variantServiceHelper.getOrganizationId(container);
		VariantKnowledgeBase organizationVKB = variantServiceHelper.getOrganizationVKB(organizationId, null);
		// Knowledge-base flags are written onto every variome before the summary is built. Any
		// failure here becomes FATAL_ERROR.
		try {
			organizationVKB.updateWithVKBFlags(variomes);
		} catch (Exception e1) {
			logger.error("Exception "+e1.getMessage(),e1);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e1);
		}
		
		Variome variome = null;
		// An empty or null variome list ends in VARIOME_NOT_FOUND.
		if(null != variomes && variomes.size() > 0){
			variome = variomes.get(0);
			// Sorting the VarInfo
			List<Variome> variomeToSort = new ArrayList<>();
			variomeToSort.add(variome);
			analysisServiceHelper.sortVariomes(pageable, variomeToSort);

			// Converting the mapped annotation sources to the service model
			Set<AnnotationSource> mappedAnnoSrc = container.getReferenceAssembly().getMappedAnnotationSources();
			// Stays null rather than empty when the reference assembly maps no annotation sources.
			Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources = null;
			if (mappedAnnoSrc != null && !mappedAnnoSrc.isEmpty()) {
				annotationSources = new HashSet<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource>();
				for (AnnotationSource annoSrc : mappedAnnoSrc) {
					annotationSources.add(EntityToServiceObject
							.annotationSourceToServiceObjectAnnotationSource(annoSrc));
				}
			}

			try {
				// Filter the BioscoperPlugins
				String relationshipType = container.getRelationshipType();
				Set<String> analysisProperties = analysisServiceHelper.getAnalysisProperties(
						variome.getAnnotationPluginNames(), relationshipType, variome.containsCNVs());

				SpecimenGroup specimenGroup =  EntityToServiceObject.getSpecimenGroup(container);
				// Get the variant detection type of this container.
				VariantTypeDetection variantTypeDetection = EntityToServiceObject.getVariantDetectionType(container);
				
				// Get the applicationType of the container.
				ApplicationType applicationType = EntityToServiceObject.getApplicationType(container);
				
				// Get the specimenGroupType of the container.
				SpecimenGroupType specimenGroupType = EntityToServiceObject.getSpecimenGroupType(container);
				
				// Get the targetRegion of the container.
				TargetRegion targetRegion = EntityToServiceObject.referenceFileToServiceObjectTargetRegion(container);
				
				 variantAnnotationsResultsSummary = new VariantAnnotationsResultsSummaryImpl(container, analysis, specimenGroup, variome, variomes, annotationSources,
							pageable, classifications, modelFilterChain,
							analysisProperties, criteria,variantTypeDetection, applicationType, specimenGroupType, targetRegion, variantAnnotationValueHelper, setAreaIteratorWrapper, organizationId, sampleNames, isFusionTab, filterBuilderWrapper);
				
			} catch (ErrorCodeException e) {
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.INVALID_SEARCH.getValue(), logger, e);
			} catch (ValidationException ve) {
				throw ve;
			} catch (Exception e) {
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		} else {
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(), null, null);
		}
		Util.logVariantReivewInfo(logger, "findVariantAnnotationsByCriteria ended");
		return variantAnnotationsResultsSummary;
	}

	/**
	 * Declared read-write, unlike the other lookups in this class. The requestor id is passed so
	 * the bundle is produced for the calling user.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@LogExecutionTime
	public AnalysisResultsBundle getResultsBundle(final Analysis analysis) {

		final String authenticatedUserId = Util.getRequestor().getId();

		return analysisServiceHelper.getResultsBundle(analysis, authenticatedUserId, false);
	}


	/**
	 * Returns the descriptive annotation keys available for a completed analysis. Insertion order
	 * is kept by LinkedHashSet.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public LinkedHashSet<DescriptiveAnnotationKey> findAllAnnotationKeys(Analysis analysis, AnnotationCriteria criteria) {
		Util.logVariantReivewInfo(logger, "findAllAnnotationKeys started");
		// Requires a non-null analysis with an id set.
		if (analysis == null || analysis.getId() == null) {
			throw new IllegalArgumentException("'Analysis' argument should not be NULL and its id should be set.");
		}
		Set<AnnotationClassification> classifications = criteria.getClassifications();
		// Unlike findVariantAnnotationsByCriteria, no fallback is made here. An empty or null
		// classification set is rejected.
		if (classifications == null || classifications.size() == 0) {
			throw new IllegalArgumentException(
					"Classifications should be set in 'AnnotationCriteria' argument.");
		}

		Container container;
		try {
			container = containerDAO.getContainerById(analysis.getId());
			// Check the analysis status is completed or not
			if ((null == container.getStatus())
					|| (null != container.getStatus() && !container.getStatus().equals(Constants.ContainerStatus.COMPLETED.getValue()))) {
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(),
						null, null);
			}
		} catch (GRDatabaseException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		}

		// setting the biospoper version.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		List<Variome> variomes = analysisServiceHelper.getVariomes(container);
		Variome variome = null;

		if (null != variomes && variomes.size() > 0) {
			// The first variome alone supplies the plugin names and CNV flag for the analysis
			// properties. All variomes go to getAnnotationKeys.
			variome = variomes.get(0);

			Map<Integer, String> sampleNames = analysisServiceHelper.getSamplesNames(container.getId());

			String relationshipType = container.getRelationshipType();

			try {
				// Filter the BioscoperPlugins
				Set<String> analysisProperties = analysisServiceHelper.getAnalysisProperties(
						variome.getAnnotationPluginNames(), relationshipType, variome.containsCNVs());

				LinkedHashSet<DescriptiveAnnotationKey> keys = new LinkedHashSet<DescriptiveAnnotationKey>();
				AnnotationMetadata annotationMeta = AnnotationMetadata.INSTANCE;

				// Converting the database entities to Service model
				Set<AnnotationSource> mappedAnnoSrc = container.getReferenceAssembly().getMappedAnnotationSources();
				Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources = null;
				if (mappedAnnoSrc != null && !mappedAnnoSrc.isEmpty()) {
					annotationSources = new HashSet<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource>();
					for (AnnotationSource annoSrc : mappedAnnoSrc) {
						annotationSources.add(EntityToServiceObject
								.annotationSourceToServiceObjectAnnotationSource(annoSrc));
					}
				}

				ApplicationType workflowType = EntityToServiceObject.getApplicationType(container);
				SpecimenGroupType grouptype = EntityToServiceObject.getSpecimenGroupType(container);
				// Stays null when the container has no target region.
				TargetRegionType targettype = null;
				TargetRegion target = EntityToServiceObject.referenceFileToServiceObjectTargetRegion(container);
				if (target != null) {
					targettype = target.getType();
				}
				String detect = container.getVarientDetectionType();
				keys.addAll(annotationMeta.getAnnotationKeys(container.getId(), workflowType, grouptype, targettype, detect,
						classifications, annotationSources, analysisProperties, variomes, sampleNames));

				Util.logVariantReivewInfo(logger, "findAllAnnotationKeys ended");
				return keys;
			} catch (FileNotFoundException e) {
				throw Util.getErrorCodeException("30014", logger, e);
			} catch (GRDatabaseException e) {
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,
						e);
			} catch (GREntityNotFoundException e) {
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
			} catch (Exception e) {
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		} else {
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(), null, null);
		}
	}

	/**
	 * Returns false for a null analysis, a null container, or a database error whose cause is
	 * GREntityNotFoundException. A null id throws IllegalArgumentException. Other database errors
	 * throw GRDATABASE_EXCEPTION.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean exists(Analysis analysis) {
		if (analysis != null) {
			if (analysis.getId() == null) {
				throw new IllegalArgumentException("Analysis id is null");
			}
			try {
				Container container = containerDAO.getContainerById(analysis.getId());

				if (container == null) {
					return false;
				}
			} catch (GRDatabaseException e) {
				// Not-found that arrives wrapped in a database error means "does not exist". A
				// directly thrown GREntityNotFoundException is instead raised as ANALYSIS_NOTFOUND
				// below.
				if (e.getCause() instanceof GREntityNotFoundException) {
					logger.info("Analysis not found for given id " + analysis.getId());
					return false;
				} else {
					logger.error("GRDBException " + e.getMessage(), e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
							logger, e);
				}
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Loads the container by id and converts it to the service model. Database and not-found
	 * errors are rethrown as their generic error codes.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	@AuthorizeEntity
	public Analysis findOne(Analysis analysis) {
		Analysis serviceAnalysis = null;
		logger.warn("Inside findOne");
		try {
			com.taldetec.ngs.ver.entities.Container entityContainer = containerDAO.getContainerById(analysis.getId());
			serviceAnalysis = EntityToServiceObject.containerToAnalysisObject(entityContainer);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException : " + e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException : " + e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),
					logger, e);
		}
		logger.warn("findOne ended");
		return serviceAnalysis;
	}

}
