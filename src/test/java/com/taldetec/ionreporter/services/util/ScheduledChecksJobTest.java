package com.taldetec.ionreporter.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.services.impl.LocalizedMessageServiceImpl;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.spring.api.RoleDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.util.VersionConstant;

import standin.StandInServer;
import standin.StandIns;

/**
 * The scheduled jobs of the running server. The nightly storage check mails the users of an
 * organization whose storage is filling up (through the mail queue of the broker); the check of
 * the billing server sets the flag that the banners read.
 */
public class ScheduledChecksJobTest {

	/** 20 TiB, the quota of a local installation. */
	private static final long QUOTA = 21990232555520L;

	@Test
	public void storageMailsToOrganizationsRunningOutOfSpace() throws Exception {
		TestServer.get();
		String atLimit = organizationUsing(QUOTA / 100 * 90);
		String low = organizationUsing(QUOTA / 100 * 95);
		String full = organizationUsing(QUOTA + 1);

		TestServer.bean(StorageEmailNotifier.class).ScheduleEmailNotifier();

		assertEquals("Your organization has used 95% of its storage space of 20 TB.<br><br>"
				+ "If you have questions, contact your administrator.<br><br>Thank you.",
				TestServer.queuedMail(low, "Storage space is running low"));
		assertTrue(TestServer.queuedMail(full, "Storage space is full").startsWith(
				"Your organization has used all of its storage space of 20 TB."));
		assertNull(TestServer.queuedMail(atLimit, "Storage space", 1000));
	}

	/**
	 * Only a hosted installation asks the billing server (the banners test sees it down), even
	 * when it runs.
	 */
	@Test
	public void billingServerCheck() throws Exception {
		TestServer.get();
		final CheckE1UpJob check = TestServer.bean(CheckE1UpJob.class);
		final LocalizedMessageServiceImpl banners = TestServer.bean(LocalizedMessageServiceImpl.class);
		final List<StandInServer> billingServer = StandIns.startBillingServer();
		try {
			check.isE1SystemUp();
			assertFalse(banners.getIsE1up());
			TestServer.withSettings(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator + "server"
					+ File.separator + "comergent_service.properties", () -> {
						check.isE1SystemUp();
						assertTrue(banners.getIsE1up());
						return null;
					}, "IsCloudDeployment=true");
		} finally {
			for (StandInServer server : billingServer) {
				server.stop();
			}
		}
	}

	/** A new organization with an administrator, using that many bytes; the administrator's address. */
	private static String organizationUsing(final long usage) throws Exception {
		final String name = "Storage Lab " + System.nanoTime();
		final User admin = TestServer.inTransaction(() -> {
			UserDAO userDAO = TestServer.bean(UserDAO.class);
			UserGroup organization = new UserGroup();
			organization.setGroupName(name);
			organization.setIsOrganization(true);
			organization.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
			organization.setCreatedOn(new Date());
			userDAO.saveOrUpdate(organization);
			User user = new User();
			user.setUserName("storage" + System.nanoTime() + "@example.com");
			user.setEmailId(user.getUserName());
			user.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
			user.setOrganizationId(organization.getId());
			user.setCreatedOn(new Date());
			user.setRoleSet(Collections.singleton(TestServer.bean(RoleDAO.class).getRole(
					Constants.User_Roles.ADMIN_ROLE.getValue())));
			userDAO.saveOrUpdate(user);
			return user;
		});
		TestServer.bean(ComergentUtil.class).resetOrganizationUsageToEZ(name, usage, admin.getId());
		return admin.getEmailId();
	}
}
