package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.pelrotra.iontorrent.ionreporter.ir.services.MetagenomicsResultService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;

/**
 * Result resources of an analysis (the pages of a metagenomics result and the files they link),
 * handed out as downloadable files when they lie in the analysis folder; the metagenomics result
 * page of an analysis of another kind is refused.
 */
public class MetagenomicsResultJobTest {

	private static void assertErrorCode(String code, Runnable call) {
		try {
			call.run();
			fail("no error " + code);
		} catch (ErrorCodeException e) {
			assertEquals(code, e.getErrorCode().getErrorCode());
		}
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

		assertErrorCode("30104", new Runnable() {
			public void run() {
				service.getResultResource(analysis, new File(outputs, "../../../../etc/passwd").getPath());
			}
		});
		assertErrorCode("34401", new Runnable() {
			public void run() {
				service.getMetagenomicsResultResourcePath(analysis);
			}
		});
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
