/*
 * Takes the DAO beans and the transaction manager from TestServer when each test instance is
 * built, since JUnit 4 makes a new instance per test. beginTransaction opens a transaction before
 * each test body and rollBack discards it afterwards. Writes such as a changed status, an accepted
 * agreement or created users therefore never reach the next test. Assertions check the seeded
 * administrator, group, role and version, plus what the DAOs return or throw.
 */
package com.taldetec.ngs.dataaccess.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.RoleDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserEula;
import com.taldetec.ngs.mgc.util.VersionConstant;

/**
 * The data access layer in its Spring context over an in-memory H2 database holding the seed:
 * sign-in, tokens, a paged search and lookups of what does not exist. Each test runs in a
 * transaction that is rolled back.
 */
public class DataAccessTest {

	/**
	 * Seeded administrator: the tests expect id user-admin, the password below, and a status that
	 * allows sign-in until a test changes it.
	 */
	private static final String ADMIN = "admin@example.com";
	private static final String ADMIN_PASSWORD = "ChangeMe-2024";

	private PlatformTransactionManager transactionManager = TestServer.bean(PlatformTransactionManager.class);

	private TransactionStatus transaction;

	@Before
	public void beginTransaction() {
		transaction = transactionManager.getTransaction(new DefaultTransactionDefinition());
	}

	@After
	public void rollBack() {
		// Undoes everything the test wrote in this transaction, restoring the seed for the next
		// test.
		transactionManager.rollback(transaction);
	}

	private UserDAO userDAO = TestServer.bean(UserDAO.class);

	private UserGroupDAO userGroupDAO = TestServer.bean(UserGroupDAO.class);

	private RoleDAO roleDAO = TestServer.bean(RoleDAO.class);

	private SearchUtil searchUtil = TestServer.bean(SearchUtil.class);

	private LatestVersionProvider latestVersionProvider = TestServer.bean(LatestVersionProvider.class);

	@Test
	public void seedHoldsTheOrganizationItsAdministratorAndTheReferenceRows() throws Exception {
		User admin = userDAO.getUser(ADMIN);
		assertEquals("Main Laboratory", userDAO.getUserOrganization(admin).getGroupName());
		assertTrue(userDAO.isGivenRoleForUser(admin.getId(), "ADMINISTRATOR"));
		assertEquals("group-unassigned", userGroupDAO.getUserGroup("Unassigned").getId());
		assertEquals("LAB TECHNICIAN", roleDAO.getRole("LAB TECHNICIAN").getRoleName());
		assertEquals("IR44", latestVersionProvider.getLatestVersion().getVersionName());
	}

	@Test
	public void signInTakesTheRightPasswordAndRefusesWrongOnesAndDisabledOrLockedUsers() throws Exception {
		assertEquals("user-admin", userDAO.getUser(ADMIN, ADMIN_PASSWORD).getId());
		// The mixed-case name still finds user-admin, so the user name lookup at sign-in ignores
		// case.
		assertEquals("user-admin", userDAO.getUser("Admin@Example.com", ADMIN_PASSWORD).getId());
		try {
			userDAO.getUser(ADMIN, "wrong");
			fail("wrong password taken");
		} catch (GRAuthenticationException expected) {
		}
		try {
			userDAO.getUser("nobody@example.com", ADMIN_PASSWORD);
			fail("unknown user taken");
		} catch (GREntityNotFoundException expected) {
		}

		// These status changes are undone by the rollback; the successful sign-ins above must run
		// before them.
		User admin = userDAO.getUserById("user-admin");
		admin.setStatus("DISABLED");
		userDAO.saveOrUpdate(admin);
		assertRefused(GRDatabaseException.ErrorCode.USER_DISABLED_EXCEPTION);
		admin.setStatus("LOCKED");
		userDAO.saveOrUpdate(admin);
		assertRefused(GRDatabaseException.ErrorCode.USER_LOCKED_EXCEPTION);
	}

	/**
	 * fail throws an AssertionError, which the catch of GRDatabaseException does not take, so a
	 * successful sign-in fails the test; a refusal must carry exactly the given error code.
	 */
	private void assertRefused(GRDatabaseException.ErrorCode errorCode) throws Exception {
		try {
			userDAO.getUser(ADMIN, ADMIN_PASSWORD);
			fail("user let in");
		} catch (GRDatabaseException expected) {
			assertEquals(errorCode, expected.getErrorCode());
		}
	}

	@Test
	public void tokensFindTheirUserAndTheWorkflowTokenChecksTheUserLikeValidateUser() throws Exception {
		User admin = userDAO.getUserById("user-admin");
		// Two different tokens, one for general use and one for export, each checked by its own
		// authenticate method.
		String token = userDAO.generateAuthenticationToken(admin);
		String exportToken = userDAO.generateAuthenticationTokenForExport(admin);
		assertEquals("user-admin", userDAO.authenticateUser(token).getId());
		assertEquals("user-admin", userDAO.authenticateUserForExport(exportToken).getId());
		try {
			userDAO.authenticateUser("no-such-token");
			fail("unknown token taken");
		} catch (GREntityNotFoundException expected) {
		}

		// The licence agreement of this build is not accepted yet.
		try {
			userDAO.authenticateUserForWorkflow(token);
			fail("user served before accepting the licence agreement");
		} catch (GRDatabaseException expected) {
			assertEquals(GRDatabaseException.ErrorCode.EULA_NOT_ACCEPPTED_EXCEPTION, expected.getErrorCode());
		}
		// An agreement row for the build id VersionConstant reports, added to the administrator
		// and saved, is what lets the same token through on the second call.
		UserEula eula = new UserEula();
		eula.setEulaVersion(VersionConstant.getBuildId());
		eula.setAcceptedDate(new Date());
		eula.setUserId(admin);
		admin.getAcceptedEulas().add(eula);
		userDAO.saveOrUpdate(admin);
		assertEquals("user-admin", userDAO.authenticateUserForWorkflow(token).getId());
	}

	@Test
	public void searchesCountAllMatchesAndReturnTheRequestedPage() throws Exception {
		// Five users tech1 to tech5, all ENABLED, in organization group-paging; the counts of 5
		// below assume the seed has no users there.
		for (int i = 1; i <= 5; i++) {
			User user = new User();
			user.setUserName("tech" + i + "@example.com");
			user.setEmailId(user.getUserName());
			user.setFirstName("Tech" + i);
			user.setLastName("Lab");
			user.setStatus("ENABLED");
			user.setOrganizationId("group-paging");
			user.setCreatedOn(new Date());
			userDAO.createUser(user);
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("organizationId", "group-paging");
		// All five users are ENABLED, so the expected count of 5 shows that the minus-prefixed key
		// does not keep only DELETED or REJECTED users.
		params.put("-status", Arrays.asList("DELETED", "REJECTED"));
		assertEquals(5, userDAO.getCount(User.class, params, null));
		params.put("sortedBy", Arrays.asList("userName"));
		params.put("sortingType", Arrays.asList("DESC"));
		// Worked trace: descending names are tech5, tech4, tech3, tech2, tech1; with pages of 2,
		// page 1 is the second page, tech3 and tech2, so numbering starts at 0.
		params.put("pageNumber", 1);
		params.put("pageSize", 2);
		assertEquals(Arrays.asList("tech3@example.com", "tech2@example.com"), userNames(userDAO.getUsers(params)));

		String[] fields = { "firstName", "lastName", "emailId" };
		assertEquals(5, searchUtil.getSearchResultCount(User.class, "tech", usersOfOrganization(), fields, null));
		// Arguments 0 and 2 with an ascending sort on userName give the first two matches, tech1
		// and tech2.
		List<User> page = searchUtil.getSearchResults(User.class, "tech", 0, 2, usersOfOrganization(), fields, null,
				new IRSortField("userName", String.class, "ASC"));
		assertEquals(Arrays.asList("tech1@example.com", "tech2@example.com"), userNames(page));
		// Searching first names only, lowercase tech4 matches Tech4 and OR adds Tech1, so the
		// count is 2.
		assertEquals(2, searchUtil.getSearchResultCount(User.class, "tech4 OR Tech1", usersOfOrganization(),
				new String[] { "firstName" }, null));
	}

	/**
	 * Built anew on the DAO's current session for each search call and limited to the five paging
	 * users.
	 */
	private Criteria usersOfOrganization() {
		return userDAO.getCurrentSession().createCriteria(User.class)
				.add(Restrictions.eq("organizationId", "group-paging"));
	}

	/**
	 * Keeps the list order, so the assertions also check sorting.
	 */
	private static List<String> userNames(List<User> users) {
		List<String> names = new ArrayList<String>();
		for (User user : users) {
			names.add(user.getUserName());
		}
		return names;
	}

	@Test
	public void lookupsOfWhatDoesNotExistThrowEntityNotFound() throws Exception {
		// Each missing user id, group name or role name must raise GREntityNotFoundException;
		// returning anything fails the test.
		try {
			userDAO.getUserById("no-such-user");
			fail("user found");
		} catch (GREntityNotFoundException expected) {
		}
		try {
			userGroupDAO.getUserGroup("No Such Organization");
			fail("group found");
		} catch (GREntityNotFoundException expected) {
		}
		try {
			roleDAO.getRole("NO SUCH ROLE");
			fail("role found");
		} catch (GREntityNotFoundException expected) {
		}
	}
}
