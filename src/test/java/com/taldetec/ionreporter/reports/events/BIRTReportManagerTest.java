/*
 * Renders reports through one shared BIRTReportManager and checks the PDF text. The class setup
 * points the BIOSCOPEROOT system property at a temporary folder, builds the manager, and puts the
 * old value back after the class. Each test fills an IonFinalReport and passes it with a design
 * constant to render(). It then checks that every expected string appears somewhere in the text
 * taken from the PDF.
 */
package com.taldetec.ionreporter.reports.events;

import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.taldetec.ionreporter.ir.reports.model.AnalysisInfoProperty;
import com.taldetec.ionreporter.ir.reports.model.QcMetricInfo;
import com.taldetec.ionreporter.ir.reports.model.QcSampleName;
import com.taldetec.ionreporter.ir.reports.model.ReportLabelValueInfo;
import com.taldetec.ionreporter.ir.reports.model.ReportedVariant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Renders the final report and the QC report through BIRTReportManager as the services call it,
 * and reads the text of the PDFs back.
 */
public class BIRTReportManagerTest {

	/**
	 * As a class rule, the folder exists before startEngine runs and stays until restoreRoot has
	 * run. Each render() call takes a fresh subfolder of it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Holds null when the property was unset, which restoreRoot handles separately.
	 */
	private static String previousRoot;

	private static BIRTReportManager manager;

	@BeforeClass
	public static void startEngine() throws IOException {
		// The designs are installed into the analysis root the first time it is used.
		previousRoot = System.getProperty("BIOSCOPEROOT");
		// The property is set before the manager is constructed, so the manager starts with the
		// temporary root and not the machine's.
		System.setProperty("BIOSCOPEROOT", tmp.newFolder("ver").getPath());
		manager = new BIRTReportManager();
	}

	@AfterClass
	public static void restoreRoot() {
		// System.setProperty rejects a null value, so a property that was unset before the class
		// is cleared instead.
		if (previousRoot == null) {
			System.clearProperty("BIOSCOPEROOT");
		} else {
			System.setProperty("BIOSCOPEROOT", previousRoot);
		}
	}

	@Test
	public void finalReportHoldsSampleNamesAndReportedVariants() throws IOException {
		IonFinalReport report = new IonFinalReport();
		report.setReportTitle("Lung panel analysis 7");
		report.setAnalysisInfoPropertiesList(Arrays.asList(new AnalysisInfoProperty("Workflow", "Tumor normal pair")));
		// Each inner list is one group of label/value pairs. This group holds both samples, with
		// Sample Name twice, and both names must reach the PDF.
		List<List> samples = new ArrayList<List>();
		samples.add(new ArrayList<ReportLabelValueInfo>(Arrays.asList(new ReportLabelValueInfo("Sample Name", "Tumor-S1"),
				new ReportLabelValueInfo("Relation", "TUMOR"), new ReportLabelValueInfo("Sample Name", "Normal-S2"))));
		report.setSampleLabelList(samples);
		// The second variant has a null classification, so rendering must cope with an empty cell.
		// Only the first variant's Pathogenic is expected.
		report.setReportedVariantList(Arrays.asList(variant("EGFR", "chr7:55259515", "c.2573T>G", "Pathogenic"),
				variant("KRAS", "chr12:25398284", "c.35G>A", null)));
		report.setComments(new ArrayList<String>(Arrays.asList("Reviewed by the tumour board")));

		String text = render(BIRTReportHelper.BIRTREPORT_FINALAUDITREPORT, report);

		// contains is a substring test over all pages joined, so neither the order nor the
		// placement of the values is checked.
		for (String expected : new String[] { "Lung panel analysis 7", "Tumor normal pair", "Tumor-S1", "Normal-S2", "EGFR",
				"chr7:55259515", "c.2573T>G", "Pathogenic", "KRAS", "chr12:25398284", "c.35G>A", "Reviewed by the tumour board" }) {
			assertTrue(expected + " missing from:\n" + text, text.contains(expected));
		}
	}

	@Test
	public void qcReportHoldsItsMetrics() throws IOException {
		IonFinalReport report = new IonFinalReport();
		report.setReportTitle("Lung panel analysis 7");
		// The first and last arguments are null; only the two names passed in between are expected
		// in the output.
		report.setQcSampleName(new QcSampleName(null, "Tumor-S1(TUMOR)", "Normal-S2(NORMAL)", null));
		report.setQcMetricInfoList(Arrays.asList(new QcMetricInfo("Mapped reads", "1203344", "998877", null),
				new QcMetricInfo("Mean read length", "112", "109", null)));

		String text = render(BIRTReportHelper.BIRTREPORT_QCMETRIC, report);

		for (String expected : new String[] { "Tumor-S1(TUMOR)", "Normal-S2(NORMAL)", "Mapped reads", "1203344", "998877",
				"Mean read length", "112", "109" }) {
			assertTrue(expected + " missing from:\n" + text, text.contains(expected));
		}
	}

	private static ReportedVariant variant(String gene, String locus, String mutation, String classification) {
		ReportedVariant variant = new ReportedVariant();
		variant.setGeneName(gene);
		variant.setLocus(locus);
		variant.setMutation(mutation);
		variant.setClassification(classification);
		return variant;
	}

	/**
	 * Each call writes report.pdf in a new subfolder, so the two tests never share a file. It
	 * fails when generateReport returns false or leaves no file, and otherwise returns every
	 * page's text followed by a newline.
	 */
	private static String render(String design, IonFinalReport report) throws IOException {
		File pdf = new File(tmp.newFolder(), "report.pdf");
		assertTrue("report not generated", manager.generateReport(design, pdf.getPath(), report));
		assertTrue("no PDF at " + pdf, pdf.isFile());
		PdfReader reader = new PdfReader(pdf.getPath());
		try {
			PdfTextExtractor extractor = new PdfTextExtractor(reader);
			StringBuilder text = new StringBuilder();
			// PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages
			// inclusive.
			for (int page = 1; page <= reader.getNumberOfPages(); page++) {
				text.append(extractor.getTextFromPage(page)).append('\n');
			}
			return text.toString();
		} finally {
			// Closing in finally releases the file even when text extraction throws.
			reader.close();
		}
	}
}
