/*
 * Uses the running server's UserService, file transfer service and security helper. Most tests
 * sign in as the administrator; the token test signs in as a user it creates. Users are built and
 * created through JobUsers with unique names, and their stored entity status is read back where
 * the service's view is not enough. Batch import downloads the service's example file, reuses its
 * header line for a new CSV, uploads that CSV, checks it with getBatchUserFile and imports it with
 * importUsers. Refused rows are read back from the downloaded error file. expectCode turns a call
 * into a check for one ErrorCodeException code.
 */
package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.security.access.AccessDeniedException;

import com.taldetec.ionreporter.common.services.FileTransferService;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.webservices.helper.util.SecurityHelper;
import com.taldetec.ionreporter.mgc.services.UserCriteria;
import com.taldetec.ionreporter.mgc.services.UserService;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.BatchUserFile;
import com.taldetec.ionreporter.mgc.services.model.BatchUsers;
import com.taldetec.ionreporter.mgc.services.model.Role;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.mgc.services.model.UserState;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.services.model.impl.BatchUserFileImpl;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;

/** The administrator's user management, the batch import and the export API token. */
public class UserServiceJobTest {

	@Test
	public void administersUsers() {
		TestServer.signInAsAdmin();
		UserService users = TestServer.bean(UserService.class);
		User saved = users.save(JobUsers.user("Admined", UserState.ENABLED, Role.ROLE_ANALYZE));
		// A saved user's user name equals their e-mail address.
		assertEquals(saved.getEmail(), users.findOne(saved).getUserName());
		UserCriteria criteria = new UserCriteria();
		criteria.setSearchText(saved.getFirstName());
		assertEquals(1, users.findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());
		// At least the administrator and the user just saved.
		assertTrue(users.findAll(new PageRequest(0, 10)).getTotalElements() >= 2);

		assertEquals(UserState.DISABLED, users.disable(saved).getState());
		assertEquals(UserState.ENABLED, users.enable(saved).getState());
		// This only checks that a password reset does not throw.
		users.resetPassword(saved);

		User pending = users.save(JobUsers.user("Pending", UserState.PENDING, Role.ROLE_REPORT));
		// The roles are changed on the pending user before accepting, and accept keeps both of
		// them.
		pending.setRoles(new HashSet<Role>(Arrays.asList(Role.ROLE_REPORT, Role.ROLE_IMPORT)));
		User accepted = users.accept(pending);
		assertEquals(UserState.ENABLED, accepted.getState());
		assertEquals(2, accepted.getRoles().size());
		User rejected = users.save(JobUsers.user("Rejected", UserState.PENDING, Role.ROLE_REPORT));
		users.reject(rejected);
		// A rejected user is stored with status REJECTED and no longer appears in the user search.
		assertEquals("REJECTED", JobUsers.entity(rejected.getId()).getStatus());
		criteria.setSearchText(rejected.getFirstName());
		assertEquals(0, users.findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());
	}

	@Test
	public void refusesInvalidUsersAndWrongStates() {
		TestServer.signInAsAdmin();
		UserService users = TestServer.bean(UserService.class);
		User invalid = JobUsers.user("In valid!", UserState.ENABLED);
		invalid.setEmail("not-an-address");
		try {
			users.save(invalid);
			fail("an invalid user was saved");
		} catch (ValidationException e) {
			// This user's name, address and roles lead to exactly three errors.
			assertEquals(3, e.getErrors().getErrorCount());
		}
		User user = users.save(JobUsers.user("Twice", UserState.ENABLED, Role.ROLE_IMPORT));
		User twin = JobUsers.user("Twice", UserState.ENABLED, Role.ROLE_IMPORT);
		// The twin reuses the saved user's address as both e-mail and user name, which is refused
		// on the email field with 31002.
		twin.setEmail(user.getEmail());
		twin.setUserName(user.getEmail());
		try {
			users.save(twin);
			fail("an e-mail address was used twice");
		} catch (ValidationException e) {
			assertEquals("31002", e.getErrors().getFieldError("email").getCode());
		}
		// Each callable fetches the bean again; user is effectively final, so the anonymous
		// classes can capture it.
		expectCode("31026", new Callable<Object>() { // already enabled
			public Object call() {
				return TestServer.bean(UserService.class).enable(user);
			}
		});
		users.disable(user);
		expectCode("31028", new Callable<Object>() { // already disabled
			public Object call() {
				return TestServer.bean(UserService.class).disable(user);
			}
		});
		expectCode("31022", new Callable<Object>() { // not pending
			public Object call() {
				return TestServer.bean(UserService.class).accept(user);
			}
		});
		// The administrator saving their own account is refused with 31010.
		final User admin = users.findOne(JobUsers.withId(TestServer.ADMIN_ID));
		expectCode("31010", new Callable<Object>() { // one's own account
			public Object call() {
				return TestServer.bean(UserService.class).save(admin);
			}
		});

		User analyst = JobUsers.create("Analyst", Role.ROLE_ANALYZE);
		// Sign-in uses the e-mail address, which is also the user name.
		TestServer.signIn(analyst.getEmail(), JobUsers.PASSWORD);
		try {
			TestServer.bean(UserService.class).findAll(new PageRequest(0, 10));
			fail("a user who is no administrator listed the users");
		} catch (AccessDeniedException expected) {
		}
	}

	@Test
	public void importsUsersFromAFileShapedLikeTheExample() throws Exception {
		TestServer.signInAsAdmin();
		UserService users = TestServer.bean(UserService.class);
		BatchUserFile example = users.getBatchUserFileExample();
		assertEquals(FileValidationStatus.VALID, example.getStatus());
		// the example is downloaded as any file; its header line starts the file to import
		String header = IOUtils.toString(fileTransfer().download(example), StandardCharsets.UTF_8).split("\n")[0];
		String email = "imported" + System.nanoTime() + "@example.com";
		// The second row has an invalid address, and zeros where the first row has a 1; the error
		// file reports both of these problems for it.
		BatchUserFile uploaded = upload(header + "\nAnn,Imported," + email + ",1,0,0,0\nBob,Wrong,no-address,0,0,0,0\n");
		assertEquals(FileValidationStatus.VALID, users.getBatchUserFile(uploaded).getStatus());

		// Only the valid row is imported. The refused row goes to the error file instead of
		// aborting the import.
		BatchUsers result = users.importUsers(uploaded);
		assertEquals(1, result.getImported().size());
		User imported = result.getImported().iterator().next();
		assertEquals(email, imported.getEmail());
		assertEquals("ENABLED", JobUsers.entity(imported.getId()).getStatus());
		String errors = IOUtils.toString(fileTransfer().download(result.getErrorFile()), StandardCharsets.UTF_8);
		assertTrue(errors, errors.contains("no-address") && errors.contains("Invalid Email Address")
				&& errors.contains("User should have at least one Role"));

		// A header with unknown columns makes getBatchUserFile throw 31005, instead of returning
		// an invalid status.
		BatchUserFile wrongHeader = upload("Name,Email\nAnn,ann@example.com\n");
		try {
			users.getBatchUserFile(wrongHeader);
			fail("a file with unknown columns was accepted");
		} catch (ErrorCodeException e) {
			assertEquals("31005", e.getErrorCode().getErrorCode());
		}
	}

	/** A row that passes the file's checks but that the save refuses is reported, not imported. */
	@Test
	public void aRowThatTheSaveRefusesIsReportedAndNotImported() throws Exception {
		TestServer.signInAsAdmin();
		UserService users = TestServer.bean(UserService.class);
		String header = IOUtils.toString(fileTransfer().download(users.getBatchUserFileExample()), StandardCharsets.UTF_8)
				.split("\n")[0];
		// the address of the administrator, in capitals: the file's check takes it, the save does not
		String taken = TestServer.ADMIN.toUpperCase();
		BatchUserFile uploaded = upload(header + "\nAnn,Again," + taken + ",1,0,0,0\n");
		assertEquals(FileValidationStatus.VALID, users.getBatchUserFile(uploaded).getStatus());

		BatchUsers result = users.importUsers(uploaded);
		// With no imported row, the imported collection may be null or empty.
		assertTrue(result.getImported() == null || result.getImported().isEmpty());
		String errors = IOUtils.toString(fileTransfer().download(result.getErrorFile()), StandardCharsets.UTF_8);
		// The error file names the address together with 31002, the same code a duplicate e-mail
		// gets in a direct save.
		assertTrue(errors, errors.contains(taken) && errors.contains("31002"));
	}

	@Test
	public void exportApiTokenSignsInItsUser() throws Exception {
		// The user signs in as themselves; the export token belongs to the current user.
		User user = JobUsers.create("Exporter", Role.ROLE_REPORT);
		TestServer.signIn(user.getEmail(), JobUsers.PASSWORD);
		UserService users = TestServer.bean(UserService.class);
		String token = users.generateExportApiTokenForCurrentUser();
		assertEquals(token, users.getExportApiTokenForCurrentUser());
		// The token signs in the same user id as the one that created it.
		assertEquals(user.getId(), TestServer.bean(SecurityHelper.class).Authenticate(token).getId());
		String newToken = users.generateExportApiTokenForCurrentUser();
		// Generating a new token replaces the old one, so the old token no longer authenticates.
		assertTrue(!newToken.equals(token));
		try {
			TestServer.bean(SecurityHelper.class).Authenticate(token);
			fail("a replaced token still signs in");
		} catch (Exception expected) {
		}
	}

	/**
	 * Every upload is named users.csv; upload's return value is cast to BatchUserFile and
	 * returned.
	 */
	private static BatchUserFile upload(String csv) {
		byte[] bytes = csv.getBytes(StandardCharsets.UTF_8);
		BatchUserFileImpl file = new BatchUserFileImpl();
		file.setName("users.csv");
		file.setLength(bytes.length);
		return (BatchUserFile) fileTransfer().upload(file, new ByteArrayInputStream(bytes));
	}

	private static FileTransferService fileTransfer() {
		return (FileTransferService) TestServer.get().getContext().getBean("fileTransferService");
	}

	/**
	 * fail's AssertionError is not an Exception, so it passes through both catches. Any exception
	 * other than ErrorCodeException is wrapped in an AssertionError and fails the test.
	 */
	private static void expectCode(String code, Callable<Object> call) {
		try {
			call.call();
			fail("no error " + code);
		} catch (ErrorCodeException e) {
			assertEquals(code, e.getErrorCode().getErrorCode());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
