/*
 * Runs analyses through AnalysisService as the signed-in admin, with the service bean fetched and
 * CompletedAnalysis.reportStatusToTestServer called before each test. The first test starts from
 * the analysis CompletedAnalysis has already run. It checks that analysis's final state, its
 * search results and the variants in its results bundle, then launches a second analysis from a
 * new workflow and sample, waits for it to complete and deletes it in a batch. The other tests
 * launch from an uploaded batch CSV, send an analysis back from report generation, and check that
 * launches are refused with the expected validation codes or payment exception. Names carry
 * System.nanoTime so that repeated runs against the same server do not collide.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.springframework.data.domain.PageRequest;

import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisSearchCriteria.AnalysisSearchOption;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.IRFileTransferService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysesAction;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStage;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.PaymentAccountMissingException;
import com.taldetec.ionreporter.common.services.FileTransferService;
import com.taldetec.ionreporter.common.services.model.AuditLogEvent;
import com.taldetec.ionreporter.ir.services.model.impl.BatchAnalysisFileImpl;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestSamples;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.Container;

/**
 * Analyses as users run them through AnalysisService: a VCF sample launched with an
 * annotate-variants workflow (no paid plugins: no payment), run by the installation's pipeline
 * until it reports the analysis completed, then found, its results downloaded, and deleted in a
 * batch; and the rules of launching one.
 */
public class AnalysisServiceJobTest {

	private AnalysisService analysisService;

	/**
	 * Sign-in comes first, so the bean lookup and the status call run with the admin signed in.
	 */
	@Before
	public void signIn() {
		TestServer.signInAsAdmin();
		analysisService = TestServer.bean(AnalysisService.class);
		CompletedAnalysis.reportStatusToTestServer();
	}

	@Test
	public void launchedAnalysisCompletesWithItsVariantsAndIsFoundAndDeleted() throws Exception {
		Analysis analysis = new Analysis();
		analysis.setId(CompletedAnalysis.id());
		// findOne reloads the analysis by id; the Analysis built above carries nothing but that
		// id.
		analysis = analysisService.findOne(analysis);
		assertEquals(AnalysisStatus.SUCCESSFUL, analysis.getStatus());
		assertEquals(AnalysisStage.VARIANT_REVIEW, analysis.getStage());
		// A finished analysis must report status SUCCESSFUL, progress 100 and the variant review
		// stage.
		assertEquals(100, analysis.getProgress());
		// A search by its name under COMPLETED must return exactly this one id, because the lists
		// are compared whole; the same name under RUNNING must return nothing.
		assertEquals(Arrays.asList(analysis.getId()), ids(search(analysis.getName(), AnalysisSearchOption.COMPLETED)));
		assertEquals(0, search(analysis.getName(), AnalysisSearchOption.RUNNING).size());
		assertTrue(analysisService.getFilterOptions().contains(AnalysisSearchOption.COMPLETED));

		// The variants table of the results bundle, or an empty string if the bundle has no
		// -full.tsv entry.
		String variants = variantsOfResultsBundle(analysis);
		for (String[] variant : CompletedAnalysis.VARIANTS) {
			// Each expected variant must appear as chromosome:position, then SNV, then the third
			// and fourth fields of its VARIANTS row, all tab-separated. A row whose first two
			// fields are chr7 and 55259515 must appear as "chr7:55259515\tSNV\t" followed by its
			// other two fields.
			assertTrue(variants, variants.contains(variant[0] + ":" + variant[1] + "\tSNV\t" + variant[2] + "\t" + variant[3]));
		}

		// A separate analysis is launched and deleted, so the shared completed analysis stays in
		// place for the other tests.
		Analysis other = CompletedAnalysis.launch("Deleted" + System.nanoTime(),
				CompletedAnalysis.saveWorkflow("Deleted workflow " + System.nanoTime()),
				CompletedAnalysis.saveSample("Deleted sample " + System.nanoTime(), CompletedAnalysis.writeVcf("deleted")));
		// The wait is given FAILED as well as COMPLETED, and the status it returns must be
		// COMPLETED, so a failed run fails this assertion.
		assertEquals(Constants.ContainerStatus.COMPLETED.getValue(), CompletedAnalysis.awaitStatus(other.getId(),
				Constants.ContainerStatus.COMPLETED.getValue(), Constants.ContainerStatus.FAILED.getValue()));
		Analyses analyses = new Analyses();
		analyses.add(analysisService.findOne(other));
		// The batch actions are compared as an ordered list: delete, share, export.
		assertEquals(Arrays.asList(AnalysesAction.DELETE, AnalysesAction.SHARE, AnalysesAction.EXPORT),
				analysisService.getBatchActions(analyses));
		// The delete is a batch call, and its first item result must be a success.
		assertTrue(analysisService.delete(analyses).getResults().get(0) instanceof BatchResult.ItemSuccessfulResult);
		// Deletion is confirmed by waiting for the DELETED status; after that, a search with ANY
		// must find nothing under the name.
		assertEquals(Constants.ContainerStatus.DELETED.getValue(), CompletedAnalysis.awaitStatus(other.getId(),
				Constants.ContainerStatus.DELETED.getValue()));
		assertEquals(0, search(other.getName(), AnalysisSearchOption.ANY).size());
	}

	/** The analyses of an uploaded batch file (one row a group of samples) are launched together. */
	@Test
	public void launchesTheAnalysesOfABatchFile() throws Exception {
		// One nanoTime suffix is shared by the workflow, sample and file names, so the CSV row can
		// refer to them.
		String unique = Long.toString(System.nanoTime());
		CompletedAnalysis.saveWorkflow("BatchWorkflow" + unique);
		CompletedAnalysis.saveSample("BatchSample" + unique, CompletedAnalysis.writeVcf("batch" + unique));
		// The header has six columns. The row has a trailing comma after the sample name, which
		// leaves the sixth field, Plugins, empty, so the row also has six fields.
		byte[] csv = ("Workflow Application Type,Workflow Name,Workflow Version,Ion Default Workflow,Samples,Plugins\n"
				+ "SINGLE,BatchWorkflow" + unique + ",4.4,no,BatchSample" + unique + ",\n").getBytes(StandardCharsets.UTF_8);
		// This object carries only the name and length for the upload. The second object, holding
		// only the returned id, is the one process reads.
		BatchAnalysisFileImpl file = new BatchAnalysisFileImpl();
		file.setName("batch" + unique + ".csv");
		file.setLength(csv.length);
		BatchAnalysisFileImpl uploaded = new BatchAnalysisFileImpl();
		uploaded.setId((String) TestServer.bean(FileTransferService.class).upload(file, new ByteArrayInputStream(csv)).getId());
		// process returns one result per CSV row, each holding an analysis that is not yet
		// launched; one row gives one result.
		List<BatchResult.ItemResult<Analysis>> rows = analysisService.process(uploaded).getResults();
		assertEquals(1, rows.size());
		// a row with more fields than the header has columns makes the file invalid
		byte[] extraField = (new String(csv, StandardCharsets.UTF_8).trim() + "Plugin A,Plugin B\n")
				.getBytes(StandardCharsets.UTF_8);
		// The trim drops the row's final newline, so "Plugin A" fills the Plugins column and
		// "Plugin B" becomes a seventh field against six columns.
		BatchAnalysisFileImpl extraFile = new BatchAnalysisFileImpl();
		extraFile.setName("extra" + unique + ".csv");
		extraFile.setLength(extraField.length);
		final BatchAnalysisFileImpl extra = new BatchAnalysisFileImpl();
		extra.setId((String) TestServer.bean(FileTransferService.class).upload(extraFile, new ByteArrayInputStream(extraField)).getId());
		// Refusals.errorCode runs the call and returns the code it failed with; extra is final so
		// the anonymous class can use it.
		assertEquals(EConstant.csvFileExceptions.INVALID_CSV_FILE.getValue(), Refusals.errorCode(new Refusals.Call() {
			public void run() {
				analysisService.process(extra);
			}
		}));
		Analyses analyses = new Analyses();
		analyses.add(rows.get(0).getItem());
		// launch takes the group of analyses and returns those it launched; with one analysis in
		// the group, the first launched is the only one.
		final Analysis launched = analysisService.launch(analyses, new AnalysisInvoice()).iterator().next();
		assertEquals(Constants.ContainerStatus.COMPLETED.getValue(), CompletedAnalysis.awaitStatus(launched.getId(),
				Constants.ContainerStatus.COMPLETED.getValue(), Constants.ContainerStatus.FAILED.getValue()));

		// sent to report generation by the administrator, then back to variant review, which the
		// audit log tells
		TestServer.inTransaction(new Callable<Void>() {
			// The stage and the analyze role user are set on the container through the DAO inside
			// a transaction, so the changes are saved before sendBack reads the analysis.
			public Void call() throws Exception {
				Container container = TestServer.bean(ContainerDAO.class).getContainerById(launched.getId());
				container.setStage(Constants.ContainerStage.FILTER_VARIANTS.getValue());
				container.setAnalyzeRoleUser(TestServer.ADMIN_ID);
				return null;
			}
		});
		// The effect of sendBack is checked only through the audit log descriptions read below.
		analysisService.sendBack(launched);
		List<String> events = new ArrayList<String>();
		for (AuditLogEvent event : analysisService.getAuditLog(launched).getEvents()) {
			events.add(event.getDescription());
		}
		// The list of descriptions is the failure message, so a missing event shows what the log
		// held instead.
		assertTrue(events.toString(), events.contains("Report generation ended; back to variant review."));
	}

	/**
	 * A launch needs samples and a name not in use; an annotation workflow takes VCF files only. A
	 * paid plugin is billed in a cloud deployment, where an account without payment account is
	 * refused.
	 */
	@Test
	public void launchFollowsTheSampleNameAndPaymentRules() throws Exception {
		// One workflow and one VCF sample are shared by the refusal cases in this test.
		Workflow workflow = CompletedAnalysis.saveWorkflow("Launch rules " + System.nanoTime());
		String sample = CompletedAnalysis.saveSample("Launch rules " + System.nanoTime(), CompletedAnalysis.writeVcf("rules"));
		Analysis noSamples = new Analysis();
		noSamples.setName("NoSamples" + System.nanoTime());
		noSamples.setWorkflow(workflow);
		// An analysis with a name and a workflow but no samples must be refused. assertRefused
		// requires the code to be among the validation codes, not to be the only one.
		assertRefused(EConstant.AnalysisSpecificException.NO_SPECIMENS_SELECTED.getValue(), noSamples);
		// Reusing the completed analysis's name triggers the rule that names are not used twice.
		assertRefused(EConstant.AnalysisSpecificException.ANALYSIS_WITH_GIVEN_NAME_ALREADY_EXISTS.getValue(),
				CompletedAnalysis.newAnalysis(CompletedAnalysis.get().getName(), workflow, sample));
		// A sample written as rules.bam with the content "BAM" must fail VCF validation under this
		// workflow.
		String bamSample = CompletedAnalysis.saveSample("Bam sample " + System.nanoTime(), TestSamples.write("rules.bam", "BAM"));
		assertRefused(EConstant.AnalysisSpecificException.VCF_VALIDATION_FAILURE.getValue(),
				CompletedAnalysis.newAnalysis("Bam" + System.nanoTime(), workflow, bamSample));

		// A plugin folder with app.properties and sku.properties is written under the version root
		// to make a pay-per-use plugin that appears in workflows; the finally block deletes it.
		File app = new File(com.taldetec.ngs.ver.util.VersionConstant.BIOSCOPEROOT_VERSION_PATH, "apps/paidplugin");
		FileUtils.writeStringToFile(new File(app, "app.properties"), "name=Paid\npayOption=PayPerUse\ninWorkflow=true\n",
				StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(app, "sku.properties"),
				"sku.PAID.lifeConsumptionSku=SKU-1\nsku.PAID.description=Paid run\nconsume.default=SKU-1:1\n", StandardCharsets.UTF_8);
		Analysis paid = CompletedAnalysis.newAnalysis("Paid" + System.nanoTime(), workflow, sample);
		Plugin plugin = new Plugin();
		plugin.setId("paidplugin");
		paid.setPlugins(Collections.singleton(plugin));
		// The billing settings file is switched to a cloud deployment by text replacement. It is
		// read and written as ISO-8859-1, the encoding of properties files, and the finally block
		// writes the original text back.
		File billing = new File(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH,
				"server/comergent_service.properties");
		String local = FileUtils.readFileToString(billing, StandardCharsets.ISO_8859_1);
		FileUtils.writeStringToFile(billing, local.replace("IsCloudDeployment=false", "IsCloudDeployment=true"),
				StandardCharsets.ISO_8859_1);
		try {
			// The launch must throw PaymentAccountMissingException. The finally block restores the
			// settings and removes the plugin whether the launch throws or returns.
			analysisService.launch(paid, new AnalysisInvoice());
			fail("launched a paid plugin without payment");
		} catch (PaymentAccountMissingException expected) {
		} finally {
			FileUtils.writeStringToFile(billing, local, StandardCharsets.ISO_8859_1);
			FileUtils.deleteDirectory(app);
		}
		// After the refused launch, no analysis with that name exists.
		assertEquals(0, search(paid.getName(), AnalysisSearchOption.ANY).size());
	}

	@Test
	public void launchWithoutAWorkflowIsRefusedForTheMissingWorkflow() throws Exception {
		// The sample is valid and only the workflow, passed as null to newAnalysis, is missing.
		String sample = CompletedAnalysis.saveSample("No workflow " + System.nanoTime(), CompletedAnalysis.writeVcf("noworkflow"));
		assertRefused(EConstant.AnalysisSpecificException.NO_WORKFLOW_SELECTED.getValue(),
				CompletedAnalysis.newAnalysis("NoWorkflow" + System.nanoTime(), null, sample));
	}

	/**
	 * The launch must throw ValidationException containing the code among those
	 * WorkflowServiceJobTest.codes extracts. Any other exception propagates and fails the test.
	 */
	private void assertRefused(String code, Analysis analysis) {
		try {
			analysisService.launch(analysis, new AnalysisInvoice());
			fail("launched " + analysis.getName());
		} catch (ValidationException e) {
			assertTrue(WorkflowServiceJobTest.codes(e).toString(), WorkflowServiceJobTest.codes(e).contains(code));
		}
	}

	/**
	 * Only the first page of ten is read; the names searched for are unique, so one page is
	 * enough.
	 */
	private List<Analysis> search(String text, AnalysisSearchOption option) {
		AnalysisSearchCriteria criteria = new AnalysisSearchCriteria();
		criteria.setSearchText(text);
		criteria.setOption(option);
		return analysisService.findByCriteria(criteria, new PageRequest(0, 10)).getContent();
	}

	/** The variants table (…-full.tsv) of the analysis's results bundle, downloaded. */
	private String variantsOfResultsBundle(Analysis analysis) throws Exception {
		// The ZipInputStream reads the entries in order, and the first entry whose name ends in
		// -full.tsv is returned as text. If no entry matches, the method returns "".
		ZipInputStream zip = new ZipInputStream(TestServer.bean(IRFileTransferService.class).download(
				analysisService.getResultsBundle(analysis)));
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				if (entry.getName().endsWith("-full.tsv")) {
					// ZipInputStream reports end of data at the boundary of the current entry, so
					// this reads only the variants table and not the rest of the bundle.
					return IOUtils.toString(zip, StandardCharsets.UTF_8);
				}
			}
		} finally {
			zip.close();
		}
		return "";
	}

	/**
	 * Keeps the order of the search results, which the list comparison in the first test depends
	 * on.
	 */
	private static List<String> ids(List<Analysis> analyses) {
		List<String> ids = new ArrayList<String>();
		for (Analysis analysis : analyses) {
			ids.add(analysis.getId());
		}
		return ids;
	}
}
