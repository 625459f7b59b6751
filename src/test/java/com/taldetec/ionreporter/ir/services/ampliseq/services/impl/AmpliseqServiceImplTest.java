/*
 * Before each test, writes a panel tree into a JUnit temporary folder and starts the Ampliseq
 * server on it; after the test, that server is stopped. The tree holds a users file with one
 * login, one custom solution under that user's folder, and one fixed panel, and each panel has a
 * plan.json that names its BED files. The listing test goes through AmpliseqServiceImpl, with
 * credentials built by a helper. The download test calls AmpliseqWebServiceClient directly, opens
 * the zip it returns, and follows plan.json to the BED entries it names. A wrong password and an
 * unknown panel number must each raise their own exception.
 */
package com.taldetec.ionreporter.ir.services.ampliseq.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.exceptions.AmpliseqInvalidCredentialsException;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.model.CustomDesignPanel;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.model.FixedDesignPanel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;
import standin.StandIns;

/**
 * Panels listed and downloaded from the Ampliseq stand-in at the endpoint of the shipped settings,
 * serving a panel folder made here. Listing goes through the service (it needs no database);
 * importing a panel needs the database and a signed-in user, so the download it starts with is
 * tested through the client, with what the import reads from the zip.
 */
public class AmpliseqServiceImplTest {

	static {
		// The property is set only when absent, so a directory given on the command line takes
		// precedence; nanoTime gives each run its own folder.
		if (System.getProperty(VersionConstant.WORK_DIR_SETTING) == null) {
			File work = new File(System.getProperty("java.io.tmpdir"), "ampliseqserviceimpltest-" + System.nanoTime());
			System.setProperty(VersionConstant.WORK_DIR_SETTING, work.getPath());
		}
	}

	private static final String USER = "lab@example.com";
	private static final String PASSWORD = "panel-secret";
	/**
	 * The whole designed BED content, a track line plus one amplicon line, is kept as a constant
	 * so the entry downloaded later can be compared with it exactly as a UTF-8 string.
	 */
	private static final String DESIGNED_BED = "track name=\"Lung\"\nchr7\t55241600\t55241750\tAMP_1\t.\tGENE_ID=EGFR\n";

	/**
	 * The rule gives each test a new folder and deletes it afterwards, so each server reads a
	 * freshly written panel tree.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StandInServer ampliseq;

	@Before
	public void startAmpliseq() throws IOException {
		File panels = tmp.newFolder("panels");
		write(new File(panels, "users.properties"), USER + "=" + PASSWORD + "\n");
		// A custom solution lives at custom/<user>/<request id>/<solution id>. The listing test
		// expects these two ids back joined as IAD2002$40123.
		File solution = new File(panels, "custom/" + USER + "/IAD2002/40123");
		// The plan nests the BED names under plan, 4.0, configuration_choices and pgm. The
		// download test walks exactly this path, so a change to the nesting here needs the same
		// change in that walk.
		write(new File(solution, "plan.json"), "{\"design_name\":\"Lung Hotspots\",\"description\":\"Lung cancer genes\","
				+ "\"request_id_and_solution_ordering_id\":\"IAD2002_40123\",\"number_of_amplicons\":2,"
				+ "\"pipeline\":\"DNA\",\"genome\":\"hg19\",\"plan\":{\"4.0\":{\"configuration_choices\":{\"pgm\":"
				+ "{\"designed_bed\":\"IAD2002_Designed.bed\",\"hotspot_bed\":\"IAD2002_Hotspots.bed\"}}}}}");
		write(new File(solution, "IAD2002_Designed.bed"), DESIGNED_BED);
		write(new File(solution, "IAD2002_Hotspots.bed"), "chr7\t55241707\t55241708\tHS_1\t0\t+\tREF=G;OBS=A\n");
		// The fixed panel sits outside any user folder, and its description is JSON null, which
		// the listing must return as null.
		File fixed = new File(panels, "fixed/IAD1001");
		// This plan names its BED directly under version 3.6, a shallower shape than the custom
		// plan; the download test checks only that Colon.bed is in its zip.
		write(new File(fixed, "plan.json"), "{\"design_name\":\"Colon Panel\",\"description\":null,"
				+ "\"request_id_and_solution_ordering_id\":\"IAD1001\",\"number_of_amplicons\":1,"
				+ "\"pipeline\":\"DNA\",\"genome\":\"hg19\",\"plan\":{\"3.6\":{\"designed_bed\":\"Colon.bed\"}}}");
		write(new File(fixed, "Colon.bed"), "chr12\t25398200\t25398320\tAMP_2\t.\tGENE_ID=KRAS\n");
		// The server is started only after every file is written, so it sees the complete tree.
		ampliseq = StandIns.startAmpliseq(panels);
	}

	@After
	public void stopAmpliseq() {
		ampliseq.stop();
	}

	private static void write(File file, String text) throws IOException {
		// Commons IO writeStringToFile creates any missing parent folders, which is why the panel
		// tree is written with no mkdirs calls.
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}

	/**
	 * Credentials are always for USER; only the password varies, and the refusal test passes a
	 * wrong one.
	 */
	private static UsernamePasswordCredentials credentials(String password) {
		UsernamePasswordCredentials credentials = new UsernamePasswordCredentials();
		credentials.setUsername(USER);
		credentials.setPassword(password);
		return credentials;
	}

	@Test
	public void listsTheUsersCustomPanelsAndTheFixedPanels() {
		AmpliseqServiceImpl service = new AmpliseqServiceImpl();

		List<CustomDesignPanel> custom = service.getCustomPanelsFromAmpliseq(credentials(PASSWORD));
		assertEquals(1, custom.size());
		// The listing builds the custom panel's id from request id and solution id joined by $.
		// Its name is design_name followed by the ordering id in parentheses: "Lung Hotspots" and
		// "IAD2002_40123" give "Lung Hotspots(IAD2002_40123)".
		assertEquals("IAD2002$40123", custom.get(0).getAmpliseqId());
		assertEquals("Lung Hotspots(IAD2002_40123)", custom.get(0).getName());
		assertEquals("Lung cancer genes", custom.get(0).getDescription());

		List<FixedDesignPanel> fixed = service.getFixedPanelsFromAmpliseq(credentials(PASSWORD));
		assertEquals(1, fixed.size());
		assertEquals("IAD1001", fixed.get(0).getAmpliseqId());
		assertEquals("Colon Panel", fixed.get(0).getName());
		assertNull(fixed.get(0).getDescription());
	}

	@Test
	public void downloadsAPanelWithThePlanAndTheBedFilesItNames() throws IOException {
		// For the custom panel the fixed flag is false and a solution id is passed; the fixed
		// panel below passes true and null.
		File zip = AmpliseqWebServiceClient.getDesignPanelZipForIADFromAmpliseq(USER, PASSWORD, "IAD2002", false, "40123");
		// The try-with-resources closes the zip before the finally block deletes the file, so the
		// file is not deleted while it is still open.
		try (ZipFile panel = new ZipFile(zip)) {
			JsonObject plan = new JsonParser().parse(read(panel, "plan.json")).getAsJsonObject();
			JsonObject pgm = plan.getAsJsonObject("plan").getAsJsonObject("4.0")
					.getAsJsonObject("configuration_choices").getAsJsonObject("pgm");
			// The designed BED named by the plan must match DESIGNED_BED exactly, while the
			// hotspot BED only has to be present.
			assertEquals(DESIGNED_BED, read(panel, pgm.get("designed_bed").getAsString()));
			assertNotNull(panel.getEntry(pgm.get("hotspot_bed").getAsString()));
		} finally {
			zip.delete();
		}

		File fixed = AmpliseqWebServiceClient.getDesignPanelZipForIADFromAmpliseq(USER, PASSWORD, "IAD1001", true, null);
		try (ZipFile panel = new ZipFile(fixed)) {
			assertNotNull(panel.getEntry("Colon.bed"));
		} finally {
			fixed.delete();
		}
	}

	/**
	 * The entry is asserted with its name as the message, so a missing entry fails the test by
	 * naming the file instead of failing later in getInputStream.
	 */
	private static String read(ZipFile zip, String name) throws IOException {
		ZipEntry entry = zip.getEntry(name);
		assertNotNull(name, entry);
		try (InputStream in = zip.getInputStream(entry)) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	@Test
	public void refusesAWrongPasswordAndAnUnknownPanel() {
		try {
			// "wrong" is not the password in users.properties, so the listing must throw
			// AmpliseqInvalidCredentialsException.
			new AmpliseqServiceImpl().getCustomPanelsFromAmpliseq(credentials("wrong"));
			fail("panels listed with a wrong password");
		} catch (AmpliseqInvalidCredentialsException e) {
			// refused
		}
		try {
			// No folder exists for IAD9999 under fixed, so the client must throw
			// ErrorCodeException with the invalid IAD number code.
			AmpliseqWebServiceClient.getDesignPanelZipForIADFromAmpliseq(USER, PASSWORD, "IAD9999", true, null);
			fail("an unknown panel was downloaded");
		} catch (ErrorCodeException e) {
			assertEquals(EConstant.AmpliseqServiceException.INVALID_IAD_NUMBER.getValue(), e.getErrorCode().getErrorCode());
		}
	}
}
