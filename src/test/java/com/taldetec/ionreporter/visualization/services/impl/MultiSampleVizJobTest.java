package com.taldetec.ionreporter.visualization.services.impl;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analyses;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.visualization.services.MultiSampleVizService;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.decisionsupport.Config;

import standin.StandInServer;
import standin.StandIns;

/**
 * Visualizations of the variants of several analyses, asked through the service of the running
 * server from the Python visualization API (its stand-in) at the shipped endpoint.
 */
public class MultiSampleVizJobTest {

	private static Analyses completed() throws Exception {
		Analysis analysis = new Analysis();
		analysis.setId(CompletedAnalysis.id());
		Analyses analyses = new Analyses();
		analyses.add(analysis);
		return analyses;
	}

	@Test
	public void variantCountsOfTheAnalysesComeFromThePythonApi() throws Exception {
		Analyses analyses = completed();
		TestServer.signInAsAdmin();
		StandInServer python = StandIns.startPythonApi();
		// the first call of a freshly started server, before any service has set the variant store
		Config.setBuildRoot(null);
		try {
			MultiSampleVizService service = TestServer.bean(MultiSampleVizService.class);
			ResponseEntity<String> response = service.getResponse("variants", "counts", analyses, null, null, "by=_id.c");
			assertEquals(HttpStatus.OK, response.getStatusCode());
			JsonObject variome = new JsonParser().parse(response.getBody()).getAsJsonObject().getAsJsonArray("variomes")
					.get(0).getAsJsonObject();
			assertEquals(3, variome.get("total").getAsInt());
			for (String[] variant : CompletedAnalysis.VARIANTS) {
				assertEquals(1, variome.getAsJsonObject("counts").get(variant[0]).getAsInt());
			}

			List<Analysis> info = service.getAnalysisInfo(completed());
			assertEquals(CompletedAnalysis.get().getName(), info.get(0).getName());
		} finally {
			python.stop();
		}
	}
}
