package com.taldetec.ionreporter.ts.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.junit.Test;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.ts.services.TSLinkedAccountService;
import com.taldetec.ionreporter.ts.services.TSSpecimenSearchCriteria;
import com.taldetec.ionreporter.ts.services.TSSpecimenService;
import com.taldetec.ionreporter.ts.services.model.TSLinkedAccount;
import com.taldetec.ionreporter.ts.services.model.TSLinkedAccountRequest;
import com.taldetec.ionreporter.ts.services.model.TSSpecimen;
import com.taldetec.ngs.common.EConstant;

/**
 * J10: Torrent Server accounts linked, listed and unlinked through the linked account service of
 * the running server, signed in as the administrator, and the samples of a linked server listed
 * through the sample import service (from a small answering server of the test; an unreachable
 * server gives its error code).
 */
public class TSLinkedAccountServiceJobTest {

	@Test
	public void linkListAndUnlinkAnAccount() throws Exception {
		TestServer.signInAsAdmin();
		TSLinkedAccountService service = TestServer.bean(TSLinkedAccountService.class);
		String name = "Torrent " + System.nanoTime();
		TSLinkedAccount linked = service.linkAccount(request(name, "http://ts.example.com", "ionadmin", "s3cret"));
		assertEquals(name, linked.getName());
		assertEquals("ionadmin", linked.getUsername());
		assertEquals(new URL("http://ts.example.com"), linked.getUrl());
		assertEquals(TestServer.ADMIN_ID, linked.getCreatedBy().getId());
		assertTrue(names(service).contains(name));

		service.delete(linked);
		assertFalse(names(service).contains(name));
		try {
			service.delete(linked);
			fail("an account was unlinked twice");
		} catch (ErrorCodeException e) {
			assertEquals(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), e.getErrorCode().getErrorCode());
		}
	}

	@Test
	public void listTheSamplesOfALinkedServer() throws Exception {
		TestServer.signInAsAdmin();
		final List<String> queries = new ArrayList<String>();
		HttpServer torrentServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		torrentServer.createContext("/rundb/api/v1/ir/samples/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				queries.add(exchange.getRequestURI().getQuery());
				byte[] body = ("{\"meta\":{\"total_count\":2},\"objects\":["
						+ sample("11", "Early", "2015-03-01") + "," + sample("12", "Late", "2020-06-15") + "]}")
						.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		torrentServer.start();
		TSLinkedAccountService accounts = TestServer.bean(TSLinkedAccountService.class);
		TSSpecimenService samples = TestServer.bean(TSSpecimenService.class);
		try {
			TSLinkedAccount linked = accounts.linkAccount(request("Lab server " + System.nanoTime(),
					"http://localhost:" + torrentServer.getAddress().getPort(), "ionuser", "pw"));
			TSSpecimenSearchCriteria criteria = new TSSpecimenSearchCriteria();
			criteria.setCreatedOnInterval(new Interval(new DateTime(2019, 1, 1, 0, 0), new DateTime(2021, 1, 1, 0, 0)));
			Page<TSSpecimen> page = samples.findAll(new PageRequest(0, 1), linked, criteria);
			assertEquals(2, page.getTotalElements());
			assertEquals(1, page.getContent().size());
			TSSpecimen late = page.getContent().get(0);
			assertEquals("Late", late.getName());
			assertEquals("12", late.getId());
			assertEquals("run/12", late.getSpecimenMetaData().get("base_url"));
			assertTrue(queries.get(0), queries.get(0).contains("limit=1&offset=0")
					&& queries.get(0).contains("username=ionuser&password=pw"));
		} finally {
			torrentServer.stop(0);
		}

		// a server that does not answer
		ServerSocket free = new ServerSocket(0);
		int closedPort = free.getLocalPort();
		free.close();
		TSLinkedAccount unreachable = accounts.linkAccount(request("Gone " + System.nanoTime(),
				"http://localhost:" + closedPort, "ionuser", "pw"));
		try {
			samples.findAll(new PageRequest(0, 20), unreachable, null);
			fail("listed the samples of a server that is not there");
		} catch (ErrorCodeException e) {
			// refused connection (32508), or the I/O error (30012) as which HttpClient 4.5 reports it
			assertTrue(e.getErrorCode().getErrorCode(), Arrays.asList(
					EConstant.TSSpecimenServiceErrorCodeException.HTTP_HOSTCONNECT_REFUSED_EXCEPTION_ERROR_CODE.getValue(),
					"30012").contains(e.getErrorCode().getErrorCode()));
		}
	}

	private static String sample(String id, String name, String created) {
		return "{\"sample\":{\"sample_id\":\"" + id + "\",\"sample_name\":\"" + name + "\",\"sample_file\":\"" + name
				+ ".vcf\",\"assay_name\":\"Panel\",\"base_url\":\"run/" + id + "\",\"created_date\":\"" + created + "\"}}";
	}

	private static TSLinkedAccountRequest request(String name, String url, String user, String password) throws Exception {
		TSLinkedAccountRequest request = new TSLinkedAccountRequest();
		request.setName(name);
		request.setUrl(new URL(url));
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials();
		credentials.setUsername(user);
		credentials.setPassword(password);
		request.setCredentials(credentials);
		return request;
	}

	private static List<String> names(TSLinkedAccountService service) {
		List<String> names = new ArrayList<String>();
		for (TSLinkedAccount account : service.findAll()) {
			names.add(account.getName());
		}
		return names;
	}
}
