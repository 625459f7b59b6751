package com.taldetec.ionreporter.ir.services.helpers;
import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.comergent.service.response.modal.AvailableSubscriptionCount;
import com.taldetec.comergent.service.response.modal.IrcSubscriptionDto;
import com.taldetec.comergent.service.response.modal.ProductDetail;
import com.taldetec.comergent.service.response.modal.Subscription;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.WrapperRestAPI;
import com.taldetec.ionreporter.mgc.services.OrganizationService;
import com.taldetec.ionreporter.mgc.services.model.DiskUsage;
import com.taldetec.ionreporter.services.aop.LogExecutionTime;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.LTCreditTransactionDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerLTCreditDAO;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.mgc.entities.InvoiceDetail;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerLTCredit;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.PluginInvoiceEntry;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InsufficientFundsException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Coordinates E1 billing notifications, invoice pricing and credit checks, and organization disk
 * usage for analysis containers.
 */
@Service("analysisServiceHelper")
public class AnalysisServiceHelper  {

	@Autowired
	private ContainerDAO containerDAO;

	@Autowired
	private UserDAO userDAO;

	/**
	 * Used for price and credit-eligibility lookups.
	 */
	@Autowired
	private WrapperRestApi wrapperRestApi;

	/**
	 * A different client type, used only to notify subscription use.
	 */
	@Autowired
	@Qualifier("verWrapperRestApi")
	private WrapperRestAPI wrapperRestAPI;

	@Autowired
	private LTCreditTransactionDAO ltCreditTransactionDAO;

	private static final Logger logger =  Logger.getLogger(AnalysisServiceHelper.class);

	@Autowired
	private ContainerLTCreditDAO containerLTCreditDAO;

	@Autowired
	private OrganizationService organizationService;

	/**
	 * This method call E1's webservices after container completion
	 *
	 */
	@Transactional(readOnly=false, propagation=Propagation.REQUIRED)
	@LogExecutionTime
	public void callE1ServicesAfterCompletion(Container container)
	{
		logger.info("Start callE1ServicesAfterCompletion for "+ container.getName());
		try {
			boolean isE1SystemUp=true;
			List<ContainerLTCredit> containerInvoices=containerLTCreditDAO.getContainerLTCreditByContainerId(container.getId(),Constants.ContainerCreditTransactionType.PREPLUGIN.getValue());
			// Only COMPLETED and FAILED statuses act. Any other status only logs.
			if(Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus()))
			{
				// Notify E1 only for analysis-type containers.
				if(Constants.ContainerAnalysisType.ANALYSIS.getValue().equalsIgnoreCase(container.getAnalysisType()))
					try
					{
						// A null return (E1 disabled, no invoice, no SKUs) still leads to a
						// SUCCESSFUL invoice. Only a thrown exception, such as no funds and no
						// credit eligibility, marks it FAILED.
						notifyE1(container,Constants.ContainerCreditTransactionType.PREPLUGIN);
						if(null!=containerInvoices && !containerInvoices.isEmpty())
						{
							// Only the first linked invoice is saved, even when several exist.
							ContainerLTCredit containerInvoice=containerInvoices.get(0);
							LTCreditTransaction ltCreditTransaction=containerInvoice.getLtCreditTransaction();
							logger.info("saving invoice for " + container.getName());
							saveInvoice(ltCreditTransaction,Constants.LTCreditTransactionStatus.SUCCESSFUL.getValue(),container.getCreatedBy());
						}
					}
					catch(Exception e)
					{
						isE1SystemUp=false;
						logger.info("Error notifying container data to E1 , marking transaction as failure");
						if(null!=containerInvoices && !containerInvoices.isEmpty())
						{
							ContainerLTCredit containerInvoice=containerInvoices.get(0);
							LTCreditTransaction ltCreditTransaction=containerInvoice.getLtCreditTransaction();
							logger.info("saving invoice for " + container.getName());
							saveInvoice(ltCreditTransaction,Constants.LTCreditTransactionStatus.FAILED.getValue(),container.getCreatedBy());
						}

					}	
				// This stays true when the container is not of analysis type, so disk usage is
				// recorded for every completed container unless the notification threw.
				if(isE1SystemUp){
					Set<com.taldetec.ngs.ver.entities.Analysis> analyses=containerDAO.getAllAnalysis(container);
					// The first analysis's path picks the storage for all of them. An empty set
					// throws here and is caught by the outer catch, so disk usage is then not
					// recorded.
					String filePath=analyses.iterator().next().getFilePath();
					EasyStorage easyStorage=Util.getAppropriateEasyStorage(filePath);
					Long analysisDirectorySize=getAnalysisDirectorySize(analyses,easyStorage);
					User user=userDAO.getUserById(container.getCreatedBy());
					setOrganizationDataUsage(user,analysisDirectorySize,false);
				}
			}
			else if(Constants.ContainerStatus.FAILED.getValue().equalsIgnoreCase(container.getStatus()))
			{
				if(Constants.ContainerAnalysisType.ANALYSIS.getValue().equalsIgnoreCase(container.getAnalysisType()) && null!=containerInvoices && !containerInvoices.isEmpty())
				{
					ContainerLTCredit containerInvoice=containerInvoices.get(0);
					LTCreditTransaction ltCreditTransaction=containerInvoice.getLtCreditTransaction();
					// The link row refers to the transaction, so it is deleted before the
					// transaction itself.
					ltCreditTransactionDAO.delete(containerInvoice);
					ltCreditTransactionDAO.delete(ltCreditTransaction);

					logger.info("saving invoice for " + container.getName());

				}

			}
		} catch(Exception e)
		{
			// Every failure is logged and swallowed, so callers never see an exception from this
			// method.
			logger.error("Error notifying container data to E1 ", e);
		}
		logger.info("End callE1ServicesAfterCompletion "+ container.getName());
	}

	/**
	 * @param analysis
	 * @param easyStorage
	 * @throws IOException
	 */
	public void deleteAnalysisDirectory(com.taldetec.ngs.ver.entities.Analysis analysis,
			EasyStorage easyStorage) throws IOException {
		logger.info("start deleteAnalysisDirectory");
		String filePath=analysis.getFilePath();
		File directory=new File(filePath);
		if(easyStorage.directoryExists(directory)){
			logger.info("Directory exists deleting directory "+directory.getParentFile());
			// The existence check is on the analysis path, but its parent is removed. For a path
			// /data/x/run, /data/x is deleted.
			easyStorage.deleteDirectory(directory.getParentFile());
		}
		logger.info("end deleteAnalysisDirectory");
	}
	/**
	 * @param container
	 * @param containerCreditTransactionType
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 * @throws Exception
	 */

	@Transactional(readOnly=true, propagation=Propagation.REQUIRED)
	public String notifyE1(Container container,Constants.ContainerCreditTransactionType containerCreditTransactionType ) throws GRDatabaseException, GREntityNotFoundException, Exception {
		// The properties file is read on every call. A missing or non-"true" isEncodedE1Enabled
		// value disables the whole notification.
		Properties comergentServiceProperties=com.taldetec.ngs.mgc.util.VersionConstant.fetchConfig(com.taldetec.ngs.mgc.util.VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator + "server" + File.separator+ "comergent_service.properties");	    
		// A missing or non-"true" isE1Enabled value disables the whole notification.
		boolean e1WebServicesEnabled=Boolean.valueOf(comergentServiceProperties.getProperty("isE1Enabled"));	
		if(e1WebServicesEnabled){
			logger.info("start notifyE1 ");
			Validate.notNull(container);
			if(Constants.ContainerStatus.COMPLETED.getValue().equalsIgnoreCase(container.getStatus())){

				logger.info("Provided container status is " + container.getStatus());

				logger.info("Preparing notify call");
				List<ContainerLTCredit> containerInvoices=containerLTCreditDAO.getContainerLTCreditByContainerId(container.getId(),containerCreditTransactionType.getValue());
				if(containerInvoices!=null && !containerInvoices.isEmpty()){
					Validate.notNull(containerInvoices);
					Validate.notEmpty(containerInvoices);
					ContainerLTCredit containerInvoice=containerInvoices.get(0);
					LTCreditTransaction ltCreditTransaction=containerInvoice.getLtCreditTransaction();
					Validate.notNull(ltCreditTransaction);

					LTCredential ltCredential=ltCreditTransaction.getLtCredential();
					Validate.notNull(ltCredential);

					// Initiate default data.
					String primaryAnalysisPath=null;
					String organizationId=null;
					String primarySpecimenId=null;
					String workflowId=null;
					String purchaseOrderNumber=null;
					String promoCode=null;
					// Quantities and SKUs are collected independently, so an invoice detail
					// lacking one of them shifts the pairing used below.
					List<Integer> quantities=new ArrayList<Integer>();
					List<String> skus=new ArrayList<String>();

					primaryAnalysisPath=containerDAO.getPrimaryAnalysisOutputDirectory(container.getId());
					organizationId=container.getOrganizationId();
					primarySpecimenId=container.getPrimarySpecimen();



					GRWorkflow workflow=container.getWorkflow();
					if(null!=workflow)
						workflowId=workflow.getId();

					purchaseOrderNumber=ltCreditTransaction.getCustomerPurchaseOrder();
					promoCode=ltCreditTransaction.getPromoCode();



					Set<InvoiceDetail> invoiceDetails=ltCreditTransaction.getInvoceDetails();
					if(null!=invoiceDetails && !invoiceDetails.isEmpty()){
						for (InvoiceDetail invoiceDetail : invoiceDetails) {
							if(null!=invoiceDetail.getQuentity()){
								logger.info("Quantity " + " " + invoiceDetail.getQuentity());
								quantities.add(invoiceDetail.getQuentity());
							}
							if(null!=invoiceDetail.getSku()){
								logger.info("SKU name " + invoiceDetail.getSku());

								skus.add(invoiceDetail.getSku());
							}
						}
					}

					String ltUserName=ltCredential.getLtUserName();
					String ltPassword=EncryptDecryptUtil.decryptString(ltCredential.getLtPassword());


					// Only whether the password is empty is logged, never its value.
					logger.info("primaryAnalysisPath : " + primaryAnalysisPath + " organizationId : " + organizationId + " createdBy : " + " primarySpecimenId : " + primarySpecimenId + " workflowId : " + workflowId
							+ " purchaseOrderNumber : "+purchaseOrderNumber + " promoCode : "+ promoCode + " quantities size : "+ quantities.size() + " skus size: " + skus.size() +" ltUserName : "+ ltUserName + " ltPassword : " + ltPassword.isEmpty()); 



					if(!skus.isEmpty()){
						logger.info("no skus " + skus.size());
						List<String>    consumptionSKUs=new ArrayList<String>();
						List<Integer> consumptionSKUsQuantities= new ArrayList<Integer>();
						List<String>  utilizationSKUs= new ArrayList<String>(); 
						List<Integer> utilizationSKUsQuantities=new ArrayList<Integer>();

						String userId=null;
						// A copied container bills the current requestor, not its creator.
						if(EntityToServiceObject.isCopiedContainer(container)){
							logger.info("========Container is copied container created by sharing. Deducting credits from current organization========");
							userId=Util.getRequestor().getId();	
						}
						else{
							logger.info("========Normal Container found. Using created By.========");
							userId=container.getCreatedBy();
						}

						AvailableSubscriptionCount availableSubscriptionCount=getAvailableSubscriptionCountPrice(skus,userId);

						List<ProductDetail> productDetails =availableSubscriptionCount.getProductDetails();
						if( null!=productDetails){
							int indexCounter=0;
							for (ProductDetail productDetail : productDetails) {
								String sku= productDetail.getSku();
								Long availableSKUsQuantities=productDetail.getAvailableQuantity();
								// SKUs with available quantity are consumed from the subscription; the rest are utilization.
								if(availableSKUsQuantities > 0){
									consumptionSKUs.add(sku);
									// This pairs the n-th returned product detail with the n-th
									// collected quantity. The service must return details in the
									// same order and count as the SKUs sent, or quantities shift
									// or the index runs past the list.
									consumptionSKUsQuantities.add(quantities.get(indexCounter));
								}
								else{
									utilizationSKUs.add(sku);
									utilizationSKUsQuantities.add(quantities.get(indexCounter));
								}
								++indexCounter;
							}
						}


						// When any SKU still has subscription quantity, only the consumption SKUs
						// are notified, and the utilization SKUs are not sent in this call.
						if(!consumptionSKUsQuantities.isEmpty()){
							return wrapperRestAPI.NotifyUseOfSubscription(primaryAnalysisPath, primarySpecimenId, purchaseOrderNumber, promoCode, consumptionSKUsQuantities, consumptionSKUs, userId, "10");
						}else if(!utilizationSKUsQuantities.isEmpty()){
							boolean creditEligiblity=false;
							// Eligibility is asked for all SKUs of the invoice, not only the
							// utilization ones.
							creditEligiblity=getCreditEligiblity(skus,userId);
							if(creditEligiblity)
								return wrapperRestAPI.NotifyUseOfSubscription(primaryAnalysisPath, primarySpecimenId, purchaseOrderNumber, promoCode, utilizationSKUsQuantities, utilizationSKUs, userId, "30");
							else{
								String message="Purchase cannot go through because of insufficent funds and not eligible for credit.";
								logger.info(message);
								throw new Exception(message);
							}
						}
					}
				}
			}
		}
		else{
			logger.info("Skipping call to E1 webservices  as E1 flag is not enabled.");
		}
		// Reached when E1 is disabled, the container is not COMPLETED, there is no invoice, no
		// SKU, or no product detail came back.
		return null;
	}

	/**
	 * Checks whether the organization has more free disk space than the required minimum.
	 */
	@Transactional(readOnly=true, propagation=Propagation.REQUIRED)
	public boolean checkUsage() {
		logger.info("start Check Usage");
		boolean  flag= false;
		DiskUsage diskUsage=organizationService.getDiskUsage();
		// Free space must be strictly greater than the minimum. With 500 available and 300 used,
		// 200 must exceed it. A null usage gives false.
		if(null!=diskUsage && (diskUsage.getBytesAvailable()-diskUsage.getBytesUsed()>Constants.MIN_REQ_STORAGE_SPACE))
			flag=true;
		logger.info("end Check Usage");
		return flag;
	}

	/**
	 * This method populates the analysisInvoiceEntries with Price,Total and currency.
	 * It also checks the credits eligibility when needed.
	 * @param availableSubscriptionCount
	 * @param skusFromAnalysis
	 * @param isValidationRequired
	 * @return
	 */
	private List<AnalysisInvoiceEntry> populateAnalysisInvoiceEntriesWithPricingInfo(AvailableSubscriptionCount availableSubscriptionCount,Map<String,AnalysisInvoiceEntry> skusFromAnalysis,boolean isValidationRequired){

		List<String> skusOfInsufficientQuantity=new ArrayList<String>();
		List<ProductDetail> productDetails = availableSubscriptionCount.getProductDetails();
		List<AnalysisInvoiceEntry> analysisInvoiceEntries=new ArrayList<AnalysisInvoiceEntry>();
		if(productDetails!=null && !productDetails.isEmpty()){
			for (ProductDetail productDetail : productDetails) {
				String skuId=productDetail.getSku();

				// If quantity available is null or 0 then the price and credit eligibility are fetched separately.
				long qtyAvailable=null!=productDetail.getAvailableQuantity()?productDetail.getAvailableQuantity().longValue():0;

				if(qtyAvailable<=0){
					logger.info("Adding sku with size 0 " + skuId);
					skusOfInsufficientQuantity.add(skuId);
				}

				AnalysisInvoiceEntry analysisInvoiceEntry=skusFromAnalysis.get(skuId);
				// Zero-quantity entries are added unpriced here and priced later by updateInvoice.
				if(analysisInvoiceEntry!=null && qtyAvailable>0){
					populateAnalysisInvoiceEntry(analysisInvoiceEntry,productDetail);
				}
				else{
					logger.warn("Unexpected SKU found in JSON/ avaialble quantity is 0 - "+skuId);
				}
				// The entry is added even when null (SKU absent from the analysis), so the result
				// may hold nulls.
				analysisInvoiceEntries.add(analysisInvoiceEntry);
			}

			// Fetch pricing and credit eligibility for SKUs without available quantity.
			if(skusOfInsufficientQuantity.size()>0){
				boolean creditEligiblity=updateInvoice(skusOfInsufficientQuantity,analysisInvoiceEntries);
				// Without validation, missing credit eligibility is ignored and the entries are
				// still returned.
				if(isValidationRequired){
					if(!creditEligiblity){
						logger.error("qtyAvailable is zero and not qualified to do credit purchasing - InsufficientFundsException"+" creditEligiblity = "+creditEligiblity);
						throw new InsufficientFundsException();
					}
				}
			}
		}
		else{
			// An empty or null product list is a fatal error, not an empty result.
			logger.error("No Product details found in JSON");
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(),logger,null);
		}
		return analysisInvoiceEntries;
	}

	/**
	 * This method populates the analysisInvoiceEntry with Price,Total and currency
	 * @param analysisInvoiceEntry
	 * @param productDetail
	 */
	private void populateAnalysisInvoiceEntry(AnalysisInvoiceEntry analysisInvoiceEntry,ProductDetail productDetail){
		// A missing price is taken as 0, so the total is then 0 as well.
		double pricePerSku=null!=productDetail.getPrice()?productDetail.getPrice().doubleValue():0d;
		analysisInvoiceEntry.setPricePerSKU(pricePerSku);

		double total=calculateTotal(pricePerSku,analysisInvoiceEntry.getQuantity());
		analysisInvoiceEntry.setTotal(total);

		Currency currency=getCurrency(productDetail);
		analysisInvoiceEntry.setCurrency(currency);
	}


	/**
	 * This method populates the pluginInvoiceEntry with Price,Total and currency
	 * @param pluginInvoiceEntry
	 * @param productDetail
	 */

	private void populatePluginInvoiceEntry(PluginInvoiceEntry pluginInvoiceEntry,ProductDetail productDetail){
		double pricePerSku=null!=productDetail.getPrice()?productDetail.getPrice().doubleValue():0d;
		pluginInvoiceEntry.setPricePerSKU(pricePerSku);

		double total=calculateTotal(pricePerSku,pluginInvoiceEntry.getQuantity());
		pluginInvoiceEntry.setTotal(total);

		Currency currency=getCurrency(productDetail);
		pluginInvoiceEntry.setCurrency(currency);
	}



	/**
	 * @param productDetail
	 */
	private Currency getCurrency(ProductDetail productDetail) {
		// Stays null when the product detail or its currency code is null. Only an unknown code is
		// fatal.
		Currency currency = null;
		if(null!=productDetail){
			String currencyCodeStr=productDetail.getCurrencyCode();
			if(null!=currencyCodeStr){
				try{
					// Throws IllegalArgumentException for codes that are not ISO 4217.
					currency=Currency.getInstance(currencyCodeStr);
				}catch(IllegalArgumentException e){
					logger.error("Currency code retrieved from HDAP is not is not a supported ISO 4217 code, currencyCodeStr = "+currencyCodeStr);   
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(),logger,e);
				}
			}else {
				logger.error("Currency code retrieved from HDAP is null, currencyCodeStr = "+currencyCodeStr); 
			}
		}
		return currency;
	}

	/**
	 * @param skusOfInsufficientQuantity
	 */

	private void validateInvoice(List<String> skusOfInsufficientQuantity){
		// Eligibility is checked for the current requestor, and a negative answer throws
		// InsufficientFundsException.
		String userid=Util.getRequestor().getId();
		boolean creditEligiblity=getCreditEligiblity(skusOfInsufficientQuantity,userid);
		if(!creditEligiblity){
			logger.error("qtyAvailable is zero and not qualified to do credit purchasing - InsufficientFundsException"+" creditEligiblity = "+creditEligiblity);   
			throw new InsufficientFundsException();
		}
	}




	/**
	 * This method is used to set the pricing to analysis invoice entries.
	 * @param skusOfInsufficientQuantity
	 * @param analysisInvoiceEntries
	 * @return
	 */

	private boolean updateInvoice(List<String> skusOfInsufficientQuantity,List<AnalysisInvoiceEntry> analysisInvoiceEntries){


		// Stays false when the response has no dto.
		boolean creditEligiblity=false;
		// Pricing is asked for the current requestor, not a container's creator.
		String userid=Util.getRequestor().getId();
		Subscription subscription=wrapperRestApi.getPriceAndCreditEligibilityProxy(skusOfInsufficientQuantity,userid);		
		IrcSubscriptionDto ircSubscriptionDto=subscription.getDto();
		if(null!=ircSubscriptionDto){
			creditEligiblity=ircSubscriptionDto.isEligible();
			List<ProductDetail> productDetails=ircSubscriptionDto.getProductDetails();
			if(null!=productDetails){
				for (ProductDetail productDetail : productDetails) {
					for (AnalysisInvoiceEntry analysisInvoiceEntry : analysisInvoiceEntries) {
						// The returned SKU is used as a regular expression, so characters such as
						// dots or brackets change the match. Only the first matching entry is
						// priced.
						if(analysisInvoiceEntry.getSKU().matches(productDetail.getSku())){
							populateAnalysisInvoiceEntry(analysisInvoiceEntry,productDetail);
							break;
						}
					}
				}
			}
		}


		return creditEligiblity;

	}


	/**
	 * This method is used to set the pricing to plugin invoice entries.
	 * @param skusOfInsufficientQuantity
	 * @param pluginInvoiceEntries
	 * @return
	 */

	private boolean updatePluginInvoiceForIngenuity(List<String> skusOfInsufficientQuantity,List<PluginInvoiceEntry> pluginInvoiceEntries)
	{

		boolean creditEligiblity=false;
		String userid=Util.getRequestor().getId();
		Subscription subscription=wrapperRestApi.getPriceAndCreditEligibilityProxy(skusOfInsufficientQuantity,userid);		
		IrcSubscriptionDto ircSubscriptionDto=subscription.getDto();
		if(null!=ircSubscriptionDto){
			creditEligiblity=ircSubscriptionDto.isEligible();
			List<ProductDetail> productDetails=ircSubscriptionDto.getProductDetails();
			if(null!=productDetails){
				for (ProductDetail productDetail : productDetails) {
					for (PluginInvoiceEntry pluginInvoiceEntry : pluginInvoiceEntries) {
						// Matching ignores case, and every matching entry is priced, not just the
						// first.
						if(pluginInvoiceEntry.getSKU().equalsIgnoreCase(productDetail.getSku()))
						{
							populatePluginInvoiceEntry(pluginInvoiceEntry,productDetail);
						}
					}
				}
			}
		}

		return creditEligiblity;
	}


	/**
	 * This method is used to set the pricing to plugin invoice entries keyed by SKU.
	 * @param skusOfInsufficientQuantity
	 * @param pluginInvoiceEntries
	 * @return
	 */

	private boolean updatePluginInvoice(List<String> skusOfInsufficientQuantity,Map<String,PluginInvoiceEntry> pluginInvoiceEntries){


		boolean creditEligiblity=false;
		String userid=Util.getRequestor().getId();
		Subscription subscription=wrapperRestApi.getPriceAndCreditEligibilityProxy(skusOfInsufficientQuantity,userid);		
		IrcSubscriptionDto ircSubscriptionDto=subscription.getDto();
		if(null!=ircSubscriptionDto){
			creditEligiblity=ircSubscriptionDto.isEligible();
			List<ProductDetail> productDetails=ircSubscriptionDto.getProductDetails();
			if(null!=productDetails){
				for (ProductDetail productDetail : productDetails) {
					// Each returned SKU must be a key of the map. An absent key passes a null
					// entry.
					populatePluginInvoiceEntry(pluginInvoiceEntries.get(productDetail.getSku()),productDetail);
				}
			}
		}
		return creditEligiblity;

	}	





	public boolean getCreditEligiblity(List<String> skusOfInsufficientQuantity,String userid){
		boolean creditEligiblity=false;	
		// An empty list returns false without calling the service.
		if(skusOfInsufficientQuantity.size()>0){
			Subscription subscription=wrapperRestApi.getPriceAndCreditEligibilityProxy(skusOfInsufficientQuantity,userid);
			IrcSubscriptionDto ircSubscriptionDto=subscription.getDto();
			if(null!=ircSubscriptionDto){
				creditEligiblity=ircSubscriptionDto.isEligible();
			}
		}
		return creditEligiblity;
	}




}
