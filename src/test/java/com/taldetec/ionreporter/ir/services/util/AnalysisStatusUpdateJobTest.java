/*
 * Runs the server's handling of pipeline status reports end to end against a running TestServer.
 * Each test first seeds an analysis and its container in one transaction through startedAnalysis.
 * It then sends reports either as JSON posted over HTTP (report, then post) or as an
 * AnalysisStatus object message on the JMS status queue. Finally it rereads the analysis and
 * container in fresh transactions to check status, progress, dates and stage. The folder path that
 * startedAnalysis returns is the dir every report carries, so seeding must come before any report.
 */
package com.taldetec.ionreporter.ir.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.Test;

import com.taldetec.ionreporter.server.IRServer;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ws.data.AnalysisStatus;
import com.taldetec.ngs.ws.data.Module;

/**
 * The status reports of an analysis pipeline, as the pipeline sends them: posted to
 * /wsVerRest/updateAnalysisStatus, or put on the status queue as a message. The analysis is one
 * that an analyzer has started (its records as the analyzer saves them, for the seeded
 * annotate-variants workflow whose one module is AnnotatorActor).
 */
public class AnalysisStatusUpdateJobTest {

	@Test
	public void reportsOverHttpTakeTheAnalysisFromRunningToCompleted() throws Exception {
		String[] ids = startedAnalysis();
		// The started report at 50 percent moves the analysis to STARTED with progress 50 and the
		// container to RUNNING. The reported module AnnotatorActor is stored under the module name
		// Variant Annotation.
		assertEquals(200, report(ids[2], "started", "started", 50));
		Analysis analysis = analysis(ids[0]);
		assertEquals(Constants.AnalysisStatus.STARTED.getValue(), analysis.getStatus());
		assertEquals(Integer.valueOf(50), analysis.getOverallProgress());
		assertEquals("Variant Annotation", analysis.getModuleStatuses().iterator().next().getModuleName());
		assertEquals(Constants.ContainerStatus.RUNNING.getValue(), container(ids[1]).getStatus());

		// The completed report at 100 sets the completion date and moves the container to
		// COMPLETED, at the review-variants stage with progress 100.
		assertEquals(200, report(ids[2], "completed", "completed", 100));
		analysis = analysis(ids[0]);
		assertEquals(Constants.AnalysisStatus.COMPLETED.getValue(), analysis.getStatus());
		assertNotNull(analysis.getCompletedOn());
		Container container = container(ids[1]);
		assertEquals(Constants.ContainerStatus.COMPLETED.getValue(), container.getStatus());
		assertEquals(Constants.ContainerStage.REVIEW_VARIANTS.getValue(), container.getStage());
		assertEquals(Integer.valueOf(100), container.getProgress());

		// a completed analysis keeps its status; reports of no analysis change nothing
		assertEquals(200, report(ids[2], "failed", "failed", 0));
		assertEquals(Constants.ContainerStatus.COMPLETED.getValue(), container(ids[1]).getStatus());
		assertEquals(200, report(ids[2] + "-none", "failed", "failed", 0));
		// A body that is not JSON is answered 500, while a well-formed report naming an unknown
		// folder still gets 200.
		assertEquals(500, post("not a status"));
	}

	@Test
	public void statusMessageOnTheQueueFailsTheAnalysis() throws Exception {
		String[] ids = startedAnalysis();
		AnalysisStatus status = new AnalysisStatus();
		status.setDir(ids[2]);
		// The pid 77 is asserted on the analysis at the end, which shows that the pid from a
		// queued report is stored.
		status.setPid("77");
		status.setPidStatus("failed");
		Module module = new Module();
		module.setName("");
		module.setStatus("failed");
		status.setModules(Arrays.asList(module));
		// A plain ActiveMQ connection to the test broker sends the status as an ObjectMessage
		// through a non-transacted, auto-acknowledging session; the finally block closes the
		// connection even if the send throws.
		Connection connection = new ActiveMQConnectionFactory(TestServer.get().getBrokerUrl()).createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createProducer(session.createQueue(IRServer.setting(IRServer.STATUS_QUEUE_SETTING,
					IRServer.DEFAULT_STATUS_QUEUE))).send(session.createObjectMessage(status));
		} finally {
			connection.close();
		}
		// Queue delivery is handled apart from this thread, so the test polls up to 100 times with
		// 100 ms sleeps, about 10 seconds in all, and stops early once the container reads FAILED.
		for (int i = 0; i < 100 && !Constants.ContainerStatus.FAILED.getValue().equals(container(ids[1]).getStatus()); i++) {
			Thread.sleep(100);
		}
		assertEquals(Constants.ContainerStatus.FAILED.getValue(), container(ids[1]).getStatus());
		Analysis analysis = analysis(ids[0]);
		assertEquals(Constants.AnalysisStatus.FAILED.getValue(), analysis.getStatus());
		assertEquals("77", analysis.getPid());
		assertNotNull(analysis.getFailedOn());
	}

	/** Posts the pipeline's report of its module AnnotatorActor; returns the HTTP status. */
	private static int report(String dir, String pidStatus, String moduleStatus, int percentage) throws Exception {
		// The JSON is built by hand: the dir, pid status, module status and percentage vary, while
		// pid 42 and the single module AnnotatorActor are fixed.
		String json = "{\"dir\":\"" + dir + "\",\"pid\":\"42\",\"pidStatus\":\"" + pidStatus
				+ "\",\"modules\":[{\"name\":\"AnnotatorActor\",\"status\":\"" + moduleStatus + "\",\"percentage\":"
				+ percentage + "}]}";
		return post(json);
	}

	/**
	 * Returns only the response code; the response body is never read, and the connection is
	 * dropped once the code is known.
	 */
	private static int post(String json) throws Exception {
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(TestServer.get().getUrl()
				+ "rest/wsVerRest/updateAnalysisStatus").openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		http.getOutputStream().write(json.getBytes("UTF-8"));
		int status = http.getResponseCode();
		http.disconnect();
		return status;
	}

	/** An analysis and its container as the analyzer saves them: analysis id, container id, folder. */
	private static String[] startedAnalysis() {
		// The nanoTime suffix gives each call its own folder. Reports give this folder as dir, and
		// the analysis's file path is its outputs subfolder.
		final File dir = new File(VersionConstant.getWorkDir(), "status-" + System.nanoTime());
		return TestServer.inTransaction(new Callable<String[]>() {
			public String[] call() throws Exception {
				ContainerDAO containerDAO = TestServer.bean(ContainerDAO.class);
				User admin = containerDAO.getById(User.class, TestServer.ADMIN_ID);
				GRWorkflow workflow = TestServer.bean(WorkflowDAO.class).getWorkflowById("workflow-annotate-variants-single-sample");
				Analysis analysis = new Analysis();
				analysis.setName(dir.getName());
				analysis.setWorkflow(workflow.getId());
				analysis.setAppVersion(workflow.getAppVersion());
				analysis.setStatus(Constants.AnalysisStatus.NOTSTARTED.getValue());
				analysis.setFilePath(new File(dir, "outputs").getAbsolutePath());
				// The specimen id sample-<folder name> is mapped here so that getAnalysisSpecimen
				// below can find the analysis's specimen by the same id when the container is
				// built.
				analysis.setMappedSpecimenIds(new HashSet<String>(Arrays.asList("sample-" + dir.getName())));
				// The analysis must be saved before the container is created, because the specimen
				// lookup and the returned array both need its id.
				TestServer.bean(AnalysisDAO.class).saveAnalysis(analysis, admin.getId());
				Container container = containerDAO.createContainerOfAnalysisSpecimens(dir.getName(), workflow,
						Arrays.asList(containerDAO.getAnalysisSpecimen(analysis.getId(), "sample-" + dir.getName())),
						Collections.singletonList("Self"), "SELF", null, null, admin, null, "status reports");
				// The order analysis id, container id, folder path is what the tests index as
				// ids[0], ids[1] and ids[2].
				return new String[] { analysis.getId(), container.getId(), dir.getAbsolutePath() };
			}
		});
	}

	private static Analysis analysis(final String id) {
		return TestServer.inTransaction(new Callable<Analysis>() {
			public Analysis call() throws Exception {
				Analysis analysis = TestServer.bean(AnalysisDAO.class).getAnalysisById(id);
				// Reading the size inside the transaction loads the module statuses, so the tests
				// can iterate them after the transaction has ended.
				analysis.getModuleStatuses().size();
				return analysis;
			}
		});
	}

	/**
	 * Each call rereads the container in its own transaction, so each check sees what the server
	 * has written since the last one.
	 */
	private static Container container(final String id) {
		return TestServer.inTransaction(new Callable<Container>() {
			public Container call() throws Exception {
				return TestServer.bean(ContainerDAO.class).getContainerById(id);
			}
		});
	}
}
