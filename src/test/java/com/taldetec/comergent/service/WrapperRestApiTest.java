/*
 * Runs the billing calls of WrapperRestApi against billing servers that the class starts once
 * before its tests and stops once after them, and checks the JSON replies by parsing them with
 * Gson. The static block runs when the class loads, ahead of the @BeforeClass method, so the work
 * directory setting is in place before any server or client code runs. The tests share only the
 * SKU list and the server list. Each call builds its own WrapperRestApi, so no client state passes
 * from one test to the next.
 */
package com.taldetec.comergent.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldetec.comergent.service.response.modal.ProductDetail;
import com.taldetec.comergent.service.response.modal.Subscription;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InvalidPaymentCredentialsException;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;
import standin.StandIns;

/**
 * The billing calls that reach the billing server without a database, against its stand-in at
 * the endpoint of the shipped settings: every account is unpaid, and no account is signed in.
 */
public class WrapperRestApiTest {

	static {
		// The property is set only when it is absent, so a work directory given on the command
		// line takes precedence; System.nanoTime in the folder name gives each run its own folder.
		if (System.getProperty(VersionConstant.WORK_DIR_SETTING) == null) {
			File work = new File(System.getProperty("java.io.tmpdir"), "wrapperrestapitest-" + System.nanoTime());
			System.setProperty(VersionConstant.WORK_DIR_SETTING, work.getPath());
		}
	}

	/**
	 * Two SKUs, so the replies below must carry exactly one product detail for each SKU.
	 */
	private static final List<String> SKUS = Arrays.asList("A16438", "A16429");

	/**
	 * A list, because StandIns.startBillingServer returns a list; the method after the class stops
	 * each server in it.
	 */
	private static List<StandInServer> billingServer;

	@BeforeClass
	public static void startBillingServer() throws Exception {
		billingServer = StandIns.startBillingServer();
	}

	@AfterClass
	public static void stopBillingServer() {
		for (StandInServer server : billingServer) {
			server.stop();
		}
	}

	@Test
	public void noSubscriptionAndNoCreditForAnySku() {
		// The raw reply is a JSON string that Gson maps onto Subscription. The account must not be
		// eligible, and each of the two product details must name a SKU from the list with an
		// available quantity of 0. That quantity is compared with Long.valueOf(0), so the getter's
		// Long is checked with equals.
		String reply = new WrapperRestApi().getPriceAndCreditEligibilityProxy(SKUS, "lab@example.com", "secret", "u1");

		Subscription subscription = new Gson().fromJson(reply, Subscription.class);
		assertFalse(subscription.getDto().isEligible());
		assertEquals(2, subscription.getDto().getProductDetails().size());
		for (ProductDetail product : subscription.getDto().getProductDetails()) {
			assertTrue(SKUS.contains(product.getSku()));
			assertEquals(Long.valueOf(0), product.getAvailableQuantity());
		}

		// A second price call, one that also counts subscriptions, must agree that the account is
		// not eligible.
		String counts = new WrapperRestApi().getAvailableSubscriptionCountPriceAndCreditAvailability(SKUS,
				"lab@example.com", "secret", "u1");
		assertFalse(new Gson().fromJson(counts, Subscription.class).getDto().isEligible());
	}

	@Test
	public void noStorageQuotaSoNothingCanBeStored() {
		// The reply is read as a generic JsonObject because only its quota and usage fields are
		// checked, and both must be 0 as longs.
		JsonObject usage = new JsonParser().parse(
				new WrapperRestApi().getOrgDataUsageAndQuotaByUser("lab@example.com", "secret", "u1")).getAsJsonObject();
		assertEquals(0L, usage.get("quota").getAsLong());
		assertEquals(0L, usage.get("usage").getAsLong());

		// the client lets "quota exceeded" pass for this call; the reply tells it
		String stored = new WrapperRestApi().setOrgDataUsageByUser("lab@example.com", "secret", "u1", "1024",
				DHAPServiceWrapperConstants.DHAP_STORAGE_SKU_CODE);
		// The exceeds code is held as a string, so it is parsed to int before it is compared with
		// the response code of the first entry that getServiceResponse returns for the reply.
		assertEquals(Integer.parseInt(DHAPServiceWrapperConstants.DHAP_SET_ORG_DATA_USAGE_EXCEEDS_CODE),
				WrapperRestApi.getServiceResponse(stored).get(0).getResponsecode());
	}

	@Test
	public void anAccountThatCannotBeCheckedIsRefused() {
		// sent with the account's own credentials, which the stand-in cannot check
		try {
			// This call must throw ErrorCodeException carrying the fatal web service error code;
			// if it returns normally, fail() ends the test.
			new WrapperRestApi().getAvailableSubscriptionCount(SKUS, "lab@example.com", "secret", "u1");
			fail("the subscription count of an unchecked account was given");
		} catch (ErrorCodeException e) {
			assertEquals(EConstant.GenericCodeExcpetion.E1_WEBSERVICE_FATAL_ERROR.getValue(),
					e.getErrorCode().getErrorCode());
		}
		try {
			// The static sign-in with the same credentials must throw
			// InvalidPaymentCredentialsException. Any other exception propagates and fails the
			// test as an error.
			WrapperRestApi.authenticateLtCredentials("lab@example.com", "secret");
			fail("an account was signed in");
		} catch (InvalidPaymentCredentialsException e) {
			// refused
		}
	}
}
