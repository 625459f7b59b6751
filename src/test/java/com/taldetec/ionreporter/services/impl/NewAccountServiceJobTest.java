/*
 * Drives the sign-up service of the running test server as an anonymous caller: it reads the
 * country list, submits new account requests and follows the welcome mail's activation link to a
 * first sign-in as the new organization's administrator. Each test clears the security context and
 * binds a request before its first service call. A nanoTime stamp keeps organization names and
 * e-mail addresses different between runs. The request helper fills every field but the
 * organization name and the e-mail, taking the country from the service's own default so that the
 * country is one it offers.
 */
package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.security.core.context.SecurityContextHolder;

import com.taldetec.ionreporter.mgc.services.NewAccountService;
import com.taldetec.ionreporter.mgc.services.OrganizationService;
import com.taldetec.ionreporter.mgc.services.PasswordService;
import com.taldetec.ionreporter.mgc.services.SpecimenService;
import com.taldetec.ionreporter.mgc.services.PasswordService.PasswordResetToken;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.OrganizationNotUniqueException;
import com.taldetec.ionreporter.mgc.services.model.Country;
import com.taldetec.ionreporter.mgc.services.model.NewAccountRequest;
import com.taldetec.ionreporter.mgc.services.model.NewPassword;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.services.security.sso.model.SSOUserImpl;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;

/** Countries of the sign-up form and new account requests. */
public class NewAccountServiceJobTest {

	/** The job: a request makes the organization and its administrator, who sets a password from the mailed link. */
	@Test
	public void requestAccountMakesTheOrganizationAndItsAdministrator() throws Exception {
		// Signing out first makes the calls anonymous, like a visitor on the sign-up form; an
		// earlier test's sign-in would otherwise stay in the thread's security context.
		SecurityContextHolder.clearContext();
		TestServer.bindRequest();
		NewAccountService service = TestServer.bean(NewAccountService.class);
		List<Country> countries = service.getCountries();
		boolean listed = false;
		for (Country country : countries) {
			// The default country passes only if its name equals some listed country's name; the
			// OR keeps a match once it has been found.
			listed |= country.getName().equals(service.getDefaultCountry().getName());
		}
		assertTrue("the default country is one of " + countries.size(), listed);

		String stamp = String.valueOf(System.nanoTime());
		// The stamp makes both the organization name and the address new on each run, so the
		// request can't collide with an earlier one.
		NewAccountRequest request = request("Lab " + stamp, "head" + stamp + "@example.com");
		service.requestAccount(request);

		// queuedMail looks for a mail by recipient and subject and gives null when no such mail
		// was queued.
		String mail = TestServer.queuedMail(request.getEmail(), "Organization account created");
		assertNotNull("a welcome mail is queued", mail);
		// The token is the text after user/activate/, made of word characters and hyphens, so the
		// match ends at the first quote, space or other character of the mail around the link.
		Matcher link = Pattern.compile("user/activate/([\\w-]+)").matcher(mail);
		assertTrue(mail, link.find());
		final String token = link.group(1);
		NewPassword password = new NewPassword();
		password.setNewPassword(JobUsers.PASSWORD);
		password.setRetypedNewPassword(JobUsers.PASSWORD);
		// The password is set while still anonymous, so the token alone has to identify the new
		// administrator.
		TestServer.bean(PasswordService.class).setPassword(new PasswordResetToken() {
			public String getToken() {
				return token;
			}
		}, password);
		// A sign-in with the new password shows the activation worked; the checks below then run
		// as that user, so the hierarchy and the admin list are those of the new organization.
		TestServer.signIn(request.getEmail(), JobUsers.PASSWORD);
		OrganizationService organizationService = TestServer.bean(OrganizationService.class);
		assertEquals("Lab " + stamp, organizationService.getHierarchy().getName());
		List<User> admins = organizationService.getOrganizationAdmins();
		assertEquals(1, admins.size());
		assertEquals(request.getEmail(), admins.get(0).getEmail());
		// A new organization starts with two demo samples; the page size of 10 only bounds the
		// content, while getTotalElements counts every match.
		Page<Specimen> demo = TestServer.bean(SpecimenService.class).findAll(new PageRequest(0, 10));
		assertEquals("the demo samples", 2, demo.getTotalElements());
		// Leaves no sign-in behind for the next test on this thread.
		SecurityContextHolder.clearContext();
	}

	/** Invalid requests, a name already taken (plain and single sign-on requests). */
	@Test
	public void refusedRequests() throws Exception {
		SecurityContextHolder.clearContext();
		TestServer.bindRequest();
		NewAccountService service = TestServer.bean(NewAccountService.class);
		String stamp = String.valueOf(System.nanoTime());
		try {
			// An address without an @ is refused, and the service reports it as the general
			// user-create error code rather than as a field error.
			service.requestAccount(request("Lab " + stamp, "not-an-address"));
			fail("an invalid request was taken");
		} catch (ErrorCodeException e) {
			assertEquals(EConstant.UserErrorCodeExcpetion.USER_CREATE_ERROR.getValue(), e.getErrorCode().getErrorCode());
		}

		// "Main Laboratory" is the seeded organization's name (OrganizationServiceJobTest reads
		// it), so this request asks for a name already taken.
		final NewAccountRequest taken = request("Main Laboratory", "late" + stamp + "@example.com");
		// A plain request for a taken name returns without an exception; only the check below
		// shows that nothing was made for it.
		service.requestAccount(taken);
		assertTrue("nobody is added to a taken name", TestServer.inTransaction(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				try {
					// getUser throws GREntityNotFoundException when no user has the address, which
					// is the outcome this check wants.
					TestServer.bean(UserDAO.class).getUser(taken.getEmail());
					return false;
				} catch (GREntityNotFoundException expected) {
					return true;
				}
			}
		}));

		// The same request, now carrying a single sign-on user, must fail with
		// OrganizationNotUniqueException instead of returning quietly.
		taken.setSsoUser(new SSOUserImpl("sso-" + stamp, "sso" + stamp));
		try {
			service.requestAccount(taken);
			fail("a taken name was accepted for a single sign-on request");
		} catch (OrganizationNotUniqueException expected) {
		}
	}

	private static NewAccountRequest request(String organization, String email) {
		NewAccountRequest request = new NewAccountRequest();
		request.setOrganizationName(organization);
		request.setOrganizationAddress("1 Main Street");
		// The country comes from the service itself, so the request stays valid whatever the
		// country list holds.
		request.setOrganizationCountry(TestServer.bean(NewAccountService.class).getDefaultCountry());
		request.setFirstName("Head");
		request.setLastName("Tester");
		request.setEmail(email);
		request.setPhoneNumber("5551234567");
		return request;
	}
}
