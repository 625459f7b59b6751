/*
 * Resolves composite variant ids of the form analysisId$locusId into a container and a locus,
 * turns the locus into a decision-support Filter, and searches the container's variomes, visible
 * variants first and then the hidden (garbage-collection) list. The variants it finds are then
 * changed or read: labelled in the organization's variant knowledge base, classified, hidden or
 * restored, checked for allowed actions, expanded into annotation details, formatted as order URL
 * variables, or paged as knowledge-base entries. Most public operations follow the same order:
 * getAnalysisVariantDetails, containerDAO.getContainerById, a COMPLETED status check, variome
 * lookup through analysisServiceHelper, getDssVariant, then the change and a variome save. Beyond
 * the injected collaborators and one static properties object, the class keeps no state between
 * calls.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.VariantKnowledgeBaseWrapper;
import com.taldetec.ionreporter.ir.services.impl.AnnotationKeyImpl;
import com.taldetec.ionreporter.ir.services.impl.AnnotationMetadata;
import com.taldetec.ionreporter.ir.services.impl.BatchAnnotationMetadata;
import com.taldetec.ionreporter.ir.services.impl.BatchVariantAnnotationsImpl;
import com.taldetec.ionreporter.ir.services.impl.DetailsAnnotationMetadata;
import com.taldetec.ionreporter.ir.services.impl.SingleAnnotationValueImpl;
import com.taldetec.ionreporter.ir.services.impl.TableVariant;
import com.taldetec.ionreporter.ir.services.impl.VariantAnnotationsImpl;
import com.taldetec.ionreporter.ir.services.review.CommentableVariantDetails;
import com.taldetec.ionreporter.ir.services.review.DetailVariant;
import com.taldetec.ionreporter.ir.services.util.BatchAnalysisServiceData;
import com.taldetec.ionreporter.ir.services.util.DSEToServiceObject;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToDSE;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.Commentable;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.ConversionOptions;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.decisionsupport.Annotation;
import com.taldetec.ngs.decisionsupport.AnnotationMap;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.Filter;
import com.taldetec.ngs.decisionsupport.FilterBuilder;
import com.taldetec.ngs.decisionsupport.MyVariant;
import com.taldetec.ngs.decisionsupport.MyVariantIterator;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.VariantAnnotation;
import com.taldetec.ngs.decisionsupport.VariantIterator;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.decisionsupport.VariantType;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.DescriptiveAnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MultiAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariantsState;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SingleAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantClassification;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantDetail;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantTypeDetection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variants;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantsAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;

import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

/**
 * Spring bean registered as "variantServiceHelper". Its public methods are entry points for
 * variant review operations. Every field is either an injected collaborator or a static
 * configuration object, so one shared instance can serve all callers.
 */
@Service(value = "variantServiceHelper") public class VariantServiceHelper
{

	private static final Logger logger = Logger.getLogger(VariantServiceHelper.class);

	/**
	 * Only getOrganizationVKB uses this DAO. It obtains the organization's default annotation
	 * source, and that source's table name selects which knowledge base the wrapper returns.
	 */
	@Autowired private AnnotationSourceDAO annotaionSourceDAO;
	@Autowired private ContainerDAO containerDAO;
	/**
	 * Supplies the variomes of a container, the primary-specimen variome, annotation
	 * classifications, analysis properties and sample names. Every variant search in this class
	 * starts from variomes obtained here.
	 */
	@Autowired private AnalysisServiceHelper analysisServiceHelper;
	/**
	 * Serves the multi-analysis getDetails (validation, batch data, keys, variomes) and supplies
	 * the RNA specimen name appended to specimen names in both getDetails variants.
	 */
	@Autowired private BatchAnalysesServiceHelper batchAnalysesServiceHelper;
	/**
	 * This DAO and userDAO are used only by getOrganizationId, and only when the container is a
	 * copied one.
	 */
	@Autowired private UserGroupDAO userGroupDAO;
	@Autowired private UserDAO userDAO;
	/**
	 * Loaded once, when the class is initialised. getAnnotationValue reads its list separator from
	 * it. Server properties, by contrast, are fetched again on every getValueFromServerProp call.
	 */
	private static final Properties VERSION_PROPERTIES = VersionConstant
			.fetchConfig(VersionConstant.VERSION_PROPERTY_FILE_NAME);
	@Autowired private LatestVersionProvider latestVersionProvider;
	/**
	 * Passed into every annotation implementation built here (VariantAnnotationsImpl,
	 * BatchVariantAnnotationsImpl) and into getModelMyVariant, so value formatting is decided
	 * there and not in this class.
	 */
	@Autowired private VariantAnnotationValueHelper variantAnnotationValueHelper;
	/**
	 * Builds the knowledge base for a table name and a list of variome ids, and builds the
	 * MyVariantsState filter used by getMyVariantPage.
	 */
	@Autowired private VariantKnowledgeBaseWrapper variantKnowledgeBaseWrapper;
	/**
	 * Used only by the single-analysis getDetails, to load each analysis specimen before it is
	 * filtered and converted.
	 */
	@Autowired private SpecimenDAO specimenDAO;

	@Transactional(propagation = Propagation.REQUIRED)
	/**
	 * Looks up the variant with the given locus id in every variome, falling back to the hidden variants of a variome
	 * when it is not found among the visible ones.
	 */
	public List<DetailVariant> getDssVariant(String locusId, final List<Variome> variomes)
	{
		logger.info("starting getDssVariant");
		List<DetailVariant> detailVariants = new ArrayList<DetailVariant>();
		try
		{
			// The raw locus id is first normalised by generatetVariantIdString and then parsed
			// into a field map. FilterBuilder builds the exact-match filter from that map, so a
			// change to the id format must keep these three calls in step.
			locusId = DSEToServiceObject.generatetVariantIdString(locusId);
			Map<String, Object> variantSearchMap = DSEToServiceObject.getVariantIdMap(locusId);
			Filter filterTosearch = FilterBuilder.getFilterFromVariantId(variantSearchMap);
			logger.info("Variant SearchMap " + variantSearchMap.toString());
			Variant dseVariant = null;
			logger.info("Filter To search " + filterTosearch.toString());
			if (filterTosearch != null)
			{
				// Each variome adds at most one DetailVariant. The hidden list of a variome is
				// searched only when its visible search is empty. Example: with two variomes where
				// the locus is visible in the first and hidden in the second, the result is
				// [visible from variome 0, hidden from variome 1].
				for (int i = 0; i < variomes.size(); i++)
				{
					VariantIterator variantIterator = variomes.get(i).filter(filterTosearch);
					if (variantIterator.hasNext())
					{
						dseVariant = variantIterator.next();
						if (dseVariant != null)
						{
							logger.info("Variant found at variome index :: " + i);
							DetailVariant detailVariant = new DetailVariant(dseVariant, variomes.get(i), false);
							detailVariants.add(detailVariant);
						}
					}
					else
					{
						Iterator<Variant> variantItr = variomes.get(i).garbageCollectionIterator(filterTosearch);
						if (variantItr.hasNext())
						{
							dseVariant = variantItr.next();
							if (dseVariant != null)
							{
								logger.info("Hidden Variant found at variome index :: " + i);
								// The third constructor argument marks the match as hidden.
								// Callers pass it to dseVariantToServiceObjectVariant so the
								// returned model reflects that state.
								DetailVariant detailVariant = new DetailVariant(dseVariant, variomes.get(i), true);
								detailVariants.add(detailVariant);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Exception " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
		logger.info("end getDssVariant");
		return detailVariants;
	}

	/**
	 * Returns as soon as one variome yields a match, visible or hidden, so the map holds zero or
	 * one entry and later variomes are not searched. Ids that already contain "#" are taken as
	 * normalised and skip generatetVariantIdString. getVariantIdMap runs before the try block, so
	 * a parsing failure there reaches the caller unwrapped, while filter and search failures
	 * become FATAL_ERROR.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public Map<Variant, Variome> getDssVariantForReport(String locusId,
			final List<Variome> variomes)
	{
		Map<Variant, Variome> variantMap = new HashMap<Variant, Variome>();
		if (!locusId.contains("#"))
		{
			locusId = DSEToServiceObject.generatetVariantIdString(locusId);
		}
		logger.info("starting getDssVariantForReport" + locusId);
		Map<String, Object> variantSearchMap = DSEToServiceObject.getVariantIdMap(locusId);
		try
		{
			Filter filter = FilterBuilder.getFilterFromVariantId(variantSearchMap);
			if (filter != null)
			{
				Variant dseVariant = null;
				VariantIterator variantIterator = null;
				for (Variome variome : variomes)
				{
					variantIterator = variome.filter(filter);
					if (variantIterator.hasNext())
					{
						dseVariant = variantIterator.next();
						if (dseVariant != null)
						{
							variantMap.put(dseVariant, variome);
							return variantMap;
						}
					}
					else
					{
						Iterator<Variant> variantItr = variome.garbageCollectionIterator(filter);
						if (variantItr.hasNext())
						{
							dseVariant = variantItr.next();
							if (dseVariant != null)
							{
								variantMap.put(dseVariant, variome);
								return variantMap;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Exception " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
		logger.info("end getDssVariantForReport");
		return variantMap;
	}

	/**
	 * Searches only the hidden lists and collects a match from every variome. Each found variant
	 * is the key and its variome the value, which lets unHideVariant call restore on the right
	 * variome. An empty map means the locus is hidden nowhere.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public Map<Variant, Variome> getHiddenDssVariant(String locusId,
			final List<Variome> variomes)
	{
		logger.info("starting getHiddenDssVariant");
		Map<Variant, Variome> variantMap = new HashMap<Variant, Variome>();
		try
		{
			//get id as string 
			locusId = DSEToServiceObject.generatetVariantIdString(locusId);
			Map<String, Object> variantSearchMap = DSEToServiceObject.getVariantIdMap(locusId);
			//Setting the values of variantSearchMap to search Variant from variomes
			Filter filter = FilterBuilder.getFilterFromVariantId(variantSearchMap);
			if (filter != null)
			{
				List<Filter> filters = new ArrayList<Filter>();
				filters.add(filter);
				Variant dseVariant = null;
				Iterator<Variant> variantIterator = null;
				for (Variome variome : variomes)
				{
					//get variant iterator
					variantIterator = variome.garbageCollectionIterator(filter);
					//for each variome add variant in list and variome to service object map if variantIterator has the value
					if (variantIterator.hasNext())
					{
						dseVariant = variantIterator.next();
						if (dseVariant != null)
						{
							variantMap.put(dseVariant, variome);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Exception " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
		logger.info("end getHiddenDssVariant" + variantMap.size());
		return variantMap;
	}

	/**
	 * Flattens getDssVariant over several locus ids into one map, with each variant as the key and
	 * its variome as the value. The hidden flag of each DetailVariant is dropped. When the same
	 * key is produced twice, the later put wins. An empty id list gives an empty map.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public Map<Variant, Variome> getDssVariants(final List<String> locusIds, final List<Variome> variomes)
	{
		logger.info("starting getDssVariants");
		try
		{
			Map<Variant, Variome> variantMap = new HashMap<Variant, Variome>();
			for (String locusId : locusIds)
			{
				List<DetailVariant> variants = getDssVariant(locusId, variomes);
				for (DetailVariant detailVariant : variants)
				{
					variantMap.put(detailVariant.getVariant(), detailVariant.getVariome());
				}
			}
			logger.info("end getDssVariants");
			return variantMap;
		}
		catch (Exception e)
		{
			logger.error("Exception " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	}

	/**
	 * Labels one variant IMPORTANT in the organization's knowledge base. The composite id is split
	 * into container and locus, the container must be COMPLETED and have a primary analysis, and
	 * only the primary specimen's variome of that analysis is searched. Returns null when the
	 * locus is not found there; otherwise returns the converted variant after the change.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant setFavorite(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant variant)
	{
		logger.info("Inside setFavorite API");
		logger.info("Fetching containerid for variant id " + variant.getId());
		Map<String, String> analysisVariantDetails = getAnalysisVariantDetails(variant.getId());
		if (analysisVariantDetails == null || !(analysisVariantDetails.size() > 0))
		{
			logger.error("analysisVariantDetails is null");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
		}
		logger.info("AnalysisVariantDetails map is not null & its size is >0");
		String containerId = null;
		Set<String> analysisVariantDetailsKeySet = analysisVariantDetails.keySet();
		if (analysisVariantDetailsKeySet != null && analysisVariantDetailsKeySet.size() > 0)
		{
			// getAnalysisVariantDetails always yields a single-entry map, so the first key is the
			// container id and its value is the locus id read further down.
			containerId = analysisVariantDetailsKeySet.iterator().next();
		}
		else
		{
			logger.error("analysisVariantDetailsKeySet is null");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
		}
		logger.info("Container id is" + containerId);
		Container container;
		try
		{
			container = containerDAO.getContainerById(containerId);
			if (!container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue()))
			{
				logger.error("Container is not completed");
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(),
						logger, null);
			}
			Analysis primaryAnalysis = containerDAO.getPrimaryAnalysis(containerId);
			if (primaryAnalysis == null)
			{
				logger.error("primaryAnalysis is null");
				throw Util.getErrorCodeException(
						EConstant.AnalysisSpecificException.PRIMARY_ANALYSIS_NOT_FOUND.getValue(), logger, null);
			}
			logger.info("primary analysis for container is " + primaryAnalysis.getId());
			// Only this one variome is put into the search list. A locus present only in another
			// variome of the container therefore ends in the null return below.
			Variome dssVariome = analysisServiceHelper.getVariome(container.getPrimarySpecimen(), primaryAnalysis.getId());
			if (dssVariome == null)
			{
				logger.error("dssVariome is null");
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(),
						logger, null);
			}

			logger.info("dssVariome is not null");
			List<Variome> variomes = new ArrayList<Variome>();
			variomes.add(dssVariome);
			String variantId = analysisVariantDetails.get(containerId);
			List<DetailVariant> detailVariants = getDssVariant(variantId, variomes);

			logger.info("dssVariant map is populated");
			if (null == detailVariants || detailVariants.isEmpty())
			{
				return null;
			}
			logger.info("dssVariant map contains " + detailVariants.size() + " element(s)");
			// find VKB for the organization, creating it if missing
			String organizationId = getOrganizationId(container);
			logger.info("============organizationId to get VKB in setFavorite method==============" + organizationId);
			// getOrganizationVKB converts every failure into null, which is why the null check
			// below is the only error signal for this step.
			VariantKnowledgeBase organizationVKB = getOrganizationVKB(organizationId, null);
			logger.info("Fetching organization VKB");
			if (organizationVKB == null)
			{
				logger.error("organizationVKB is null");
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
			}
			logger.info("Organization VKB is not null");
			// Only the first match is labelled; with a single variome there can be no second one.
			DetailVariant detailVariant = detailVariants.get(0);
			Variant dssVariant = detailVariant.getVariant();
			logger.info("dssVariant is " + dssVariant);

			// add variant to VKB
			try
			{
				// Three steps in order: record the variant in the knowledge base with the specimen
				// and an empty third argument, flag the in-memory variant with setVKBFlag, then
				// save it through the variome. The save comes last so the stored variant includes
				// the flag.
				organizationVKB.addVariant(dssVariant, container.getPrimarySpecimen(), "",
						VariantKnowledgeBase.labelType.IMPORTANT);
				logger.info("Variant added to VKB");
				organizationVKB.setVKBFlag(dssVariant);
				logger.info("Annotation added to variant");
				dssVariome.save(dssVariant);
				logger.info("dssVariome Saved");
				return DSEToServiceObject.dseVariantToServiceObjectVariant(dssVariant, container, detailVariant.isHidden());
			}
			catch (Exception e)
			{
				logger.error("Exception Occured " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		catch (GRDatabaseException e)
		{
			logger.error("GRDBException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		catch (GREntityNotFoundException e)
		{
			logger.error("GREntityNotFoundException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		}
	}

	/**
	 * Chooses the organization that owns the knowledge base for a container. A copied container
	 * uses the requesting user's organization, falling back to the id of a fixed, named user group
	 * when that organization is null. Any other container uses its own organizationId. An
	 * entity-not-found error during the lookups is reported as USER_NOTFOUND.
	 */
	public String getOrganizationId(Container container)
	{
		String organizationId = "";
		try
		{
			if (EntityToServiceObject.isCopiedContainer(container))
			{
				String userId = "";
				// When there is no authenticated requestor, userId stays "" and that empty id is
				// still passed to getUserById.
				AuthenticatedUser authenticatedUser = Util.getRequestor();
				if (authenticatedUser != null)
				{
					userId = authenticatedUser.getId();
				}
				User loggedInUser = userDAO.getUserById(userId);
				if (loggedInUser != null)
				{
					organizationId = loggedInUser.getOrganizationId();
				}
				if (organizationId == null)
				{
					organizationId = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business").getId();
				}
			}
			else
			{
				organizationId = container.getOrganizationId();
			}

		}
		catch (GRDatabaseException e)
		{
			logger.error("GRDatabaseException Occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		catch (GREntityNotFoundException e)
		{
			logger.error("GREntityNotFoundException Occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
		}

		return organizationId;
	}

	/**
	 * Applies setFavorite to each non-null entry in input order; nulls returned by setFavorite are
	 * still added. The first exception stops the loop. These are self-invocations, so they run in
	 * this method's transaction and not through the Spring proxy.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public Variants setFavorites(Variants variants)
	{
		Variants favoriteVariants = new Variants();
		for (com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant variant : variants)
		{
			if (variant != null)
			{
				com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant favoriteVariant = setFavorite(variant);
				favoriteVariants.add(favoriteVariant);
			}
		}
		return favoriteVariants;
	}

	/**
	 * Presence is judged only from the variant's own annotations: the variant counts as present
	 * when it carries an annotation under the knowledge base source's name. The knowledge base
	 * itself is not queried.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public boolean isVariantPresentInVKB(Variant variant,
			VariantKnowledgeBase kb)
	{
		if (null != variant.getAnnotation(kb.getSrc().getName()))
		{
			return true;
		}
		return false;
	}

	/**
	 * Computes the actions the UI may offer for one variant. A container that is not COMPLETED
	 * raises ANALYSIS_NONCOMPLETED. A REPORT_PUBLISHED stage returns an empty list, without even
	 * the order actions. variantTypeList is an output parameter: getAllowedVariantActions appends
	 * variant types that may not be added to the knowledge base.
	 */
	public List<VariantsAction> getVariantBatchActions(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant variant, List<String> variantTypeList)
	{
		logger.info("getVariantBatchActions started");
		List<VariantsAction> variantActions = new ArrayList<VariantsAction>();
		Map<String, String> analysisVariantDetails = getAnalysisVariantDetails(variant.getId());
		if (analysisVariantDetails == null || !(analysisVariantDetails.size() > 0))
		{
			logger.error("analysisVariantDetails is null");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
		}
		logger.info("AnalysisVariantDetails map is not null & its size is >0");
		String containerId = null;
		Set<String> analysisVariantDetailsKeySet = analysisVariantDetails.keySet();
		if (analysisVariantDetailsKeySet != null && analysisVariantDetailsKeySet.size() > 0)
		{
			containerId = analysisVariantDetailsKeySet.iterator().next();
		}
		else
		{
			logger.error("analysisVariantDetailsKeySet is null");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
		}
		logger.info("Container id is" + containerId);
		Container container;
		try
		{
			container = containerDAO.getContainerById(containerId);
			String stage = container.getStage();

			if (!container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue()))
			{
				logger.error("Container is not completed");
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(),
						logger, null);
			}

			// The published-stage test compares with equals, so the stage string must match
			// exactly. Any other stage loads every variome of the container and delegates.
			if (!stage.equals(Constants.ContainerStage.REPORT_PUBLISHED.getValue()))
			{
				List<Variome> variomes = analysisServiceHelper.getVariomes(container);
				String variantId = analysisVariantDetails.get(containerId);
				variantActions = getAllowedVariantActions(variantId, variomes, container, variantTypeList);
			}
		}
		catch (GRDatabaseException e)
		{
			logger.error("GRDBException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		catch (GREntityNotFoundException e)
		{
			logger.error("GREntityNotFoundException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		}
		return variantActions;
	}

	/**
	 * Collects actions in a HashSet so that duplicates from several variomes collapse.
	 * Single-variome containers search visible variants and then hidden ones. Multi-variome
	 * containers search set areas, first with the plain filter and then with the hidden-variant
	 * filter combined with it. HIDE, ADD_TO_VARIANT_KB and CLASSIFY all require the container not
	 * to be checked out by someone else.
	 */
	private List<VariantsAction> getAllowedVariantActions(String variantId, List<Variome> variomes, Container container,
			List<String> variantTypeList)
	{

		Set<VariantsAction> variantActionsSet = new HashSet<VariantsAction>();
		boolean isCheckedOut = false;
		Integer.valueOf(0);
		try
		{
			logger.info("variantId.+getAllowedVariantActions." + variantId);
			variantId = DSEToServiceObject.generatetVariantIdString(variantId);
			Map<String, Object> variantMap = DSEToServiceObject.getVariantIdMap(variantId);
			Filter filter = FilterBuilder.getFilterFromVariantId(variantMap);
			logger.info("variome size..." + variomes.size());
			// isCheckedOut becomes true only when the checked-out flag is true and the holder
			// differs from the requester, compared case-insensitively. The user holding the
			// checkout keeps every action.
			if (container != null && container.getCheckedOut() != null && container.getCheckedOutBy() != null)
			{
				String checkOutUser = container.getCheckedOutBy();
				String currentUsreId = Util.getRequestor().getId();
				if (!checkOutUser.equalsIgnoreCase(currentUsreId) && container.getCheckedOut() == true)
				{
					isCheckedOut = true;
				}

			}

			if (variomes.size() == 1)
			{
				Variome variome = variomes.get(0);
				Iterator<Variant> variantIterator = variome.filter(filter);
				if (variantIterator.hasNext())
				{
					logger.info("Found variant in variome.");
					Variant variant = variantIterator.next();
					String variantType = variant.getValueOf("t");
					logger.info("****************variantType size...****************" + variantType);
					// Only this visible single-variome branch records disallowed types in the
					// caller's list; the hidden and multi-variome branches never append to it.
					if (!DSEToServiceObject.isAllowedToAddToVKB(variantType))
					{
						logger.info("****************variantType size..inside if block---.****************" + variantType);
						variantTypeList.add(variantType);
					}
					if (DSEToServiceObject.isRoleAnalyze() && !isCheckedOut)
					{
						variantActionsSet.add(VariantsAction.HIDE);
					}
					if (DSEToServiceObject.isAllowedToAddToVKB(variantType) && !isCheckedOut)
					{
						variantActionsSet.add(VariantsAction.ADD_TO_VARIANT_KB);
					}
					if (isClassify(variantType) && !isCheckedOut)
					{
						variantActionsSet.add(VariantsAction.CLASSIFY);
					}
				}
				else
				{
					VariantIterator garbageIterator = variome.garbageCollectionIterator(filter);
					if (garbageIterator.hasNext())
					{
						logger.info("Found variant in hidden list.");
						Variant variant = garbageIterator.next();
						String variantType = variant.getValueOf("t");
						// UNHIDE needs only the analyze role. Unlike the other actions, it does
						// not depend on the checkout test.
						if (DSEToServiceObject.isRoleAnalyze())
						{
							variantActionsSet.add(VariantsAction.UNHIDE);
						}
						if (DSEToServiceObject.isAllowedToAddToVKB(variantType) && !isCheckedOut)
						{
							variantActionsSet.add(VariantsAction.ADD_TO_VARIANT_KB);
						}
						if (isClassify(variantType) && !isCheckedOut)
						{
							variantActionsSet.add(VariantsAction.CLASSIFY);
						}
					}
				}
			}
			else
			{
				//Get iterator depending on number of variomes and get variant array for each iteration.
				Iterator<Variant[]> variantsIterator = getVariantsIterator(variomes, null, filter);
				if (variantsIterator.hasNext())
				{
					Variant[] variants = variantsIterator.next();
					logger.info("Found variants in set area.");
					if (DSEToServiceObject.isRoleAnalyze() && !isCheckedOut)
					{
						variantActionsSet.add(VariantsAction.HIDE);
					}
					for (Variant variant : variants)
					{
						if (null != variant)
						{
							String variantType = variant.getValueOf("t");
							if (DSEToServiceObject.isAllowedToAddToVKB(variantType) && !isCheckedOut)
							{
								variantActionsSet.add(VariantsAction.ADD_TO_VARIANT_KB);
							}
							if (isClassify(variantType) && !isCheckedOut)
							{
								variantActionsSet.add(VariantsAction.CLASSIFY);
							}
						}
					}
				}
				else
				{
					//	Check for hidden variants only if in first case no variant found in all variomes set
					//Update filter for hidden variants
					Filter hiddenFilter = FilterBuilder.getHiddenVariantFilter();
					Filter combinedFilter = hiddenFilter.getCombinedFilter(filter);
					Iterator<Variant[]> hiddenVariantsIterator = getVariantsIterator(variomes, null, combinedFilter);
					if (hiddenVariantsIterator.hasNext())
					{
						Variant[] variants = hiddenVariantsIterator.next();
						logger.info("Found variants in set area for hidden variants.");
						if (DSEToServiceObject.isRoleAnalyze())
						{
							variantActionsSet.add(VariantsAction.UNHIDE);
						}

						for (Variant variant : variants)
						{
							if (null != variant)
							{
								String variantType = variant.getValueOf("t");
								if (DSEToServiceObject.isAllowedToAddToVKB(variantType) && !isCheckedOut)
								{
									variantActionsSet.add(VariantsAction.ADD_TO_VARIANT_KB);
								}
								if (isClassify(variantType) && !isCheckedOut)
								{
									variantActionsSet.add(VariantsAction.CLASSIFY);
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("Exception " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
		logger.info("getAllowedVariantActions ended");
		// The set's iteration order is unspecified, so the action order is too, except that
		// ORDER_TAQMAN and ORDER_CE always come last. They are added for analyzer or report roles
		// whether or not the variant was found and regardless of checkout. Example: a report-role
		// user on a container checked out by another user gets just [ORDER_TAQMAN, ORDER_CE].
		List<VariantsAction> variantActions = new ArrayList<VariantsAction>(variantActionsSet);
		if (Util.isRoleAnalyzer() || Util.isRoleReport())
		{
			variantActions.add(VariantsAction.ORDER_TAQMAN);
			variantActions.add(VariantsAction.ORDER_CE);
		}

		return variantActions;
	}

	/**
	 * Classification is allowed for any non-null variant type except EXPR_CONTROL, and only for
	 * users with the report role.
	 */
	private boolean isClassify(String variantType)
	{

		boolean isClassify = false;

		if (null != variantType && !(variantType.equals(VariantType.EXPR_CONTROL.name())))
		{
			if ((DSEToServiceObject.isRoleReport()))
			{
				isClassify = true;
			}
		}

		return isClassify;
	}

	/**
	 * Chooses between the two getSetAreas overloads. The overload that filters only the first
	 * variome is used when there are exactly three variomes and include is non-null. Every call in
	 * this class passes a null include, so each one takes the general overload; for example, three
	 * variomes with a null include go to the general call.
	 */
	private Iterator<Variant[]> getVariantsIterator(List<Variome> variomes, List<BitSet> include, Filter filter)
			throws Exception
	{
		boolean filterOnFirstVariomeOnly = variomes.size() == 3 && include != null;
		if (filterOnFirstVariomeOnly)
		{
			logger.info("Returning set area iterator for trio.");
			return Variome.getSetAreas(variomes, include, filter, filterOnFirstVariomeOnly);
		}
		else
		{
			return Variome.getSetAreas(variomes, include, filter);
		}
	}

	/**
	 * Removes the variant from its organization's knowledge base. As in setFavorite, the
	 * organization id comes from getOrganizationId. Nothing changes when the variant has no
	 * annotation under the knowledge base source name, but the variant is still converted and
	 * returned.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant unSetFavorite(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant variant)
	{
		logger.info("Inside unSetFavorite API");
		logger.info("Fetching containerid for variant id " + variant.getId());

		Map<String, String> analysisVariantDetails = getAnalysisVariantDetails(variant.getId());

		if (analysisVariantDetails == null || !(analysisVariantDetails.size() > 0))
		{
			logger.error("analysisVariantDetails is null");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
		}
		logger.info("AnalysisVariantDetails map is not null & its size is >0");
		String containerId = null;
		Set<String> analysisVariantDetailsKeySet = analysisVariantDetails.keySet();
		if (analysisVariantDetailsKeySet != null && analysisVariantDetailsKeySet.size() > 0)
		{
			containerId = analysisVariantDetailsKeySet.iterator().next();
		}
		else
		{
			logger.error("analysisVariantDetailsKeySet is null");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
		}
		logger.info("Container id is" + containerId);

		Container container;
		try
		{
			container = containerDAO.getContainerById(containerId);
			if (!container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue()))
			{
				logger.error("Container is not completed");
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(),
						logger, null);
			}
			Analysis primaryAnalysis = containerDAO.getPrimaryAnalysis(containerId);
			if (primaryAnalysis == null)
			{
				logger.error("primaryAnalysis is null");
				throw Util.getErrorCodeException(
						EConstant.AnalysisSpecificException.PRIMARY_ANALYSIS_NOT_FOUND.getValue(), logger, null);
			}
			logger.info("primary analysis for container is " + primaryAnalysis.getId());
			Variome dssVariome = analysisServiceHelper.getVariome(container.getPrimarySpecimen(), primaryAnalysis.getId());
			if (dssVariome == null)
			{
				logger.error("dssVariome is null");
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(),
						logger, null);
			}
			logger.info("dssVariome is not null");
			List<Variome> variomes = new ArrayList<Variome>();
			variomes.add(dssVariome);
			String variantId = analysisVariantDetails.get(containerId);
			List<DetailVariant> detailVariants = getDssVariant(variantId, variomes);
			logger.info("dssVariant map is populated");
			if (null == detailVariants || detailVariants.isEmpty())
			{
				return null;
			}
			logger.info("dssVariant map contains " + detailVariants.size() + " element(s)");
			// find VKB for the organization, creating it if missing
			VariantKnowledgeBase organizationVKB = getOrganizationVKB(getOrganizationId(container), null);
			logger.info("Fetching organization VKB");
			if (organizationVKB == null)
			{
				logger.error("organizationVKB is null");
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, null);
			}
			logger.info("Organization VKB is not null");
			DetailVariant detailVariant = detailVariants.get(0);
			Variant dssVariant = detailVariant.getVariant();
			logger.info("dssVariant is " + dssVariant);
			// remove variant from VKB
			try
			{
				logger.info("Removing annotation from dssVariant, key passed is " + organizationVKB.getSrc().getName());
				// Removal is gated on the annotation being present, and runs in order: drop the
				// annotation from the in-memory variant, remove the variant from the knowledge
				// base, then save it through the variome. When the annotation is absent, none of
				// these run.
				if (dssVariant.getAnnotations().containsKey(organizationVKB.getSrc().getName()))
				{
					logger.info("========dssVariant contains key : " + organizationVKB.getSrc().getName());
					dssVariant.removeAnnotation(organizationVKB.getSrc().getName());
					logger.info("Annotation from dssVariant is removed, now saving dssVariant in dssVariome");
					organizationVKB.removeVariant(dssVariant, container.getPrimarySpecimen(), "");
					logger.info("Removed annotation from VKB::");
					dssVariome.save(dssVariant);
				}
				logger.info("dssVariome saved");
				return DSEToServiceObject.dseVariantToServiceObjectVariant(dssVariant, container, detailVariant.isHidden());
			}
			catch (Exception e)
			{
				logger.error("Exception Occured " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		catch (GRDatabaseException e)
		{
			logger.error("GRDBException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		catch (GREntityNotFoundException e)
		{
			logger.error("GREntityNotFoundException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		}
	}

	/**
	 * Applies unSetFavorite to each non-null entry and collects the results, including nulls for
	 * variants not found. The first exception aborts the remaining variants.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public Variants unSetFavorites(Variants variants)
	{
		Variants unSetFavorites = new Variants();
		for (com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant variant : variants)
		{
			if (variant != null)
			{
				com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant unSetFavorite = unSetFavorite(variant);
				unSetFavorites.add(unSetFavorite);
			}
		}
		return unSetFavorites;
	}

	/**
	 * Gets the organization's default annotation source through createDefaultMyVariant and asks
	 * the wrapper for the knowledge base backed by that source's table, passing variomeIds through
	 * unchanged (null in every call here). Every exception is logged and turned into null, so each
	 * caller must treat null as failure.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public VariantKnowledgeBase getOrganizationVKB(
			String organizationId, List<String> variomeIds)
	{
		logger.info("start getOrganizationVKB");
		try
		{
			AnnotationSource entityAnnotaionSource = annotaionSourceDAO.createDefaultMyVariant(organizationId);
			VariantKnowledgeBase vkb = variantKnowledgeBaseWrapper.getVariantKnowledgeBase(variomeIds,
					entityAnnotaionSource.getTableName());
			logger.info("end getOrganizationVKB");
			return vkb;
		}
		catch (Exception e)
		{
			logger.error("Error finding VKB ::  " + e.getMessage(), e);
			return null;
		}

	}

	/**
	 * Applies the classification held by the model variant to every match of its locus across all
	 * variomes of the container. The container must be COMPLETED and not REPORT_PUBLISHED. When
	 * the id cannot be split or nothing is found, the input model is returned unchanged. After a
	 * successful classification the container records the analyzing user and moves to
	 * GENERATE_REPORT.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant classifyVariant(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant modelVariant)
	{
		logger.info("Starting classifyVariant()");
		Map<String, String> analysisVariantDetailsMap = getAnalysisVariantDetails(modelVariant.getId());
		String analysisId = null;
		String locusId = null;
		Set<String> analysisVariantDetailsKeySet;
		if (analysisVariantDetailsMap != null && analysisVariantDetailsMap.size() > 0)
		{
			analysisVariantDetailsKeySet = analysisVariantDetailsMap.keySet();
			if (analysisVariantDetailsKeySet != null && analysisVariantDetailsKeySet.size() > 0)
			{
				analysisId = analysisVariantDetailsKeySet.iterator().next();
				locusId = analysisVariantDetailsMap.get(analysisId);
				logger.info("Analysis Id in classifyVariant :" + analysisId);
				logger.info("Locus Id in classifyVariant :" + locusId);
				Container container;
				try
				{
					container = containerDAO.getContainerById(analysisId);
					if (!container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue()))
					{
						logger.error("Analysis not completed");
						throw Util.getErrorCodeException(
								EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(), logger, null);
					}
					// A published report cannot be reclassified. This exception is built with a
					// null logger, so nothing is logged here before it is thrown.
					if (container.getStage().equalsIgnoreCase(Constants.ContainerStage.REPORT_PUBLISHED.getValue()))
					{
						throw Util
								.getErrorCodeException(
										EConstant.AnalysisSpecificException.INVALID_CONTAINER_STAGE_FOR_CURRENT_OPERATION
												.getValue(), null, null);
					}
					List<Variome> variomes = analysisServiceHelper.getVariomes(container);
					if (variomes == null || !(variomes.size() > 0))
					{
						logger.error("dssVariome is null");
						throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(),
								logger, null);
					}
					List<DetailVariant> detailVariants = getDssVariant(locusId, variomes);
					if (detailVariants != null && !detailVariants.isEmpty())
					{
						logger.info("Found variant.");
						for (DetailVariant detailVariant : detailVariants)
						{
							Variant variant = detailVariant.getVariant();
							Variome variome = detailVariant.getVariome();
							VariantClassification modelClassification = modelVariant.getClassification();
							com.taldetec.ngs.decisionsupport.VariantClassification variantClassification = ServiceObjectToDSE
									.serviceObjectToDSEVariantClassification(modelClassification);
							// The same service classification is converted to the decision-support
							// type and saved once per match. modelVariant is overwritten on each
							// pass, so the returned model reflects the last match in variome
							// order, hidden or not.
							variant.setClassification(variantClassification);
							variome.save(variant);
							modelVariant = DSEToServiceObject.dseVariantToServiceObjectVariant(variant, container,
									detailVariant.isHidden());
							logger.info("Variant classified.");
						}
						// The analyze-role user is assigned only on the first classification;
						// later classifications by other users do not overwrite it.
						if (null == container.getAnalyzeRoleUser())
						{
							container.setAnalyzeRoleUser(Util.getRequestor().getId());
						}

						// saveOrUpdate runs only when the stage actually changes. Example: a
						// container already at GENERATE_REPORT is not written again here.
						if (!container.getStage().equalsIgnoreCase(Constants.ContainerStage.GENERATE_REPORT.getValue()))
						{
							container.setStage(Constants.ContainerStage.GENERATE_REPORT.getValue());
							containerDAO.saveOrUpdate(container);
							logger.info("Container Saved.");
						}
					}
				}
				catch (GRDatabaseException e1)
				{
					throw Util
							.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,
									e1);
				}
				catch (GREntityNotFoundException e1)
				{
					throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(),
							logger, e1);
				}
			}
		}
		logger.info("end classifyVariant()");
		return modelVariant;

	}

	/**
	 * A null or empty input returns an empty Variants; null entries are skipped. Each entry goes
	 * through classifyVariant separately, so each one repeats the container lookup and status
	 * checks.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public Variants classifyVariants(Variants variants)
	{
		logger.info("classifyVariants() started");
		Variants modelVariants = new Variants();
		if (variants != null && variants.size() > 0)
		{
			for (com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant modelVariant : variants)
			{
				if (modelVariant != null)
				{
					com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant variant = classifyVariant(modelVariant);
					modelVariants.add(variant);
				}
			}
		}
		logger.info("classifyVariants() ended");
		return modelVariants;
	}

	/**
	 * Hides a variant by calling variome.remove on every match that getDssVariant returns, across
	 * all of the container's variomes. The loop over the parsed map just reads its single entry.
	 * No status or stage check is made here. Database and entity errors keep their own codes;
	 * anything else becomes FATAL_ERROR.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public void hideVariant(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant modelVariant)
	{
		try
		{

			logger.info("start hideVariant");
			Map<String, String> analysisVariantDetailsMap = getAnalysisVariantDetails(modelVariant.getId());
			String analysisId = null;
			String locusId = null;
			for (Map.Entry<String, String> analysisVariantDetailsEntry : analysisVariantDetailsMap.entrySet())
			{
				analysisId = analysisVariantDetailsEntry.getKey();
				locusId = analysisVariantDetailsEntry.getValue();
			}
			Container container = containerDAO.getContainerById(analysisId);
			List<Variome> variomes = analysisServiceHelper.getVariomes(container);
			List<DetailVariant> detailVariants = getDssVariant(locusId, variomes);
			if (detailVariants != null && !detailVariants.isEmpty())
			{
				for (DetailVariant detailVariant : detailVariants)
				{
					Variant variant = detailVariant.getVariant();
					Variome variome = detailVariant.getVariome();
					// unHideVariant reverses this step: it finds the variant through
					// garbageCollectionIterator and calls restore on the same variome.
					variome.remove(variant);
				}
			}

			logger.info("end hideVariant");
		}
		catch (GRDatabaseException e1)
		{
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e1);
		}
		catch (GREntityNotFoundException e1)
		{
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e1);
		}
		catch (Exception e)
		{
			logger.error("Exception in VariantServiceHelper.hideVariant" + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	}

	/**
	 * Hides each model variant in list order. Any exception escaping hideVariant stops the loop
	 * and is rethrown as FATAL_ERROR, so the remaining variants keep their state.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public void hideVariants(
			List<com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant> modelVariants)
	{
		try
		{

			logger.info("start hideVariants");
			for (com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant modelVariant : modelVariants)
			{
				hideVariant(modelVariant);
			}
			logger.info("end hideVariants");
		}
		catch (Exception e)
		{
			logger.error("Exception in VariantServiceHelper.hideVariants" + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	}

	/**
	 * Restores a hidden variant in every variome where getHiddenDssVariant finds it in the hidden
	 * list. Visible copies are not touched, and a locus hidden nowhere leaves everything
	 * unchanged.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public void unHideVariant(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant modelVariant)
	{
		try
		{
			logger.info("start unHideVariant");

			Map<String, String> analysisVariantDetailsMap = getAnalysisVariantDetails(modelVariant.getId());
			String analysisId = null;
			String locusId = null;
			for (Map.Entry<String, String> analysisVariantDetailsEntry : analysisVariantDetailsMap.entrySet())
			{
				analysisId = analysisVariantDetailsEntry.getKey();
				locusId = analysisVariantDetailsEntry.getValue();
			}
			logger.info("LocusId in unHideVariant :" + locusId);
			Container container = containerDAO.getContainerById(analysisId);
			List<Variome> variomes = analysisServiceHelper.getVariomes(container);
			Map<Variant, Variome> dseVariant = getHiddenDssVariant(locusId, variomes);

			if (dseVariant != null && dseVariant.size() > 0)
			{
				logger.info("dseVariant size is " + dseVariant.size());
				for (Map.Entry<Variant, Variome> variantVariomeDetailEntry : dseVariant.entrySet())
				{
					Variant variant = variantVariomeDetailEntry.getKey();
					Variome variome = variantVariomeDetailEntry.getValue();
					logger.info("variant to restore :" + variant.toString());
					variome.restore(variant);
				}
			}
			logger.info("end unHideVariant");
		}
		catch (GRDatabaseException e1)
		{
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e1);
		}
		catch (GREntityNotFoundException e1)
		{
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e1);
		}
		catch (Exception e)
		{
			logger.error("Exception in VariantServiceHelper.unHideVariant" + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	}

	/**
	 * Unhides each model variant in list order; the first failure stops the loop and is rethrown
	 * as FATAL_ERROR.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public void unHideVariants(
			List<com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant> modelVariants)
	{
		try
		{
			logger.info("start unHideVariants");
			for (com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant modelVariant : modelVariants)
			{
				unHideVariant(modelVariant);
			}
			logger.info("end unHideVariants");
		}
		catch (Exception e)
		{
			logger.error("Exception in VariantServiceHelper.unHideVariants" + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	}

	/**
	 * Splits at the last "$", so an analysis id may itself contain "$". Example: "a1$chr1:100"
	 * gives {"a1": "chr1:100"}. The map always has exactly one entry. An id without "$" makes
	 * substring throw StringIndexOutOfBoundsException, and a null id throws NullPointerException.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public Map<String, String> getAnalysisVariantDetails(
			String variantId)
	{
		logger.info("==============variantId in getAnalysisVariantDetails ================== :" + variantId);
		Map<String, String> analysisVariantDetailMap = new HashMap<String, String>();
		// the variant id has the form <analysisId>$<locusId>
		String analysisId = variantId.substring(0, variantId.lastIndexOf("$"));
		String locusId = variantId.substring(variantId.lastIndexOf("$") + 1, variantId.length());
		analysisVariantDetailMap.put(analysisId, locusId);
		return analysisVariantDetailMap;
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public VariantDetail getDetails(com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis analysis,
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant variant,
			boolean includeCustomAnnotations)
	{
		// The decision-support build root is set globally before any variome work in this call.
		Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
		final VariantDetail variantDetail;
		VariantAnnotations variantAnnotation = null;
		if (null != analysis && null != analysis.getId())
		{
			logger.info("processing getDetails for variant " + variant.getId());
			Map<String, String> analysisVariantMap = getAnalysisVariantDetails(variant.getId());
			String variantId = null;
			if (analysisVariantMap != null)
			{
				variantId = analysisVariantMap.get(analysis.getId());
			}

			logger.info("Found variant id " + variantId);
			Container container;
			try
			{
				container = containerDAO.getContainerById(analysis.getId());
				// The RNA specimen name is fetched before the status check. When present, it is
				// appended to every specimen name below.
				String rna_specimen_name = batchAnalysesServiceHelper.getRNASpecimenName(container);
				if (!container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue()))
				{
					logger.error("Analysis not completed");
					throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(),
							logger, null);
				}
				variantDetail = new VariantDetail();
				Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
				if (analysisSpecimens == null || !(analysisSpecimens.size() > 0))
				{
					logger.error("No analysis specimens found");
					throw Util.getErrorCodeException(
							EConstant.AnalysisSpecificException.ANALYSIS_SPECIMEN_NOT_FOUND.getValue(), logger, null);
				}

				// Specimen ids come from the analysis-specimen mappings, each specimen is loaded
				// through specimenDAO, and isSpecimenAllowedToAdd decides which ones appear.
				// Example: a specimen "S1" with RNA specimen "R1" is listed as "S1:R1".
				Iterator<AnalysisSpecimen> analysisSpecimensItr = analysisSpecimens.iterator();
				List<Specimen> specimenList = new ArrayList<Specimen>();
				while (analysisSpecimensItr.hasNext())
				{
					AnalysisSpecimen analysisSpecimen = analysisSpecimensItr.next();
					if (analysisSpecimen != null)
					{
						com.taldetec.ngs.mgc.entities.Specimen specimen = specimenDAO.getSpecimenById(analysisSpecimen
								.getAnalysisSpecimenId().getSpecimenId());
						if (EntityToServiceObject.isSpecimenAllowedToAdd(container, specimen))
						{
							Specimen modelSpecimen = com.taldetec.ionreporter.services.util.EntityToServiceObject
									.specimenToServiceObjectSpecimen(specimen);
							if (null != rna_specimen_name)
								modelSpecimen.setName(modelSpecimen.getName() + ":" + rna_specimen_name);
							specimenList.add(modelSpecimen);
						}
					}
				}
				variantDetail.setSpecimens(specimenList);
				// The caller's analysis is replaced by one built from the stored container.
				// Workflow and annotation set therefore come from the container, while variantId
				// was already looked up under the caller's analysis id.
				analysis = EntityToServiceObject.containerToAnalysisObject(container);
				// When the workflow, annotation set or its sources are missing, the detail is
				// returned with specimens only and no annotations.
				if (analysis.getWorkflow() != null && analysis.getAnnotationSet() != null
						&& analysis.getAnnotationSet().getSources() != null)
				{
					Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources = analysis
							.getAnnotationSet().getSources();
					Set<AnnotationClassification> classifications = analysisServiceHelper
							.getAnnotationClassifications(analysis);
					if (null == classifications)
					{
						logger.error("Annotation classification is null");
						throw Util
								.getErrorCodeException(
										EConstant.AnalysisSpecificException.ANNOTATION_CLASSIFICATION_IS_NULL.getValue(),
										logger, null);
					}
					List<Variome> variomes = analysisServiceHelper.getVariomes(container);
					if (null == variomes || !(variomes.size() > 0))
					{
						logger.error("No variome found");
						throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.VARIOME_NOT_FOUND.getValue(),
								null, null);
					}
					// The first variome supplies the analysis properties, the source-to-link map
					// and, when it is the only variome, the search target.
					Variome variome = variomes.get(0);
					String relationshipType = container.getRelationshipType();
					try
					{
						Set<String> analysisProperties = analysisServiceHelper.getAnalysisProperties(
								variome.getAnnotationPluginNames(), relationshipType, variome.containsCNVs());
						// The variant id is normalised and parsed here, inside the try, so parsing
						// failures become FATAL_ERROR.
						variantId = DSEToServiceObject.generatetVariantIdString(variantId);
						Map<String, Object> variantMap = DSEToServiceObject.getVariantIdMap(variantId);
						if (variantMap != null)
						{
							Map<Integer, String> sampleNames = analysisServiceHelper.getSamplesNames(analysis.getId());
							List<DescriptiveAnnotationKey> annotationKeys = getAnnotationKeys(analysis, classifications,
									annotationSources, analysisProperties, variomes, sampleNames);
							Filter filter = FilterBuilder.getFilterFromVariantId(variantMap);
							Iterator<Variant> variantIterator = variome.filter(filter);
							logger.info("variantIterator==" + variantIterator.hasNext());
							// Fetch customized annotation
							Set<String> customAnnotationsSources = AnnotationMetadata.INSTANCE
									.getCustomAnnotationsSourcesNames(variomes, analysis.getId());
							// A single variome is searched directly, visible first and then
							// hidden. Several variomes use the first set area, which has no hidden
							// fallback. When no match is found, annotations stay unset and the
							// detail still carries the specimens.
							if (variomes.size() == 1)
							{
								logger.info("=======Variome size is 1==========");
								if (variantIterator.hasNext())
								{
									logger.info("===========variantIterator having next value=============");
									Variant dseVariant = variantIterator.next();
									TableVariant tableVariant = new TableVariant(dseVariant);
									// This knowledge base is keyed by the container's own
									// organizationId through DSEToServiceObject, not through
									// getOrganizationId.
									VariantKnowledgeBase vkb = DSEToServiceObject.getOrganizationVKB(container
											.getOrganizationId());
									variantAnnotation = new VariantAnnotationsImpl(container, variome, tableVariant,
											annotationSources, analysisProperties,
											populateDSESrcToLinkMap(variome), annotationKeys, vkb, variomes, true,
											customAnnotationsSources, sampleNames, variantAnnotationValueHelper);
									// Custom annotations add the transcript annotations from
									// addTranscriptAnnotationsDetails on top of those built by
									// VariantAnnotationsImpl.
									if (includeCustomAnnotations)
									{
										logger.info("==========Including custom annotation for single sample variant========");
										addCustomAnnotations(vkb, analysis, annotationSources, analysisProperties,
												variantAnnotation, variomes, variome, tableVariant, sampleNames);
									}
									variantDetail.setAnnotations(variantAnnotation);
								}
								else
								{
									logger.info("===========Variant is hidden=============");
									Iterator<Variant> variantItr = variome.garbageCollectionIterator(filter);
									if (variantItr.hasNext())
									{
										logger.info("===========hidden variantIterator having next value=============");
										Variant dseVariant = variantItr.next();
										TableVariant tableVariant = new TableVariant(dseVariant);
										VariantKnowledgeBase vkb = DSEToServiceObject.getOrganizationVKB(container
												.getOrganizationId());
										variantAnnotation = new VariantAnnotationsImpl(container, variome, tableVariant,
												annotationSources, analysisProperties,
												populateDSESrcToLinkMap(variome), annotationKeys, vkb, variomes, true,
												customAnnotationsSources, sampleNames, variantAnnotationValueHelper);
										if (includeCustomAnnotations)
										{
											logger.info("==========Including custom annotation for single sample hidden variant========");
											addCustomAnnotations(vkb, analysis, annotationSources, analysisProperties,
													variantAnnotation, variomes, variome, tableVariant, sampleNames);
										}
										variantDetail.setAnnotations(variantAnnotation);
									}
								}
							}
							else
							{
								logger.info("=======Variome size is greater than 0==========");
								// dseVariants is the set-area row. addTranscriptAnnotationsDetails
								// later indexes that row by variome index.
								Iterator<Variant[]> variantsIterator = getVariantsIterator(variomes, null, filter);
								if (null != variantsIterator)
								{
									logger.info("Found variants in all variomes::");
									if (variantsIterator.hasNext())
									{
										Variant[] dseVariants = variantsIterator.next();
										TableVariant tableVariant = new TableVariant(dseVariants);
										VariantKnowledgeBase vkb = DSEToServiceObject.getOrganizationVKB(container
												.getOrganizationId());
										variantAnnotation = new VariantAnnotationsImpl(container, variome, tableVariant,
												annotationSources, analysisProperties,
												populateDSESrcToLinkMap(variome), annotationKeys, vkb, variomes, true, customAnnotationsSources, sampleNames,variantAnnotationValueHelper);
										if (includeCustomAnnotations)
										{
											logger.info("==========Including custom annotation for multi sample variant========");
											addCustomAnnotations(vkb, analysis, annotationSources, analysisProperties,
													variantAnnotation, variomes, variome, tableVariant, sampleNames);
										}
										variantDetail.setAnnotations(variantAnnotation);
									}
								}
							}
						}
					}
					catch (Exception e)
					{
						logger.error("Exception " + e.getMessage(), e);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger,
								e);
					}
				}
			}
			catch (GRDatabaseException e1)
			{
				throw Util
						.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,
								e1);
			}
			catch (GREntityNotFoundException e1)
			{
				throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(),
						logger, e1);
			}
		}

		else
		{
			// Thrown when the analysis or its id is null, before any lookup takes place.
			throw new IllegalArgumentException("'Analysis' argument should not be NULL and its id should be set.");
		}
		logger.info("End of variant details");
		return variantDetail;
	}

	/**
	 * Delegates directly to addTranscriptAnnotationsDetails with the same analysis, sources,
	 * properties, variomes and row.
	 */
	private void addCustomAnnotations(VariantKnowledgeBase vkb,
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis analysis,
			Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources,
			Set<String> analysisProperties, VariantAnnotations variantAnnotation, List<Variome> variomes,
			Variome variome, TableVariant tableVariant, Map<Integer, String> sampleNames)
	{

		addTranscriptAnnotationsDetails(analysis, annotationSources, analysisProperties, variantAnnotation, variomes,
				variome, tableVariant, sampleNames);
	}

	/**
	 * For each custom source name found on any variant in the row, adds one annotation per row
	 * position that has that source. The value is the source annotation rendered by
	 * formatTSVString, under a key from getDescriptiveAnnotationKey with an empty key name. Each
	 * added annotation gets a random UUID id and is written both to the annotations map and to the
	 * annotation list.
	 */
	private void addCustomAnnotationsDetails(VariantKnowledgeBase vkb,
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis analysis,
			Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources,
			Set<String> analysisProperties, VariantAnnotations variantAnnotation, List<Variome> variomes,
			Variome variome, TableVariant tableVariant)
	{
		List<AnnotationMap> annotationMaps = new ArrayList<AnnotationMap>();
		Set<String> sourceNames = new HashSet<String>();
		Variant[] variants = tableVariant.getVariantRow();
		int counter = 0;
		for (Variant variant : variants)
		{
			AnnotationMap annotationMap = variant.getAnnotationMap();
			// annotationMaps is filled in row order, so index i in the second loop refers to the
			// same variant as variants[i].
			annotationMaps.add(counter, annotationMap);
			sourceNames.addAll(DetailsAnnotationMetadata.INSTANCE.getCustomSourceNames(annotationMap, vkb));
			counter++;
		}
		if (sourceNames.size() > 0)
		{
			for (String sourceName : sourceNames)
			{
				for (int i = 0; i < variants.length; i++)
				{
					AnnotationMap am = annotationMaps.get(i);
					if (null != am)
					{
						Annotation annotation = am.getSourceAnnotation(sourceName);
						if (null != annotation)
						{
							String formattedTSVString = annotation.formatTSVString();
							DescriptiveAnnotationKey descriptiveAnnotationKey = getDescriptiveAnnotationKey("", i,
									variomes, sourceName);
							List<AnnotationValue> annotationValues = new ArrayList<AnnotationValue>();
							SingleAnnotationValue singleAnnotationValue = new SingleAnnotationValueImpl(
									formattedTSVString, null);
							annotationValues.add(singleAnnotationValue);
							final com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation modelAnnotation = new com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation();
							modelAnnotation.setId(String.valueOf(UUID.randomUUID()));
							modelAnnotation.setKey(descriptiveAnnotationKey);
							modelAnnotation.setValues(annotationValues);
							variantAnnotation.getAnnotationsMap().put(descriptiveAnnotationKey, annotationValues);
							variantAnnotation.getAnnotations().add(modelAnnotation);
						}
					}
				}
			}
		}
	}

	/**
	 * Labels a key by its position among the variomes. With one variome the label is plain. With
	 * two, index 0 is plain and any other index is prefixed "Control ". Otherwise, including zero
	 * variomes, index 0 is plain, index 1 is "Father " and higher indexes are "Mother ". Example:
	 * source "S", key "", index 1, three variomes gives the display "Father S " and the key name
	 * "".
	 */
	private DescriptiveAnnotationKey getDescriptiveAnnotationKey(String key, int index, List<Variome> variomes,
			String sourceName)
	{
		if (variomes.size() == 1)
		{
			DescriptiveAnnotationKey annotationKey = new AnnotationKeyImpl(sourceName + " " + key, key);
			return annotationKey;
		}
		else if (variomes.size() == 2)
		{
			if (index == 0)
			{
				DescriptiveAnnotationKey annotationKey = new AnnotationKeyImpl(sourceName + " " + key, key);
				return annotationKey;
			}
			else
			{
				DescriptiveAnnotationKey annotationKey = new AnnotationKeyImpl("Control " + sourceName + " " + key, key,
						index, null);
				return annotationKey;
			}
		}
		else
		{
			if (index == 0)
			{
				DescriptiveAnnotationKey annotationKey = new AnnotationKeyImpl(sourceName + " " + key, key);
				return annotationKey;
			}
			else if (index == 1)
			{
				DescriptiveAnnotationKey annotationKey = new AnnotationKeyImpl("Father " + sourceName + " " + key, key,
						index, null);
				return annotationKey;
			}
			else
			{
				DescriptiveAnnotationKey annotationKey = new AnnotationKeyImpl("Mother " + sourceName + " " + key, key,
						index, null);
				return annotationKey;
			}
		}
	}

	/**
	 * For every detail key from DetailsAnnotationMetadata that is an AnnotationKeyImpl, reads
	 * peptide-change values from the variant at that key's variome index. It then updates the
	 * matching existing annotation or adds a new one. Failures are logged and swallowed, so
	 * getDetails still returns whatever annotations were added before the failure.
	 */
	private void addTranscriptAnnotationsDetails(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis analysis,
			Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources,
			Set<String> analysisProperties, VariantAnnotations variantAnnotation, List<Variome> variomes,
			Variome variome, TableVariant tableVariant, Map<Integer, String> sampleNames)
	{
		logger.info("=============Inside addTranscriptAnnotationsDetails==============");
		try
		{
			DetailsAnnotationMetadata detailsAnnotationMetadata = DetailsAnnotationMetadata.INSTANCE;
			ApplicationType applicationType = analysis.getWorkflow().getApplicationType();
			List<DescriptiveAnnotationKey> detailsKeys = detailsAnnotationMetadata.getAnnotationKeys(applicationType,
					annotationSources, analysisProperties);
			Set<AnnotationKey> variantAnnotationKeys = variantAnnotation.getAnnotationsMap().keySet();
			if (null != detailsKeys && detailsKeys.size() > 0)
			{
				for (DescriptiveAnnotationKey detailAnnotationKey : detailsKeys)
				{
					if (detailAnnotationKey instanceof AnnotationKeyImpl)
					{
						AnnotationKeyImpl detailAnnotationKeyImpl = (AnnotationKeyImpl) detailAnnotationKey;
						int index = detailAnnotationKeyImpl.getVariomeIndex();
						// The key's variome index picks the column of the row; an index beyond the
						// row length throws and ends the whole pass through the catch below.
						Variant variant = tableVariant.getVariantRow()[index];
						String keyName = detailAnnotationKey.getKeyName();
						// This sets the specimen name on the key object returned by the metadata,
						// so that key carries sampleNames.get(index), or null when the map has no
						// entry for that index.
						detailAnnotationKeyImpl.setSpecimenName(sampleNames.get(index));
						boolean isGeneticOrTNKey = isGeneticOrTNKey(keyName);
						if (isGeneticOrTNKey)
						{
							// The stripped name is used only to look up the peptide-change values;
							// matching and adding below still use the original key. Example:
							// "change_mother" is read as "change".
							keyName = getVariantKeyFromGeneticOrTNKey(keyName);
						}
						AnnotationKey existingVariantAnnotationKey = getExistingVariantAnnotationKey(
								variantAnnotationKeys, detailAnnotationKey);
						Set<String> values = detailsAnnotationMetadata
								.getPeptideChangePropertyValues(variant, keyName);
						// An existing annotation is replaced only when values were found; with
						// none, the value already present is kept.
						if (null != existingVariantAnnotationKey)
						{
							logger.info("=========Found Annotation key in variant annotation for Transcript annotation. Updating Values.=========");
							if (null != values && values.size() > 0)
								updateTranscriptAnnotation(variantAnnotation, existingVariantAnnotationKey, values);
						}
						else
						{
							addTranscriptAnnotation(variantAnnotation, detailAnnotationKey, values);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			logger.error("Failed to add custom transcript annotation with exception ::", ex);
		}
		logger.info("=============Exit addTranscriptAnnotationsDetails==============");
	}

	/**
	 * Substring test, case-sensitive: "gene_father" matches, "gene_Father" does not. A null key
	 * returns false.
	 */
	public boolean isGeneticOrTNKey(String keyName)
	{
		if (null != keyName)
		{
			if (keyName.contains("father") || keyName.contains("mother") || keyName.contains("normal")
					|| keyName.contains("control"))
			{
				logger.info("Genetic or Normal key found for key :: " + keyName);
				return true;
			}
		}

		return false;
	}

	/**
	 * Cuts the key just before the relation word, dropping one separator character, with father,
	 * mother, normal and control checked in that order. Example: "gene_father" has "father" at
	 * index 5, so substring(0, 4) gives "gene". Returns null when no relation word is present.
	 */
	public String getVariantKeyFromGeneticOrTNKey(String keyName)
	{
		String key = null;
		if (keyName.contains("father"))
		{
			int index = keyName.indexOf("father") - 1;
			key = keyName.substring(0, index);
		}
		else if (keyName.contains("mother"))
		{
			int index = keyName.indexOf("mother") - 1;
			key = keyName.substring(0, index);
		}
		else if (keyName.contains("normal"))
		{
			int index = keyName.indexOf("normal") - 1;
			key = keyName.substring(0, index);
		}
		else if (keyName.contains("control"))
		{
			int index = keyName.indexOf("control") - 1;
			key = keyName.substring(0, index);
		}
		return key;
	}

	/**
	 * Writes the new values into the map under the existing key, then updates only the first
	 * annotation in the list whose key equals it. Other annotations with an equal key keep their
	 * old values.
	 */
	private void updateTranscriptAnnotation(VariantAnnotations variantAnnotation,
			AnnotationKey existingVariantAnnotationKey, Set<String> values)
	{
		List<AnnotationValue> annotationValues = new ArrayList<AnnotationValue>();
		logger.info("=========Inside Updated Transcript annotation with new values========");
		for (String value : values)
		{
			SingleAnnotationValue annotationValue = new SingleAnnotationValueImpl(value, null);
			annotationValues.add(annotationValue);
		}
		variantAnnotation.getAnnotationsMap().put(existingVariantAnnotationKey, annotationValues);
		for (com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation annotation : variantAnnotation
				.getAnnotations())
		{
			if (annotation.getKey().equals(existingVariantAnnotationKey))
			{
				annotation.setValues(annotationValues);
				logger.info("=========Updated Transcript annotation with new values========");
				return;
			}
		}
	}

	/**
	 * The annotation always gets a random UUID id. With no values it still receives one
	 * empty-string value, so the key appears in the detail instead of being dropped.
	 */
	private void addTranscriptAnnotation(VariantAnnotations variantAnnotation,
			DescriptiveAnnotationKey detailAnnotationKey, Set<String> values)
	{
		List<AnnotationValue> annotationValues = new ArrayList<AnnotationValue>();
		logger.info("=========Inside Adding new Transcript annotation========");
		com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation annotation = new com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation();
		annotation.setKey(detailAnnotationKey);
		annotation.setId(String.valueOf(UUID.randomUUID()));
		if (null != values && values.size() > 0)
		{
			for (String value : values)
			{
				SingleAnnotationValue annotationValue = new SingleAnnotationValueImpl(value, null);
				annotationValues.add(annotationValue);
			}
			annotation.setValues(annotationValues);
			variantAnnotation.getAnnotationsMap().put(detailAnnotationKey, annotationValues);
			variantAnnotation.getAnnotations().add(annotation);
		}
		else
		{
			SingleAnnotationValue annotationValue = new SingleAnnotationValueImpl("", null);
			annotationValues.add(annotationValue);
			annotation.setValues(annotationValues);
			variantAnnotation.getAnnotationsMap().put(detailAnnotationKey, annotationValues);
			variantAnnotation.getAnnotations().add(annotation);
		}
		logger.info("=========Exit Adding new Transcript annotation========");
	}

	/**
	 * Matches on getAsDisplayableString equality and returns the first match in the set's
	 * iteration order, or null when the key or the set is null or empty.
	 */
	private AnnotationKey getExistingVariantAnnotationKey(Set<AnnotationKey> variantAnnotationKeys,
			DescriptiveAnnotationKey annotationKey)
	{
		if (null != annotationKey && null != variantAnnotationKeys && variantAnnotationKeys.size() > 0)
		{
			for (AnnotationKey variantAnnotationKey : variantAnnotationKeys)
			{
				if (variantAnnotationKey.getAsDisplayableString().equals(annotationKey.getAsDisplayableString()))
				{
					return variantAnnotationKey;
				}
			}
		}
		return null;
	}

	/**
	 * Builds VariantAnnotations for one variant in one analysis, passing conversionOptions through
	 * to VariantAnnotationsImpl. Returns null when any of the four objects is null or the variant
	 * is not found. Unlike getDetails, the single-variome path searches only visible variants, and
	 * it searches the variome passed in, not the container's first one.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public VariantAnnotations getVariantAnnotations(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis analysis, Container container,
			Variome variome, com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant selectedVariant,
			Set<ConversionOptions>... conversionOptions)
	{
		if (null != analysis && null != container && null != variome && null != selectedVariant)
		{
			Map<String, String> analysisVariantMap = getAnalysisVariantDetails(selectedVariant.getId());
			String variantId = null;
			if (analysisVariantMap != null)
			{
				variantId = analysisVariantMap.get(analysis.getId());
			}
			VariantAnnotations variantAnnotation = null;
			Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources = analysis
					.getWorkflow().getAnnotationSet().getSources();
			Set<AnnotationClassification> classifications = analysisServiceHelper.getAnnotationClassifications(analysis);
			if (null == classifications)
			{
				logger.error("Annotation classification is null");
				throw Util.getErrorCodeException(
						EConstant.AnalysisSpecificException.ANNOTATION_CLASSIFICATION_IS_NULL.getValue(), logger, null);
			}
			String relationshipType = container.getRelationshipType();
			try
			{
				// All container variomes are loaded to decide between the single and multi-variome
				// paths and for key generation. The passed variome alone supplies analysis
				// properties and links.
				List<Variome> variomes = analysisServiceHelper.getVariomes(container);
				Set<String> analysisProperties = analysisServiceHelper.getAnalysisProperties(
						variome.getAnnotationPluginNames(), relationshipType, variome.containsCNVs());
				logger.info("String value after conversion:" + variantId);
				variantId = DSEToServiceObject.generatetVariantIdString(variantId);
				logger.info("String value after conversion:" + variantId);
				Map<String, Object> variantIdMap = DSEToServiceObject.getVariantIdMap(variantId);
				logger.info("String value after conversion:" + variantIdMap.toString());

				Filter filter = FilterBuilder.getFilterFromVariantId(variantIdMap);
				logger.info("filterTosearch==" + filter.toString());

				// Fetch customized annotation
				Set<String> customAnnotationsSources = AnnotationMetadata.INSTANCE
						.getCustomAnnotationsSourcesNames(variomes, analysis.getId());

				if (filter != null)
				{
					Map<Integer, String> sampleNames = analysisServiceHelper.getSamplesNames(analysis.getId());
					List<DescriptiveAnnotationKey> annotationKeys = getAnnotationKeys(analysis, classifications,
							annotationSources, analysisProperties, variomes, sampleNames);
					if (variomes.size() == 1)
					{
						Iterator<Variant> variantIterator = variome.filter(filter);
						if (variantIterator.hasNext())
						{
							Variant dseVariant = variantIterator.next();
							TableVariant tableVariant = new TableVariant(dseVariant);
							VariantKnowledgeBase vkb = DSEToServiceObject.getOrganizationVKB(container
									.getOrganizationId());
							variantAnnotation = new VariantAnnotationsImpl(container, variome, tableVariant,
									annotationSources, analysisProperties, populateDSESrcToLinkMap(variome),
									annotationKeys, vkb, variomes, true, customAnnotationsSources, sampleNames, variantAnnotationValueHelper, conversionOptions);
						}
					}
					else
					{
						Iterator<Variant[]> variantsIterator = getVariantsIterator(variomes, null, filter);
						if (null != variantsIterator)
						{
							logger.info("Found variants in all variomes::");
							if (variantsIterator.hasNext())
							{
								Variant[] dseVariants = variantsIterator.next();
								TableVariant tableVariant = new TableVariant(dseVariants);
								VariantKnowledgeBase vkb = DSEToServiceObject.getOrganizationVKB(container
										.getOrganizationId());
								variantAnnotation = new VariantAnnotationsImpl(container, variome, tableVariant,
										annotationSources, analysisProperties, populateDSESrcToLinkMap(variome),
										annotationKeys, vkb, variomes, true, customAnnotationsSources, sampleNames, variantAnnotationValueHelper, conversionOptions);
							}
						}
					}
				}
				return variantAnnotation;
			}
			catch (Exception e)
			{
				logger.error("Exception " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		else
		{
			logger.warn("expected objects are null returning NULL VariantAnnotations");
		}
		return null;
	}

	/**
	 * Maps each annotation source name of the variome to its links; a later source with the same
	 * name overwrites an earlier one. A null variome gives null, a variome without sources gives
	 * an empty map, and failures become FATAL_ERROR.
	 */
	public Map<String, List<String>> populateDSESrcToLinkMap(Variome variome)
	{
		Map<String, List<String>> srcToLinkMap = null;
		if (null != variome)
		{
			try
			{

				srcToLinkMap = new HashMap<String, List<String>>();
				List<com.taldetec.ngs.decisionsupport.AnnotationSource> dseAnnotationSources = variome
						.getAnnotationSources();
				if (null != dseAnnotationSources && dseAnnotationSources.size() > 0)
				{
					for (com.taldetec.ngs.decisionsupport.AnnotationSource annotationSource : dseAnnotationSources)
					{
						srcToLinkMap.put(annotationSource.getName(), annotationSource.getLinks());
					}
				}
			}
			catch (Exception e)
			{
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			}
		}
		return srcToLinkMap;
	}

	/**
	 * Collects the workflow's variant type detection name, grouping type and target region type.
	 * These, together with the given classifications, sources, properties, variomes and sample
	 * names, go to AnnotationMetadata for the analysis. A FileNotFoundException from the metadata
	 * is rethrown as a coded exception.
	 */
	public List<DescriptiveAnnotationKey> getAnnotationKeys(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis analysis,
			Set<AnnotationClassification> classifications,
			Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource> annotationSources,
			Set<String> analysisProperties, List<Variome> variomes, Map<Integer, String> sampleNames)
	{

		AnnotationMetadata annotationMeta = AnnotationMetadata.INSTANCE;

		Workflow wf = analysis.getWorkflow();

		SpecimenGroupType grouptype = null;
		TargetRegionType targettype = null;
		VariantTypeDetection vdetection = wf.getVariantTypeDetection();
		String detection = null;
		if (vdetection != null)
		{
			detection = vdetection.name();
		}

		if (wf != null)
		{
			grouptype = analysis.getWorkflow().getGroupingType();
			if (wf.getTargetRegion() != null)
			{
				targettype = wf.getTargetRegion().getType();
			}
		}

		try
		{
			List<DescriptiveAnnotationKey> annotationKeys = annotationMeta.getAnnotationKeys(analysis.getId(), analysis
					.getWorkflow().getApplicationType(), grouptype, targettype, detection, classifications,
					annotationSources, analysisProperties, variomes, sampleNames);
			return annotationKeys;
		}
		catch (FileNotFoundException e)
		{
			throw Util.getErrorCodeException("30014", logger, e);
		}
	}

	@Transactional(propagation = Propagation.REQUIRED)
	/**
	 * Finds the variant behind the commentable id in the analysis variomes and returns the first match with its
	 * container, or null when the analysis is not completed or the variant is not found.
	 */
	public CommentableVariantDetails getDssVariant(Commentable commentable)
	{
		// A null commentable or id is an argument error. Every other problem, including a
		// container that is not completed, returns null instead of throwing.
		if (commentable == null || commentable.getId() == null)
		{
			throw new IllegalArgumentException("Variant is null");
		}

		Map<String, String> analysisVariantDetails = getAnalysisVariantDetails(commentable.getId());

		if (analysisVariantDetails == null || !(analysisVariantDetails.size() > 0))
		{
			return null;
		}
		String containerId = null;
		Set<String> analysisVariantDetailsKeySet = analysisVariantDetails.keySet();
		if (analysisVariantDetailsKeySet != null && analysisVariantDetailsKeySet.size() > 0)
		{
			containerId = analysisVariantDetailsKeySet.iterator().next();
		}
		else
		{
			return null;
		}
		logger.info("Container id is" + containerId);
		Container container;
		try
		{
			container = containerDAO.getContainerById(containerId);
			if (!container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue()))
			{
				return null;
			}
			List<Variome> variomes = analysisServiceHelper.getVariomes(container);
			if (variomes == null)
			{
				return null;
			}
			String variantId = analysisVariantDetails.get(containerId);
			List<DetailVariant> detailVariants = getDssVariant(variantId, variomes);
			if (null == detailVariants || detailVariants.isEmpty())
			{
				return null;
			}
			DetailVariant detailVariant = detailVariants.get(0);
			Variant dssVariant = detailVariant.getVariant();
			// The details keep the commentable's own id next to the first match and its variome;
			// whether the match is hidden is not carried over.
			CommentableVariantDetails commentableVariantDetails = new CommentableVariantDetails(
					commentable.getId(), dssVariant, detailVariant.getVariome());

			commentableVariantDetails.setContainer(container);
			return commentableVariantDetails;
		}
		catch (GRDatabaseException e)
		{
			logger.error("GRDBException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		catch (GREntityNotFoundException e)
		{
			logger.error("GREntityNotFoundException occured " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger, e);
		}

	}

	/**
	 * Flattens an annotation's values into one display string. Single values are appended, each
	 * followed by the separator from the version properties (default ","). Multi values contribute
	 * only the entry under the annotation's own key. Any value whose display string is null makes
	 * the whole result null.
	 */
	@Transactional(propagation = Propagation.REQUIRED) public String getAnnotationValue(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Annotation annotation)
	{
		logger.info("start getAnnotationValue ");
		String annotationValue = "";
		String comma = VERSION_PROPERTIES.getProperty("pdf.comma.seperator.character", ",");
		if (null != annotation)
		{
			logger.info("processing annotation "
					+ (null != annotation.getKey() ? annotation.getKey().getKeyName() : "no key avaliable"));
			List<AnnotationValue> annotationValues = annotation.getValues();
			if (null != annotationValues && !annotationValues.isEmpty())
			{
				logger.info("processing annotationValues");
				for (AnnotationValue value : annotationValues)
				{
					if (value instanceof SingleAnnotationValue)
					{
						logger.info("value instanceof SingleAnnotationValue ");
						SingleAnnotationValue singleAnnotationValue = (SingleAnnotationValue) value;
						logger.info("singleAnnotationValue " + singleAnnotationValue.getAsDisplayableString());

						if (null == singleAnnotationValue.getAsDisplayableString())
						{
							logger.info("singleAnnotationValue returning NULL");
							return null;
						}
						annotationValue = annotationValue + singleAnnotationValue.getAsDisplayableString() + comma;

					}
					else if (value instanceof MultiAnnotationValue)
					{
						logger.info("value instanceof MultiAnnotationValue ");
						MultiAnnotationValue multiAnnotationValue = (MultiAnnotationValue) value;
						Map<AnnotationKey, SingleAnnotationValue> annotationsMap = multiAnnotationValue
								.getAnnotationsMap();
						if (null != annotationsMap && null != annotationsMap.get(annotation.getKey()))
						{
							logger.info("fetching value from multiAnnotationValue for " + annotation.getKey());
							SingleAnnotationValue singleAnnotationValue = annotationsMap.get(annotation.getKey());
							if (null == singleAnnotationValue.getAsDisplayableString())
							{
								logger.info("MultiAnnotationValue returning NULL");
								return null;
							}
							annotationValue = annotationValue + singleAnnotationValue.getAsDisplayableString() + comma;
						}

					}
					else if (value instanceof FusionAnnotationValue)
					{
						logger.info("value instanceof FusionAnnotationValue ");
						FusionAnnotationValue fusionAnnotationValue = (FusionAnnotationValue) value;

						SingleAnnotationValue first = fusionAnnotationValue.getFirst();
						SingleAnnotationValue second = fusionAnnotationValue.getSecond();
						logger.info("fetching value from fusionAnnotationValue for " + annotation.getKey());
						if (null != first.getAsDisplayableString() && null != second.getAsDisplayableString())
						{
							// A fusion value replaces everything accumulated so far with "first -
							// second". Example: "A" and "B" give "A - B", without a trailing
							// separator.
							annotationValue = first.getAsDisplayableString() + " - "
									+ second.getAsDisplayableString();
						}
						else
						{
							logger.info("fusionAnnotationValue returning NULL");
							return null;
						}
					}
					else if (null != value)
					{
						logger.info(" class type " + value.getClass());
					}
					else
						logger.info("value " + value);
				}
			}
		}
		// The accumulated string, for example "A,B," for two single values, is passed to
		// stripLastOccurence with only the separator's first character.
		annotationValue = Util.stripLastOccurence(annotationValue, comma.charAt(0));
		logger.info("returning getAnnotationValue " + annotationValue);
		return annotationValue;
	}

	/**
	 * Produces one tab-separated line per observed allele of each selected variant: chr<chromosome>, position, ".",
	 * reference allele, observed allele. Example: chromosome "1", position 100, reference "A",
	 * allele "G" gives "chr1\t100\t.\tA\tG\n". Without observed alleles the last column is empty.
	 * Rows are keyed 0..n-1 in input order, so the second loop reads them in that order. Any
	 * failure becomes ERROR_WHILE_GETTING_VARIANTS_INFO without the cause attached.
	 */
	public String getTaqManVariantsAsString(List<Variant> selectedVariants)
	{

		HashMap<Integer, ArrayList<String>> variants = new HashMap<Integer, ArrayList<String>>();
		try
		{

			int i = 0;
			for (Variant variant : selectedVariants)
			{
				String chr = "chr" + variant.getChromosome();
				String pos = variant.getPos() + "";
				String ref = variant.getRefAllele();
				String alt = "";

				List<String> observedAlleles = variant.getObservedAlleles();
				if (null != observedAlleles && observedAlleles.size() > 0)
				{
					if (observedAlleles.size() == 1)
					{
						logger.info("observedAlleles.get(0)" + observedAlleles.get(0));
						variants.put(i, new ArrayList<String>(Arrays.asList(chr, pos, ".", ref, observedAlleles.get(0))));
					}
					else
					{
						for (String allele : observedAlleles)
						{
							logger.info("allele " + allele);

							variants.put(i++, new ArrayList<String>(Arrays.asList(chr, pos, ".", ref, allele)));
						}
						// The allele loop leaves i one past its last key; stepping back lets the
						// shared i++ below advance exactly once. Example: starting at 0 with two
						// alleles, keys 0 and 1 are used, i becomes 2, then 1, then 2 for the next
						// variant.
						i--;
					}
				}
				else
				{
					variants.put(i, new ArrayList<String>(Arrays.asList(chr, pos, ".", ref, alt)));
				}
				i++;
			}
		}
		catch (Exception e)
		{
			logger.error("Exception in getting variants information with exception : " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.VariantCommentExceptions.ERROR_WHILE_GETTING_VARIANTS_INFO.getValue(), null, null);
		}
		StringBuilder builder = new StringBuilder();
		// Reads keys 0 to size-1 in order, which works because the loop above uses consecutive
		// keys with no gaps.
		for (int i = 0; i < variants.size(); i++)
		{
			ArrayList<String> v = variants.get(i);
			builder.append(v.get(0)).append("\t").append(v.get(1)).append("\t").append(v.get(2)).append("\t");
			builder.append(v.get(3)).append("\t").append(v.get(4)).append("\n");
		}
		logger.info("Variant data:" + builder);
		return builder.toString();
	}

	/**
	 * Finds the decision-support matches for a model variant across all of its container's
	 * variomes. Returns null when the id cannot be split, the container is not COMPLETED or it has
	 * no variomes. Throws INVALID_CONTAINER_STAGE_FOR_CURRENT_OPERATION when the container's stage
	 * equals any non-null entry of excludeStages, compared case-insensitively.
	 */
	public List<DetailVariant> getDseVariant(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant modelVariant,
			Constants.ContainerStage... excludeStages)
	{
		List<DetailVariant> dssVariantDetails = null;
		Map<String, String> analysisVariantDetailsMap = getAnalysisVariantDetails(modelVariant.getId());
		String analysisId = null;
		String locusId = null;
		Set<String> analysisVariantDetailsKeySet;
		if (analysisVariantDetailsMap != null && analysisVariantDetailsMap.size() > 0)
		{
			analysisVariantDetailsKeySet = analysisVariantDetailsMap.keySet();
			if (analysisVariantDetailsKeySet != null && analysisVariantDetailsKeySet.size() > 0)
			{
				analysisId = analysisVariantDetailsKeySet.iterator().next();
				locusId = analysisVariantDetailsMap.get(analysisId);
				logger.info("Analysis Id in classifyVariant :" + analysisId);
				logger.info("Locus Id in classifyVariant :" + locusId);
				Container container;
				try
				{
					container = containerDAO.getContainerById(analysisId);
					if (container.getStatus().equalsIgnoreCase(Constants.ContainerStatus.COMPLETED.getValue()))
					{
						if (excludeStages != null && excludeStages.length > 0)
						{
							for (Constants.ContainerStage excludeStage : excludeStages)
							{
								if (excludeStage != null
										&& container.getStage().equalsIgnoreCase(excludeStage.getValue()))
									throw Util
											.getErrorCodeException(
													EConstant.AnalysisSpecificException.INVALID_CONTAINER_STAGE_FOR_CURRENT_OPERATION
															.getValue(), null, null);
							}
						}

						List<Variome> variomes = analysisServiceHelper.getVariomes(container);
						if (variomes != null && variomes.size() > 0)
						{
							dssVariantDetails = getDssVariant(locusId, variomes);
						}

					}
				}
				catch (GRDatabaseException e1)
				{
					throw Util.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e1);
				}
				catch (GREntityNotFoundException e1)
				{
					throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(),
							logger, e1);
				}
			}
		}
		return dssVariantDetails;
	}

	/**
	 * Collects the decision-support variants of the selection into a HashSet, which drops repeated
	 * keys and leaves their order unspecified, then formats them with getTaqManVariantsAsString.
	 * Server property "taqMan.urlVariable.keys" lists comma-separated keys. For each trimmed key,
	 * "<key>.key" names the URL variable and "<key>" gives its value. The batch-text key gets the
	 * variant text appended. Example: keys "a, b" produce entries for "a.key" and "b.key".
	 */
	public Map<String, String> getTaqManOrderURLVariables(Variants selectedVariants)
	{
		Set<Variant> dseVariantLI = new HashSet<Variant>();
		for (com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant variant : selectedVariants)
		{
			List<DetailVariant> detailVariants = getDseVariant(variant);
			if (detailVariants != null && !detailVariants.isEmpty())
			{
				for (DetailVariant detailVariant : detailVariants)
				{
					dseVariantLI.add(detailVariant.getVariant());
				}
			}
		}
		String variantInfo = getTaqManVariantsAsString(new ArrayList<Variant>(dseVariantLI));

		Map<String, String> urlVariables = new HashMap<String, String>();
		String taqManKeys = getValueFromServerProp("taqMan.urlVariable.keys");
		String[] keys;

		if (taqManKeys != null && !taqManKeys.trim().isEmpty())
		{
			keys = taqManKeys.split(",");

			for (String key : keys)
			{
				key = key.trim();
				String variableName = getValueFromServerProp(key + ".key");
				if (Constants.TaqManURLVariableCustomValueKey.BATCH_TEXT_KEY.getValue().equalsIgnoreCase(key))
				{
					urlVariables.put(variableName, getValueFromServerProp(key) + variantInfo);
				}
				else
				{
					urlVariables.put(variableName, getValueFromServerProp(key));
				}
			}
		}
		return urlVariables;
	}

	/**
	 * Calls fetchConfig on every lookup; the property value is returned as is, or null when the
	 * key is absent.
	 */
	public String getValueFromServerProp(String key)
	{
		final Properties serverProperties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);

		return	serverProperties.getProperty(key);
	}

	/**
	 * Builds the order launch URI from "taqMan.url" or "ce.url". Any other launch type returns
	 * null, and a malformed URI becomes FATAL_ERROR.
	 */
	public URI getOrderLaunchInfoURI(Constants.OrderLaunchInfo orderLaunchInfo)
	{
		URI uri = null;
		try
		{
			if (orderLaunchInfo.equals(Constants.OrderLaunchInfo.TAQ_MAN_ORDER_LAUNCH_INFO))
			{
				uri = new URI(getValueFromServerProp("taqMan.url"));
			}
			else if (orderLaunchInfo.equals(Constants.OrderLaunchInfo.CAPILLARY_ELECTROPHORESIS_ORDER_LAUNCH_INFO))
			{
				uri = new URI(getValueFromServerProp("ce.url"));
			}
		}
		catch (URISyntaxException e)
		{
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
		return uri;
	}

	/**
	 * Sets or clears the organization knowledge-base label of a variant in the primary variome. A
	 * null status removes the variant. Otherwise an existing IMPORTANT or IGNORE label is first
	 * removed when the status differs, then the status decides which label is added. The knowledge
	 * base is tied to the variome before the current label is read, and the variome's VKB flags
	 * are refreshed at the end.
	 */
	public com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant addtoMylist(
			com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant variant, MyVariantsState status)
	{
		Map<String, String> analysisVariantDetails = getAnalysisVariantDetails(variant.getId());
		if (analysisVariantDetails == null || !(analysisVariantDetails.size() > 0))
		{
			return variant;
		}
		logger.info("AnalysisVariantDetails map is not null & its size is >0");
		String containerId = null;
		Set<String> analysisVariantDetailsKeySet = analysisVariantDetails.keySet();
		if (analysisVariantDetailsKeySet != null && analysisVariantDetailsKeySet.size() > 0)
		{
			containerId = analysisVariantDetailsKeySet.iterator().next();
		}
		else
		{
			return variant;
		}

		try
		{

			List<Variome> variomes = new ArrayList<Variome>();
			MyVariant variant1 = null;
			// get variant id
			String variantId = analysisVariantDetails.get(containerId);
			Container container = containerDAO.getContainerById(containerId);
			// get primary variome
			Analysis primaryAnalysis = containerDAO.getPrimaryAnalysis(containerId);
			Variome dssVariome = analysisServiceHelper.getVariome(container.getPrimarySpecimen(), primaryAnalysis.getId());
			variomes.add(dssVariome);

			List<DetailVariant> detailVariants = getDssVariant(variantId, variomes);
			logger.info("dssVariant map is populated" + detailVariants.size());

			if (detailVariants == null || detailVariants.isEmpty())
			{
				return variant;
			}

			Variant dssVariant = detailVariants.get(0).getVariant();

			logger.info("dssVariant is " + dssVariant);
			// find VKB for the organization, creating it if missing
			VariantKnowledgeBase organizationVKB = getOrganizationVKB(container.getOrganizationId(), null);
			// The variome is tied to the knowledge base before the current label is read through
			// the source.
			dssVariome.setVKB(organizationVKB);

			com.taldetec.ngs.decisionsupport.AnnotationSource source = organizationVKB.getSrc();
			VariantAnnotation newAnnotation = (VariantAnnotation) (Object) source.findOne(dssVariant);
			if (null == status)
			{
				organizationVKB.removeVariant(dssVariant, container.getPrimarySpecimen(), primaryAnalysis.getId());
			}
			else
			{
				//check for the variant status is imp or ignr
				if (null != newAnnotation && null != newAnnotation.get("lb").toString())
				{
					logger.info("variant state " + newAnnotation.get("lb").toString());
					if (newAnnotation.get("lb").toString().equals("IMPORTANT")
							&& status.name().equals(MyVariantsState.IGNORE.name()))
					{
						organizationVKB.removeVariant(dssVariant, container.getPrimarySpecimen(),
								primaryAnalysis.getId());
						variant1 = organizationVKB.addVariant(dssVariant, container.getPrimarySpecimen(),
								primaryAnalysis.getId(), VariantKnowledgeBase.labelType.IGNORE);
					}
					else if (newAnnotation.get("lb").toString().equals("IGNORE")
							&& status.name().equals(MyVariantsState.IMPORTANT.name()))
					{
						organizationVKB.removeVariant(dssVariant, container.getPrimarySpecimen(),
								primaryAnalysis.getId());
						variant1 = organizationVKB.addVariant(dssVariant, container.getPrimarySpecimen(),
								primaryAnalysis.getId(), VariantKnowledgeBase.labelType.IMPORTANT);
					}
					else if (newAnnotation.get("lb").toString().equals("IMPORTANT")
							&& status.name().equals("NONE"))
					{
						organizationVKB.removeVariant(dssVariant, container.getPrimarySpecimen(),
								primaryAnalysis.getId());
					}
					else if (newAnnotation.get("lb").toString().equals("IGNORE") && status.name().equals("NONE"))
					{
						organizationVKB.removeVariant(dssVariant, container.getPrimarySpecimen(),
								primaryAnalysis.getId());
					}

				}
				//variant is just added to the list.
				if (status.name().equals(MyVariantsState.IMPORTANT.name()))
				{
					variant1 = organizationVKB.addVariant(dssVariant, container.getPrimarySpecimen(),
							primaryAnalysis.getId(), VariantKnowledgeBase.labelType.IMPORTANT);
				}
				else if (status.name().equals(MyVariantsState.IGNORE.name()))
				{
					variant1 = organizationVKB.addVariant(dssVariant, container.getPrimarySpecimen(),
							primaryAnalysis.getId(), VariantKnowledgeBase.labelType.IGNORE);
				}
				// The knowledge-base result is attached to the variant under the source name, and
				// the requested state is recorded on the returned model. For a status other than
				// IMPORTANT or IGNORE, variant1 stays null.
				dssVariant.addAnnotation(organizationVKB.getSrc().getName(), (Annotation) (Object) variant1);
				variant.setMyVariantsState(status);
			}

			// Recomputes the knowledge-base flags on the searched variome list, which holds only
			// the primary variome.
			organizationVKB.updateWithVKBFlags(variomes);

		}
		catch (GRDatabaseException e)
		{
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, e);
		}
		catch (GREntityNotFoundException e)
		{
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), null, e);
		}
		catch (Exception e)
		{
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.VariantCommentExceptions.ILLIGAL_STATUS_PASS.getValue(), null, e);
		}

		return variant;
	}

	/**
	 * Same flow as getTaqManOrderURLVariables, but driven by "ce.urlVariable.keys" and the CE
	 * batch-text key, with variant text from getCEVariantsAsString.
	 */
	public Map<String, String> getCEURLVariables(Variants selectedVariants)
	{
		Set<Variant> dseVariantLI = new HashSet<Variant>();
		for (com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant variant : selectedVariants)
		{
			List<DetailVariant> detailVariants = getDseVariant(variant);
			if (detailVariants != null && !detailVariants.isEmpty())
			{
				for (DetailVariant detailVariant : detailVariants)
				{
					dseVariantLI.add(detailVariant.getVariant());
				}
			}
		}
		String variantInfo = getCEVariantsAsString(new ArrayList<Variant>(dseVariantLI));

		Map<String, String> urlVariables = new HashMap<String, String>();
		String ceKeys = getValueFromServerProp("ce.urlVariable.keys");
		String[] keys;

		// ce keys
		if (ceKeys != null && !ceKeys.trim().isEmpty())
		{
			keys = ceKeys.split(",");

			for (String key : keys)
			{
				key = key.trim();
				String variableName = getValueFromServerProp(key + ".key");

				if (Constants.CEURLVariableCustomValueKey.BATCH_TEXT_KEY.getValue().equalsIgnoreCase(key))
				{
					urlVariables.put(variableName, getValueFromServerProp(key) + variantInfo);
				}
				else
				{
					urlVariables.put(variableName, getValueFromServerProp(key));
				}
			}
		}
		return urlVariables;
	}

	/**
	 * Like getTaqManVariantsAsString, but each row has ten tab-separated columns, the last five
	 * always ".". Example: chromosome "1", position 100, reference "A", allele "G" gives
	 * "chr1\t100\t.\tA\tG\t.\t.\t.\t.\t.\n". Rows are keyed 0..n-1 in input order. Any failure
	 * becomes ERROR_WHILE_GETTING_VARIANTS_INFO without the cause attached.
	 */
	public String getCEVariantsAsString(List<Variant> selectedVariants)
	{
		HashMap<Integer, ArrayList<String>> variants = new HashMap<Integer, ArrayList<String>>();
		try
		{
			int i = 0;
			for (Variant variant : selectedVariants)
			{
				String chr = "chr" + variant.getChromosome();
				String pos = variant.getPos() + "";
				String ref = variant.getRefAllele();
				String alt = "";

				List<String> observedAlleles = variant.getObservedAlleles();
				if (null != observedAlleles && observedAlleles.size() > 0)
				{
					if (observedAlleles.size() == 1)
					{
						variants.put(
								i,
								new ArrayList<String>(Arrays.asList(chr, pos, ".", ref, observedAlleles.get(0), ".",
										".", ".", ".", ".")));
					}
					else
					{
						for (String allele : observedAlleles)
						{
							variants.put(i++, new ArrayList<String>(Arrays.asList(chr, pos, ".", ref, allele, ".", ".",
									".", ".", ".")));
						}
						// Same counter step-back as in getTaqManVariantsAsString: after k alleles,
						// i ends exactly k keys further on.
						i--;
					}
				}
				else
				{
					variants.put(i,
							new ArrayList<String>(Arrays.asList(chr, pos, ".", ref, alt, ".", ".", ".", ".", ".")));
				}

				i++;
			}
		}
		catch (Exception e)
		{
			logger.error("Exception in getting variants information with exception : " + e.getMessage(), e);
			throw Util.getErrorCodeException(
					EConstant.VariantCommentExceptions.ERROR_WHILE_GETTING_VARIANTS_INFO.getValue(), null, null);
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < variants.size(); i++)
		{
			ArrayList<String> v = variants.get(i);
			builder.append(v.get(0)).append("\t").append(v.get(1)).append("\t").append(v.get(2)).append("\t");
			builder.append(v.get(3)).append("\t").append(v.get(4)).append("\t").append(v.get(5)).append("\t");
			builder.append(v.get(6)).append("\t").append(v.get(7)).append("\t").append(v.get(8)).append("\t");
			builder.append(v.get(9)).append("\n");
		}

		logger.info("Variant data:" + builder);
		return builder.toString();
	}

	/**
	 * Builds variant details across several analyses. A single analysis whose id occurs in the
	 * variant id goes to the single-analysis getDetails with custom annotations. Otherwise
	 * specimens, batch annotation keys and one TableVariant are assembled from the batch data of
	 * all validated containers. A null or empty analyses argument is rejected.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED) public VariantDetail getDetails(
			Analyses analyses, com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant variant)
	{
		final String variantId = variant.getId();
		Util.logInfo(logger, "Variant Id received from UI::"+variantId);
		
		if (null == analyses || analyses.isEmpty())
		{
			throw new IllegalArgumentException("'Analyses' argument should not be NULL and its id should be set.");
		}
		if(analyses.size() == 1)
		{
			final com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis analysis = analyses.iterator().next();
			// A plain substring test: any single analysis whose id appears anywhere in the variant
			// id takes the single-analysis path.
			if(variantId.contains(analysis.getId()))
			{
				Util.logInfo(logger, "Found single analysis selected with no visualization option. Fetching details using single analysis and variant detail api.");
				return getDetails(analysis, variant, true);
			}
		}
		Util.logInfo(logger, "Fetching variant details for visualization screen.");
		final String _variantId = DSEToServiceObject.generatetVariantIdString(variantId);
		final Map<String, Object> variantMap = DSEToServiceObject.getVariantIdMap(_variantId);
		final VariantDetail variantDetail = new VariantDetail();

		if (null != variantMap)
		{
			// validate yields the containers in a list; the first one later supplies the
			// organization whose knowledge base is used.
			final List<Container> containers = batchAnalysesServiceHelper.validate(analyses);
			final Set<AnnotationClassification> classifications = batchAnalysesServiceHelper
					.getAnnotationClassifications(true);

			final LinkedHashSet<BatchAnalysisServiceData> batchAnalysesServiceData = batchAnalysesServiceHelper
					.getBatchAnalysesServiceData(containers);
			// When specimen names repeat across the batch, each listed name also gets ":" plus its
			// container name so the names stay distinct.
			final boolean isContainsDuplicateSamples = BatchAnnotationMetadata.INSTANCE
					.isContainsDuplicateSamples(batchAnalysesServiceData);

			if (null != batchAnalysesServiceData && !batchAnalysesServiceData.isEmpty())
			{
				final List<Specimen> specimenList = new ArrayList<Specimen>();
				for (BatchAnalysisServiceData batchAnalysisServiceData : batchAnalysesServiceData)
				{
					if (batchAnalysisServiceData.getSampleVariomesSize() > 0)
					{
						Container container = batchAnalysisServiceData.getContainer();
						for (int i = 0; i < batchAnalysisServiceData.getSampleVariomesSize(); i++)
						{
							com.taldetec.ngs.mgc.entities.Specimen specimen = batchAnalysisServiceData
									.getSpecimenByIndex(i);
							if (EntityToServiceObject.isSpecimenAllowedToAdd(container, specimen))
							{
								Specimen modelSpecimen = new Specimen();
								modelSpecimen.setId(specimen.getId());
								// Naming example: specimen "S1", RNA specimen "R1" and duplicates
								// present give "S1:R1:C" for container "C". With no RNA name and
								// no duplicates the name stays "S1".
								String rna_specimen_name = batchAnalysesServiceHelper.getRNASpecimenName(container);
								if(null != rna_specimen_name)
									modelSpecimen.setName(specimen.getName() + ":" + rna_specimen_name);
								final String modelSpecimenName = (null != modelSpecimen.getName()) ? modelSpecimen
										.getName() : specimen.getName();
								if (isContainsDuplicateSamples)
								{

									modelSpecimen.setName(modelSpecimenName + ":" + container.getName());
								}
								else
								{
									modelSpecimen.setName(modelSpecimenName);
								}
								specimenList.add(modelSpecimen);
							}
						}
					}
				}
				variantDetail.setSpecimens(specimenList);
				LinkedHashSet<DescriptiveAnnotationKey> keys = batchAnalysesServiceHelper.getAnnotationKeys(
						classifications, batchAnalysesServiceData, true);

				final List<Variome> variomes = batchAnalysesServiceHelper.getVariomes(batchAnalysesServiceData);
				VariantKnowledgeBase vkb = DSEToServiceObject.getOrganizationVKB(containers.get(0).getOrganizationId());
				
				// Links are merged over every variome of the batch, not just the first one as in
				// populateDSESrcToLinkMap.
				Map<String, List<String>> srcToLinkMap = getDSESrcToLinkMap(variomes);
				
				TableVariant tableVariant = getTableVariant(variomes, variantMap);
				// When no variant matches, the detail keeps its specimens and has no annotations.
				if (null != tableVariant)
				{
					final VariantAnnotations variantAnnotation = new BatchVariantAnnotationsImpl(tableVariant, vkb, variomes, srcToLinkMap,
							keys, variantAnnotationValueHelper, true);
					variantDetail.setAnnotations(variantAnnotation);
				}
			}

		}

		return variantDetail;
	}

	
	
	/**
	 * Returns the row for a variant id. A single variome searches visible variants and then hidden
	 * ones; several variomes use the first set area, with no hidden fallback. Returns null for no
	 * variomes or no match, and wraps failures as FATAL_ERROR.
	 */
	private TableVariant getTableVariant(List<Variome> variomes,Map<String, Object> variantMap)
	{
		try
		{
			if (null == variomes || variomes.isEmpty())
				return null;

			Filter filter = FilterBuilder.getFilterFromVariantId(variantMap);
			Util.logInfo(logger, "filterTosearch==" + filter.toString());
			if (variomes.size() == 1) // single variant
			{
				final Variome variome = variomes.get(0);
				Iterator<Variant> variantIterator = variome.filter(filter);
				if (variantIterator.hasNext())
				{
					Util.logInfo(logger, "Found variant in single variome for details in visualization.");
					final Variant dseVariant = variantIterator.next();
					return new TableVariant(dseVariant);
				}
				else
				{
					Iterator<Variant> variantItr = variome.garbageCollectionIterator(filter);
					if (variantItr.hasNext())
					{
						logger.info("=========== Found variant in hidden list=============");
						final Variant dseVariant = variantItr.next();
						return new TableVariant(dseVariant);
					}
				}
				return null;

			}
			else
			{
				final Iterator<Variant[]> variantsIterator = getVariantsIterator(variomes, null, filter);
				if (null != variantsIterator)
				{
					logger.info("Found variants in all variomes::");
					if (variantsIterator.hasNext())
					{
						final Variant[] dseVariants = variantsIterator.next();
						return new TableVariant(dseVariants);
					}
				}
			}
			return null;
		}
		catch (Exception ex)
		{
			logger.error("Exception " + ex.getMessage(), ex);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
		}
	}

	/**
	 * Merges source-to-link entries from all variomes into one map; a later variome's source with
	 * the same name replaces the earlier entry. Null or empty input gives an empty map, and the
	 * first failure becomes FATAL_ERROR.
	 */
	private Map<String, List<String>> getDSESrcToLinkMap(List<Variome> variomes)
	{
		Map<String, List<String>> srcToLinkMap = new HashMap<String, List<String>>();
		if (null != variomes && !variomes.isEmpty())	
		{
			for(Variome variome : variomes)
			{
				try
				{
					final List<com.taldetec.ngs.decisionsupport.AnnotationSource> dseAnnotationSources = variome
							.getAnnotationSources();
					if (null != dseAnnotationSources && dseAnnotationSources.size() > 0)
					{
						for (com.taldetec.ngs.decisionsupport.AnnotationSource annotationSource : dseAnnotationSources)
						{
							srcToLinkMap.put(annotationSource.getName(), annotationSource.getLinks());
						}
					}
				}
				catch (Exception e)
				{
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
				}
			}
		}

		return srcToLinkMap;
	}

	/**
	 * Runs SearchTextValidator on the object, with errors bound under the name
	 * "MyVariantSearchCriteria". When there are errors, a ValidationException is thrown carrying a
	 * new, empty MyVariant model together with the binding result.
	 */
	public void validateSearchText(Object object) throws ValidationException
	{
		final SearchTextValidator searchTextValidator = new SearchTextValidator();
		final com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant myVariant = new com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant();
		final BeanPropertyBindingResult result = new BeanPropertyBindingResult(object, "MyVariantSearchCriteria");
		ValidationUtils.invokeValidator(searchTextValidator, object, result);
		if (result.hasErrors())
		{
			throw new ValidationException(myVariant, result);
		}
	}
	

	/**
	 * Builds the filter for the requested knowledge-base state. A search filter, when given, is
	 * combined with it so that both must hold, and the result is passed to the private overload.
	 */
	public Page<com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant> getMyVariantPage(
			VariantKnowledgeBase vkb, Filter searchFilter, MyVariantsState myVariantsState, Pageable pageable)
			throws Exception
	{
		Filter myVariantStateFilter = variantKnowledgeBaseWrapper.getMyVariantStateFilter(myVariantsState, vkb);
		
		if (null != searchFilter)
		{
			final Filter combinedFilter = myVariantStateFilter.getCombinedFilter(searchFilter);
			return getMyVariantPage(vkb, combinedFilter, pageable, myVariantsState);
		}
		else
		{
			return getMyVariantPage(vkb, myVariantStateFilter, pageable, myVariantsState);
		}
	}

	/**
	 * The order of steps matters: the sort is set on the knowledge base before count and iterator
	 * run, so the iterator sees it. The total comes from count over the whole filter, not from the
	 * page. The LinkedHashSet keeps iterator order while the entries are converted into the
	 * returned page.
	 */
	private Page<com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant> getMyVariantPage(
			VariantKnowledgeBase vkb, Filter filter, Pageable pageable, final MyVariantsState myVariantsState)
			throws Exception
	{

		sortVariantKnowledgeBase(vkb, pageable);
		long totalCount = vkb.count(filter);
		MyVariantIterator variantKnowledgeIterator = vkb.iterator(filter);
		Set<MyVariant> myVariants = getPageableMyVariants(variantKnowledgeIterator, pageable, totalCount);
		Set<com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant> modelVariants = new LinkedHashSet<com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant>();
		if (null != myVariants && !myVariants.isEmpty())
		{
			for (MyVariant myVariant : myVariants)
			{
				com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant modelVariant = DSEToServiceObject
						.getModelMyVariant(myVariant, variantAnnotationValueHelper, myVariantsState);
				modelVariants.add(modelVariant);
			}
		}
		Util.logVariantReivewInfo(logger, "Myvariants count :: " + totalCount);
		Page<com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant> page = new PageImpl<com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant>(
				new ArrayList<com.pelrotra.iontorrent.ionreporter.ir.services.model.MyVariant>(modelVariants),
				pageable, totalCount);
		return page;
	}

	/**
	 * Reads every Sort.Order, maps the direction to 1 for ASC and -1 otherwise, and calls
	 * setOrderBy with a new map on each pass, so the last order wins. Only the property "locus"
	 * produces an entry, sorted on "_id"; any other property sets an empty map.
	 */
	private void sortVariantKnowledgeBase(VariantKnowledgeBase vkb, Pageable pageable)
	{
		if (null != pageable)
		{
			String orderBy = "ASC".toLowerCase();

			Sort sort = pageable.getSort();

			if (sort != null)
			{
				Iterator<Sort.Order> iterator = sort.iterator();
				if (iterator != null)
				{
					while (iterator.hasNext())
					{

						Sort.Order orderObj = iterator.next();
						String property = orderObj.getProperty();
						orderBy = orderObj.getDirection().name();

						logger.info("property value coming from UI for sorting:" + property + " with orderBy value : "
								+ orderBy);

						HashMap<String, Integer> sortKeyMap = new HashMap<String, Integer>();
						int order;
						if (orderBy.equalsIgnoreCase("ASC"))
						{
							order = 1;
						}
						else
						{
							order = -1;
						}

						if (property.equalsIgnoreCase("locus"))
						{
							sortKeyMap.put("_id", order);
						}
						vkb.setOrderBy(sortKeyMap);
					}
				}
			}
		}
	}

	
	/**
	 * Skips pageNumber × pageSize entries, then reads at most pageSize. Example: page 2 of size 25
	 * skips 50 and returns entries 51–75. Without a Pageable, every entry the iterator yields is
	 * returned.
	 */
	private Set<MyVariant> getPageableMyVariants(MyVariantIterator variantKnowledgeIterator,
			Pageable pageable, long totalCount)
	{
		final Set<MyVariant> myVariants = new LinkedHashSet<MyVariant>();

		if (null != pageable)
		{

			int pageNumber = pageable.getPageNumber();
			int pageSize = pageable.getPageSize();
			int numberOfRecordsToSkip = pageNumber * pageSize;
			int count = 0;

			variantKnowledgeIterator.skip(numberOfRecordsToSkip);
			variantKnowledgeIterator.batchSize(pageSize);
			while (variantKnowledgeIterator.hasNext())
			{
				
				if (count >= pageSize)
				{
					Util.logVariantReivewInfo(logger, "Fetched  variants as mentioned in page size. Exiting loop.");
					return myVariants;
				}

				MyVariant myvariant = variantKnowledgeIterator.next();
				myVariants.add(myvariant);
				count++;
			}
		}
		else
		{
			while (variantKnowledgeIterator.hasNext())
			{
				MyVariant myvariant = variantKnowledgeIterator.next();
				myVariants.add(myvariant);
			}
			Util.logVariantReivewInfo(logger, "Pageable is NULL. Returning all my variants.");
		}
		return myVariants;
	}
	
	
	/**
	 * Collects variome ids from the organization's COMPLETED containers. The METAGENOMICS and
	 * CNV_BASELINE application types are passed under the "-applicationType" key. Returns null
	 * when no container matches, and any failure becomes FATAL_ERROR.
	 */
	public List<String> getVariomeIds(String organizationId)
	{
		List<String> variomeIds = null;
		try
		{
			Map<String, Object> params = new HashMap<String, Object>();
			Set<String> neApplicationType = new HashSet<String>();
			neApplicationType.add(ApplicationType.METAGENOMICS.name());
			neApplicationType.add(Constants.WorkflowApplicationType.CNV_BASELINE.name());
			params.put("status", Constants.ContainerStatus.COMPLETED.getValue());
			params.put("organizationId", organizationId);
			params.put("-applicationType", neApplicationType);
			List<Container> containers = containerDAO.getContainers(params);
			if (null != containers && !containers.isEmpty())
			{
				variomeIds = new ArrayList<String>();
				for (Container container : containers)
				{
					List<String> containerVariomeIds = analysisServiceHelper.getVariomeIds(container);
					variomeIds.addAll(containerVariomeIds);
				}
			}
		}
		catch (Exception ex)
		{
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, ex);
		}
		return variomeIds;

	}
}
