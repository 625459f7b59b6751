/*
 * Tests the payment preferences service for an organization admin created once for the class and
 * moved to an organization of its own, so counts of preferences and linked accounts see no other
 * test's rows. The billing server is started before any test and stopped after all of them;
 * linking a new account reaches it and is refused there. Accounts counted as already linked are
 * stored straight through LTCredentialDAO by link, so the refusals for an account linked here or
 * to another organization are tested without any link that succeeds.
 */
package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.pelrotra.iontorrent.ionreporter.payment.services.PaymentPreferencesService;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InvalidPaymentCredentialsException;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PaymentPreferences;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.PaymentPreferenceDAO;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.PaymentPreference;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;

import standin.StandInServer;
import standin.StandIns;

/**
 * Payment preferences of an organization, and linking its payment account, which ends at the
 * billing server (its stand-in) refusing the account's sign-in.
 */
public class PaymentJobTest {

	/**
	 * One list of servers, each stopped after the class; shared by both tests along with the admin
	 * and its organization.
	 */
	private static List<StandInServer> billingServer;
	private static User admin;
	private static String organizationId;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.get();
		billingServer = StandIns.startBillingServer();
		// JobUsers.create signs in as the seeded administrator to make the user; each test signs
		// in as this admin itself.
		admin = JobUsers.create("Payer", Role.ROLE_ORGADMIN);
		organizationId = JobUsers.ownOrganization(admin);
	}

	@AfterClass
	public static void stop() {
		// Runs after all tests, even failed ones, so no billing server keeps its port.
		for (StandInServer server : billingServer) {
			server.stop();
		}
	}

	@Test
	public void preferencesAndLinkingRefusedByTheBillingServer() {
		TestServer.signIn(admin.getUserName(), JobUsers.PASSWORD);
		PaymentPreferencesService service = TestServer.bean(PaymentPreferencesService.class);
		PaymentPreferences preferences = new PaymentPreferences();
		preferences.setDefaultPurchaseOrderNumber("PO-first");
		service.save(preferences);
		// a save replaces the organization's one preference
		preferences.setDefaultPurchaseOrderNumber("PO-" + organizationId);
		// The second save has to replace the first, not add a second preference for the
		// organization.
		service.save(preferences);
		PaymentPreferences saved = service.get();
		assertEquals("PO-" + organizationId, saved.getDefaultPurchaseOrderNumber());
		// Counts the organization's preference rows straight in the database: exactly one after
		// two saves.
		assertEquals(1, (int) TestServer.inTransaction(new Callable<Integer>() {
			public Integer call() throws Exception {
				return TestServer.bean(PaymentPreferenceDAO.class).getCount(PaymentPreference.class,
						Collections.<String, Object> singletonMap("organization.id", organizationId), null);
			}
		}));
		// The preference records its creator, the admin signed in when it was saved.
		assertEquals(admin.getId(), saved.getCreatedBy().getId());

		try {
			// The credentials pass the local checks, so the refusal comes from the billing server,
			// and afterwards nothing counts as linked.
			service.linkPaymentAccount(credentials("buyer@example.com", "secret"));
			fail("the billing server signed in an account it cannot check");
		} catch (InvalidPaymentCredentialsException expected) {
		}
		assertFalse(service.isPaymentAccountLinked());
	}

	/**
	 * Credentials are checked before the billing server is asked: both given, not linked to this
	 * organization already nor to another one. A linked account is unlinked.
	 */
	@Test
	public void linkingChecksAndUnlinking() throws Exception {
		TestServer.signIn(admin.getUserName(), JobUsers.PASSWORD);
		PaymentPreferencesService service = TestServer.bean(PaymentPreferencesService.class);
		try {
			// An empty user name and a null password give two errors, one for each field.
			service.linkPaymentAccount(credentials("", null));
			fail("linked without credentials");
		} catch (ValidationException e) {
			assertEquals(2, e.getErrors().getErrorCount());
		}

		String account = "linked" + System.nanoTime() + "@example.com";
		link(account, organizationId);
		// JobUsers.create signs in as the seeded administrator, so the test signs back in as its
		// own admin on the next line.
		link(account + ".other", JobUsers.ownOrganization(JobUsers.create("Elsewhere", Role.ROLE_ORGADMIN)));
		TestServer.signIn(admin.getUserName(), JobUsers.PASSWORD);
		assertTrue(service.isPaymentAccountLinked());
		// The service refuses with 30104 an account already linked to this organization and with
		// 31901 one linked to another organization, before the billing server is asked.
		assertLinkRefused(service, account, "30104");
		assertLinkRefused(service, account + ".other", "31901");

		// Unlinking removes this organization's account, so isPaymentAccountLinked turns false.
		service.unlinkPaymentAccount();
		assertFalse(service.isPaymentAccountLinked());
	}

	private static void assertLinkRefused(PaymentPreferencesService service, String account, String errorCode) {
		try {
			service.linkPaymentAccount(credentials(account, "secret"));
			fail("linked " + account + " again");
		} catch (ErrorCodeException e) {
			assertEquals(errorCode, e.getErrorCode().getErrorCode());
		}
	}

	/** An account linked to the organization before (as a successful link stores it). */
	private static void link(String account, String organization) {
		// The password is kept encrypted, as linkPaymentAccount stores it; createdBy is the
		// class's admin even for the other organization's account.
		final LTCredential credential = new LTCredential();
		credential.setLtUserName(account);
		credential.setLtPassword(EncryptDecryptUtil.encryptString("secret"));
		credential.setOrganizationId(organization);
		credential.setCreatedBy(admin.getId());
		credential.setCreatedOn(new Date());
		TestServer.inTransaction(() -> {
			TestServer.bean(LTCredentialDAO.class).saveLTCredential(credential);
			return null;
		});
	}

	private static UsernamePasswordCredentials credentials(String username, String password) {
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials();
		credentials.setUsername(username);
		credentials.setPassword(password);
		return credentials;
	}
}
