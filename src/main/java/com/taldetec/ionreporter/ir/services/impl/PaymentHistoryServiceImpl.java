/*
 * Builds one page of successful credit purchases that the requesting user may see.
 * getPurchaseHistory turns the criteria into a map from entity property paths to filter values
 * through convertToParamMap, asks ContainerLTCreditDAO for the matching count, and only when that
 * count is positive builds the map again, adds sorting and paging, fetches the rows and converts
 * each to a PurchasedItem. The count and the converted rows are wrapped together into a PageImpl.
 * Entity-not-found, database and IO failures are logged and rethrown as error-code exceptions.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerLTCreditDAO;
import com.taldetec.ngs.ver.entities.ContainerLTCredit;
import com.pelrotra.iontorrent.ionreporter.payment.services.PaymentHistoryService;
import com.pelrotra.iontorrent.ionreporter.payment.services.PurchaseHistoryCriteria;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchasedItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.criterion.Criterion;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("paymentHistoryService")
public class PaymentHistoryServiceImpl implements PaymentHistoryService
{
	private static final Logger LOGGER = Logger.getLogger(PaymentHistoryServiceImpl.class);
	@Autowired
	private UserDAO userDAO;

	/**
	 * Filled for the requesting user in convertToParamMap just before that user's folder ids are
	 * read from it, so the populate call must come first.
	 */
	@Autowired
	private FolderAccessMap folderAccessMap;
	@Autowired
	private ContainerLTCreditDAO containerLTCreditDAO;

	/**
	 * Runs in a read-only transaction, joining the caller's one if there is one. A null criteria
	 * is replaced by an empty one, which leaves only the SUCCESSFUL status filter and the folder
	 * filter. When nothing matches, the result is an empty page with a total of 0.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public Page<PurchasedItem> getPurchaseHistory(PurchaseHistoryCriteria purchaseHistoryCriteria, Pageable pageable)
	{
		Page<PurchasedItem> pagablePurchasedItems = null;
		int totalCnt = 0;
		List<PurchasedItem> purchasedItems = new ArrayList<PurchasedItem>();
		final AuthenticatedUser authenticatedUser = Util.getRequestor();
		authenticatedUser.getId();
		//check whether criteria is null or not 
		if (purchaseHistoryCriteria == null)
		{
			purchaseHistoryCriteria = new PurchaseHistoryCriteria();
			LOGGER.info("purchaseHistoryCriteria is null");
		}
		if (purchaseHistoryCriteria != null)
		{
			List<ContainerLTCredit> containerLTCredits = null;
			Map<String, Object> params;
			try
			{
				params = convertToParamMap(purchaseHistoryCriteria, pageable);
				//total count of container with given purchased history criteria
				totalCnt = containerLTCreditDAO.getCount(ContainerLTCredit.class, params, new Criterion[0]);
				if (totalCnt > 0)
				{
					// A fresh map is built so the sort and paging entries added next go only into
					// the list query.
					params = convertToParamMap(purchaseHistoryCriteria, pageable);
					params = Util.setSortField(pageable, params);
					// The page size is passed on its own, next to the pageable it came from.
					params = Util.setPagination(pageable, pageable.getPageSize(), params);
					//get list of container with given purchased history criteria
					containerLTCredits = containerLTCreditDAO.getContainerLTCreditList(params);
					if (containerLTCredits != null)
					{
						for (ContainerLTCredit containerLTCredit : containerLTCredits)
						{
							// Null rows are skipped, so the page content can be shorter than the
							// page size while totalCnt still counts them.
							if (containerLTCredit != null)
							{
								LOGGER.info("Adding into list container with lt CreditTransaction id  :"
										+ containerLTCredit.getLtCreditTransaction().getId());
								purchasedItems.add(EntityToServiceObject.containerLTCreditToServiceObject(containerLTCredit));
							}
						}
					}
				}
			}
			catch (GREntityNotFoundException e)
			{
				LOGGER.error("GREntityNotFoundException " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), LOGGER, e);
			}
			catch (GRDatabaseException e)
			{
				LOGGER.error("GRDatabaseException " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);
			}
			catch (IOException e)
			{
				LOGGER.error("IOException " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), LOGGER, e);
			}
		}
		else
		{
			LOGGER.info("purchaseHistoryCriteria is null");
		}
		LOGGER.info("Total count is " + totalCnt);
		// The total, not the list size, drives paging: for example, totalCnt 45 with a page size
		// of 20 gives 3 pages, even though this page holds at most 20 items.
		pagablePurchasedItems = new PageImpl<PurchasedItem>(purchasedItems, pageable, totalCnt);
		return pagablePurchasedItems;
	}

	/**
	 * Keys are dotted property paths on ContainerLTCredit. A text filter is added only when it is
	 * non-null and not blank, and it is stored untrimmed: for example, sku "   " is skipped, while
	 * " A1 " is stored as " A1 ".
	 */
	private Map<String, Object> convertToParamMap(PurchaseHistoryCriteria purchaseHistoryCriteria, Pageable pageable)
			throws GRDatabaseException, GREntityNotFoundException
	{
		//  creating a map which will going to have parameters name against whose value is given in purchaseHistoryCriteria. 
		Map<String, Object> params = new HashMap<String, Object>();

		// - paymentAccountUsername
		//checking paymentAccountUsername is given or not
		String paymentAccountUsername = purchaseHistoryCriteria.getPaymentAccountUsername();
		LOGGER.info("paymentAccountUsername is " + paymentAccountUsername);
		if (paymentAccountUsername != null && !paymentAccountUsername.trim().isEmpty())
		{
			params.put("ltCreditTransaction.ltCredential.ltUserName", paymentAccountUsername);
		}

		// - sku
		//checking  sku is given or not
		String sku = purchaseHistoryCriteria.getsKU();
		LOGGER.info("sku is " + sku);
		if (sku != null && !sku.trim().isEmpty())
		{
			params.put("ltCreditTransaction.invoceDetails.sku", sku);
		}

		// - purchaser
		//checking  purchaser is given or not
		String purchaser = purchaseHistoryCriteria.getPurchaser();
		LOGGER.info("purchaser is " + purchaser);
		if (purchaser != null && !purchaser.trim().isEmpty())
		{
			params.put("ltCreditTransaction.transactionBy.fullName", purchaser);
		}

		// - purchaseOrder
		PurchaseOrder purchaseOrder = purchaseHistoryCriteria.getPurchaseOrder();
		if (purchaseOrder != null)
		{
			// - number
			String number = purchaseOrder.getNumber();
			LOGGER.info("number is " + number);
			if (number != null && !number.trim().isEmpty())
			{
				params.put("ltCreditTransaction.customerPerchaseOrder", number);
			}
			// - promotionCode
			String promoCode = purchaseOrder.getPromotionCode();
			LOGGER.info("promoCode is " + promoCode);
			if (promoCode != null && !promoCode.trim().isEmpty())
			{
				params.put("ltCreditTransaction.promoCode", promoCode);
			}
		}

		//- add condition to check for successfull purchase orders only
		params.put("ltCreditTransaction.status", Constants.LTCreditTransactionStatus.SUCCESSFUL.getValue());

		// - purchaseName
		String purchaseName = purchaseHistoryCriteria.getPurchaseName();
		LOGGER.info("purchaseName is " + purchaseName);
		if (purchaseName != null && !purchaseName.trim().isEmpty())
		{
			params.put("container.name", purchaseName);
		}

		// The requestor is looked up again here, which ties the folder scope to the current caller
		// rather than to anything in the criteria.
		folderAccessMap.populateMapForUser(Util.getRequestor().getId());
		Set<String> folderIds = folderAccessMap.getUserFolderIds(Util.getRequestor().getId());

		// If the user has no folder ids, no folder entry is added, so the results are not narrowed
		// by folder at all.
		if (null != folderIds && !folderIds.isEmpty())
		{
			params.put("container.folderId", folderIds);
		}

		return params;
	}
}
