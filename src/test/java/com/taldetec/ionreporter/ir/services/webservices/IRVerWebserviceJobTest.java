/*
 * Exercises the /wsVerRest endpoints over HTTP against a running TestServer in three independent
 * tests. checkedOutContainer seeds data in one transaction by saving an analysis and a checked-out
 * container. Requests go out through TestServer.call, which returns an Answer with status and
 * body, or through postJson and open where a raw JSON body or extra headers are needed. After each
 * request, the container is reread through container, so the checks see what the endpoints wrote.
 */
package com.taldetec.ionreporter.ir.services.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.server.TestServer.Answer;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;

/**
 * /wsVerRest over HTTP: an instrument posts an analysis's status, asks for the samples of containers
 * in given statuses, checks its containers back in and reads files; the cost of a factory workflow
 * is found for every organization, and that of a workflow with a paid plugin for the signed-in caller.
 * (The cost of the organization's own workflows: IRServerTest.)
 */
public class IRVerWebserviceJobTest {

	/**
	 * The service path relative to the server URL, used as the prefix of every request in the
	 * class.
	 */
	private static final String WS = "rest/wsVerRest/";

	@Test
	public void statusUpdateThenSamplesOfContainerStatusThenCheckIn() throws Exception {
		// A base-36 nanoTime makes the name unique per run, and replacing 0 with z means the name
		// never contains the character 0.
		String sample = "wsSample" + Long.toString(System.nanoTime(), 36).replace('0', 'z');
		File analysisDir = new File(VersionConstant.getWorkDir(), "ws-" + sample);
		final String containerId = checkedOutContainer(sample, analysisDir);
		String token = TestServer.adminToken();

		// Any backslash in the folder path is doubled so it survives as a JSON escape. The dir is
		// the folder whose outputs subfolder is the seeded analysis's file path.
		String started = "{\"dir\":\"" + analysisDir.getAbsolutePath().replace("\\", "\\\\")
				+ "\",\"pid\":\"77\",\"pidStatus\":\"started\",\"modules\":[{\"name\":\"\",\"status\":\"started\"}]}";
		assertEquals(200, postJson("updateAnalysisStatus", started));
		// The malformed body between the started report and the status check is rejected with 500,
		// and the container stays RUNNING from the started report.
		assertEquals(500, postJson("updateAnalysisStatus", "{not json"));
		assertEquals(Constants.ContainerStatus.RUNNING.getValue(), container(containerId).getStatus());

		// With the container RUNNING, a statuses value that includes RUNNING returns the sample,
		// COMPLETED alone does not, and an empty value is answered 500.
		Answer ids = TestServer.call("POST", WS + "getSpecimensIdsForContainerStatus", token, "statuses=COMPLETED0RUNNING");
		assertEquals(ids.body, 200, ids.status);
		assertTrue(ids.body, ids.body.contains(sample));
		assertFalse(TestServer.call("POST", WS + "getSpecimensIdsForContainerStatus", token, "statuses=COMPLETED").body
				.contains(sample));
		assertEquals(500, TestServer.call("POST", WS + "getSpecimensIdsForContainerStatus", token, "statuses=").status);
		// Without a token the service answers 201 with a message body rather than an error code,
		// so the test checks both.
		Answer anonymous = TestServer.call("POST", WS + "getSpecimensIdsForContainerStatus", null, "statuses=RUNNING");
		assertEquals(201, anonymous.status);
		assertEquals("No authentication information available", anonymous.body);

		// A token that matches no user gives 201 and leaves the container checked out.
		assertEquals(201, TestServer.call("POST", WS + "resetContainerToCheckedinState", "no-such-user", "organizationId=").status);
		assertTrue(container(containerId).getCheckedOut());
		// the user id is taken where no token matches
		assertEquals(200, TestServer.call("POST", WS + "resetContainerToCheckedinState", TestServer.ADMIN_ID,
				"organizationId=").status);
		Container checkedIn = container(containerId);
		// Check-in clears both the checked-out flag and the user who held the container.
		assertFalse(checkedIn.getCheckedOut());
		assertEquals(null, checkedIn.getCheckedOutBy());
	}

	@Test
	public void fileWholeHeadersOnlyOrByteRange() throws Exception {
		// Each run writes into its own folder under the work directory, so files from earlier runs
		// cannot affect the answers.
		File dir = new File(VersionConstant.getWorkDir(), "ws-files-" + System.nanoTime());
		File file = new File(dir, "notes.txt");
		FileUtils.writeStringToFile(file, "0123456789", StandardCharsets.UTF_8);
		String path = WS + "getFile?filePath=" + URLEncoder.encode(file.getAbsolutePath(), "UTF-8");
		String token = TestServer.adminToken();

		assertEquals("0123456789", TestServer.call("GET", path, token, null).body);
		// HEAD returns headers only, and Content-Length 10 matches the ten characters written.
		HttpURLConnection head = open("HEAD", path, token, null);
		assertEquals(200, head.getResponseCode());
		assertEquals("10", head.getHeaderField("Content-Length"));
		// The range bytes=2-5 is inclusive at both ends: offsets 2 to 5 of 0123456789 give 2345,
		// four bytes, and the answer is still 200.
		HttpURLConnection range = open("GET", path, token, "bytes=2-5");
		assertEquals(200, range.getResponseCode());
		assertEquals("2345", IOUtils.toString(range.getInputStream(), StandardCharsets.UTF_8));
		// The literal token ir-igv is accepted in place of a user token.
		assertEquals("0123456789", TestServer.call("GET", path, "ir-igv", null).body);

		// With no token the answer is 201, as for the other endpoints; a missing file in the same
		// folder is 404 even with a token.
		assertEquals(201, TestServer.call("GET", path, null, null).status);
		assertEquals(404, TestServer.call("GET", path.replace("notes.txt", "none.txt"), token, null).status);
		// A file named like a genome file is served with no token at all.
		File genome = new File(dir, "hg19.genome");
		FileUtils.writeStringToFile(genome, "chr1\t249250621\n", StandardCharsets.UTF_8);
		assertEquals("chr1\t249250621\n", TestServer.call("GET",
				WS + "getFile?filePath=" + URLEncoder.encode(genome.getAbsolutePath(), "UTF-8"), null, null).body);

		// a file outside the server's folders is not served; a name that only ends like a public
		// file's is not public
		File outside = File.createTempFile("outside", ".txt");
		assertEquals(404, TestServer.call("GET", WS + "getFile?filePath="
				+ URLEncoder.encode(outside.getAbsolutePath(), "UTF-8"), token, null).status);
		FileUtils.copyFile(file, new File(dir, "notes.hg19.genome"));
		assertEquals(201, TestServer.call("GET", WS + "getFile?filePath="
				+ URLEncoder.encode(new File(dir, "notes.hg19.genome").getAbsolutePath(), "UTF-8"), null, null).status);
	}

	@Test
	public void factoryWorkflowCostForEveryOrganizationAndFixedAnswers() throws Exception {
		// The factory workflow Baseline Creation Template costs 0.0 for the administrator's
		// organization.
		Answer cost = TestServer.call("POST", WS + "getWorkflowCost", TestServer.adminToken(),
				"workflowName=Baseline+Creation+Template");
		assertEquals(cost.body, 200, cost.status);
		assertEquals(0.0, Double.parseDouble(cost.body), 0.0);

		// a workflow with a paid and a free plugin: their SKUs are read for the caller signed in by
		// the token; a local installation asks the billing server no price (nothing to pay)
		Set<Plugin> plugins = new HashSet<Plugin>();
		// Each pass writes a plugin folder under the apps root with its properties, description
		// and SKU files. The workflow refers to the plugin by id only, and both plugins name the
		// same SKU.
		for (String payOption : new String[] { "PayPerUse", "Free" }) {
			File app = new File(com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH, "apps/cost" + payOption);
			FileUtils.writeStringToFile(new File(app, "app.properties"), "name=Cost" + payOption
					+ "\ndescription=about.txt\npayOption=" + payOption + "\ninWorkflow=true\n", StandardCharsets.UTF_8);
			FileUtils.writeStringToFile(new File(app, "about.txt"), payOption + " plugin", StandardCharsets.UTF_8);
			FileUtils.writeStringToFile(new File(app, "sku.properties"), "sku.COST.lifeConsumptionSku=SKU-C\n"
					+ "consume.default=SKU-C:1\n", StandardCharsets.UTF_8);
			Plugin plugin = new Plugin();
			plugin.setId("cost" + payOption);
			plugins.add(plugin);
		}
		// The test signs in as the administrator before building and saving the workflow through
		// WorkflowService.
		TestServer.signInAsAdmin();
		Workflow workflow = CompletedAnalysis.newWorkflow("Cost " + System.nanoTime());
		// The modules are taken from getAllowedModules for the new workflow before the plugins are
		// attached and the workflow is saved.
		workflow.setModules(TestServer.bean(WorkflowService.class).getAllowedModules(workflow));
		workflow.setPlugins(plugins);
		TestServer.bean(WorkflowService.class).save(workflow);
		// The generated name contains spaces, so it is URL-encoded in the form body.
		cost = TestServer.call("POST", WS + "getWorkflowCost", TestServer.adminToken(),
				"workflowName=" + URLEncoder.encode(workflow.getName(), "UTF-8"));
		assertEquals(cost.body, 200, cost.status);
		assertEquals(0.0, Double.parseDouble(cost.body), 0.0);

		// written to answer a fixed status
		assertEquals("success", TestServer.call("POST", WS + "startAnalysis", null, "setId=s&containerName=c").body);
		assertEquals("success", TestServer.call("POST", WS + "getWorkflowNamesWithApplicationTypeWithAuth", null,
				"auth=a").body);
	}

	/** An analysis of one sample in its container of the administrator's folder, checked out by him. */
	private static String checkedOutContainer(final String sample, final File analysisDir) {
		return TestServer.inTransaction(new Callable<String>() {
			public String call() throws Exception {
				ContainerDAO containerDAO = TestServer.bean(ContainerDAO.class);
				User admin = containerDAO.getById(User.class, TestServer.ADMIN_ID);
				// The factory workflow is looked up by name within the version entity with id
				// version-ir44.
				GRWorkflow workflow = TestServer.bean(WorkflowDAO.class).getWorkflowByName("Baseline Creation Template",
						containerDAO.getById(Version.class, "version-ir44"), true);
				Analysis analysis = new Analysis();
				analysis.setName(sample);
				analysis.setWorkflow(workflow.getId());
				analysis.setFilePath(new File(analysisDir, "outputs").getAbsolutePath());
				// The specimen id equals the sample name; getAnalysisSpecimen uses it next, and
				// the statuses query in the test looks for it in its answer.
				analysis.setMappedSpecimenIds(new HashSet<String>(Collections.singleton(sample)));
				TestServer.bean(AnalysisDAO.class).saveAnalysis(analysis, admin.getId());
				Container container = containerDAO.createContainerOfAnalysisSpecimens(sample, workflow,
						Arrays.asList(containerDAO.getAnalysisSpecimen(analysis.getId(), sample)), Arrays.asList("Sample"),
						"SINGLE", null, null, admin, null, "web service test");
				// Checking the container out at its current stage is the state the
				// reset-to-checked-in request later undoes; the test asserts the flag is still set
				// before that request.
				containerDAO.checkOutContainer(container, admin, container.getStage());
				return container.getId();
			}
		});
	}

	/**
	 * Each call rereads the container in its own transaction, so each check sees the endpoints'
	 * latest writes.
	 */
	private static Container container(final String id) {
		return TestServer.inTransaction(new Callable<Container>() {
			public Container call() throws Exception {
				return TestServer.bean(ContainerDAO.class).getContainerById(id);
			}
		});
	}

	/**
	 * Unlike open, this sends no Authorization header. It returns only the response code and never
	 * reads the body.
	 */
	private static int postJson(String operation, String json) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(TestServer.get().getUrl() + WS + operation).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
		return http.getResponseCode();
	}

	/**
	 * No request is sent here: it goes out when the caller first asks for the response code or a
	 * stream, so headers can be set up to then. A null range means no Range header.
	 */
	private static HttpURLConnection open(String method, String path, String token, String range) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(TestServer.get().getUrl() + path).openConnection();
		http.setRequestMethod(method);
		http.setRequestProperty("Authorization", token);
		if (range != null) {
			http.setRequestProperty("Range", range);
		}
		return http;
	}
}
