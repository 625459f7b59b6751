package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.MetagenomicsResultService;
import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisInvoice;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType.SpecimenRelationship;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestSamples;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;

/**
 * The result page of a metagenomics analysis, and result resources of an analysis (the pages of a
 * metagenomics result and the files they link) handed out as downloadable files when they lie in
 * the analysis folder; the metagenomics result page of an analysis of another kind is refused.
 */
public class MetagenomicsResultJobTest {

	static final String METAGENOMICS = "reference-file-metagenomics";

	/**
	 * A metagenomics analysis of two samples' BAM files on the seeded metagenomics workflow and a
	 * database of two sequences: the pipeline counts each sample's reads by the one
	 * database sequence that holds them, and the service hands out the result page.
	 */
	@Test
	public void metagenomicsAnalysisHandsOutItsResultPage() throws Exception {
		TestServer.signInAsAdmin();
		final String name = "Metagenomics" + System.nanoTime();
		final File database = TestSamples.write(name + ".fasta", ">TaxonA\nACGTACGTAAGG\n>TaxonB\nTTGGGCCCTTTAC\n");
		// the seeded metagenomics reference, pointed at this database
		TestServer.inTransaction(new Callable<Void>() {
			public Void call() throws Exception {
				TestServer.bean(ReferenceFileDAO.class).getReferenceFileById(METAGENOMICS).setFilePath(database.getPath());
				return null;
			}
		});
		// the seeded factory workflow, which the seed links to that reference
		Workflow workflow = new Workflow();
		workflow.setId("workflow-metagenomics-multi-sample");
		Analysis analysis = CompletedAnalysis.newAnalysis(name, TestServer.bean(WorkflowService.class).findOne(workflow), CompletedAnalysis
				.saveSample(name + " one", TestSamples.bam(name + "1.bam", "one", "ACGTACGTAA", "GGGCCCTTTA", "TTTTTTTTTT")));
		SpecimenGroupRelationship first = analysis.getSpecimenGroup().getMembers().iterator().next();
		SpecimenGroupRelationship second = new SpecimenGroupRelationship();
		second.setSpecimen(new Specimen());
		second.getSpecimen().setId(CompletedAnalysis.saveSample(name + " two", TestSamples.bam(name + "2.bam", "two", "GGGCCCTTTA")));
		first.setRole(SpecimenRelationship.NONE);
		second.setRole(SpecimenRelationship.NONE);
		analysis.getSpecimenGroup().setGroupType(SpecimenGroupType.MULTI);
		analysis.getSpecimenGroup().setMembers(new HashSet<SpecimenGroupRelationship>(Arrays.asList(first, second)));
		CompletedAnalysis.reportStatusToTestServer();
		Analysis launched = TestServer.bean(AnalysisService.class).launch(analysis, new AnalysisInvoice());
		assertEquals(Constants.ContainerStatus.COMPLETED.getValue(), CompletedAnalysis.awaitStatus(launched.getId(),
				Constants.ContainerStatus.COMPLETED.getValue(), Constants.ContainerStatus.FAILED.getValue()));

		MetagenomicsResultService service = TestServer.bean(MetagenomicsResultService.class);
		File page = new File(service.getMetagenomicsResultResourcePath(launched));
		String html = FileUtils.readFileToString(page, StandardCharsets.UTF_8);
		int one = html.indexOf("<th>" + name + " one</th>") < html.indexOf("<th>" + name + " two</th>") ? 1 : 2;
		for (String[] row : new String[][] { { "TaxonA", "1", "0" }, { "TaxonB", "1", "1" }, { "Unclassified", "1", "0" },
				{ "Reads", "3", "1" } }) {
			assertTrue(html, html.contains("<td>" + row[0] + "</td><td>" + row[one] + "</td><td>" + row[3 - one] + "</td>"));
		}
		assertEquals(page.length(), service.getResultResource(launched, page.getPath()).getLength());
	}

	@Test
	public void resultResourcesInTheAnalysisFolderAreHandedOut() throws Exception {
		final Analysis analysis = CompletedAnalysis.get();
		final MetagenomicsResultService service = TestServer.bean(MetagenomicsResultService.class);
		final String outputs = outputs(analysis);
		File result = new File(new File(outputs).getParentFile(), "outputs/result.txt");
		com.taldetec.ionreporter.common.services.model.File resource = service.getResultResource(analysis, result.getPath());
		assertEquals("result.txt", resource.getName());
		assertEquals(result.length(), resource.getLength());

		assertEquals("30104", Refusals.errorCode(
				() -> service.getResultResource(analysis, new File(outputs, "../../../../etc/passwd").getPath())));
		assertEquals("34401", Refusals.errorCode(() -> service.getMetagenomicsResultResourcePath(analysis)));
	}

	/** The output folder of the analysis's primary analysis. */
	private static String outputs(final Analysis analysis) {
		return TestServer.inTransaction(new Callable<String>() {
			public String call() throws Exception {
				return TestServer.bean(ContainerDAO.class).getPrimaryAnalysis(analysis.getId()).getFilePath();
			}
		});
	}
}
