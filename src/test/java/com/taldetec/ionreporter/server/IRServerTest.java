/*
 * Tests the running server from TestServer.get() in three ways. First, a classpath scan of
 * com.taldetec and com.pelrotra finds @Component and @Path classes, and each must have a bean in
 * the context. Second, a sign-in yields the admin's token, which is posted to two REST endpoints.
 * Third, an AnalysisStatus object message is sent to the status queue, and the database is polled
 * until the analysis has a pid. All DAO work goes through inTransaction, so each step is committed
 * before the server's side reads it. signOut clears the security context that the sign-in leaves.
 */
package com.taldetec.ionreporter.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.ws.rs.Path;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.jaas.DefaultJaasAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import com.taldetec.ionreporter.ir.webservices.helper.util.SecurityHelper;
import com.taldetec.ionreporter.mgc.services.EulaService;
import com.taldetec.ionreporter.mgc.services.SecurePasswordService;
import com.taldetec.ionreporter.mgc.services.exceptions.EulaNotAcceptedException;
import com.taldetec.ionreporter.mgc.services.model.ChangePassword;
import com.taldetec.ionreporter.services.util.CheckE1UpJob;
import com.taldetec.ionreporter.services.util.StorageEmailNotifier;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.taldetec.ngs.ws.data.AnalysisStatus;
import com.taldetec.ngs.ws.data.Module;

/**
 * The server started as its main starts it, on free ports and an in-memory database: every
 * service and component of the code is a bean, both web services answer over HTTP from the
 * services, and an analysis status message put on the broker's queue updates the analysis.
 */
public class IRServerTest {

	private static final String ADMIN = "admin@example.com";
	/**
	 * Used as the existing, new and retyped password, so setPassword leaves the password as it was
	 * and a later run can sign in again.
	 */
	private static final String ADMIN_PASSWORD = "ChangeMe-2024";

	/**
	 * The server shared by all tests; this class never stops it.
	 */
	private static IRServer server;

	@BeforeClass
	public static void startServer() {
		server = TestServer.get();
	}

	@AfterClass
	public static void signOut() {
		SecurityContextHolder.clearContext();
	}

	@Test
	public void everyServiceAndComponentOfTheCodeIsABean() throws Exception {
		// Passing false turns off the default filters, so only the two include filters pick
		// candidates. They match @Component (including annotations meta-annotated with it) and
		// JAX-RS @Path.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(Component.class));
		scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
		List<String> missing = new ArrayList<String>();
		int classes = 0;
		for (String basePackage : new String[] { "com.taldetec", "com.pelrotra" }) {
			for (BeanDefinition candidate : scanner.findCandidateComponents(basePackage)) {
				classes++;
				Class<?> type = Class.forName(candidate.getBeanClassName());
				// getBeanNamesForType also matches subclasses and implementations, so a bean of a
				// subtype satisfies its parent. A class counts as missing only when no bean is
				// assignable to it.
				if (server.getContext().getBeanNamesForType(type).length == 0) {
					missing.add(type.getName());
				}
			}
		}
		// Guards against a scan that finds almost nothing, which would let the empty missing list
		// pass trivially.
		assertTrue("found " + classes, classes > 150);
		// Comparing with an empty list makes a failure print every missing class name.
		assertEquals(new ArrayList<String>(), missing);
		// getBean throws when there is no bean or more than one of the type, so these two lines
		// require exactly one of each.
		assertNotNull(server.getContext().getBean(CheckE1UpJob.class));
		assertNotNull(server.getContext().getBean(StorageEmailNotifier.class));
	}

	/**
	 * The admin signs in through JAAS (accepting the licence agreement at the first sign-in) and
	 * sets a password, which gives the account the token that the web services take (and that
	 * signs in too); the cost of a
	 * workflow of the admin's organization comes from the database (no plugins: nothing to pay),
	 * the storage space from the organization's quota and usage.
	 */
	@Test
	public void bothWebServicesAnswerFromTheServices() throws Exception {
		String token = signInAndGetToken();
		// Authentication must succeed with an empty user name and the token as the credentials.
		assertTrue(server.getContext().getBean(DefaultJaasAuthenticationProvider.class)
				.authenticate(new UsernamePasswordAuthenticationToken("", token)).isAuthenticated());
		final WorkflowDAO workflowDAO = server.getContext().getBean(WorkflowDAO.class);
		// Runs in its own transaction, so the workflow is committed before the HTTP calls below
		// look it up. Its app version is the row with id version-ir44, and it is saved as
		// user-admin.
		inTransaction(new TransactionCallback<Void>() {
			public Void doInTransaction(TransactionStatus status) {
				try {
					GRWorkflow workflow = new GRWorkflow();
					workflow.setName("Lab Workflow");
					workflow.setWorkflowVersion(1);
					workflow.setAppVersion(workflowDAO.getById(Version.class, "version-ir44"));
					workflowDAO.saveWorkflow(workflow, "user-admin");
					return null;
				} catch (Exception e) {
					// TransactionCallback cannot throw checked exceptions, so DAO exceptions are
					// wrapped. The runtime exception also makes TransactionTemplate roll back.
					throw new IllegalStateException(e);
				}
			}
		});

		// The body is form-encoded, so + stands for a space and the service sees the name Lab
		// Workflow.
		TestServer.Answer cost = post("rest/wsVerRest/getWorkflowCost", token, "workflowName=Lab+Workflow");
		// The body is the assertion message, so a failing status shows the server's answer.
		assertEquals(cost.body, 200, cost.status);
		// A delta of 0.0 demands exactly zero.
		assertEquals(0.0, Double.parseDouble(cost.body), 0.0);
		TestServer.Answer unknown = post("rest/wsVerRest/getWorkflowCost", token, "workflowName=No+Such+Workflow");
		// An unknown workflow yields status 500 with the message text as the whole body.
		assertEquals(500, unknown.status);
		assertEquals("Unable to find workflow No Such Workflow", unknown.body);

		TestServer.Answer space = post("rest/wsRest/getAvailableStorageSpace", token, "");
		assertEquals(space.body, 200, space.status);
		// Only checks that the answer parses as a long greater than zero.
		assertTrue(space.body, Long.parseLong(space.body) > 0);
		// A token that matches no user also yields 500, not an authentication status.
		TestServer.Answer noUser = post("rest/wsRest/getAvailableStorageSpace", "not-a-token", "");
		assertEquals(500, noUser.status);
	}

	@Test
	public void statusMessageOnTheQueueUpdatesTheAnalysis() throws Exception {
		// The nanoTime suffix keeps the path unique across runs. Only the path is used: it is
		// stored on the analysis and sent in the message, and the directory is never created here.
		final File analysisDir = new File(VersionConstant.getWorkDir(), "irservertest-analysis-" + System.nanoTime());
		final ContainerDAO containerDAO = server.getContext().getBean(ContainerDAO.class);
		final AnalysisDAO analysisDAO = server.getContext().getBean(AnalysisDAO.class);
		final WorkflowDAO workflowDAO = server.getContext().getBean(WorkflowDAO.class);
		// The analysis, its sample mapping and its container are committed together before the
		// message is sent.
		final String analysisId = inTransaction(new TransactionCallback<String>() {
			public String doInTransaction(TransactionStatus status) {
				try {
					User admin = containerDAO.getById(User.class, "user-admin");
					Version version = containerDAO.getById(Version.class, "version-ir44");
					GRWorkflow workflow = workflowDAO.getWorkflowByName("Baseline Creation Template", version, true);
					Analysis analysis = new Analysis();
					analysis.setName("status-run");
					analysis.setWorkflow(workflow.getId());
					// The message below names no analysis. Its dir is the parent of this outputs
					// path, and the assertions rely on the server matching the analysis through
					// it.
					analysis.setFilePath(new File(analysisDir, "outputs").getAbsolutePath());
					analysis.setMappedSpecimenIds(new HashSet<String>(Arrays.asList("sample-status")));
					analysisDAO.saveAnalysis(analysis, admin.getId());
					List<AnalysisSpecimen> samples = new ArrayList<AnalysisSpecimen>();
					// Read after saveAnalysis so analysis.getId() is set when the mapping is
					// looked up.
					samples.add(containerDAO.getAnalysisSpecimen(analysis.getId(), "sample-status"));
					// This is the container whose status is checked later through
					// getContainerUsingAnalysisId.
					containerDAO.createContainerOfAnalysisSpecimens("status-run", workflow, samples,
							Arrays.asList("Sample"), "SINGLE", null, null, admin, null, "status test");
					return analysis.getId();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});

		AnalysisStatus message = new AnalysisStatus();
		message.setDir(analysisDir.getAbsolutePath());
		message.setPid("4242");
		message.setPidStatus("started");
		Module module = new Module();
		module.setName("");
		module.setStatus("started");
		message.setModules(Arrays.asList(module));
		// Connects to the server's own broker URL, and the connection is closed in finally even
		// when send fails. A non-transacted session delivers on send without a commit.
		Connection connection = new ActiveMQConnectionFactory(server.getBrokerUrl()).createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(session.createQueue(IRServer.setting(
					IRServer.STATUS_QUEUE_SETTING, IRServer.DEFAULT_STATUS_QUEUE)));
			producer.send(session.createObjectMessage(message));
		} finally {
			connection.close();
		}

		Analysis updated = null;
		// Polls up to 100 times with 200 ms sleeps, about 20 seconds in all, until the pid is set.
		// Each read is a fresh transaction, so committed updates are seen. If the pid never
		// appears, the last read reaches the assertion with a null pid.
		for (int i = 0; i < 100; i++) {
			updated = inTransaction(new TransactionCallback<Analysis>() {
				public Analysis doInTransaction(TransactionStatus status) {
					try {
						return analysisDAO.getAnalysisById(analysisId);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			});
			if (updated.getPid() != null) {
				break;
			}
			Thread.sleep(200);
		}
		assertEquals("4242", updated.getPid());
		// The pidStatus started is expected to map to STARTED on the analysis and to RUNNING on
		// its container.
		assertEquals(Constants.AnalysisStatus.STARTED.getValue(), updated.getStatus());
		Container container = inTransaction(new TransactionCallback<Container>() {
			public Container doInTransaction(TransactionStatus status) {
				try {
					// get(0) takes the first container; this test created exactly one for the
					// analysis.
					return containerDAO.getContainerUsingAnalysisId(analysisId).get(0);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		assertEquals(Constants.ContainerStatus.RUNNING.getValue(), container.getStatus());
	}

	/**
	 * Checks two things before signing in for real: method security must refuse an anonymous
	 * setPassword, and a wrong password must fail. It then signs in, sets the password, and reads
	 * the resulting token back from the database.
	 */
	private static String signInAndGetToken() {
		ChangePassword change = new ChangePassword();
		change.setExistingPassword(ADMIN_PASSWORD);
		change.setNewPassword(ADMIN_PASSWORD);
		change.setRetypedNewPassword(ADMIN_PASSWORD);
		SecurePasswordService passwordService = server.getContext().getBean(SecurePasswordService.class);
		// Clearing the context makes the call anonymous. If setPassword returns normally, the test
		// fails.
		SecurityContextHolder.clearContext();
		try {
			passwordService.setPassword(change);
			fail("method security lets a caller in without signing in");
		} catch (AuthenticationCredentialsNotFoundException expected) {
		}

		SecurityHelper securityHelper = server.getContext().getBean(SecurityHelper.class);
		try {
			securityHelper.login(ADMIN, "not-the-password");
			fail("signed in with a wrong password");
		} catch (AuthenticationException expected) {
		}
		try {
			// The first sign-in against a fresh database may throw EulaNotAcceptedException. The
			// handler accepts the current agreement and signs in again; later calls skip the
			// handler.
			securityHelper.login(ADMIN, ADMIN_PASSWORD);
		} catch (EulaNotAcceptedException firstSignIn) {
			EulaService eulaService = server.getContext().getBean(EulaService.class);
			eulaService.accept(eulaService.get());
			securityHelper.login(ADMIN, ADMIN_PASSWORD);
		}
		// This succeeds only now, because the sign-in left an authenticated context.
		passwordService.setPassword(change);
		final UserDAO userDAO = server.getContext().getBean(UserDAO.class);
		// The token is read in its own transaction after setPassword, so the value stored by that
		// call is returned.
		String token = inTransaction(new TransactionCallback<String>() {
			public String doInTransaction(TransactionStatus status) {
				try {
					return userDAO.getUser(ADMIN).getAuthenticationToken();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		assertNotNull(token);
		return token;
	}

	private static <T> T inTransaction(TransactionCallback<T> work) {
		// Builds a new TransactionTemplate on every call. It commits when the callback returns,
		// rolls back on a runtime exception, and returns the callback's result.
		return new TransactionTemplate(server.getContext().getBean(PlatformTransactionManager.class)).execute(work);
	}

	private static TestServer.Answer post(String path, String token, String form) throws Exception {
		// The form string is sent as the POST body with the token passed along.
		return TestServer.call("POST", path, token, form);
	}
}
