package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.data.domain.PageRequest;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisReportService;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.IRFileTransferService;
import com.pelrotra.iontorrent.ionreporter.ir.services.VariantAnnotationsSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStage;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BaseVariantAnnotationsResultsSummary.VariantGroup;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FinalReportTemplate;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCSpecimenMetrics;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SingleAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Variant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantAnnotations;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.common.Constants;

/**
 * Final and QC reports of an analysis, as a signed-in user makes them: the analysis of a workflow
 * with the default final report template, its report previewed with the variants selected,
 * published (which locks the analysis) and its PDF read back; the QC report and metrics of its
 * sample. Publishing locks the analysis, so this test makes its own one.
 */
public class AnalysisReportJobTest {

	private static Analysis analysis;

	private static AnalysisReport published;

	/** An analysis of a workflow with the default final report template, completed; made once. */
	private static synchronized Analysis reportedAnalysis() throws Exception {
		if (analysis == null) {
			TestServer.signInAsAdmin();
			CompletedAnalysis.reportStatusToTestServer();
			String name = "Reported" + System.nanoTime();
			WorkflowService workflows = TestServer.bean(WorkflowService.class);
			Workflow workflow = CompletedAnalysis.newWorkflow(name + " workflow");
			workflow.setModules(workflows.getAllowedModules(workflow));
			FinalReportTemplate template = new FinalReportTemplate();
			template.setId("report-template-default");
			workflow.setReportTemplate(template);
			String sample = CompletedAnalysis.saveSample(name + " sample", CompletedAnalysis.writeVcf(name));
			String id = CompletedAnalysis.launch(name, workflows.save(workflow), sample).getId();
			assertEquals(Constants.ContainerStatus.COMPLETED.getValue(), CompletedAnalysis.awaitStatus(id,
					Constants.ContainerStatus.COMPLETED.getValue(), Constants.ContainerStatus.FAILED.getValue()));
			analysis = new Analysis();
			analysis.setId(id);
		}
		return analysis;
	}

	/** The variants of the reported analysis, all selected for the report. */
	private static List<Variant> variants() throws Exception {
		VariantAnnotationsSearchCriteria criteria = new VariantAnnotationsSearchCriteria();
		criteria.setGroup(VariantGroup.DEFAULT);
		List<Variant> variants = new ArrayList<Variant>();
		for (VariantAnnotations variant : TestServer.bean(AnalysisService.class)
				.findVariantAnnotationsByCriteria(reportedAnalysis(), criteria, new PageRequest(0, 10)).getPage()) {
			variants.add(variant.getVariant());
		}
		return variants;
	}

	/** Its final report, previewed and published (which locks the analysis) once. */
	private static synchronized AnalysisReport publishedReport() throws Exception {
		if (published == null) {
			TestServer.signInAsAdmin();
			AnalysisReport preview = TestServer.bean(AnalysisService.class).preview(reportedAnalysis(), variants());
			assertEquals(AnalysisReportStatus.DRAFT_PREVIEW, preview.getStatus());
			published = TestServer.bean(AnalysisReportService.class).publish(preview);
		}
		return published;
	}

	/** The text of a report file, downloaded as the user downloads it. */
	private static String text(com.taldetec.ionreporter.common.services.model.File pdf) throws Exception {
		PdfReader reader = new PdfReader(TestServer.bean(IRFileTransferService.class).download(pdf));
		try {
			StringBuilder text = new StringBuilder();
			for (int page = 1; page <= reader.getNumberOfPages(); page++) {
				text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
			}
			return text.toString();
		} finally {
			reader.close();
		}
	}

	@Test
	public void finalReportIsPublishedWithTheSelectedVariantsAndItsFileMade() throws Exception {
		TestServer.signInAsAdmin();
		AnalysisService analyses = TestServer.bean(AnalysisService.class);
		AnalysisReport published = publishedReport();
		assertEquals(AnalysisReportStatus.PUBLISHED_AND_LOCKED, published.getStatus());
		assertEquals(3, published.getVariants().size());
		// reported by descending chromosome number, then position
		List<String> loci = new ArrayList<String>();
		for (ReportedVariant reported : published.getReportedVariantsSection().getReportedVariants()) {
			loci.add(((SingleAnnotationValue) reported.getLocus().getValues().get(0)).getAsDisplayableString());
		}
		assertEquals(Arrays.asList("chr17:7577120", "chr7:55259515", "chr1:11181327"), loci);

		AnalysisReportFile file = TestServer.bean(AnalysisReportService.class).getAnalysisReportFile(published);
		String pdf = text(file);
		for (String[] variant : CompletedAnalysis.VARIANTS) {
			assertTrue(variant[4] + " in " + pdf, pdf.contains(variant[4]));
		}
		// a published analysis is locked: its report is not previewed again
		assertEquals(AnalysisStage.REPORT_PUBLISHED, analyses.findOne(reportedAnalysis()).getStage());
		try {
			analyses.preview(reportedAnalysis(), variants());
			fail("a published analysis previewed");
		} catch (ErrorCodeException e) {
			// refused
		}
	}

	@Test
	public void qcReportAndMetricsShowTheVariantStatisticsOfTheSample() throws Exception {
		TestServer.signInAsAdmin();
		AnalysisService analyses = TestServer.bean(AnalysisService.class);
		List<QCSpecimenMetrics> metrics = analyses.getQCMetrics(reportedAnalysis());
		assertEquals(1, metrics.size());
		// the three variants of the sample are heterozygous SNVs
		assertEquals("3", metrics.get(0).get("Heterozygous SNPs"));
		assertEquals("N/A", metrics.get(0).get("Homozygous SNPs"));
		String pdf = text(analyses.getQCReportFile(reportedAnalysis()));
		assertTrue(pdf, pdf.contains("Heterozygous SNPs3"));
	}
}
