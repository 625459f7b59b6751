/*
 * Checks the JSON exports of analyses, final reports and QC reports for the completed analysis
 * that CompletedAnalysis provides on a running TestServer. Each test runs a converter bean through
 * export, which signs in as the administrator, points the converter's base URL at the server and
 * exports one id inside a transaction. The test then reads fields of the single exported object,
 * and linked downloads each file link with the administrator's token and checks the file's first
 * bytes.
 */
package com.taldetec.ionreporter.ir.webservices.helper.converter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;

import com.taldetec.ionreporter.ir.webservices.helper.converter.JsonConverter;
import com.taldetec.ionreporter.ir.webservices.helper.converter.JsonOptions;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.server.TestServer.Answer;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.User;

/**
 * The JSON export of analyses, final reports and QC reports for a signed-in user, with the links of
 * their files to the server's file download service, which give the files over HTTP.
 */
public class JsonExportJobTest {

	/** The export of one analysis by the converter bean, as the administrator, linking to the running server. */
	private static JSONObject export(Class<? extends JsonConverter> type, final String analysisId) throws Exception {
		return export(TestServer.bean(type), analysisId);
	}

	/**
	 * Signing in and setting the base URL must come before the export, because linked checks every
	 * link against that base. The array is read inside the same transaction, and exactly one
	 * object is expected for the one id.
	 */
	private static JSONObject export(final JsonConverter converter, final String analysisId) throws Exception {
		TestServer.signInAsAdmin();
		String url = TestServer.get().getUrl();
		converter.setBaseURL(url + "rest");
		JSONArray exported = TestServer.inTransaction(new Callable<JSONArray>() {
			public JSONArray call() throws Exception {
				User admin = TestServer.bean(UserDAO.class).getUserById(TestServer.ADMIN_ID);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("id", analysisId);
				converter.export(null, null, params, admin, Collections.<JsonOptions> emptySet());
				return converter.getJsonArray();
			}
		});
		assertEquals(1, exported.size());
		return (JSONObject) exported.get(0);
	}

	/**
	 * The name of the file a link of an export names, checked to download over HTTP with the
	 * administrator's token: a link to the server's file download service with the file's path as
	 * its filePath parameter, answering the file's content, which starts with the given text.
	 */
	private static String linked(Object link, String starts) throws Exception {
		String prefix = TestServer.get().getUrl() + "rest/wsVerRest/getFile?filePath=";
		assertTrue((String) link, ((String) link).startsWith(prefix));
		// The part of the link after the server URL is the relative path that TestServer.call
		// takes.
		Answer download = TestServer.call("GET", ((String) link).substring(TestServer.get().getUrl().length()),
				TestServer.adminToken(), null);
		assertEquals(link + ": " + download.status + " " + download.body, 200, download.status);
		assertTrue(link + " gives " + download.body, download.body.startsWith(starts));
		// The name comes from the raw text after filePath= and is not URL-decoded.
		return new File(((String) link).substring(prefix.length())).getName();
	}

	@Test
	public void analysesAreExportedWithTheLinksOfTheirReportsAndResults() throws Exception {
		JSONObject analysis = export(AnalysesJsonConverterImpl.class, CompletedAnalysis.id());
		assertEquals(CompletedAnalysis.get().getName(), analysis.get("name"));
		assertEquals("COMPLETED", analysis.get("status"));
		assertEquals(CompletedAnalysis.get().getWorkflow().getName(), analysis.get("workflow"));
		JSONObject qc = (JSONObject) ((JSONObject) analysis.get("reports")).get("qc");
		// A PDF file starts with %PDF and a zip file with PK, so these prefixes show that each
		// download is a real document of that kind.
		assertTrue(linked(qc.get("link"), "%PDF").endsWith("_QC.pdf"));
		JSONObject results = (JSONObject) analysis.get("datalinks");
		assertTrue(linked(results.get("filteredVariants"), "PK").endsWith(".zip"));
		assertTrue(linked(results.get("unfilteredVariants"), "PK").endsWith(".zip"));
	}

	@Test
	public void aCallerReadsBackItsOwnExportAfterAnotherCallersExport() throws Exception {
		// This converter reference is kept. After a second export of another analysis through a
		// bean of the same class, its array still holds the first analysis.
		JsonConverter first = TestServer.bean(AnalysesJsonConverterImpl.class);
		export(first, CompletedAnalysis.id());
		String other = CompletedAnalysis.reported().getId();
		assertEquals(other, export(AnalysesJsonConverterImpl.class, other).get("id"));
		assertEquals(CompletedAnalysis.id(), ((JSONObject) first.getJsonArray().get(0)).get("id"));
	}

	@Test
	public void finalReportsAreExportedWithTheirVariantsAndTheLinkOfTheirPdf() throws Exception {
		CompletedAnalysis.published();
		String id = CompletedAnalysis.reported().getId();
		JSONObject report = export(FinalReportsJsonConverterImpl.class, id);
		assertEquals(id, report.get("id"));
		// The reported analysis carries three variants.
		assertEquals(3, ((JSONArray) report.get("variants")).size());
		assertTrue(linked(report.get("report_pdf"), "%PDF").endsWith(".pdf"));
		// Exporting the same id as an analysis yields a final report link equal to the report_pdf
		// of the final reports export.
		JSONObject inAnalysis = (JSONObject) ((JSONObject) export(AnalysesJsonConverterImpl.class, id).get("reports")).get("final");
		assertEquals(report.get("report_pdf"), inAnalysis.get("link"));
	}

	@Test
	public void qcReportsAreExportedWithTheMetricsOfTheirSamples() throws Exception {
		JSONObject report = export(QcReportsJsonConverterImpl.class, CompletedAnalysis.id());
		JSONObject metrics = (JSONObject) report.get("qc_metrics");
		// QC metrics are keyed by sample name, here the analysis name followed by " sample", and
		// their values are strings.
		assertEquals("3", ((JSONObject) metrics.get(CompletedAnalysis.get().getName() + " sample")).get("Heterozygous SNPs"));
		assertTrue(linked(report.get("qc_report_pdf"), "%PDF").endsWith("_QC.pdf"));
		assertTrue(linked(report.get("qc_package"), "PK").endsWith(".zip"));
	}
}
