/*
 * Checks that signing in through SecurityHelper stops with EulaNotAcceptedException until the user
 * accepts the licence. expectEulaNotAccepted leaves a fresh user signed in but stopped at the
 * licence, and the tests then call services as that user. Accepting then lets the login finish,
 * while an unaccepted licence still lets the licence file itself be downloaded but refuses other
 * files and other services.
 */
package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;

import com.taldetec.ionreporter.common.services.FileTransferService;
import com.taldetec.ionreporter.common.services.model.FileStub;
import com.taldetec.ionreporter.ir.webservices.helper.util.SecurityHelper;
import com.taldetec.ionreporter.mgc.services.EulaService;
import com.taldetec.ionreporter.mgc.services.UserService;
import com.taldetec.ionreporter.mgc.services.exceptions.EulaNotAcceptedException;
import com.taldetec.ionreporter.mgc.services.model.EULA;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.server.TestServer;

/** The licence agreement is got and accepted; until then it blocks the services. */
public class EulaServiceJobTest {

	@Test
	public void acceptingTheLicenceLetsTheUserIn() {
		User user = JobUsers.create("Eula", Role.ROLE_IMPORT);
		EulaService eulaService = TestServer.bean(EulaService.class);
		expectEulaNotAccepted(user);

		EULA eula = eulaService.get();
		assertEquals("EULA.txt", eula.getName());
		// Accepted as the user stopped at the licence, so the next login goes through.
		eulaService.accept(eula);
		TestServer.bean(SecurityHelper.class).login(user.getEmail(), JobUsers.PASSWORD);
		assertNotNull(TestServer.bean(UserService.class).getExportApiTokenForCurrentUser());
	}

	@Test
	public void unacceptedLicenceBlocksAllButItsOwnDownload() throws Exception {
		User user = JobUsers.create("Unaccepted", Role.ROLE_IMPORT);
		expectEulaNotAccepted(user);
		EULA eula = TestServer.bean(EulaService.class).get();
		FileTransferService files = (FileTransferService) TestServer.get().getContext().getBean("fileTransferService");

		InputStream in = files.download(eula);
		// The licence's id is its file path, so the download is compared byte for byte with the
		// file on disk.
		assertArrayEquals(Files.readAllBytes(new File((String) eula.getId()).toPath()), IOUtils.toByteArray(in));
		in.close();
		FileStub other = new FileStub();
		// Another file beside the licence, which must be refused.
		other.setId(new File(new File((String) eula.getId()).getParentFile(), "TermsAndConditions.txt").getPath());
		try {
			files.download(other);
			fail("another file was downloaded before the licence was accepted");
		} catch (EulaNotAcceptedException expected) {
		}
		try {
			TestServer.bean(UserService.class).getExportApiTokenForCurrentUser();
			fail("a service ran before the licence was accepted");
		} catch (EulaNotAcceptedException expected) {
		}
	}

	/** Signs the user in, which stops at the licence; the user stays authenticated. */
	private static void expectEulaNotAccepted(User user) {
		// Cleared so the previous test's user is not the one signed in.
		SecurityContextHolder.clearContext();
		// Binds a request to this thread, as TestServer.signIn does before a login.
		TestServer.bindRequest();
		try {
			TestServer.bean(SecurityHelper.class).login(user.getEmail(), JobUsers.PASSWORD);
			fail("signed in without accepting the licence");
		} catch (EulaNotAcceptedException expected) {
		}
	}
}
