package com.taldetec.ionreporter.ir.services.helpers;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.comergent.service.response.modal.AvailableSubscriptionCount;
import com.taldetec.comergent.service.response.modal.ProductDetail;
import com.taldetec.comergent.service.response.modal.Subscription;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.ir.services.validators.CNVBaseLineValidator;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.server.ver.impl.AnalysisData;
import com.taldetec.ngs.ver.entities.CNVInformatics;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InsufficientFundsException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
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
import org.springframework.validation.BeanPropertyBindingResult;

@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

	@Autowired
	private ContainerDAO containerDAO;

	@Autowired
	private WorkflowDAO workflowDAO;

	@Autowired
	private SpecimenDAO specimenDAO;

	@Autowired
	private WrapperRestApi wrapperRestApi;

	@Autowired
	private ReferenceAssemblyDAO referenceAssemblyDAO;

	@Autowired
	private ReferenceFileDAO referenceFileDAO;

	private static final Logger logger = Logger
			.getLogger(AnalysisServiceHelper.class);


	
	@Autowired
	private LatestVersionProvider latestVersionProvider;

	@Autowired
	private CNVBaseLineValidator cnvBaseLineValidator;
	
	@Autowired
	private AccessControlManager accessControlManager;

	private Double calculatePluginInvoiceTotal(
			final List<PluginInvoiceEntry> pluginInvoiceEntries) {
		// A null or empty list gives 0.0. For example, totals 2.5 and 1.5 give 4.0.
		Double invoiceTotal = Double.valueOf(0.0);
		if (pluginInvoiceEntries != null && !pluginInvoiceEntries.isEmpty()) {
			for (PluginInvoiceEntry pluginInvoiceEntry : pluginInvoiceEntries) {
				invoiceTotal = Double.valueOf((invoiceTotal + pluginInvoiceEntry
						.getTotal()));
			}
		}
		return invoiceTotal;
	}

	/**
	 * Always returns true, and failure is signalled only through InsufficientFundsException. The
	 * map must be non-null, because keySet is called on it. When the subscription lookup returns
	 * null, the check is skipped and true is returned.
	 */
	public boolean validateFunds(
			final Map<String, PluginInvoiceEntry> pluginInvoiceEntries)
			throws InsufficientFundsException {
		List<String> listOfSkus = null;
		final Set<String> skuSet = pluginInvoiceEntries.keySet();
		if (skuSet != null && !skuSet.isEmpty()) {
			listOfSkus = new ArrayList<String>(skuSet);
		}
		if (listOfSkus != null && listOfSkus.size() > 0) {
			logger.info("SKU Count " + listOfSkus.size());
			final String userid = Util.getRequestor().getId();
			final AvailableSubscriptionCount availableSubscriptionCount = getAvailableSubscriptionCountPrice(
					listOfSkus, userid);
			if (availableSubscriptionCount != null) {
				validateProductDetails(availableSubscriptionCount,
						pluginInvoiceEntries);
			}
		} else {
			logger.info("No SKUs to bill");
		}
		return true;
	}

	/*
	 * This API will check SKU and credit eligiblity for the user
	 */
	public void validateProductDetails(
			final AvailableSubscriptionCount availableSubscriptionCount,
			final Map<String, PluginInvoiceEntry> skusFromPlugin)
			{
		final List<String> skusOfInsufficientQuantity = new ArrayList<String>();
		final List<ProductDetail> productDetails = availableSubscriptionCount
				.getProductDetails();
		if (productDetails != null && !productDetails.isEmpty()) {
			for (final ProductDetail productDetail : productDetails) {
				final String skuId = productDetail.getSku();
				// A missing available quantity counts as 0. Any SKU with 0 or less is flagged,
				// even if the plugin map has no entry for it. A SKU with stock is flagged only
				// when the requested quantity exceeds it. For example, 5 requested against 3
				// available is flagged, but 3 against 3 is not.
				final long qtyAvailable = null != productDetail
						.getAvailableQuantity() ? productDetail
						.getAvailableQuantity().longValue() : 0;
				PluginInvoiceEntry pluginInvoiceEntry = null;
				if (qtyAvailable > 0) {
					pluginInvoiceEntry = skusFromPlugin.get(skuId);
					if (pluginInvoiceEntry != null
							&& pluginInvoiceEntry.getQuantity() > qtyAvailable) {
						skusOfInsufficientQuantity.add(skuId);
						logger.warn("Insufficient subscription count for Sku "
								+ skuId);
					}
				} else {
					logger.warn("Insufficient subscription count for Sku "
							+ skuId);
					skusOfInsufficientQuantity.add(skuId);
				}
			}
		} else {
			// With no product details, nothing is flagged and no exception follows.
			logger.warn("No Product details found in JSON");
		}
		// An exception is raised only when at least one SKU is short and updatePluginInvoice
		// returns false. Otherwise the shortfall is only logged.
		if (skusOfInsufficientQuantity.size() > 0) {
			final boolean creditEligiblity = updatePluginInvoice(
					skusOfInsufficientQuantity, skusFromPlugin);
			if (!creditEligiblity) {
				throw new InsufficientFundsException();
			} else {
				logger.warn("User is allowed to run plugin as organization is having good credit");
			}
		}
	}

	public void attachPluginToContainer(final String containerId,
			final String pluginName, final String pluginId,
			final String selectionType) throws GRDatabaseException,
			GREntityNotFoundException {
		containerDAO.attachPluginToContainer(containerId, pluginName, pluginId,
				selectionType);
	}

	/**
	 * The user id is taken from the current requestor. A null or empty list yields null and makes
	 * no remote call.
	 */
	private Subscription getAvailableSubscriptionCountPriceAndCreditAvailability(
			final List<String> skus) {
		logger.info("start getAvailableSubscriptionCountPriceAndCreditAvailability ");
		Subscription subscription = null;
		if (null != skus && !skus.isEmpty()) {
			logger.info("SKU size is " + skus.size());
			logger.info("Retrieve getAvailableSubscriptionCountPriceAndCreditAvailability");
			final String userid = Util.getRequestor().getId();
			subscription = wrapperRestApi.getPriceAndCreditEligibilityProxy(
					skus, userid);

		} else {
			logger.warn("NULL or empty SKU list");
		}
		logger.info("end getAvailableSubscriptionCountPriceAndCreditAvailability ");
		return subscription;
	}

	/**
	 * Returns null for a null or empty SKU list, without calling the remote service.
	 */
	public AvailableSubscriptionCount getAvailableSubscriptionCountPrice(
			final List<String> skus, final String userid) {
		logger.info("Execution has been started for getAvailableSubscriptionCountPrice");
		AvailableSubscriptionCount availableSubscriptionCount = null;
		if (null != skus && !skus.isEmpty()) {
			logger.info("SKU size is " + skus.size());
			availableSubscriptionCount = wrapperRestApi
					.getAvailableSubscriptionCount(skus, userid);
		} else {
			logger.warn("NULL or empty SKU list");
		}
		logger.info("end getAvailableSubscriptionCountPrice ");
		return availableSubscriptionCount;
	}

	/**
	 * A null or empty string yields null. Malformed JSON is not caught here, so Gson's
	 * JsonSyntaxException reaches the caller.
	 */
	private Subscription getSubscription(final String JSON) {
		Subscription subscription = null;
		if (null != JSON && !JSON.isEmpty()) {
			final GsonBuilder gsonBuilder = new GsonBuilder();
			final Gson gson = gsonBuilder.create();
			logger.info("Start parsing JSON to build subscription");
			subscription = gson.fromJson(JSON, Subscription.class);
			logger.info("Object is pased as expected");

		} else {
			logger.error("Output JSON is NULL or empty");
		}
		return subscription;
	}

	/**
	 * Same contract as getSubscription: null for a null or empty string, and parse errors
	 * propagate.
	 */
	private AvailableSubscriptionCount getAvailableSubscriptionCount(
			final String JSON) {
		AvailableSubscriptionCount availableSubscriptionCount = null;
		if (null != JSON && !JSON.isEmpty()) {
			final GsonBuilder gsonBuilder = new GsonBuilder();
			final Gson gson = gsonBuilder.create();
			logger.info("Start parsing JSON to build AvailableSubscriptionCount");
			availableSubscriptionCount = gson.fromJson(JSON,
					AvailableSubscriptionCount.class);
			logger.info("Object AvailableSubscriptionCount is pased as expected");
		} else {
			logger.error("Output AvailableSubscriptionCount JSON is NULL or empty");
		}
		return availableSubscriptionCount;
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public Container launch(final Analysis analysis)
			throws GRDatabaseException,
			GREntityNotFoundException, ErrorCodeException, Exception

	{
		logger.info("start launch api");

		// The requestor is resolved here, so unauthenticatedLaunch can also be driven with an
		// explicitly supplied user.
		final AuthenticatedUser authenticatedUser = Util.getRequestor();
		final Container container = unauthenticatedLaunch(analysis,
				authenticatedUser);
		return container;
	}

	Container unauthenticatedLaunch(final Analysis analysis,
			final AuthenticatedUser authenticatedUser)
			throws GRDatabaseException, GREntityNotFoundException, Exception,
			GRUniqueConstraintViolationException {

		final GRWorkflow grWorkflow = workflowDAO.getWorkflowById(analysis
				.getWorkflow().getId());

		final Set<Specimen> entitySpecimens = getEntitySpecimens(analysis
				.getSpecimens());

		// Runs before the sample relations and container plugins are derived from the analysis and
		// workflow.
		addStaticMappedWorkflowPlugin(grWorkflow, analysis);

		final Map<String, String> sampleRelationsFromAnalysis = getSampleRelations(
				analysis, entitySpecimens);
		logger.info("FORANALYSIS_LAUNCH : sampleRelationsFromAnalysis : "
				+ sampleRelationsFromAnalysis);

		// The ordering depends on the relation map, so the relations must be computed first.
		final Set<Specimen> sortedEntitySpecimenSet = getSpecimensOrderByRelationRole(
				entitySpecimens, sampleRelationsFromAnalysis);
		logger.info("FORANALYSIS_LAUNCH : sortedEntitySpecimenSet : "
				+ sortedEntitySpecimenSet);

		final Set<ContainerPlugin> containerPluginsFromAnalysis = getContainerPluginsFromModelAnalysis(
				analysis, grWorkflow);
		logger.info("FORANALYSIS_LAUNCH : containerPluginsFromAnalysis : "
				+ containerPluginsFromAnalysis);

		final AnalysisData analysisData = new AnalysisData(
				grWorkflow.getApplicationType());
		analysisData.setUserAnalysisName(analysis.getName());

		// The returned status map drives both the primary-specimen choice and setRelations, so it
		// must exist before either.
		final Map<String, String> analysisStatusMap = startAnalysis(
				sampleRelationsFromAnalysis, grWorkflow,
				sortedEntitySpecimenSet, null, analysisData, null,
				containerPluginsFromAnalysis);
		logger.info("FORANALYSIS_LAUNCH : Analysis Started : "
				+ analysisStatusMap);

		final List<String> containerNamesList = new ArrayList<String>();
		containerNamesList.add(analysis.getName());

		final Specimen primarySpecimen = getPrimarySpecimen(analysis,
				grWorkflow, analysisStatusMap, sortedEntitySpecimenSet);

		final List<String> relations = new ArrayList<String>();
		// setRelations fills this buffer, and createContainer then reads it.
		final StringBuffer relationshipType = new StringBuffer();
		setRelations(analysis, relations, grWorkflow, analysisStatusMap,
				sortedEntitySpecimenSet, relationshipType);

		final Container container = createContainer(sortedEntitySpecimenSet,
				analysisStatusMap, grWorkflow, containerNamesList,
				sampleRelationsFromAnalysis, relationshipType,
				authenticatedUser.getId(), primarySpecimen,
				containerPluginsFromAnalysis, analysis.getDescription(), null,null);
		logger.info("end launch api");
		return container;
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public boolean isValid(final CNVBaseline baseline) {
		// A ServiceException is rethrown unchanged. Any other failure, including one inside the
		// validator, is wrapped as a FATAL_ERROR error-code exception.
		try {
			final BeanPropertyBindingResult errors = new BeanPropertyBindingResult(baseline,
					"analysis");

			cnvBaseLineValidator.validate(baseline, errors);

			// Any binding error on the baseline aborts with a ValidationException that carries the
			// errors.
			if (errors.hasErrors()) {
				throw new ValidationException(baseline, errors);
			}

			return true;
		} catch (final ServiceException e) {
			throw e;
		} catch (final Exception e) {
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
					logger, e);
		}
	}


	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)

	public boolean isValid(final Container container,
			final String authenticatedUserId) throws GRDatabaseException,
			GREntityNotFoundException {

		// Access is checked before status, so a caller without access gets ACCESS_DENIED even for
		// an unfinished container. This method never returns false.
		final boolean hasAccess = accessControlManager.hasAccess(
				Container.class, authenticatedUserId, container.getId());

		if (!hasAccess) {
			logger.error("Error code "
					+ EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR
							.getValue());
			throw Util
					.getErrorCodeException(
							EConstant.AnalysisSpecificException.ANALYSIS_ACCESS_DENIED_ERROR
									.getValue(), null, null);
		}

		// The comparison ignores case. A null status counts as not completed.
		if (!Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(
				container.getStatus())) {

			logger.error("Error code "
					+ EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED
							.getValue());
			throw Util.getErrorCodeException(
					EConstant.AnalysisSpecificException.ANALYSIS_NONCOMPLETED.getValue(),
					null, null);
		}

		return true;
	}

	/**
	 * Lookup exceptions are logged and swallowed, so callers receive null instead of an exception.
	 */
	private ReferenceAssembly getReferenceAssembly(final String refAssemblyName, boolean isFactoryProvided) {
		ReferenceAssembly refAssembly = null;
		try {
			refAssembly = referenceAssemblyDAO.getReferenceAssemblyByName(
					refAssemblyName, latestVersionProvider.getLatestVersion(),
					isFactoryProvided);
		} catch (Exception e) {
			logger.error(e, e);
		}
		if (refAssembly == null) {
			logger.error(String
					.format("*** ERROR: Could not find reference assembly by the name '%s' ***. Demo workflow will not have a ReferenceAssembly mapped!!",
							refAssemblyName));
		}
		return refAssembly;
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public Container launch(final CNVBaseline baseline)
			throws GRDatabaseException,
			GREntityNotFoundException, ErrorCodeException, Exception {
		logger.info("start CNV launch api");

		GRWorkflow grWorkflow = workflowDAO.getWorkflowByName("Baseline Creation Template", latestVersionProvider.getLatestVersion(), true);
		// The template is cloned so the per-run settings below never touch the shared template.
		// Clearing the id lets saveWorkflow store the copy as a separate workflow.
		GRWorkflow baselineWorkflow = (GRWorkflow) EntityUtils.clone(grWorkflow, GRWorkflow.class);
		// If the lookup fails, getReferenceAssembly returns null, and the copy is saved with no
		// reference assembly.
		ReferenceAssembly referenceAssembly = getReferenceAssembly("hg19", true);
		baselineWorkflow.setReferenceAssembly(referenceAssembly);
		
		Set<ReferenceFile> referenceFiles = new HashSet<ReferenceFile>();
		
		ReferenceFile regionsFile = null;
		if (baseline.getTargetRegion() != null && baseline.getTargetRegion().getId() != null) {
			regionsFile = referenceFileDAO.getReferenceFileById(baseline.getTargetRegion().getId());
		}
		if(regionsFile != null){
			referenceFiles.add(regionsFile);
		}
		// Reference files are read from the template, not the clone, and each is reloaded by id
		// before joining the target-region file.
		Set<ReferenceFile> grRefs = grWorkflow.getReferenceFiles();
		
		if(grRefs != null && !grRefs.isEmpty()) {
			for(ReferenceFile rf : grRefs) {
				ReferenceFile rfFil = referenceFileDAO.getReferenceFileById(rf.getReferenceFileId());
				referenceFiles.add(rfFil);
			}
		}
		
		baselineWorkflow.setAppVersion(grWorkflow.getAppVersion());
		baselineWorkflow.setReferenceFiles(referenceFiles);
		baselineWorkflow.setId(null);
		// The random UUID suffix gives each baseline run a distinct workflow name.
		baselineWorkflow.setName("Baseline Creation Workflow"+UUID.randomUUID());
		baselineWorkflow.setTemplate(false);
		baselineWorkflow.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
		workflowDAO.saveWorkflow(baselineWorkflow, Util.getRequestor().getId());
		logger.info(baselineWorkflow.getName()+" saved with ID: "+baselineWorkflow.getId());
		LinkedHashSet<com.taldetec.ionreporter.mgc.services.model.Specimen> specimens = baseline.getSpecimens();
		
		Set<Specimen> entitySpecimens = getEntitySpecimens(specimens);
		Map<String, String> sampleRelationMap = getSampleRelations(baseline, entitySpecimens);

		logger.info("CNV launch: sampleRelationMap size : " + ((null != sampleRelationMap) ? sampleRelationMap.size() : " NULL sampleRelationMap"));

		final AnalysisData analysisData = new AnalysisData(
				baselineWorkflow.getApplicationType());
		analysisData.setUserAnalysisName(baseline.getName());
		
		Map<String, String> analysisStatusMap = startAnalysis(sampleRelationMap,baselineWorkflow,entitySpecimens, baseline, analysisData, null, null);
		logger.info("CNV launch: Analysis Started : " + ((null != analysisStatusMap) ? analysisStatusMap.size() : " NULL analysisStatusMap "));
		final List<String> containerNamesList = new ArrayList<String>();
		containerNamesList.add(baseline.getName());
		final AuthenticatedUser authenticatedUser = Util.getRequestor();
		
		Specimen primarySpecimen = null;
		// entitySpecimens is a HashSet, whose iteration order is unspecified. With more than one
		// specimen, any of them may become primary.
		if (null != entitySpecimens && !entitySpecimens.isEmpty()) {
			final Iterator iterator = entitySpecimens.iterator();
			if (iterator.hasNext()) {
				Specimen sp = (Specimen) iterator.next();
				logger.info("Primary specimen has been set for CNV ");
				primarySpecimen = sp;
			}
		}
		final List<String> relations = new ArrayList<String>();
		final StringBuffer relationshipType = new StringBuffer();
		setRelations(null, relations, grWorkflow, analysisStatusMap,entitySpecimens,relationshipType);
		
		CNVInformatics informatics = ServiceObjectToEntity.cnvBaselineToEntityObject(baseline);

		final Container container = createContainer(entitySpecimens,analysisStatusMap, grWorkflow,containerNamesList, 
				sampleRelationMap,relationshipType,authenticatedUser.getId(), primarySpecimen,null, baseline.getDescription(),null, informatics);

		//Append the TargetRegion's ReferenceFile id to the container's ReferenceFiles
		if(baseline.getTargetRegion() != null) {
			String refTargetReg = baseline.getTargetRegion().getId();
			Set<ReferenceFile> refFiles = container.getReferenceFiles();
			if(refTargetReg != null && ! refTargetReg.trim().isEmpty()) {
				ReferenceFile rf = referenceFileDAO.getReferenceFileById(refTargetReg);
				if(refFiles == null)
					refFiles = new HashSet<ReferenceFile>();
				refFiles.add(rf);
			}
			if(refFiles != null && !refFiles.isEmpty())
			container.setReferenceFiles(refFiles);
		}

		// Persists the reference-file change made after createContainer.
		containerDAO.saveOrUpdate(container);
		logger.info("end launch api");

		return container;
	}


	/**
	 * Never returns null, and a null or empty input gives an empty set. Each model specimen is
	 * reloaded by id.
	 */
	private Set<Specimen> getEntitySpecimens(
			final Set<com.taldetec.ionreporter.mgc.services.model.Specimen> specimens)
			throws GREntityNotFoundException, GRDatabaseException {

		logger.info("start getEntitySpecimens ");
		final Set<Specimen> entitySpecimens = new HashSet<Specimen>();
		if (null != specimens && !specimens.isEmpty()) {

			for (final com.taldetec.ionreporter.mgc.services.model.Specimen specimen : specimens) {
				final Specimen entitySpecimen = specimenDAO
						.getSpecimenById(specimen.getId());
				entitySpecimens.add(entitySpecimen);
			}

		}
		logger.info("end getEntitySpecimens ");
		return entitySpecimens;
	}

	
	private Specimen getPrimarySpecimen(final Analysis analysis,
			final GRWorkflow workflow,
			final Map<String, String> analysisStatusMap,
			final Set<Specimen> containerSamples)
			throws GREntityNotFoundException, GRDatabaseException {
		logger.info("start getPrimarySpecimen ");
		// The workflow's application type must be non-null, because equalsIgnoreCase is called on
		// it. Exactly one of these flags can be true for any given type.
		final Boolean isPairedSample = workflow
				.getApplicationType()
				.equalsIgnoreCase(
						Constants.WorkflowApplicationType.PAIRED_SAMPLE_RESEQUENCING
								.getValue());
		final Boolean isTumorNormal = workflow
				.getApplicationType()
				.equalsIgnoreCase(
						Constants.WorkflowApplicationType.TUMOR_NORMAL_SEQUENCING
								.getValue());
		final Boolean isMetaGenomics = workflow
				.getApplicationType()
				.equalsIgnoreCase(
						Constants.WorkflowApplicationType.METAGENOMICS
								.getValue());
		final Boolean isDNARNA = workflow.getApplicationType()
				.equalsIgnoreCase(
						Constants.WorkflowApplicationType.ONCOMINE_DNA_RNA_FUSION
								.getValue());
		// Each sample is tested against the rules in order, and the first sample that matches any
		// rule is returned. Because this is an else-if chain, a paired-sample workflow whose
		// sample is not SAMPLE can still be picked by the size rules below. Iteration follows the
		// set's order. Returns null if no sample matches.
		for (final Specimen sample : containerSamples) {
			if (isPairedSample
					&& getRelationShipString(analysis, sample)
							.equalsIgnoreCase(
									Constants.SpecimenRelationshipTypes.SAMPLE
											.getValue())) {
				return sample;
			} else if (isTumorNormal
					&& getRelationShipString(analysis, sample)
							.equalsIgnoreCase(
									Constants.SpecimenRelationshipTypes.TUMOR
											.getValue())) {
				return sample;
			} else if (isDNARNA
					&& getRelationShipString(analysis, sample)
							.equalsIgnoreCase(
									Constants.SpecimenRelationshipTypes.DNA
											.getValue())) {
				return sample;
			} else if (isMetaGenomics) {
				return sample;
			} else if (analysisStatusMap.size() == 1) {
				return sample;
			} else if (analysisStatusMap.size() == 3
					&& getRelationShipString(analysis, sample)
							.equalsIgnoreCase(
									Constants.SpecimenRelationshipTypes.SELF
											.getValue())) {
				return sample;
			}
		}
		return null;
	}



}
