/*
 * Before the tests, the @BeforeClass hook writes three purchases straight into the database
 * through ContainerLTCreditDAO. Each purchase is a credential for ACCOUNT, a transaction of 12.5
 * USD with one invoice line of SKU A16438, an analysis container in a folder, and the row that
 * links the container to the transaction. Both tests query PaymentHistoryService with criteria
 * fixed to ACCOUNT. Of the three purchases, only the successful one in the main lab's folder is
 * expected; the failed purchase and the one in another organization's folder are left out.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.domain.PageRequest;

import com.pelrotra.iontorrent.ionreporter.payment.services.PaymentHistoryService;
import com.pelrotra.iontorrent.ionreporter.payment.services.PurchaseHistoryCriteria;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchaseOrder;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchasedItem;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerLTCreditDAO;
import com.taldetec.ngs.mgc.entities.InvoiceDetail;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerLTCredit;

/**
 * The purchase history of the administrator's organization, from the purchases recorded in
 * the database for its analyses.
 */
public class PurchaseHistoryJobTest {

	/**
	 * The value is computed once when the class loads, so all three purchases and both tests share
	 * one account. No row from an earlier run matches it.
	 */
	private static final String ACCOUNT = "history" + System.nanoTime() + "@example.com";

	@BeforeClass
	public static void purchases() {
		// PO-1 is the one purchase the history should show. PO-2 differs only by its FAILED
		// status.
		purchase("history-run", "SUCCESSFUL", "folder-main-lab", "PO-1");
		purchase("history-failed", "FAILED", "folder-main-lab", "PO-2");
		// a folder of another organization (every user sees the business organization's folder)
		purchase("history-elsewhere", "SUCCESSFUL", "folder-other-lab", "PO-3");
	}

	@Test
	public void successfulPurchasesOfTheOrganizationsAnalyses() {
		TestServer.signInAsAdmin();
		List<PurchasedItem> items = history(criteria());
		// One of the three recorded purchases qualifies.
		assertEquals(1, items.size());
		PurchasedItem item = items.get(0);
		assertEquals("history-run", item.getPurchaseName());
		assertEquals(ACCOUNT, item.getPaymentAccountUsername());
		// The purchaser is the user saved as the transaction's transactionBy, the administrator
		// (TestServer.ADMIN_ID).
		assertEquals("Lab Administrator", item.getUserName());
		assertEquals("PO-1", item.getPurchaseOrder().getNumber());
		assertEquals("USD", item.getCurrency().getCurrencyCode());
		assertEquals(12.5, item.getTotal(), 0);
		assertEquals("A16438", item.getItems().get(0).getSKU());
	}

	/** Each criterion narrows the history: SKU, purchaser, purchase order number, purchase name. */
	@Test
	public void criteriaSelectPurchases() {
		TestServer.signInAsAdmin();
		// Each step changes one field and keeps the earlier ones at matching values. A99999,
		// "Someone Else" and PO-2 (the failed purchase) each empty the result; with every field
		// matching, one purchase remains.
		PurchaseHistoryCriteria criteria = criteria();
		criteria.setsKU("A99999");
		assertEquals(0, history(criteria).size());
		criteria.setsKU("A16438");
		criteria.setPurchaser("Someone Else");
		assertEquals(0, history(criteria).size());
		criteria.setPurchaser("Lab Administrator");
		criteria.getPurchaseOrder().setNumber("PO-2");
		assertEquals(0, history(criteria).size());
		criteria.getPurchaseOrder().setNumber("PO-1");
		criteria.setPurchaseName("history-run");
		assertEquals(1, history(criteria).size());
	}

	private static PurchaseHistoryCriteria criteria() {
		PurchaseHistoryCriteria criteria = new PurchaseHistoryCriteria();
		criteria.setPaymentAccountUsername(ACCOUNT);
		criteria.setPurchaseOrder(new PurchaseOrder());
		return criteria;
	}

	/**
	 * Reads the first page of up to 10 items and copies its content into a list.
	 */
	private static List<PurchasedItem> history(PurchaseHistoryCriteria criteria) {
		return new ArrayList<PurchasedItem>(TestServer.bean(PaymentHistoryService.class)
				.getPurchaseHistory(criteria, new PageRequest(0, 10)).getContent());
	}

	/** A purchase of the account, by the administrator, for an analysis in the folder. */
	private static void purchase(final String analysisName, final String status, final String folderId,
			final String purchaseOrder) {
		// All rows of one purchase are saved in a single transaction. Each call saves a new
		// credential for the same account, marked DELETED, and the history still lists the
		// purchase made with it.
		TestServer.inTransaction(() -> {
			ContainerLTCreditDAO dao = TestServer.bean(ContainerLTCreditDAO.class);
			LTCredential credential = new LTCredential();
			credential.setLtUserName(ACCOUNT);
			credential.setOrganizationId(TestServer.ORGANIZATION_ID);
			credential.setStatus("DELETED");
			dao.saveOrUpdate(credential);
			LTCreditTransaction transaction = new LTCreditTransaction();
			transaction.setLtCredential(credential);
			transaction.setTransactionBy(dao.getById(User.class, TestServer.ADMIN_ID));
			transaction.setTransactionDate(new Date());
			transaction.setCurrencyCode("USD");
			transaction.setTotalPrice(12.5);
			transaction.setCustomerPurchaseOrder(purchaseOrder);
			transaction.setStatus(status);
			InvoiceDetail line = new InvoiceDetail();
			line.setSku("A16438");
			line.setLtCreditTransaction(transaction);
			transaction.getInvoceDetails().add(line);
			dao.saveOrUpdate(transaction);
			Container analysis = new Container();
			analysis.setName(analysisName);
			analysis.setFolderId(folderId);
			analysis.setOrganizationId(TestServer.ORGANIZATION_ID);
			dao.saveOrUpdate(analysis);
			ContainerLTCredit link = new ContainerLTCredit();
			link.setContainer(analysis);
			link.setLtCreditTransaction(transaction);
			dao.saveContainerLTCredit(link);
			return null;
		});
	}
}
