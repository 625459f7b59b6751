package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.comergent.service.response.modal.AvailableSubscriptionCount;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ionreporter.services.helpers.OrganizationServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.LTCreditTransactionDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerLTCreditDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.server.ver.lib.BamUtils;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerLTCredit;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.Workflow;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.payment.services.PaymentPreferencesService;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InsufficientFundsException;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.PaymentAccountMissingException;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service that orders analysis specimens by relationship role, builds and saves invoices,
 * links invoices to containers, and looks up analyses, workflows and storage sizes.
 */
@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

    @Autowired
    private ContainerDAO containerDAO;

    @Autowired
    private UserDAO userDAO;

    @Autowired
    private WorkflowDAO workflowDAO;

    @Autowired
    private SpecimenDAO specimenDAO;

    @Autowired
    protected AnalysisDAO analysisDAO;

    @Autowired
    private LTCredentialDAO ltCredentialDAO;

    @Autowired
    private PaymentPreferencesService paymentPreferencesService;

    @Autowired
    private SpecimenRelationDAO specimenRelationDAO;

    @Autowired
    private OrganizationServiceHelper organizationServiceHelper;

    private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);

    @Autowired
    private ComergentUtil comergentUtil;

    @Autowired
    private LTCreditTransactionDAO creditTransactionDAO;

    @Autowired
    private ContainerLTCreditDAO containerLTCreditDAO;


    private Specimen getPrimarySpecimen(Map<String, String> sampleRelationMap, Set<Specimen> entitySpecimens) {
		// Fallback when no role in the map marks a primary specimen. An empty set throws
		// NoSuchElementException here.
		Specimen primarySpecimen = entitySpecimens.iterator().next();
		for (Map.Entry<String, String> entry : sampleRelationMap.entrySet()) {
			logger.info("Role for sample with id: " + entry.getKey() + " is: " + entry.getValue());
			// Only SELF, TUMOR, SAMPLE and DNA mark the primary specimen, compared
			// case-insensitively. Ids are also matched case-insensitively. The first matching
			// entry in the map's iteration order wins.
			String relationRole = entry.getValue();
			/*hardcoded list of relationship roles that mark the primary specimen*/
			if ( relationRole.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.SELF.getValue())
					|| relationRole.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.TUMOR.getValue())
					|| relationRole.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.SAMPLE.getValue())
					|| relationRole.equalsIgnoreCase(Constants.SpecimenRelationshipTypes.DNA.getValue())) {
				for(Specimen sp: entitySpecimens) {
					if(sp.getId().equalsIgnoreCase(entry.getKey())) {
						return sp;
					}
				}
			}
		}
		return primarySpecimen;

	}

    public void validateBamFile(String bamFilePath) throws Exception{

    	logger.debug("filePath " + bamFilePath);
    	// Only an unmapped BAM passes. A mapped BAM makes the method throw, so callers treat a
    	// normal return as success.
    	boolean isUnmapped = BamUtils.isUnmappedBAM(new File(bamFilePath));
    	logger.debug("BamUtils.isUnmappedBAM() " + isUnmapped);
    	if (!isUnmapped) {
    		throw new Exception("BAM Validation failed for file: " + bamFilePath);
    	}
    }

	/**
	 * Setting specimens in the orderGoup in a specific order.
	 *
	 * @param unorderedSpecimenSet specimens to order
	 * @param sampleRelationsFromAnalysis relationship role per specimen id
	 * @return the specimens ordered by their relationship role
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Set<Specimen> getSpecimensOrderByRelationRole(Set<Specimen> unorderedSpecimenSet, Map<String, String> sampleRelationsFromAnalysis) {

		// LinkedHashSet keeps the array's slot order when the specimens are returned.
		Set<Specimen> orderedSpecimenSet = new LinkedHashSet<Specimen>();

		// we will use the array to fetch the specimen
		// as per the relation role as TUMOR or NORMAL
		Specimen specimens[] = new Specimen[unorderedSpecimenSet.size()];

		int counter = 0;

		for (Specimen sp : unorderedSpecimenSet) {

			String relationShip = sampleRelationsFromAnalysis.get(sp.getId());

			// Slot 0 takes the lead role (SAMPLE, TUMOR, SELF, DNA, DNA_FUSION). Slot 1 takes its
			// counterpart (CONTROL, NORMAL, FATHER, RNA, RNA_FUSION). For example, {normal, tumor}
			// in any order gives [tumor, normal], and {mother, self, father} gives [self, father,
			// mother]. A second specimen with the same role replaces the first in that slot.
			if (Constants.SpecimenRelationshipTypes.SAMPLE.getValue().equalsIgnoreCase(relationShip)) {
				specimens[0] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.CONTROL.getValue().equalsIgnoreCase(relationShip)) {
				specimens[1] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.TUMOR.getValue().equalsIgnoreCase(relationShip)) {
				specimens[0] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.NORMAL.getValue().equalsIgnoreCase(relationShip)) {
				specimens[1] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.SELF.getValue().equalsIgnoreCase(relationShip)) {
				specimens[0] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.FATHER.getValue().equalsIgnoreCase(relationShip)) {
				specimens[1] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.MOTHER.getValue().equalsIgnoreCase(relationShip)) {
				specimens[2] = sp;
				continue;
			}

			// DNA / RNA and fusion relationships
			if (Constants.SpecimenRelationshipTypes.DNA.getValue().equalsIgnoreCase(relationShip)) {
				specimens[0] = sp;
				continue;
			}

			if (Constants.SpecimenRelationshipTypes.RNA.getValue().equalsIgnoreCase(relationShip)) {
				specimens[1] = sp;
				continue;
			}

			if (SpecimenGroupType.SpecimenRelationship.DNA_FUSION.toString().equalsIgnoreCase(relationShip)) {
				specimens[0] = sp;
				continue;
			}

			if (SpecimenGroupType.SpecimenRelationship.RNA_FUSION.toString().equalsIgnoreCase(relationShip)) {
				specimens[1] = sp;
				continue;
			}

			// This is required for un-supported relationship.
			// for distinctness if it is single specimen and doesn't belong to Tumur-normal or father-
			// mother combination
			specimens[counter] = sp;
			counter++;
		}

		// order the specimens as per the array
		for (Specimen specimen : specimens) {
			// A slot nobody filled adds a null element, and a specimen written to two slots
			// appears once.
			orderedSpecimenSet.add(specimen);
		}

		return orderedSpecimenSet;
	}

    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean checkAccountValidity() throws PaymentAccountMissingException {
		return paymentPreferencesService.isPaymentAccountLinked();
	}


	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public AnalysisInvoice generateInvoice(Map<String, com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoiceEntry> analysisInvoiceEntries, PurchaseOrder purchaseOrder, boolean isValidationRequired) throws InsufficientFundsException {
		// With no SKUs, or no subscription data, the items stay null. The invoice then has no
		// items, a USD currency and a total of 0.
		List<String> listOfSkus  = null;
		Set<String> skuSet = analysisInvoiceEntries.keySet();

		if (skuSet != null && !skuSet.isEmpty()) {
			listOfSkus = new ArrayList<String>(skuSet);
		}
		List<AnalysisInvoiceEntry> analysisInvoiceEntriesWithPrice = null;
		 if (listOfSkus != null && listOfSkus.size() > 0) {
			 logger.info( "SKU Count " + listOfSkus.size());
			 String userid = Util.getRequestor().getId();
			 // Pricing is looked up for the requesting user, not for an owner passed in.
			 AvailableSubscriptionCount availableSubscriptionCount = getAvailableSubscriptionCountPrice(listOfSkus, userid);
			 if(availableSubscriptionCount != null) {
				 analysisInvoiceEntriesWithPrice = populateAnalysisInvoiceEntriesWithPricingInfo(availableSubscriptionCount, analysisInvoiceEntries, isValidationRequired);
			 }
			 else {
				 logger.error("subscription is null. Either E1 is disabled or its local Deployment: subscription = " + availableSubscriptionCount);
			 }

		 } else {
			 logger.info( "No SKUs to bill");
		 }


		 AnalysisInvoice analysisInvoice = new AnalysisInvoice();
			analysisInvoice.setItems(analysisInvoiceEntriesWithPrice);
			// The currency comes from the first priced entry only. Mixed currencies in the entries
			// are not checked.
			Currency rootCurrency = getAnalysisRootCurrency(analysisInvoiceEntriesWithPrice);
			if (null != rootCurrency) {
				analysisInvoice.setCurrency(rootCurrency);
			}else {
				//it is better to have a default setting of USD than to keep null as Currency
				analysisInvoice.setCurrency(Currency.getInstance("USD"));
			}
			analysisInvoice.setPurchaseOrder(populateCorrectPurchaseOrder(purchaseOrder));
			analysisInvoice.setInvoiceDate(DateTime.now());
			Double invoiceTotal = calculateAnalysisInvoiceTotal(analysisInvoiceEntriesWithPrice);
			analysisInvoice.setInvoiceTotal(invoiceTotal);
			logger.info("Invoice generated with total value " + invoiceTotal);

             return analysisInvoice;

	}


	/**
	 * Returns null for a null or empty list, so callers must supply a default.
	 */
	private Currency getAnalysisRootCurrency(List<AnalysisInvoiceEntry> analysisInvoiceEntriesWithPrice) {
		Currency rootCurrency = null;
		if (null != analysisInvoiceEntriesWithPrice) {
			Iterator<AnalysisInvoiceEntry> iterator = analysisInvoiceEntriesWithPrice.iterator();
			if (iterator.hasNext()) {
				AnalysisInvoiceEntry analysisInvoiceEntry = iterator.next();
				rootCurrency = analysisInvoiceEntry.getCurrency();
			}
		}
		return rootCurrency;

	}

	private Currency getPluginRootCurrency(List<PluginInvoiceEntry> pluginInvoiceEntriesWithPrice) {
		Currency rootCurrency = null;
		if (null != pluginInvoiceEntriesWithPrice) {
			Iterator<PluginInvoiceEntry> iterator = pluginInvoiceEntriesWithPrice.iterator();
			if (iterator.hasNext()) {
				PluginInvoiceEntry pluginInvoiceEntry = iterator.next();
				rootCurrency = pluginInvoiceEntry.getCurrency();
			}
		}
		return rootCurrency;

	}

	/**
	 * Null or empty entries give a total of 0.
	 */
	private Double calculateAnalysisInvoiceTotal(List<AnalysisInvoiceEntry> analysisInvoiceEntries) {
	    Double invoiceTotal = 0D;

	    if (analysisInvoiceEntries != null && !analysisInvoiceEntries.isEmpty()) {
	        for (AnalysisInvoiceEntry analysisInvoiceEntry : analysisInvoiceEntries) {
	            invoiceTotal = invoiceTotal + analysisInvoiceEntry.getTotal();
	        }
	    }

	    // Rounds to at most two decimals with DecimalFormat's default HALF_EVEN mode. For example,
	    // 12.3456 formats as "12.35", and 12.5 stays 12.5.
	    return Double.parseDouble(new DecimalFormat("#.##").format(invoiceTotal));
	}


	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public LTCreditTransaction saveInvoice(LTCreditTransaction acceptedInvoice, String status) throws GREntityNotFoundException, GRDatabaseException {

		Validate.notNull(acceptedInvoice);
        logger.info("start saveInvoice status : "+status);
		// The status is set on the passed object before saving, so the caller's instance is
		// changed even if the save fails.
		acceptedInvoice.setStatus(status);
		String userId = Util.getRequestor().getId();

		//fetch the LTCredential for the saving invoice in case of E1 enable cloud deployment
		User loggedInUser = userDAO.getUserById(userId);
		Validate.notNull(loggedInUser);
		LTCredential credentials = null;
		// A credential is attached only when E1 is enabled on a cloud deployment. Otherwise the
		// transaction is saved with a null credential.
		if (comergentUtil.isE1Enabled() && comergentUtil.isCloudDeployment()) {
			credentials = ltCredentialDAO.getLTCredentialForOrganization(loggedInUser.getOrganizationId());
		}
		creditTransactionDAO.saveTransaction(acceptedInvoice, credentials, userId);
        logger.info("end saveInvoice status : "+status);
		return acceptedInvoice;
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public LTCreditTransaction saveInvoice(LTCreditTransaction acceptedInvoice, String status,String userId) throws GREntityNotFoundException, GRDatabaseException {

		Validate.notNull(acceptedInvoice);
        logger.info("start saveInvoice status : "+status);
		acceptedInvoice.setStatus(status);
		//fetch the LTCredential for the saving invoice in case of E1 enable cloud deployment
		User loggedInUser = userDAO.getUserById(userId);
		Validate.notNull(loggedInUser);
		LTCredential credentials = null;
		if (comergentUtil.isE1Enabled() && comergentUtil.isCloudDeployment()) {
			credentials = ltCredentialDAO.getLTCredentialForOrganization(loggedInUser.getOrganizationId());
		}
		creditTransactionDAO.saveTransaction(acceptedInvoice, credentials, userId);
        logger.info("end saveInvoice status : "+status);
		return acceptedInvoice;
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void saveContainerInvoice(Container container, LTCreditTransaction acceptedInvoice, String type)
			throws GRDatabaseException {
		Validate.notNull(container);
		Validate.notNull(acceptedInvoice);
		logger.info("start saveContainerInvoice");
		// Each call creates a new link row, so repeating it for the same container and invoice
		// stores duplicates.
		ContainerLTCredit containerInvoice = new ContainerLTCredit();
		containerInvoice.setContainer(container);
		containerInvoice.setLtCreditTransaction(acceptedInvoice);
		containerInvoice.setType(type);
		containerLTCreditDAO.saveContainerLTCredit(containerInvoice);
		logger.info("end saveContainerInvoice");
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void saveContainerInvoice(List<Container> containers, LTCreditTransaction acceptedInvoice, String type)
			throws GRDatabaseException {
		Validate.notNull(containers);
		Validate.notEmpty(containers);

		for (Container container : containers) {
			// This is a direct call, so it stays in the current transaction. All containers are
			// linked to the same invoice, and one failure rolls back the whole list.
			saveContainerInvoice(container, acceptedInvoice, type);
		}
	}


	/**
	 * REQUIRES_NEW suspends the caller's transaction, so a failure here does not roll it back.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
	@LogExecutionTime
	public void setOrganizationDataUsage(User user, Long usage, Boolean forDelete) throws GREntityNotFoundException, GRDatabaseException {
		try {
			organizationServiceHelper.setOrganizationDataUsage(user, usage, forDelete);
		} catch (GREntityNotFoundException | GRDatabaseException e) {
            // Only data-access failures reach the caller. Any other failure is logged, and usage
            // may stay unchanged without notice.
            throw e;
        } catch (Exception e) {
            // data access failures are rethrown above; any other failure is only logged
            logger.warn(e.getMessage());
        }
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    @LogExecutionTime
	public Container getAnalysisContainer(String analysisID) throws HibernateException, GRDatabaseException {
		List<Container> containers = containerDAO.getContainerUsingAnalysisId(analysisID);

		// Several containers for one analysis return only the first. An empty result throws
		// IndexOutOfBoundsException.
		return containers.get(0);
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public com.taldetec.ngs.ver.entities.Analysis getAnalysisByFilePath(String filePath)
			throws Exception {

		Map<String, Object> propertyMap = new HashMap<String, Object>();
		propertyMap.put("filePath", filePath);

		try {
			List<com.taldetec.ngs.ver.entities.Analysis> analysisList = analysisDAO.getAnalysisList(propertyMap);
			// Returns null when nothing matches and the first row when several match. Any lookup
			// failure is rethrown with code 1001.
			if (analysisList.size() <= 0)
				return null;
			else
				return analysisList.get(0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new Exception("1001: Failed to get Analysis list \n", e);
		}
	}


	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public String getWorkflowApplicationType(com.taldetec.ngs.ver.entities.Analysis analysis) throws Exception {
		String workFlowId = analysis.getWorkflow();
		GRWorkflow gr = workflowDAO.getWorkflowById(workFlowId);
		String applicationType = gr.getApplicationType();

		return applicationType;
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public Workflow getWorkflow(com.taldetec.ngs.ver.entities.Analysis analysis) {
		Workflow workflow = null;
		try {
			String workFlowId = analysis.getWorkflow();
			GRWorkflow grWorkflow = workflowDAO.getWorkflowById(workFlowId);
			// A null or blank workflow parameter returns null instead of a parsed workflow.
			if(null != grWorkflow.getWorkflowParam() && !grWorkflow.getWorkflowParam().trim().isEmpty()) {
				workflow = grWorkflow.getEntitiesWorkflowObject();
			}
			return workflow;
		}
		catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		}
		catch (GREntityNotFoundException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		}
		catch (Exception e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	}

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@LogExecutionTime
	public String getSampleRelation(Container container)
			throws Exception {
		StringBuffer sampleRealtion = new StringBuffer("");
		Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
		if (analysisSpecimens != null && analysisSpecimens.size() > 0) {
			for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
				String specimenId = analysisSpecimen.getAnalysisSpecimenId().getSpecimenId();
				Specimen specimen = specimenDAO.getSpecimenById(specimenId);

				// ", " goes only between entries. For example, two specimens give "name1 : role1,
				// name2 : role2", in the set's iteration order. No specimens give "".
				if (sampleRealtion.toString().trim().isEmpty())
					sampleRealtion.append(specimen.getName())
						.append(" : ")
						.append(specimenRelationDAO.getRelationship(container.getId(), specimenId));
				else
					sampleRealtion.append(", ")
						.append(specimen.getName())
						.append(" : ")
						.append(specimenRelationDAO.getRelationship(container.getId(), specimenId));
			}
		}

		return sampleRealtion.toString();
	}


	 @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
	 public Long getAnalysisDirectorySize(Set<com.taldetec.ngs.ver.entities.Analysis> analyses, EasyStorage easyStorage) {

	      logger.info("start getAnalysisSize ");
		  // A null set throws. An empty set gives 0.
		  Validate.notNull(analyses);

		  long fileSize = 0l;
		  if (!analyses.isEmpty()) {
		  // Paths are de-duplicated, so a directory shared by several analyses is counted once.
		  // For example, three analyses over two distinct paths sum two sizes.
		  Set<String> filePaths = new HashSet<String>();
		  for (com.taldetec.ngs.ver.entities.Analysis analysis : analyses) {
			  filePaths.add(analysis.getFilePath());
		  }
		  logger.info("filePaths set size for given set of analyses is " + filePaths.size());
		  for (String filePath : filePaths) {
			  logger.info("filePath is : " + filePath);
			  java.io.File file = new java.io.File(filePath);
			  // A missing directory adds 0 instead of failing the whole total.
			  if(easyStorage.directoryExists(file)) {
				  logger.info("Directory does exists " +  filePath);
				  long fileSizeForPath = easyStorage.getSize(file);
				  logger.info("Fiel size for the path is : " + fileSizeForPath);
				  fileSize += fileSizeForPath;
			  } else {
				  logger.info("Directory does not exist");
			  }
          }
       }
		logger.info("end getAnalysisSize : " + fileSize);
	    return fileSize;
	 }


	 /**
	     * Loads the container by its id and calls {@code callE1ServicesAfterCompletion(Container)}
	     * in a new transaction. Failures are logged and not rethrown.
	     *
	     * @param containerId Container Id
	     */
	    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	    @LogExecutionTime
	    public void callE1ServicesAfterCompletion(String containerId) {
	        // Runs in a new transaction, so errors here cannot roll back the caller's work.
	        try {
	            Container container = containerDAO.getContainerById(containerId);
	            callE1ServicesAfterCompletion(container);
	        } catch (Exception e) {
	            logger.warn("Error encountered while updating organization usage : " + e.getMessage());
	        }
	    }



}
