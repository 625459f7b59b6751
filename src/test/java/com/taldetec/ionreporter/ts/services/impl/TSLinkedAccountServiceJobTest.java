package com.taldetec.ionreporter.ts.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.junit.Test;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taldetec.ionreporter.common.services.model.Directory;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.mgc.services.SpecimenSearchCriteria;
import com.taldetec.ionreporter.mgc.services.SpecimenService;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.taldetec.ionreporter.server.TestSamples;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.ts.services.TSLinkedAccountService;
import com.taldetec.ionreporter.ts.services.TSSpecimenSearchCriteria;
import com.taldetec.ionreporter.ts.services.TSSpecimenService;
import com.taldetec.ionreporter.ts.services.model.TSLinkedAccount;
import com.taldetec.ionreporter.ts.services.model.TSLinkedAccountRequest;
import com.taldetec.ionreporter.ts.services.model.TSSpecimen;
import com.taldetec.ionreporter.ts.services.model.TSSpecimens;
import com.taldetec.ngs.common.EConstant;

/**
 * J10: Torrent Server accounts linked, listed and unlinked through the linked account service of
 * the running server, signed in as the administrator, and the samples of a linked server listed
 * through the sample import service (from a small answering server of the test; an unreachable
 * server gives its error code), and a listed sample imported (its BAM and VCF downloaded against
 * the server's CHECKSUM file) and found through the sample service.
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
		List<String> queries = new ArrayList<String>();
		HttpServer torrentServer = torrentServer(queries, new HashMap<String, byte[]>(),
				sample("11", "Early", "2015-03-01"), sample("12", "Late", "2020-06-15"));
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
			assertEquals("/run/12", late.getSpecimenMetaData().get("base_url"));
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

	@Test
	public void importASampleOfALinkedServer() throws Exception {
		TestServer.signInAsAdmin();
		String name = "Tumor" + System.nanoTime();
		File bam = TestSamples.bam(name + "_rawlib.bam", name, "ACGTACGTAC");
		File vcf = TestSamples.vcf(name + ".vcf");
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		StringBuilder checksums = new StringBuilder();
		for (File file : Arrays.asList(bam, vcf)) {
			byte[] bytes = Files.readAllBytes(file.toPath());
			files.put("/run/7/" + file.getName(), bytes);
			checksums.append(DigestUtils.md5Hex(bytes)).append("  ").append(file.getName()).append("\n");
		}
		files.put("/run/7/CHECKSUM", checksums.toString().getBytes(StandardCharsets.UTF_8));
		HttpServer torrentServer = torrentServer(new ArrayList<String>(), files, sample("7", name, "2020-06-15"));
		try {
			TSSpecimens chosen = new TSSpecimens();
			chosen.setLinkedAccount(TestServer.bean(TSLinkedAccountService.class).linkAccount(request("Import " + name,
					"http://localhost:" + torrentServer.getAddress().getPort(), "ionuser", "pw")));
			chosen.addAll(TestServer.bean(TSSpecimenService.class).findAll(new PageRequest(0, 20), chosen.getLinkedAccount(), null)
					.getContent());
			TestServer.bean(TSSpecimenService.class).initiateImport(chosen);
		} finally {
			torrentServer.stop(0);
		}

		SpecimenSearchCriteria criteria = new SpecimenSearchCriteria();
		criteria.setSearchText(name);
		SpecimenService samples = TestServer.bean(SpecimenService.class);
		List<Specimen> found = samples.findByCriteria(criteria, new PageRequest(0, 10)).getContent();
		assertEquals(1, found.size());
		assertTrue(found.get(0).getName(), found.get(0).getName().startsWith(name + "_"));
		Specimen imported = samples.findOne(found.get(0));
		assertEquals(1, imported.getFiles().size());
		SpecimenFile file = imported.getFiles().iterator().next();
		assertEquals(bam.getName(), file.getName());
		// downloaded below the importing user's organization folder of the projects root
		assertEquals("Main_Laboratory/data/IRU_Uploads/", new ArrayList<Directory>(file.getPath()).get(2).getId());
	}

	/** The Torrent Server of a test: its sample listing (queries recorded) and files by path. */
	private static HttpServer torrentServer(final List<String> queries, final Map<String, byte[]> files,
			String... samples) throws IOException {
		final String listing = "{\"meta\":{\"total_count\":" + samples.length + "},\"objects\":["
				+ String.join(",", samples) + "]}";
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// the client asks for <url>/<base_url>/CHECKSUM: a path that begins "//"
				String path = exchange.getRequestURI().toString().replaceAll("\\?.*", "").replaceAll("/+", "/");
				byte[] body = files.get(path);
				if (path.equals("/rundb/api/v1/ir/samples/")) {
					queries.add(exchange.getRequestURI().getQuery());
					body = listing.getBytes(StandardCharsets.UTF_8);
				}
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	private static String sample(String id, String name, String created) {
		return "{\"sample\":{\"sample_id\":\"" + id + "\",\"sample_name\":\"" + name + "\",\"sample_file\":\"" + name
				+ ".vcf\",\"assay_name\":\"Panel\",\"base_url\":\"/run/" + id + "\",\"created_date\":\"" + created + "\"}}";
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
