/*
 * Drives the linked-account and sample-import services of the running server, with the
 * administrator signed in before each test. Each import test writes a folder holding
 * users.properties (user=password) and runs/N with a BAM, a VCF and run.properties. It then starts
 * the server that StandIns.startTS serves from that folder, links an account to its URL, lists the
 * runs with findAll and passes the chosen runs to initiateImport. Afterwards the imported samples
 * are looked up by search text through SpecimenService. runs builds such a folder, imported finds
 * one sample, request builds a link request and names collects the names of the linked accounts.
 */
package com.taldetec.ionreporter.ts.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.junit.Test;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

import com.taldetec.ionreporter.common.services.model.Directory;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.mgc.services.SpecimenSearchCriteria;
import com.taldetec.ionreporter.mgc.services.SpecimenService;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.mgc.services.model.SpecimenStatus;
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
import com.taldetec.ngs.mgc.util.VersionConstant;

import standin.StandIns;
import standin.ts.TSStandIn;

/**
 * Accounts of the sequencer's server linked, listed and unlinked through the linked account
 * service of the running server, signed in as the administrator; the runs of the server's stand-in
 * (standin.ts) listed, paged and filtered through the sample import service and both imported
 * (BAM and VCF downloaded against the CHECKSUM file) as samples of the sample service; a wrong
 * password and an unreachable server give their error codes.
 */
public class TSLinkedAccountServiceJobTest {

	@Test
	public void linkListAndUnlinkAnAccount() throws Exception {
		TestServer.signInAsAdmin();
		TSLinkedAccountService service = TestServer.bean(TSLinkedAccountService.class);
		// The nanoTime suffix keeps the name unique in a database that earlier runs have used, so
		// the contains checks find only this test's account.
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
			// A second delete of the same account throws, so unlinking is not idempotent; the
			// error code marks the entity as not found.
			service.delete(linked);
			fail("an account was unlinked twice");
		} catch (ErrorCodeException e) {
			assertEquals(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), e.getErrorCode().getErrorCode());
		}
	}

	@Test
	public void listAndImportTheRunsOfTheStandIn() throws Exception {
		TestServer.signInAsAdmin();
		// the stand-in's folder: an account whose password has characters that a query escapes,
		// and two runs, created 2015 and 2020
		String name = "Tumor" + System.nanoTime();
		File folder = Files.createTempDirectory("runs").toFile();
		FileUtils.writeStringToFile(new File(folder, "users.properties"), "ionuser=p&w+1", StandardCharsets.UTF_8);
		for (int run = 1; run <= 2; run++) {
			File runFolder = new File(folder, "runs/" + run);
			// copyFileToDirectory creates runs/N when it is missing. The BAM is named after the
			// run (name + run + "_rawlib.bam") and carries name as its sample.
			FileUtils.copyFileToDirectory(TestSamples.bam(name + run + "_rawlib.bam", name, "ACGTACGTAC"), runFolder);
			FileUtils.copyFileToDirectory(TestSamples.vcf(name + run + ".vcf"), runFolder);
			FileUtils.writeStringToFile(new File(runFolder, "run.properties"), "sample_name=" + name + run
					+ "\ncreated_date=" + (run == 1 ? "2015-03-01" : "2020-06-15"), StandardCharsets.UTF_8);
		}
		TSLinkedAccountService accounts = TestServer.bean(TSLinkedAccountService.class);
		TSSpecimenService samples = TestServer.bean(TSSpecimenService.class);
		TSStandIn server = StandIns.startTS(folder);
		// Collects the linked account and the chosen runs that initiateImport takes as one unit.
		TSSpecimens chosen = new TSSpecimens();
		try {
			chosen.setLinkedAccount(accounts.linkAccount(request("Lab " + name, server.getUrl(), "ionuser", "p&w+1")));
			TSSpecimenSearchCriteria criteria = new TSSpecimenSearchCriteria();
			criteria.setCreatedOnInterval(new Interval(new DateTime(2019, 1, 1, 0, 0), new DateTime(2021, 1, 1, 0, 0)));
			// The interval leaves only run 2, so with a page size of 1 the total is 1 and the
			// single entry's base_url is /runs/2.
			Page<TSSpecimen> page = samples.findAll(new PageRequest(0, 1), chosen.getLinkedAccount(), criteria);
			assertEquals(1, page.getTotalElements());
			assertEquals("/runs/2", page.getContent().get(0).getSpecimenMetaData().get("base_url"));
			// With null criteria and a page of 20, both runs are listed and chosen for import.
			chosen.addAll(samples.findAll(new PageRequest(0, 20), chosen.getLinkedAccount(), null).getContent());
			samples.initiateImport(chosen);
			// the account's credentials went with its own requests only: the JVM answers no
			// other request's challenge with them
			assertEquals(401, ((HttpURLConnection) new URL(server.getUrl() + "/runs/1/CHECKSUM").openConnection())
					.getResponseCode());
			try {
				// Linking with a wrong password succeeds; only listing the runs with that account
				// fails, with the forbidden code.
				samples.findAll(new PageRequest(0, 20), accounts.linkAccount(request("Wrong " + name, server.getUrl(),
						"ionuser", "wrong")), null);
				fail("listed the runs with a wrong password");
			} catch (ErrorCodeException e) {
				assertEquals(EConstant.TSSpecimenServiceErrorCodeException.HTTP_RESPONSE_FORBIDDEN_EXCEPTION_ERROR_CODE
						.getValue(), e.getErrorCode().getErrorCode());
			}
		} finally {
			// Stopped in finally, so a failed assertion does not leave the server running. The
			// import checks below run after the server is gone.
			server.stop();
		}
		for (int run = 1; run <= 2; run++) {
			SpecimenSearchCriteria criteria = new SpecimenSearchCriteria();
			criteria.setSearchText(name + run);
			SpecimenService specimens = TestServer.bean(SpecimenService.class);
			// The first match of the search text; name + run differs from run to run, so this is
			// the sample of that run.
			Specimen imported = specimens.findOne(specimens.findByCriteria(criteria, new PageRequest(0, 10)).getContent().get(0));
			assertEquals(SpecimenStatus.PUBLISHED, imported.getStatus());
			// The check expects the BAM to be the first file of the sample.
			SpecimenFile bam = imported.getFiles().iterator().next();
			assertEquals(name + run + "_rawlib.bam", bam.getName());
			// downloaded below the importing user's organization folder of the projects root, with the VCF
			assertEquals("Main_Laboratory/data/IRU_Uploads/", new ArrayList<Directory>(bam.getPath()).get(2).getId());
			// The VCF is searched recursively under IR/data, by a name built from the sample name,
			// an underscore and the run's VCF name, and exactly one must exist.
			assertEquals(1, FileUtils.listFiles(new File(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH, "IR/data"),
					new NameFileFilter(imported.getName() + "_" + name + run + ".vcf"), TrueFileFilter.INSTANCE).size());
		}

		// a server that does not answer
		ServerSocket free = new ServerSocket(0);
		// Port 0 lets the system pick a free port. Closing the socket leaves nothing listening
		// there, so the connection is refused.
		int closedPort = free.getLocalPort();
		free.close();
		try {
			samples.findAll(new PageRequest(0, 20), accounts.linkAccount(request("Gone " + name,
					"http://localhost:" + closedPort, "ionuser", "pw")), null);
			fail("listed the samples of a server that is not there");
		} catch (ErrorCodeException e) {
			// refused connection (32508), or the I/O error (30012) as which HttpClient 4.5 reports it
			assertTrue(e.getErrorCode().getErrorCode(), Arrays.asList(
					EConstant.TSSpecimenServiceErrorCodeException.HTTP_HOSTCONNECT_REFUSED_EXCEPTION_ERROR_CODE.getValue(),
					"30012").contains(e.getErrorCode().getErrorCode()));
		}
	}

	@Test
	public void aRunThatFailsLeavesTheOtherRunsImported() throws Exception {
		TestServer.signInAsAdmin();
		String name = "Gone" + System.nanoTime();
		File folder = runs(name, 2);
		TSStandIn server = StandIns.startTS(folder);
		TSSpecimens chosen = new TSSpecimens();
		try {
			chosen.setLinkedAccount(TestServer.bean(TSLinkedAccountService.class).linkAccount(request("Lab " + name,
					server.getUrl(), "ionuser", "pw")));
			TSSpecimenService samples = TestServer.bean(TSSpecimenService.class);
			chosen.addAll(samples.findAll(new PageRequest(0, 20), chosen.getLinkedAccount(), null).getContent());
			// the first run leaves the server between the listing and the import
			FileUtils.deleteDirectory(new File(folder, "runs/1"));
			try {
				samples.initiateImport(chosen);
				fail("a run that is gone was imported");
			} catch (ValidationException e) {
				assertTrue(e.getErrors().getAllErrors().get(0).getDefaultMessage(),
						e.getErrors().getAllErrors().get(0).getDefaultMessage().contains(name + 1));
			}
		} finally {
			server.stop();
		}
		assertEquals(SpecimenStatus.PUBLISHED, imported(name + 2).getStatus());
	}

	@Test
	public void aRunWhoseSamplesCsvEndsInEmptyFieldsIsImported() throws Exception {
		TestServer.signInAsAdmin();
		String name = "Csv" + System.nanoTime();
		File folder = runs(name, 1);
		// The sample row ends in two empty fields, Chip and Notes, after its barcode.
		FileUtils.writeStringToFile(new File(folder, "runs/1/Samples.csv"),
				"Sample Name,Barcode ID,Chip,Notes\n" + name + "1,IonXpress_001,,\n", StandardCharsets.UTF_8);
		TSStandIn server = StandIns.startTS(folder);
		TSSpecimens chosen = new TSSpecimens();
		try {
			chosen.setLinkedAccount(TestServer.bean(TSLinkedAccountService.class).linkAccount(request("Lab " + name,
					server.getUrl(), "ionuser", "pw")));
			TSSpecimenService samples = TestServer.bean(TSSpecimenService.class);
			chosen.addAll(samples.findAll(new PageRequest(0, 20), chosen.getLinkedAccount(), null).getContent());
			samples.initiateImport(chosen);
		} finally {
			server.stop();
		}
		assertEquals(SpecimenStatus.PUBLISHED, imported(name + 1).getStatus());
		// the barcode of the run's samples shows under its own name
		assertEquals("IonXpress_001", imported(name + 1).getMetadata().get("Barcode"));
	}

	/** A folder of the stand-in with an account and the runs 1..count, each with a BAM and a VCF. */
	private static File runs(String name, int count) throws Exception {
		File folder = Files.createTempDirectory("runs").toFile();
		// Every account built here uses the same user and password, which the tests pass to
		// request.
		FileUtils.writeStringToFile(new File(folder, "users.properties"), "ionuser=pw", StandardCharsets.UTF_8);
		for (int run = 1; run <= count; run++) {
			File runFolder = new File(folder, "runs/" + run);
			FileUtils.copyFileToDirectory(TestSamples.bam(name + run + "_rawlib.bam", name, "ACGTACGTAC"), runFolder);
			FileUtils.copyFileToDirectory(TestSamples.vcf(name + run + ".vcf"), runFolder);
			// Unlike the folder of the listing test, these runs have no created_date.
			FileUtils.writeStringToFile(new File(runFolder, "run.properties"), "sample_name=" + name + run,
					StandardCharsets.UTF_8);
		}
		return folder;
	}

	private static Specimen imported(String runName) {
		SpecimenSearchCriteria criteria = new SpecimenSearchCriteria();
		criteria.setSearchText(runName);
		SpecimenService specimens = TestServer.bean(SpecimenService.class);
		// get(0) throws IndexOutOfBoundsException when no sample matches, which fails the calling
		// test.
		return specimens.findOne(specimens.findByCriteria(criteria, new PageRequest(0, 10)).getContent().get(0));
	}

	/**
	 * The URL constructor throws MalformedURLException on malformed text, hence the throws clause.
	 */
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

	/**
	 * Collects the names of all linked accounts so that tests can check whether one is present.
	 */
	private static List<String> names(TSLinkedAccountService service) {
		List<String> names = new ArrayList<String>();
		for (TSLinkedAccount account : service.findAll()) {
			names.add(account.getName());
		}
		return names;
	}
}
