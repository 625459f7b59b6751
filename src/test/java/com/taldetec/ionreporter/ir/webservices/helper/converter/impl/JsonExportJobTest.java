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
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.User;

/**
 * The JSON export of analyses and QC reports for a signed-in user, with the links of their files
 * to the server's file download service.
 */
public class JsonExportJobTest {

	/** The export of one analysis by the converter bean, as the administrator, linking to the running server. */
	private static JSONObject export(Class<? extends JsonConverter> type, final String analysisId) throws Exception {
		TestServer.signInAsAdmin();
		final JsonConverter converter = TestServer.bean(type);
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
	 * The stored file a link of an export names: a link to the server's file download service
	 * with the file's path as its filePath parameter.
	 */
	private static File linked(Object link) throws Exception {
		String prefix = TestServer.get().getUrl() + "rest/wsVerRest/getFile?filePath=";
		assertTrue((String) link, ((String) link).startsWith(prefix));
		File file = new File(((String) link).substring(prefix.length()));
		assertTrue(file + " stored", Util.getAppropriateEasyStorage(file.getPath()).objectExists(file));
		return file;
	}

	@Test
	public void analysesAreExportedWithTheLinksOfTheirReportsAndResults() throws Exception {
		JSONObject analysis = export(AnalysesJsonConverterImpl.class, CompletedAnalysis.id());
		assertEquals(CompletedAnalysis.get().getName(), analysis.get("name"));
		assertEquals("COMPLETED", analysis.get("status"));
		assertEquals(CompletedAnalysis.get().getWorkflow().getName(), analysis.get("workflow"));
		JSONObject qc = (JSONObject) ((JSONObject) analysis.get("reports")).get("qc");
		assertTrue(linked(qc.get("link")).getName().endsWith("_QC.pdf"));
		assertTrue(linked(((JSONObject) analysis.get("datalinks")).get("filteredVariants")).getName().endsWith(".zip"));
	}

	@Test
	public void qcReportsAreExportedWithTheMetricsOfTheirSamples() throws Exception {
		JSONObject report = export(QcReportsJsonConverterImpl.class, CompletedAnalysis.id());
		JSONObject metrics = (JSONObject) report.get("qc_metrics");
		assertEquals("3", ((JSONObject) metrics.get(CompletedAnalysis.get().getName() + " sample")).get("Heterozygous SNPs"));
	}
}
