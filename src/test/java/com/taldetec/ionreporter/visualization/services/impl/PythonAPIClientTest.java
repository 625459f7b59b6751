/*
 * Writes two variomes as VCF files into a temporary variant store and points Config.ROOT_PROPERTY
 * at it. Before each test it also starts the Python API server from StandIns; after each test it
 * stops that server and restores the property. ask builds a PythonAPIClient URL from the
 * PYTHON_SERVER_URL setting of the server properties, with fixed analysis, variome and SNV-filter
 * parameters plus the test's own. It fetches that URL with a RestTemplate and parses the JSON, and
 * find picks one variome entry by id.
 */
package com.taldetec.ionreporter.visualization.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.decisionsupport.SimpleExpression;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

import standin.StandInServer;
import standin.StandIns;

/**
 * A request of MultiSampleVizServiceImpl to the Python visualization API stand-in at the endpoint
 * of the shipped settings, made as the service makes it (the service itself needs the database
 * and a signed-in user): the URL of PythonAPIClient with the variant store, analyses, variomes and
 * a filter as query document, fetched with a RestTemplate. The answers are worked out from
 * variomes written here.
 */
public class PythonAPIClientTest {

	static {
		// Runs once when the class is loaded, before any test. It sets the work directory only
		// when none is set, in a temporary directory named with nanoTime so that runs do not share
		// it.
		if (System.getProperty(VersionConstant.WORK_DIR_SETTING) == null) {
			File work = new File(System.getProperty("java.io.tmpdir"), "pythonapiclienttest-" + System.nanoTime());
			System.setProperty(VersionConstant.WORK_DIR_SETTING, work.getPath());
		}
	}

	/**
	 * A VCF 4.1 header with a single sample column S; every record written below has the ten
	 * tab-separated fields that match it.
	 */
	private static final String HEADER = "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tS\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The value from before the test, or null when it was unset, so that stopPythonApi can restore
	 * or clear it.
	 */
	private String previousRoot;

	private StandInServer python;

	@Before
	public void startPythonApi() throws IOException {
		// The TemporaryFolder rule deletes the store after each test.
		File store = tmp.newFolder("decisionsupport");
		// Holds two SNVs (chr1 A>G and chr2 C>T) and one deletion, AT>A. The table name gives
		// sample 101 and analysis AN1, as the counts test asserts.
		variome(store, "s101_AN1", "chr1\t100\t.\tA\tG\t50\tPASS\tGENE=TP53\tGT\t0/1\n"
				+ "chr1\t200\t.\tAT\tA\t40\tPASS\tGENE=KRAS\tGT\t0/1\n"
				+ "chr2\t300\t.\tC\tT\t30\tPASS\tGENE=EGFR\tGT\t1/1\n");
		// Holds the chr1:100 A>G SNV, which s101_AN1 also has, and the insertion G>GC, which is
		// not an SNV.
		variome(store, "s102_AN2", "chr1\t100\t.\tA\tG\t45\tPASS\tGENE=TP53\tGT\t0/1\n"
				+ "chr3\t400\t.\tG\tGC\t20\tPASS\tGENE=PIK3CA\tGT\t0/1\n");
		previousRoot = System.getProperty(Config.ROOT_PROPERTY);
		// The store path is set before the server is started.
		System.setProperty(Config.ROOT_PROPERTY, store.getPath());
		python = StandIns.startPythonApi();
	}

	@After
	public void stopPythonApi() {
		python.stop();
		// clearProperty is needed because System.setProperty throws NullPointerException on a null
		// value.
		if (previousRoot == null) {
			System.clearProperty(Config.ROOT_PROPERTY);
		} else {
			System.setProperty(Config.ROOT_PROPERTY, previousRoot);
		}
	}

	private static void variome(File store, String table, String records) throws IOException {
		FileUtils.writeStringToFile(new File(store, "variomes/" + table + "/variants.vcf"), HEADER + records,
				StandardCharsets.UTF_8);
	}

	/** Asks as MultiSampleVizServiceImpl.getResponse does, for analysis AN1 and variome s102_AN2, SNVs only. */
	private static JsonObject ask(String method, String params) {
		PythonAPIClient python = new PythonAPIClient(VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME)
				.getProperty(MultiSampleVizServiceImpl.PYTHON_SERVER_URL), "variants", method);
		python.addParameter("mongoserver", (String) Config.get(Config.SERVER));
		python.addParameter("analysisids", new String[] { "AN1" });
		python.addParameter("variomeids", new String[] { "s102_AN2" });
		SimpleExpression snvs = new SimpleExpression("Variant type", false);
		snvs.key = "t";
		snvs.op = SimpleExpression.SimpleOperation.IN;
		snvs.value = Arrays.asList("SNV");
		snvs.setEnabled(true);
		// The filter is sent as its evaluated JSON with every double quote turned into a single
		// quote.
		python.addParameter("varfilter", snvs.evaluate().toString().replaceAll("\"", "'"));
		// params is null for the shared query, which adds no parameters of its own.
		python.addInputParameters(params);

		// Passing a URI keeps RestTemplate from expanding or encoding the URL that the client
		// already built.
		ResponseEntity<String> response = new RestTemplate().getForEntity(URI.create(python.getFullUrl()), String.class);
		assertEquals(HttpStatus.OK, response.getStatusCode());
		return new JsonParser().parse(response.getBody()).getAsJsonObject();
	}

	@Test
	public void countsTheFilteredVariantsOfEachVariomeByChromosome() {
		JsonArray variomes = ask("counts", "by=_id.c").getAsJsonArray("variomes");

		assertEquals(2, variomes.size());
		JsonObject first = find(variomes, "s101_AN1");
		assertEquals("101", first.get("sampleId").getAsString());
		assertEquals("AN1", first.get("analysisId").getAsString());
		// Only SNVs pass the filter: chr1 A>G and chr2 C>T give 2, and the deletion is left out.
		// For s102_AN2 the insertion is dropped, leaving 1.
		assertEquals(2, first.get("total").getAsInt());
		assertEquals(1, first.getAsJsonObject("counts").get("chr1").getAsInt());
		assertEquals(1, first.getAsJsonObject("counts").get("chr2").getAsInt());
		JsonObject second = find(variomes, "s102_AN2");
		assertEquals(1, second.get("total").getAsInt());
		assertEquals(1, second.getAsJsonObject("counts").get("chr1").getAsInt());
	}

	@Test
	public void findsTheFilteredVariantsTheVariomesShare() {
		JsonArray areas = ask("shared", null).getAsJsonArray("areas");

		assertEquals(2, areas.size());
		for (JsonElement area : areas) {
			JsonArray members = area.getAsJsonObject().getAsJsonArray("variomes");
			// chr1:100 A>G is in both; chr2:300 C>T only in the first; the others are no SNVs
			assertEquals(1, area.getAsJsonObject().get("count").getAsInt());
			// The order of the members is not fixed, so the shared area is checked with contains.
			if (members.size() == 2) {
				assertTrue(members.contains(new JsonPrimitive("s101_AN1")) && members.contains(new JsonPrimitive("s102_AN2")));
			} else {
				assertEquals("[\"s101_AN1\"]", members.toString());
			}
		}
	}

	private static JsonObject find(JsonArray variomes, String id) {
		for (JsonElement variome : variomes) {
			if (variome.getAsJsonObject().get("id").getAsString().equals(id)) {
				return variome.getAsJsonObject();
			}
		}
		// The message lists the whole array, so a missing id shows what came back instead.
		throw new AssertionError("no variome " + id + " in " + variomes);
	}
}
