/*
 * Exercises the /wsRest operations over HTTP through TestServer.call. One billing server is
 * started before the first test and stopped after the last, so both tests share it. post sends a
 * form without a token and fails the test unless the status is 200, returning the body; json
 * parses a body as a JSON object with Gson. The first test checks that the operations backed by
 * the billing server pass on its zero usage, zero quota and ineligible subscriptions. The second
 * checks the operations whose answers are fixed, including the one that needs a token.
 */
package com.taldetec.ionreporter.services.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.server.TestServer.Answer;

import standin.StandInServer;
import standin.StandIns;

/**
 * /wsRest over HTTP: the organization's data usage and quota, storage usage updates and the
 * subscriptions come from the billing server (its stand-in answers unpaid) and are passed on as it
 * answers; account balance, storage deduction and the rest answer as written, with a fixed status.
 * (The available storage space: IRServerTest.)
 */
public class IRMGCWebserviceJobTest {

	/**
	 * Relative prefix to which each operation name is appended; for example WS + "email" gives
	 * rest/wsRest/email.
	 */
	private static final String WS = "rest/wsRest/";
	/**
	 * URL-encoded form fields of the account, where %40 decodes to @. Operations add their own
	 * fields after it with &.
	 */
	private static final String ACCOUNT = "userName=admin%40example.com&password=ChangeMe-2024&userID=user-admin";

	private static List<StandInServer> billingServer;

	@BeforeClass
	public static void startBillingServer() throws Exception {
		// Brings up the running server before the billing server is started.
		TestServer.get();
		billingServer = StandIns.startBillingServer();
	}

	@AfterClass
	public static void stopBillingServer() {
		for (StandInServer server : billingServer) {
			server.stop();
		}
	}

	@Test
	public void unpaidUsageQuotaAndSubscriptionsPassedOn() throws Exception {
		JsonObject usage = json(post("getOrgDataUsageAndQuotaByUser", ACCOUNT));
		assertEquals(100, usage.get("responseCode").getAsInt());
		assertEquals(0L, usage.get("usage").getAsLong());
		assertEquals(0L, usage.get("quota").getAsLong());
		// Without the password field the answer is a 500 with plain text, not JSON, so
		// TestServer.call is used directly: post would fail on any status other than 200.
		Answer noPassword = TestServer.call("POST", WS + "getOrgDataUsageAndQuotaByUser", null,
				"userName=admin%40example.com&userID=user-admin");
		assertEquals(500, noPassword.status);
		assertTrue(noPassword.body, noPassword.body.startsWith("Exception occured!"));

		// more usage than the quota of 0 is refused, and the refusal passed on as the answer
		JsonObject more = json(post("setOrgDataUsageByUser", ACCOUNT + "&size=1024&sku=A1"));
		assertEquals(2101, more.get("responseCode").getAsInt());
		// A size of 0 does not exceed the quota of 0, so this update is accepted with code 100.
		assertEquals(100, json(post("setOrgDataUsageByUser", ACCOUNT + "&size=0&sku=A1")).get("responseCode").getAsInt());

		JsonObject subscriptions = json(post("getAvailableSubscriptionCountPriceAndCreditAvailability", ACCOUNT
				+ "&skus=A1,B2"));
		// The products come back in the order of the skus field, so index 1 is B2.
		assertEquals("N", subscriptions.getAsJsonObject("ircSubscriptionDto").get("eligibilityFlag").getAsString());
		JsonArray products = subscriptions.getAsJsonArray("productDetails");
		assertEquals(2, products.size());
		assertEquals("B2", products.get(1).getAsJsonObject().get("sku").getAsString());
		assertEquals(0L, products.get(1).getAsJsonObject().get("availableQuantity").getAsLong());
	}

	@Test
	public void fixedAnswers() throws Exception {
		String token = TestServer.adminToken();
		assertEquals("50", TestServer.call("POST", WS + "getAvailableAccountBalance", token, "").body);
		assertEquals("deductionStatus: SUCCESS\ncurrentStorageSpaceInBytes: 10",
				TestServer.call("POST", WS + "deductStorageSpace", token, "size=10").body);
		assertEquals(500, TestServer.call("POST", WS + "deductStorageSpace", null, "size=10").status);
		// Each of these operations answers with the body "sucess", spelled this way. The operation
		// is the assertion message, so a failure names the operation that broke.
		for (String operation : new String[] { "validateAuth", "getDataUploadPathWithAuth", "getVersionsWithAuth",
				"importSample", "updateSampleStatus", "isSampleExists", "email", "saveUploadTracker",
				"updateUploadTracker" }) {
			assertEquals(operation, "sucess", post(operation, "auth=a"));
		}
		// Unlike the loop above, this operation answers "success" with the usual spelling.
		assertEquals("success", post("canStartAnalysis", "setId=s"));
	}

	private static String post(String operation, String form) throws Exception {
		Answer answer = TestServer.call("POST", WS + operation, null, form);
		// The body is used as the message, so a failing status shows the server's own text.
		assertEquals(answer.body, 200, answer.status);
		return answer.body;
	}

	private static JsonObject json(String text) {
		return new JsonParser().parse(text).getAsJsonObject();
	}
}
