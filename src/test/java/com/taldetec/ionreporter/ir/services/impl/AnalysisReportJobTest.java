package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisReportService;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnalysisService;
import com.pelrotra.iontorrent.ionreporter.ir.services.IRFileTransferService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReport;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisReportStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnalysisStage;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.QCSpecimenMetrics;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ReportedVariant;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SingleAnnotationValue;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestServer;

/**
 * Final and QC reports of an analysis, as a signed-in user makes them: the analysis of a workflow
 * with the default final report template, its report previewed with the variants selected,
 * published (which locks the analysis) and its PDF read back; the QC report and metrics of its
 * sample. Publishing locks the analysis, so this is another one than CompletedAnalysis.get().
 */
public class AnalysisReportJobTest {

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
		AnalysisReport published = CompletedAnalysis.published();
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
		assertEquals(AnalysisStage.REPORT_PUBLISHED, analyses.findOne(CompletedAnalysis.reported()).getStage());
		try {
			analyses.preview(CompletedAnalysis.reported(), CompletedAnalysis.reportedVariants());
			fail("a published analysis previewed");
		} catch (ErrorCodeException e) {
			// refused
		}
	}

	@Test
	public void qcReportAndMetricsShowTheVariantStatisticsOfTheSample() throws Exception {
		TestServer.signInAsAdmin();
		AnalysisService analyses = TestServer.bean(AnalysisService.class);
		List<QCSpecimenMetrics> metrics = analyses.getQCMetrics(CompletedAnalysis.reported());
		assertEquals(1, metrics.size());
		// the three variants of the sample are heterozygous SNVs
		assertEquals("3", metrics.get(0).get("Heterozygous SNPs"));
		assertEquals("N/A", metrics.get(0).get("Homozygous SNPs"));
		String pdf = text(analyses.getQCReportFile(CompletedAnalysis.reported()));
		assertTrue(pdf, pdf.contains("Heterozygous SNPs3"));
	}
}
