package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.taldetec.ionreporter.common.services.LocalizedMessageService;
import com.taldetec.ionreporter.common.services.model.LocalizedMessage;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.services.util.CheckE1UpJob;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;

import standin.StandInServer;
import standin.StandIns;

/**
 * The banner messages about the billing server for a user: none in a local installation; in a
 * hosted one, whether the scheduled check found the billing server up and whether it takes the
 * payment account linked to the user's organization.
 */
public class LocalizedMessageJobTest {

	@Test
	public void noBannerInALocalInstallation() {
		TestServer.signInAsAdmin();
		assertNull(TestServer.bean(LocalizedMessageService.class).getMessages(JobUsers.withId(TestServer.ADMIN_ID)));
	}

	/**
	 * Hosted: no banner for a user without a payment account; the account of the other user's
	 * organization is refused by the billing server; with the billing server down, every user gets
	 * the banner that says so.
	 */
	@Test
	public void bannersOfAHostedInstallation() throws Exception {
		final User linked = JobUsers.create("Banner", Role.ROLE_ANALYZE);
		final LTCredential credential = new LTCredential();
		credential.setLtUserName(linked.getEmail());
		credential.setLtPassword(EncryptDecryptUtil.encryptString("secret"));
		credential.setOrganizationId(JobUsers.ownOrganization(linked));
		credential.setCreatedOn(new Date());
		TestServer.inTransaction(() -> {
			TestServer.bean(LTCredentialDAO.class).saveLTCredential(credential);
			return null;
		});
		TestServer.signInAsAdmin();
		final LocalizedMessageService service = TestServer.bean(LocalizedMessageService.class);
		final CheckE1UpJob check = TestServer.bean(CheckE1UpJob.class);
		final List<StandInServer> billingServer = StandIns.startBillingServer();
		try {
			TestServer.withSettings(SystemInfoJobTest.billingSettings(), () -> {
				check.isE1SystemUp();
				assertNull(service.getMessages(JobUsers.withId(TestServer.ADMIN_ID)));
				assertEquals("The payment account user name or password is not correct.", message(service.getMessages(linked)));

				for (StandInServer server : billingServer) {
					server.stop();
				}
				check.isE1SystemUp();
				assertEquals("The billing server cannot be reached. Try again later.",
						message(service.getMessages(JobUsers.withId(TestServer.ADMIN_ID))));
				return null;
			}, "IsCloudDeployment=true");
		} finally {
			for (StandInServer server : billingServer) {
				server.stop();
			}
		}
	}

	private static String message(Set<LocalizedMessage> messages) {
		assertEquals(1, messages.size());
		return messages.iterator().next().getMessage();
	}
}
