/*
 * The test puts a mock HTTPS request on port 8443 into Spring's RequestContextHolder, from which
 * the service takes the server's name. The @After hook clears that thread-bound request so it
 * cannot reach later tests on the same thread. The expected output folder is read through
 * ContainerDAO inside a transaction and compared with the launch information. A request naming
 * localhost is refused with 30113.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.pelrotra.iontorrent.ionreporter.ir.services.IgvService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Analysis;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.IgvLaunchInfo;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;

/**
 * What IGV needs to open an analysis, asked in a web request to the server by its name: the
 * viewer's address on that server, the analysis output folder and the viewer's token.
 */
public class IgvServiceJobTest {

	@After
	public void endRequest() {
		// The request attributes are bound to the test thread, so they must be removed after each
		// test.
		RequestContextHolder.resetRequestAttributes();
	}

	private static void request(String serverName) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/ir/rest/");
		request.setServerName(serverName);
		request.setServerPort(8443);
		request.setScheme("https");
		// ServletRequestAttributes binds the mock request to the current thread, where
		// request-scoped code looks it up.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
	}

	@Test
	public void launchInformationNamesTheServerAndTheAnalysisOutputs() throws Exception {
		final Analysis analysis = CompletedAnalysis.get();
		// The DAO lookup runs inside a transaction.
		String outputs = TestServer.inTransaction(new Callable<String>() {
			public String call() throws Exception {
				return TestServer.bean(ContainerDAO.class).getPrimaryAnalysis(analysis.getId()).getFilePath();
			}
		});
		request("ir.example.org");
		IgvLaunchInfo info = TestServer.bean(IgvService.class).getLaunchInfo(analysis);
		// The launch address is built from the request's scheme, server name and port plus
		// /IgvServlet/igv; the request path /ir/rest/ takes no part in it.
		assertEquals("https://ir.example.org:8443/IgvServlet/igv", info.getLaunchUri().toString());
		// Only the folder's name is compared with the primary analysis's file path.
		assertEquals(outputs, info.getAnalysisOutputDirectory().getName());
		assertFalse(info.getToken().isEmpty());

		// IGV cannot reach a server that names itself localhost
		request("localhost");
		try {
			TestServer.bean(IgvService.class).getLaunchInfo(analysis);
			fail("launch information for localhost");
		} catch (ErrorCodeException e) {
			assertEquals("30113", e.getErrorCode().getErrorCode());
		}
	}
}
