/*
 * Exercises the two AuthenticationService beans, "authenticationService" for name, password and
 * token sign-ins and "authenticationServiceSSO", both directly and through TestServer.signIn,
 * which goes through SecurityHelper's JAAS login. Users come from JobUsers with unique names, and
 * Util.getRequestor shows whom a sign-in made the current user. The SSO test swaps
 * SecurityHelper's jaasAuthProvider field for one built by IRServerConfig under added settings and
 * puts the original back in a finally block, so later tests sign in by password again.
 */
package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.springframework.security.authentication.jaas.DefaultJaasAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import com.taldetec.ionreporter.common.services.SystemConfigService;
import com.taldetec.ionreporter.ir.webservices.helper.util.SecurityHelper;
import com.taldetec.ionreporter.mgc.services.AuthenticationService;
import com.taldetec.ionreporter.mgc.services.LoginLogoutService;
import com.taldetec.ionreporter.mgc.services.UserService;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.InvalidCredentialsException;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.TokenCredentials;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.mgc.services.model.UserState;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.taldetec.ionreporter.server.IRServerConfig;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.services.security.sso.exception.IRUserWithSSOCredentials;
import com.taldetec.ionreporter.services.security.sso.model.SSOUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.UserSession;

/** Signing in with a name and password or a token, logging in and out; the SSO variant. */
public class AuthenticationServiceJobTest {

	@Test
	public void signsInWithPasswordOrTokenAndLogsOut() throws Exception {
		final User user = JobUsers.create("Signin", Role.ROLE_IMPORT);
		TestServer.signIn(user.getEmail(), JobUsers.PASSWORD);
		assertEquals(user.getId(), Util.getRequestor().getId());
		// Kept to compare with the login date stamped by the second sign-in.
		Date firstLogin = JobUsers.entity(user.getId()).getLastLoginDate();
		// Sleeps so the second stamp can be strictly later; equal stamps would fail the after()
		// check.
		Thread.sleep(5);
		TestServer.signIn(user.getEmail(), JobUsers.PASSWORD);
		assertTrue("login stamps the login date", JobUsers.entity(user.getId()).getLastLoginDate().after(firstLogin));

		// a token stands for the password when no name is given
		TestServer.signIn("", JobUsers.entity(user.getId()).getAuthenticationToken());
		// After a token sign-in the requestor's user name is the user's email.
		assertEquals(user.getEmail(), Util.getRequestor().getUserName());

		// logging out deletes the user's sessions
		final UserSession session = new UserSession();
		session.setUserId(user.getId());
		session.setCreatedOn(new Date());
		// Stored through the DAO inside a transaction from TestServer.inTransaction.
		TestServer.inTransaction(new Callable<Object>() {
			public Object call() throws Exception {
				TestServer.bean(UserDAO.class).saveOrUpdate(session);
				return null;
			}
		});
		// Logs out the user signed in above, whose session was just stored.
		TestServer.bean(LoginLogoutService.class).logout();
		// The count comes back as a Long from the query and is cast to long for assertEquals(long,
		// long).
		assertEquals(0L, (long) TestServer.inTransaction(new Callable<Long>() {
			public Long call() throws Exception {
				return (Long) TestServer.bean(UserDAO.class).getCurrentSession()
						.createQuery("select count(*) from UserSession where userId = :id")
						.setParameter("id", user.getId()).uniqueResult();
			}
		}));
	}

	@Test
	public void refusesWrongCredentialsTokensAndDisabledUsers() {
		User user = JobUsers.create("Refused", Role.ROLE_REPORT);
		AuthenticationService authentication = service("authenticationService");
		// Called on the service directly, a wrong password and an unknown name both give
		// InvalidCredentialsException.
		expectInvalid(authentication, user.getEmail(), "wrong-password");
		expectInvalid(authentication, "nobody" + System.nanoTime() + "@example.com", JobUsers.PASSWORD);
		// Through JAAS the same refusal surfaces as Spring's AuthenticationException.
		try {
			TestServer.signIn(user.getEmail(), "wrong-password");
			fail("JAAS signed in a wrong password");
		} catch (AuthenticationException expected) {
		}
		try {
			// A missing token gives an ErrorCodeException with 31801, while an unknown token below
			// gives InvalidCredentialsException.
			authentication.authenticate(new TokenCredentials(null));
			fail("no token accepted");
		} catch (ErrorCodeException e) {
			assertEquals("31801", e.getErrorCode().getErrorCode());
		}
		try {
			authentication.authenticate(new TokenCredentials("not-a-token"));
			fail("unknown token accepted");
		} catch (InvalidCredentialsException expected) {
		}

		// Disabling another user is done as the administrator.
		TestServer.signInAsAdmin();
		TestServer.bean(UserService.class).disable(user);
		try {
			TestServer.signIn(user.getEmail(), JobUsers.PASSWORD);
			fail("a disabled user signed in");
		} catch (AuthenticationException e) {
			// The ServiceException sits two causes deep inside the AuthenticationException.
			assertTrue(e.getCause().getCause() instanceof ServiceException);
		}
	}

	/**
	 * With SSO enabled (a hosted install), the program's sign-in by name goes through the SSO
	 * service; a token still signs its user in.
	 */
	@Test
	public void ssoVariantSignsInOnlySsoUsersByName() throws Exception {
		// Signed in as the administrator to save the new SSO user.
		TestServer.signInAsAdmin();
		User ssoUser = JobUsers.user("Sso", UserState.ENABLED, Role.ROLE_ANALYZE);
		ssoUser.setSsoUser(new SSOUser() {
			public String getSsoUserId() {
				return "sso-" + System.nanoTime();
			}

			public String getSsoUserName() {
				return "sso";
			}
		});
		final User savedSsoUser = TestServer.bean(UserService.class).save(ssoUser);
		final User plainUser = JobUsers.create("NoSso", Role.ROLE_ANALYZE);

		final AuthenticationService sso = service("authenticationServiceSSO");
		// The proxy is unwrapped so that the field is read and set on the real SecurityHelper.
		final SecurityHelper securityHelper = AopTestUtils.getTargetObject(TestServer.bean(SecurityHelper.class));
		// Kept to restore the password sign-in afterwards.
		final Object passwordSignIn = ReflectionTestUtils.getField(securityHelper, "jaasAuthProvider");
		// The two settings at the end of the call are added to the billing settings file only
		// while the lambda runs.
		TestServer.withSettings(SystemInfoJobTest.billingSettings(), () -> {
			// the sign-in as the start builds it with these settings
			DefaultJaasAuthenticationProvider ssoSignIn = new IRServerConfig().jaasAuthProvider(
					TestServer.bean(SystemConfigService.class), service("authenticationService"), sso);
			// Finishes setting the provider up, as Spring would for a bean, before it is used.
			ssoSignIn.afterPropertiesSet();
			ReflectionTestUtils.setField(securityHelper, "jaasAuthProvider", ssoSignIn);
			try {
				// The SSO user signs in by name with an empty password.
				TestServer.signIn(savedSsoUser.getEmail(), "");
				assertEquals(savedSsoUser.getId(), Util.getRequestor().getId());
				try {
					TestServer.signIn(plainUser.getEmail(), JobUsers.PASSWORD);
					fail("a password user signed in through SSO");
				} catch (AuthenticationException e) {
					// A password user is refused with IRUserWithSSOCredentials two causes deep.
					assertTrue(e.getCause().getCause() instanceof IRUserWithSSOCredentials);
				}
				// A token still signs its user in while SSO is on.
				TestServer.signIn("", JobUsers.entity(TestServer.ADMIN_ID).getAuthenticationToken());
				assertEquals(TestServer.ADMIN_ID, Util.getRequestor().getId());
			} finally {
				ReflectionTestUtils.setField(securityHelper, "jaasAuthProvider", passwordSignIn);
			}
			return null;
		}, "IsCloudDeployment=true", "isSSOEnabled=true");
		try {
			// Called directly, the SSO service refuses an unknown name.
			sso.authenticate(credentials("nobody" + System.nanoTime() + "@example.com", null));
			fail("an unknown user signed in through SSO");
		} catch (InvalidCredentialsException expected) {
		}
		try {
			// The SSO service refuses any token.
			sso.authenticate(new TokenCredentials("any"));
			fail("SSO accepted a token");
		} catch (InvalidCredentialsException expected) {
		}
		// and the password sign-in refuses the SSO user
		expectInvalid(service("authenticationService"), savedSsoUser.getEmail(), "");
	}

	/**
	 * Looked up by name to choose between the password and the SSO service.
	 */
	private static AuthenticationService service(String name) {
		return (AuthenticationService) TestServer.get().getContext().getBean(name);
	}

	/**
	 * Passes only when authenticate throws InvalidCredentialsException; any other exception ends
	 * the test as an error.
	 */
	private static void expectInvalid(AuthenticationService authentication, String name, String password) {
		try {
			authentication.authenticate(credentials(name, password));
			fail(name + " signed in");
		} catch (InvalidCredentialsException expected) {
		}
	}

	private static UsernamePasswordCredentials credentials(String name, String password) {
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials();
		credentials.setUsername(name);
		credentials.setPassword(password);
		return credentials;
	}
}
