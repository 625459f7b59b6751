/*
 * Tests the anonymous reset of a forgotten password by mail and the signed-in change of one's own
 * password, each time with a fresh user from JobUsers.create whose password is JobUsers.PASSWORD.
 * Reset tokens come either from the link in the queued mail or are built here by encrypting the
 * user id, an underscore and a millisecond timestamp, which the service has to read back. The
 * helpers wrap a token string, build the request objects, pull the code of one field's error out
 * of a ValidationException, and try a sign-in that always clears the security context afterwards,
 * so each check starts signed out.
 */
package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;

import com.taldetec.ionreporter.mgc.services.PasswordService;
import com.taldetec.ionreporter.mgc.services.PasswordService.PasswordResetToken;
import com.taldetec.ionreporter.mgc.services.SecurePasswordService;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ExpiredPasswordResetTokenException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.ChangePassword;
import com.taldetec.ionreporter.mgc.services.model.ForgotPasswordRequest;
import com.taldetec.ionreporter.mgc.services.model.NewPassword;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;

/** Forgot password, reset token, new password; change one's own password. */
public class PasswordServiceJobTest {

	/**
	 * Differs from JobUsers.PASSWORD, so a successful sign-in with it proves that the password
	 * really changed.
	 */
	private static final String RENEWED = "Renewed-2025";

	/** The job: the reset link mailed for a forgotten password names the user and sets a new password. */
	@Test
	public void forgotPasswordMailsALinkThatSetsANewPassword() throws Exception {
		User user = JobUsers.create("Forgetful", Role.ROLE_IMPORT);
		// The forgot-password request is made anonymously, as from the sign-in page.
		SecurityContextHolder.clearContext();
		TestServer.bindRequest();
		PasswordService passwordService = TestServer.bean(PasswordService.class);
		passwordService.forgotPassword(forgot(user.getEmail()));

		String mail = TestServer.queuedMail(user.getEmail(), "Reset your password");
		assertNotNull("a reset mail is queued", mail);
		// The link has to start with the server's own URL; Pattern.quote makes the dots and
		// slashes of that URL match literally.
		Matcher link = Pattern.compile(Pattern.quote(TestServer.get().getUrl()) + "reset/password/([\\w-]+)").matcher(mail);
		assertTrue(mail, link.find());
		// The old password stops working as soon as the reset is asked for, before the link is
		// used.
		assertFalse("the old password no longer signs in", signsIn(user.getEmail(), JobUsers.PASSWORD));
		PasswordResetToken token = token(link.group(1));
		// resolve maps the token to its user without changing anything, so the same token can
		// still set the password next.
		assertEquals(user.getEmail(), passwordService.resolve(token).getEmail());
		passwordService.setPassword(token, newPassword(RENEWED, RENEWED));
		assertTrue(signsIn(user.getEmail(), RENEWED));
	}

	/** The job: a signed-in user changes the password, giving the existing one right. */
	@Test
	public void changeOwnPassword() {
		User user = JobUsers.create("Changer", Role.ROLE_IMPORT);
		TestServer.signIn(user.getEmail(), JobUsers.PASSWORD);
		SecurePasswordService service = TestServer.bean(SecurePasswordService.class);
		ChangePassword change = new ChangePassword();
		// A wrong existing password is a field error on existingPassword and leaves the password
		// as it was, so the second call below can still give JobUsers.PASSWORD.
		change.setExistingPassword("Not-my-password");
		change.setNewPassword(RENEWED);
		change.setRetypedNewPassword(RENEWED);
		assertEquals(EConstant.ChangePasswordException.EXISTINGPASSWORD_NOT_MATCH.getValue(),
				validationError(service, change, "existingPassword"));
		change.setExistingPassword(JobUsers.PASSWORD);
		service.setPassword(change);
		assertTrue(signsIn(user.getEmail(), RENEWED));
	}

	/** Tokens that can't be read or are out of date, unfit new passwords, unfit or unknown addresses; a locked account is opened. */
	@Test
	public void resetRules() throws Exception {
		final User user = JobUsers.create("Locked", Role.ROLE_IMPORT);
		SecurityContextHolder.clearContext();
		TestServer.bindRequest();
		PasswordService passwordService = TestServer.bean(PasswordService.class);
		// An empty token and one that does not decrypt both fail with the TYPE_NULL code, not with
		// a validation error.
		for (String unreadable : new String[] { "", "not-a-token" }) {
			try {
				passwordService.resolve(token(unreadable));
				fail("resolved " + unreadable);
			} catch (ErrorCodeException e) {
				assertEquals(EConstant.PasswordServiceException.TYPE_NULL.getValue(), e.getErrorCode().getErrorCode());
			}
		}
		try {
			// The timestamp lies 7,200,000 ms (two hours) in the past, and the service treats the
			// token as expired.
			passwordService.resolve(token(EncryptDecryptUtil.encryptString(user.getId() + "_" + (System.currentTimeMillis() - 7200000L))));
			fail("an expired token resolved");
		} catch (ExpiredPasswordResetTokenException expected) {
		}
		// Two hours ahead the token is accepted; it is reused below for the validation checks and
		// for the final reset.
		PasswordResetToken token = token(EncryptDecryptUtil.encryptString(user.getId() + "_" + (System.currentTimeMillis() + 7200000L)));
		assertEquals(EConstant.NewPasswordException.PASSWORD_NOT_MATCH.getValue(),
				validationError(passwordService, token, newPassword(RENEWED, RENEWED + "x"), "newPassword"));
		// A five-character password is below the minimum length; the exact minimum is not pinned
		// down here.
		assertEquals(EConstant.NewPasswordException.NEWPASSWORD_LESS_THAN_MIN.getValue(),
				validationError(passwordService, token, newPassword("abc12", "abc12"), "newPassword"));
		try {
			// An address the service rejects is a field error on email, unlike the well-formed but
			// unknown address below.
			passwordService.forgotPassword(forgot("user@host"));
			fail("an invalid address was taken");
		} catch (ValidationException e) {
			assertEquals(EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID.getValue(), e.getErrors().getFieldError("email").getCode());
		}
		// An unknown but well-formed address returns normally, without an exception.
		passwordService.forgotPassword(forgot("nobody" + System.nanoTime() + "@example.com"));

		TestServer.inTransaction(new Callable<Void>() {
			public Void call() throws Exception {
				// Locks the account straight in the database, outside the services, and commits it
				// with the transaction.
				TestServer.bean(UserDAO.class).getUserById(user.getId()).setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
				return null;
			}
		});
		assertFalse(signsIn(user.getEmail(), JobUsers.PASSWORD));
		// The token made before the lock still works, and setting the password clears the lock.
		passwordService.setPassword(token, newPassword(RENEWED, RENEWED));
		assertTrue("setting the password opens a locked account", signsIn(user.getEmail(), RENEWED));
	}

	private static PasswordResetToken token(final String value) {
		return new PasswordResetToken() {
			public String getToken() {
				return value;
			}
		};
	}

	private static ForgotPasswordRequest forgot(String email) {
		ForgotPasswordRequest request = new ForgotPasswordRequest();
		request.setEmail(email);
		return request;
	}

	private static NewPassword newPassword(String password, String retyped) {
		NewPassword newPassword = new NewPassword();
		newPassword.setNewPassword(password);
		newPassword.setRetypedNewPassword(retyped);
		return newPassword;
	}

	/**
	 * Gives the code of the named field's error; if setPassword succeeds the test fails with an
	 * AssertionError, and an error without that field makes getFieldError return null.
	 */
	private static String validationError(PasswordService service, PasswordResetToken token, NewPassword password, String field) {
		try {
			service.setPassword(token, password);
		} catch (ValidationException e) {
			return e.getErrors().getFieldError(field).getCode();
		}
		throw new AssertionError("no validation error");
	}

	private static String validationError(SecurePasswordService service, ChangePassword change, String field) {
		try {
			service.setPassword(change);
		} catch (ValidationException e) {
			return e.getErrors().getFieldError(field).getCode();
		}
		throw new AssertionError("no validation error");
	}

	/**
	 * Any RuntimeException from signIn counts as refused; finally clears the context whether the
	 * sign-in worked or not, so callers always go on signed out.
	 */
	private static boolean signsIn(String userName, String password) {
		try {
			TestServer.signIn(userName, password);
			return true;
		} catch (RuntimeException refused) {
			return false;
		} finally {
			SecurityContextHolder.clearContext();
		}
	}
}
