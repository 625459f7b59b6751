package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.comergent.service.response.modal.AvailableSubscriptionCount;
import com.taldetec.comergent.service.response.modal.ProductDetail;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.apprunner.AppMeta;
import com.taldetec.ngs.apprunner.AppRunner;
import com.taldetec.ngs.apprunner.PayOption;
import com.taldetec.ngs.apprunner.PluginSku;
import com.taldetec.ngs.apprunner.Sku;
import com.taldetec.ngs.apprunner.SkuConfig;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.PaymentPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.PaymentPreference;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InsufficientFundsException;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;
import java.io.File;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("analysisServiceHelper")
public class AnalysisServiceHelper {

	@Autowired
	private UserDAO userDAO;	

	@Autowired
	private WorkflowDAO workflowDAO;			
	

	@Autowired
	private PaymentPreferenceDAO paymentPreferenceDAOR;			
	
	private static final Logger logger = Logger.getLogger(AnalysisServiceHelper.class);
	/**
	 * Returns null for a null order and leaves an order with a non-empty number untouched; only an
	 * empty or null number is filled from the requesting user's organization.
	 */
	private PurchaseOrder populateCorrectPurchaseOrder(PurchaseOrder purchaseOrder){
		
		if(purchaseOrder == null){
			return null;
		}
		
		// If the purchase order number is set, the order is returned as is.
		String purchaseOrderNumber = purchaseOrder.getNumber();
		if(purchaseOrderNumber != null && ! purchaseOrderNumber.isEmpty()){
			return purchaseOrder;
		}
		// PO number is empty, overwrite it with the default one from the organization's PaymentPreference
		User userById = null;
		PaymentPreference paymentPreferenceForOrganization;
		try {
			userById = userDAO.getUserById(Util.getRequestor().getId());
			// Assigning null here makes the variable definitely assigned for the check below,
			// because the next try block can end in a caught "not found" without assigning it.
			paymentPreferenceForOrganization =null;
		} catch (GRDatabaseException e) {
			logger.error("Failed to get user " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error("User not found " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
		}
		try{
			paymentPreferenceForOrganization = paymentPreferenceDAOR
					.getPaymentPreferenceForOrganization(userById
							.getOrganizationId());
		} catch (GREntityNotFoundException e) {
			logger.info("No Payment Preference For Organization found.");
		} catch (GRDatabaseException e) {
			// A database exception that wraps a not-found cause counts as "no preference", so a
			// missing organization preference never fails the invoice; any other database error is
			// rethrown.
			if ((e.getCause() instanceof GREntityNotFoundException)) {
				logger.info("No Payment Preference For Organization found.");
			}else{
				logger.error("Failed to get PaymentPreferences " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
			}
		}
		
		// The default purchase order number is copied only when the organization has a preference;
		// otherwise the order keeps its empty or null number.
		if(paymentPreferenceForOrganization != null){
			String defaultPurchaseOrder = paymentPreferenceForOrganization.getDefaultPurchaseOrder();	
			purchaseOrder.setNumber(defaultPurchaseOrder);
		}
		return purchaseOrder; 
	}
	
	/**
	 * Wraps the single analysis so single and batch requests share one code path.
	 */
	public HashMap<String, AnalysisInvoiceEntry> generateAnalysisInvoiceEntries(Analysis analysis){
		Analyses analyses = new Analyses();
		analyses.add(analysis);
		return generateAnalysisInvoiceEntries(analyses); 
	}
	
	/**
	 * Wraps the single analysis so single and batch requests share one code path.
	 */
	public Boolean hasSkus(Analysis analysis) {
		Analyses analyses = new Analyses();
		analyses.add(analysis);		
		return hasSkus(analyses);		
	}
	
	
	/**
	 * Returns false for null or empty analyses and for analyses whose plugins are all Free.
	 */
	public Boolean hasSkus(Analyses analyses) {

		boolean hasSkus = false;
		logger.info("start hasSkus" );


		if (null != analyses && !analyses.isEmpty()) {
			for (Analysis analysis : analyses) {

				// Get Plugins for the Analysis
				if (null != analysis.getPlugins() && !analysis.getPlugins().isEmpty()){
					Set<Plugin> plugins = analysis.getPlugins();

					for (Plugin plugin   : plugins) {


						try {

							Version appVersion = null;
							try {

								GRWorkflow grWorkflow = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());							

								appVersion=grWorkflow.getAppVersion();


								logger.info("appVersion IS " + appVersion.getVersionName());





							} catch (GREntityNotFoundException e) {
								logger.error(e, e);
								throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);

							} catch (GRDatabaseException e) {
								logger.error(e, e);
								throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
							}

							// The app version name is lowercased before resolving its install
							// path; app metadata is read from the "apps" directory under it.
							String versionInstallPath = VersionConstant.getVersionPath(appVersion.getVersionName().toLowerCase());

							File versionAppPath = new File(versionInstallPath + File.separator + "apps");
							logger.info("versionAppPath IS " + versionAppPath);

							AppMeta appMeta = AppMeta.getAppMeta(versionAppPath, plugin.getId());

							// Only a non-Free pay option counts; the first such plugin ends the
							// whole scan with true.
							if (appMeta.getPayOption().equals(PayOption.Free)) {

							} else {
								hasSkus = true;
								return hasSkus;
							}


						} catch (Exception l_hSSEx) {

							logger.error("*** FATAL ERROR - Error loading AppMeta " + plugin.getId());
							throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.DECISION_SUPPORT_SYSTEM_ERROR.getValue(), logger, l_hSSEx);
						}							
					}
				}
			}
		}

		logger.info("end hasSkus: "+hasSkus);
		
		return hasSkus;
		
	}

	/**
	 * Returns a map from SKU to its invoice entry; an analysis without plugins adds nothing, and
	 * an empty Analyses yields an empty map.
	 */
	public HashMap<String, AnalysisInvoiceEntry> generateAnalysisInvoiceEntries(Analyses analyses){
		
		// Iterate through the Analysis objects and, for each plugin, collect the SKUs to consume.
		HashMap<String, AnalysisInvoiceEntry> analysisInvoiceEntries = new HashMap<String, AnalysisInvoiceEntry>();
			
		GRWorkflow entityWorkflow = null;		
		
		for (Analysis analysis : analyses) {
			
			// Get Plugins for the Analysis
			Set<Plugin> plugins = analysis.getPlugins();
			
			// Check to see if there are Plugins on the Analysis Object
			if (null != plugins && !plugins.isEmpty()) {
				logger.info(plugins.size() + " " + "plugins found with the Analysis " + analysis.getName());
				for (Plugin plugin : plugins) {

					// Need to get Appmeta object for every plugin to get the SKUname
					AppMeta appMeta = null;
					SkuConfig skuConfig = null;
					try {

						Version appVersion = null;
						try {

							GRWorkflow grWorkflow = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());							

							appVersion=grWorkflow.getAppVersion();

							logger.info("appVersion IS " + appVersion.getVersionName());





						} catch (GREntityNotFoundException e) {
							logger.error(e, e);
							throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);

						} catch (GRDatabaseException e) {
							logger.error(e, e);
							throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
						}



						String versionInstallPath = VersionConstant.getVersionPath(appVersion.getVersionName().toLowerCase());

						File versionAppPath = new File(versionInstallPath + File.separator + "apps");
						logger.info("versionAppPath IS " + versionAppPath);

						appMeta = AppMeta.getAppMeta(versionAppPath,plugin.getId());

						if(null != appMeta ){
							if (!appMeta.getPayOption().equals(PayOption.Free)) {
								skuConfig = new SkuConfig(appMeta.getAppDir());

							}
						}


					} catch (Exception skuEx) {
						logger.error("*** FATAL ERROR - Error loading AppMeta " + plugin.getId());
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.DECISION_SUPPORT_SYSTEM_ERROR.getValue(), logger, skuEx);
					}
					try {
						entityWorkflow = workflowDAO.getWorkflowById(analysis.getWorkflow().getId());
					} catch (GRDatabaseException de) {
						logger.error("*** FATAL ERROR - Error loading Workflow - GRDATABASE_EXCEPTION");
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, de);
								
					} catch (GREntityNotFoundException gree) {

						logger.error("*** FATAL ERROR - Error loading Workflow - WORKFLOW_NOTFOUND");
						throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(), logger, gree);
							
					}						
					com.taldetec.ngs.common.Constants.ReferenceFileTechnology referenceType = null;
					if (entityWorkflow.getReferenceFiles() != null
							&& entityWorkflow.getReferenceFiles().size() > 0) {
						Set<ReferenceFile> referenceFiles = entityWorkflow.getReferenceFiles();
						// If several BED reference files exist, the technology of the last one
						// iterated wins; non-BED files are ignored.
						for (ReferenceFile referenceFile : referenceFiles) {
							if (referenceFile.getFileType().equalsIgnoreCase(
									Constants.ReferenceFileType.BED.getValue())) {
								String technology = referenceFile.getTechnology();
								referenceType = Constants.ReferenceFileTechnology
										.getEnum(technology);
							}
						}
					}

					// A workflow with no BED file, or whose BED technology gives no enum value, is
					// billed as OTHER_HYBRIDIZATION_TECH_TECHNOLOGY.
					if (referenceType == null) {
						logger.info(" Technology Type could not be found for workflow, Setting OTHER_HYBRIDIZATION_TECH_TECHNOLOGY - Workflow ID - "
								+ entityWorkflow.getId());
						referenceType = Constants.ReferenceFileTechnology.OTHER_HYBRIDIZATION_TECH_TECHNOLOGY;
					}
												
					
					if (appMeta != null) {

						// Call AppRunner to get the list of SKUs
						List<PluginSku> skus = null;
						try {
							AppRunner appRunner = new AppRunner(
									new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH),new File(VersionConstant.BIOSCOPEROOT_VERSION_PATH));
							// Skip the AppRunner SKU lookup for free plugins.
							if (!appMeta.getPayOption().equals(PayOption.Free)) {
								skus  = appRunner.getPluginSKUsToConsume(appMeta,Util.getRequestor().getUserName(),
										referenceType.toString());
							}	
						} catch (Exception skuEx) {
							logger.error("*** FATAL ERROR - DECISION_SUPPORT_SYSTEM_ERROR -  Failed to get SKU for app " + plugin.getId(),skuEx);
							throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.DECISION_SUPPORT_SYSTEM_ERROR.getValue(), logger, skuEx);
							
						}

						// Check to see if any SKUs are returned
						
						if (null != skus && !skus.isEmpty()){
							
							AnalysisInvoiceEntry existingAnalysisInvoiceEntry = null;
							 for (PluginSku sku : skus) {
								 // Check for Quantity
								 
								 
								 existingAnalysisInvoiceEntry = analysisInvoiceEntries.get(sku.getSku());
								 
								 if(null != existingAnalysisInvoiceEntry)
								 {
									 existingAnalysisInvoiceEntry.setQuantity(existingAnalysisInvoiceEntry.getQuantity() + sku.getQuantity());
									 
								 } else {
									 // Add new record
									 
									 AnalysisInvoiceEntry newAnalysisInvoiceEntry = new AnalysisInvoiceEntry();
									 
									 newAnalysisInvoiceEntry.setName(appMeta.getName());
									 newAnalysisInvoiceEntry.setQuantity(sku.getQuantity());
									 newAnalysisInvoiceEntry.setSKU(sku.getSku());
									 
									 // A description is looked up only when a SkuConfig was built,
									 // which happens only for non-Free plugins.
									 if(null != skuConfig){	
										 List<Sku> allSKUs  = skuConfig.getAllSkus();
										 Sku thirdPartySKU = getThirdPartySKU(allSKUs,sku.getSku(),skuConfig);
										 newAnalysisInvoiceEntry.setDescription(thirdPartySKU.getDescription());
									 }
									 
									 analysisInvoiceEntries.put(sku.getSku(),	newAnalysisInvoiceEntry);
								 }
						     }
						} else {
							logger.error("*** FATAL ERROR - No SKU found for Plugin " + plugin.getId());
							throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
						}

					} else {
						logger.error("*** FATAL ERROR - AppMeta is NULL for Plugin " + plugin.getId());
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), null, null);
					}
				}
			} else {
				logger.info("No Plugins found with the Analysis " + analysis.getId());
			}
		}
		
		return analysisInvoiceEntries;
	}

	/**
	 * Returns the first SKU whose mapped consumption SKU equals lifeSku ignoring case; returns
	 * null for a null or empty list or when nothing matches.
	 */
	private Sku getThirdPartySKU(List<Sku> allSKUs, String lifeSku,
			SkuConfig skuConfig) {
		
		if(null != allSKUs && allSKUs.size() > 0)
		{
				for (Sku sku : allSKUs) {
				
					// Each third-party SKU is mapped through SkuConfig to its consumption SKU
					// before comparing, because lifeSku is a consumption SKU.
					String lifeConsumptionSku = skuConfig.getLifeConsumptionSku(sku.getPluginSku());
								
					if(null != lifeConsumptionSku && lifeConsumptionSku.equalsIgnoreCase(lifeSku))
					{
						return sku;
					}
				}
			
		}
		return null;
	}

	
	/**
	 * SKUs are priced only when there is at least one entry; the purchase order, currency, date
	 * and total are set on the invoice in every case.
	 */
	public PluginInvoice validateAndGeneratePluginInvoiceForIngenuity(PluginInvoice pluginInvoice, List<PluginInvoiceEntry> pluginInvoiceEntries,PurchaseOrder purchaseOrder) throws InsufficientFundsException{
		
		List<String> listOfSkus = null;
		if (pluginInvoiceEntries != null && pluginInvoiceEntries.size() > 0) {
			logger.info(" pluginInvoiceEntries.size() is "
					+ pluginInvoiceEntries.size());
			listOfSkus = new ArrayList<String>();
			for (PluginInvoiceEntry pluginInvoiceEntry : pluginInvoiceEntries) {
				listOfSkus.add(pluginInvoiceEntry.getSKU());
			}
		}		
						
		List<PluginInvoiceEntry> pluginInvoiceEntriesWithPrice = null;
		
		if(listOfSkus != null && listOfSkus.size() > 0){
			//Calling the Entitlement Service to get the price 
			
			logger.info("SKU Count " + listOfSkus.size());
			String userid = Util.getRequestor().getId();
			
			// Pricing comes from the subscription count for the requesting user; if it is null,
			// the invoice items stay null.
			AvailableSubscriptionCount availableSubscriptionCount = getAvailableSubscriptionCountPrice(listOfSkus,userid);
			if(availableSubscriptionCount != null){
				logger.info("Subscription is not null and calling validateAndPopulatePluginInvoiceEntriesWithPricingInfo() api");
				pluginInvoiceEntriesWithPrice = validateAndPopulatePluginInvoiceEntriesWithPricingInfoForIngenuity(availableSubscriptionCount, pluginInvoiceEntries);
			}
		} else{
			logger.info("No SKUs to bill");
		}
		
		// Set Purchase Order Number in the PluginInvoice		
		PurchaseOrder order = populateCorrectPurchaseOrder(purchaseOrder);

		pluginInvoice.setItems(pluginInvoiceEntriesWithPrice);		
		Currency currency = getPluginRootCurrency(pluginInvoiceEntriesWithPrice);
		if (null != currency) {
			pluginInvoice.setCurrency(currency);
		} else {
			// No currency found, default to USD
			pluginInvoice.setCurrency(Currency.getInstance("USD"));
		}
				
		pluginInvoice.setPurchaseOrder(order);
		// The invoice date is the time of generation, not of the analysis.
		pluginInvoice.setInvoiceDate(DateTime.now());
		Double invoiceTotal = calculatePluginInvoiceTotal(pluginInvoiceEntriesWithPrice);
		pluginInvoice.setInvoiceTotal(invoiceTotal);
		logger.info("Invoice generated with total value " + invoiceTotal);
		return pluginInvoice;
	}


	/**
	 * Pairs each product detail with the matching requested entry and prices it only when quantity
	 * is above 0; null or empty product details are treated as a fatal web-service error.
	 */
	private List<PluginInvoiceEntry> validateAndPopulatePluginInvoiceEntriesWithPricingInfoForIngenuity(AvailableSubscriptionCount availableSubscriptionCount, List<PluginInvoiceEntry> pluginInvoiceEntryList){
		if(availableSubscriptionCount == null){
			logger.error("Unexpected JSON occured, Halting execution.");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(), null, null);
		}
		
		List<String> skusOfInsufficientQuantity = new ArrayList<String>();
		
		List<ProductDetail> productDetails = availableSubscriptionCount.getProductDetails();
		
		List<PluginInvoiceEntry> pluginInvoiceEntries = new ArrayList<PluginInvoiceEntry>();
		
		if(productDetails == null || productDetails.isEmpty()) {
			logger.error("No Product details found in JSON");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(), logger, null);
		} else {
			
			for (ProductDetail productDetail : productDetails) {
				String skuId = productDetail.getSku();
				long qtyAvailable = productDetail.getAvailableQuantity() != null ? productDetail
						.getAvailableQuantity().longValue() : 0L;

				// A missing available quantity is read as 0, so such a SKU is treated like one
				// with nothing left.
				if (qtyAvailable <= 0) {
					logger.info("Adding sku with size 0 " + skuId);
					skusOfInsufficientQuantity.add(skuId);
				}

				if (pluginInvoiceEntryList != null && pluginInvoiceEntryList.size() > 0) {
					PluginInvoiceEntry pluginInvoiceEntry = getPluginInvoiceEntryForProductDetail(pluginInvoiceEntryList, productDetail);
					
					if(pluginInvoiceEntry != null && qtyAvailable > 0) {
						populatePluginInvoiceEntry(pluginInvoiceEntry, productDetail);						
					} else {
						logger.warn("Unexpected SKU found in JSON/ avaialble quantity is 0 - " + skuId);
					}
					// The result gets one element per product detail, in the order of
					// productDetails, whether or not that entry was priced.
					pluginInvoiceEntries.add(pluginInvoiceEntry);
				}				
			}			
		}		
		
		// The credit check runs only when at least one SKU has no remaining quantity; if the
		// invoice is not credit-eligible, InsufficientFundsException is thrown.
		if(skusOfInsufficientQuantity != null && skusOfInsufficientQuantity.size()>0){
			
			boolean creditEligiblity = updatePluginInvoiceForIngenuity(skusOfInsufficientQuantity,pluginInvoiceEntries);
			
			boolean isValidationRequired = true;
			
			if(isValidationRequired && !creditEligiblity){
				logger.error("qtyAvailable is zero and not qualified to do credit purchasing - InsufficientFundsException creditEligiblity = " + creditEligiblity);
				//qtyAvailable is zero and not qualified to do credit purchasing 
				throw new InsufficientFundsException();
			} 
				
		}	
		return pluginInvoiceEntries;
	}
	
	private PluginInvoiceEntry getPluginInvoiceEntryForProductDetail(List<PluginInvoiceEntry> pluginInvoiceEntryList, ProductDetail productDetail){
		
		PluginInvoiceEntry pluginInvoiceEntry = null;
				
		for(PluginInvoiceEntry entry:pluginInvoiceEntryList){
			logger.info("entry.getSku is " + entry.getSKU());
			// Matching here ignores case, while the map-based variant below looks SKUs up by exact
			// key.
			if(entry.getSKU().equalsIgnoreCase(productDetail.getSku())){
				pluginInvoiceEntry = entry;
				break;
			}			
		}
		
		// The matched entry is removed from the caller's list, so a second product detail with the
		// same SKU cannot match it again and the caller's list shrinks as details are processed.
		pluginInvoiceEntryList.remove(pluginInvoiceEntry);
		
		return pluginInvoiceEntry;
	}

	/**
	 * Same pricing rules as the list-based variant, but the requested entries are keyed by SKU.
	 */
	private List<PluginInvoiceEntry> validateAndPopulatePluginInvoiceEntriesWithPricingInfo(AvailableSubscriptionCount availableSubscriptionCount, Map<String, PluginInvoiceEntry> skusFromPlugin){
			
		if(availableSubscriptionCount == null){
			logger.error("Unexpected JSON occured, Halting execution.");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(), null, null);
		}

		List<String> skusOfInsufficientQuantity = new ArrayList<String>();
		
		List<ProductDetail> productDetails = availableSubscriptionCount.getProductDetails();
		
		List<PluginInvoiceEntry> pluginInvoiceEntries = new ArrayList<PluginInvoiceEntry>();
		
		if(productDetails == null || productDetails.isEmpty()) {
			logger.error("No Product details found in JSON");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(), logger, null);
		} else{
		
			for (ProductDetail productDetail : productDetails) {
				String skuId = productDetail.getSku();
				long qtyAvailable = null != productDetail.getAvailableQuantity() ? productDetail.getAvailableQuantity().longValue() : 0L;
				
				if(qtyAvailable <= 0){
					logger.info("Adding sku with size 0 " + skuId);
					skusOfInsufficientQuantity.add(skuId);
				}
				
				// Lookup is by exact map key, so a SKU that differs only in case from the plugin's
				// SKU finds no entry.
				PluginInvoiceEntry pluginInvoiceEntry = skusFromPlugin.get(skuId);
			
				if(pluginInvoiceEntry != null && qtyAvailable > 0) {
					populatePluginInvoiceEntry(pluginInvoiceEntry, productDetail);								
				} else {
					logger.warn("Unexpected SKU found in JSON/ avaialble quantity is 0 - " + skuId);
				}
				pluginInvoiceEntries.add(pluginInvoiceEntry);			
			}		


		}
					
		// The entries are re-keyed by SKU for the credit update; if two entries share a SKU, the
		// later one replaces the earlier in this map.
		if(skusOfInsufficientQuantity != null && skusOfInsufficientQuantity.size()>0){
			Map<String, PluginInvoiceEntry> pluginInvoiceEntriesMap = new HashMap<String, PluginInvoiceEntry>();
			for (PluginInvoiceEntry pluginInvoiceEntry : pluginInvoiceEntries) {
				pluginInvoiceEntriesMap.put(pluginInvoiceEntry.getSKU(), pluginInvoiceEntry);
			}
			
			boolean creditEligiblity = updatePluginInvoice(skusOfInsufficientQuantity,pluginInvoiceEntriesMap);
			
			boolean isValidationRequired = true;
			
			if(isValidationRequired && !creditEligiblity){
				logger.error("qtyAvailable is zero and not qualified to do credit purchasing - InsufficientFundsException creditEligiblity = " + creditEligiblity);
				//qtyAvailable is zero and not qualified to do credit purchasing 
				throw new InsufficientFundsException();
			} 
				
		}	
		
		return pluginInvoiceEntries;
	}

	/**
	 * Line total as price times quantity, e.g. 12.5 × 3 = 37.5.
	 */
	private double calculateTotal(double price, int quantity){
		return price * quantity;
	}

}
