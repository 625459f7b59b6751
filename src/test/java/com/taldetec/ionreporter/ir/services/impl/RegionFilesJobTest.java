package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.data.domain.PageRequest;

import com.pelrotra.iontorrent.ionreporter.ampliseq.services.AmpliseqService;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.exceptions.AmpliseqAlreadyImportedPanelException;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.model.CustomDesignPanel;
import com.pelrotra.iontorrent.ionreporter.ampliseq.services.model.FixedDesignPanel;
import com.pelrotra.iontorrent.ionreporter.ir.services.FusionPanelFileSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.FusionPanelService;
import com.pelrotra.iontorrent.ionreporter.ir.services.HotspotRegionFileSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.HotspotRegionService;
import com.pelrotra.iontorrent.ionreporter.ir.services.IRFileTransferService;
import com.pelrotra.iontorrent.ionreporter.ir.services.TargetRegionFileSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.TargetRegionService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FusionPanelFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.HotspotRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionFile;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegionType;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.mgc.services.model.Nameable;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.dataaccess.spring.SeedLoader;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.ver.entities.AnnotationSource;

import standin.StandInServer;
import standin.StandIns;

/**
 * Region files as a signed-in user handles them: a BED file uploaded, validated against the genome
 * reference in the background, listed and deleted; fusion panels from their zip; panels imported
 * from the Ampliseq stand-in as target regions, hotspots and a gene panel.
 */
public class RegionFilesJobTest {

	private static final String BED = "track name=\"Lung\"\nchr7\t55241600\t55241750\tAMP_1\t.\tGENE_ID=EGFR\n";

	/**
	 * JUnit creates this folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void signIn() throws Exception {
		// ampliseqRegion also calls TestServer.genome(), because other tests may use it without
		// this hook having run.
		TestServer.genome();
		TestServer.signInAsAdmin();
	}

	/**
	 * The content is sent as its UTF-8 bytes, and the length is set from those bytes, not from the
	 * character count.
	 */
	private static <T extends com.taldetec.ionreporter.common.services.model.File> T upload(T file, String content) {
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		return upload(file, bytes);
	}

	@SuppressWarnings("unchecked")
	private static <T extends com.taldetec.ionreporter.common.services.model.File> T upload(T file, byte[] bytes) {
		// Any type other than the first two is cast to FusionPanelFile, so another File subclass
		// would end in a ClassCastException.
		if (file instanceof TargetRegionFile) {
			((TargetRegionFile) file).setLength(bytes.length);
		} else if (file instanceof HotspotRegionFile) {
			((HotspotRegionFile) file).setLength(bytes.length);
		} else {
			((FusionPanelFile) file).setLength(bytes.length);
		}
		// The unchecked cast assumes the transfer service returns the same model type it was
		// given.
		return (T) TestServer.bean(IRFileTransferService.class).upload(file, new ByteArrayInputStream(bytes));
	}

	private static String unique(String name) {
		return name + System.nanoTime();
	}

	private static List<String> names(List<? extends Nameable> files) {
		List<String> names = new ArrayList<String>();
		for (Nameable file : files) {
			names.add(file.getName());
		}
		return names;
	}

	private static void assertErrorCode(String code, Callable<?> call) throws Exception {
		try {
			call.call();
			fail("no error " + code);
		} catch (ErrorCodeException e) {
			assertEquals(code, e.getErrorCode().getErrorCode());
		}
	}

	/** The target region file once its background validation has ended (the status is PENDING until then). */
	private static TargetRegionFile validated(TargetRegionFile saved) throws InterruptedException {
		TargetRegionFile found = saved;
		// Polls at most 60 times at 500 ms, about 30 seconds. If the status is still PENDING after
		// that, the file is returned as it is and the caller's status check fails. Each lookup
		// uses a new key carrying only the id.
		for (int i = 0; i < 60 && found.getStatus() == FileValidationStatus.PENDING; i++) {
			Thread.sleep(500);
			TargetRegionFile key = new TargetRegionFile();
			key.setId(saved.getId());
			found = TestServer.bean(TargetRegionService.class).findOne(key);
		}
		return found;
	}

	/** A target region that a workflow takes: a BED file of the AmpliSeq type imported and validated. */
	static TargetRegion ampliseqRegion() throws Exception {
		TestServer.genome();
		TargetRegionFile file = new TargetRegionFile();
		file.setName(unique("panel") + ".bed");
		file.setType(TargetRegionType.ION_AMPLISEQ);
		TargetRegion region = new TargetRegion();
		region.setId(validated(TestServer.bean(TargetRegionService.class).validateAndSave(upload(file, BED))).getId());
		return region;
	}

	@Test
	public void targetRegionFileIsUploadedValidatedListedAndDeleted() throws Exception {
		TargetRegionService service = TestServer.bean(TargetRegionService.class);
		String name = unique("lung");
		TargetRegionFile file = new TargetRegionFile();
		file.setName(name + ".bed");
		file.setType(TargetRegionType.ION_AMPLISEQ);
		TargetRegionFile saved = service.validateAndSave(upload(file, BED));
		// Right after saving, validation has not ended yet, so the status is PENDING.
		assertEquals(FileValidationStatus.PENDING, saved.getStatus());

		TargetRegionFile valid = validated(saved);
		assertEquals(FileValidationStatus.VALID, valid.getStatus());
		TargetRegionFileSearchCriteria criteria = new TargetRegionFileSearchCriteria();
		criteria.setSearchText(name);
		// The search text is the unique name, so exactly one file should match. If not, the
		// message lists the names that did.
		assertEquals(names(service.findByCriteria(criteria, new PageRequest(0, 10)).getContent()).toString(), 1,
				service.findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());

		// After the delete the file is no longer listed, but findOne still returns it, marked
		// INVALID.
		service.delete(valid);
		assertEquals(0, service.findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());
		assertEquals(FileValidationStatus.INVALID, service.findOne(valid).getStatus());
	}

	/** A start runs the seed again: the hg19 row keeps the genome that it was pointed at. */
	@Test
	public void restartKeepsTheChangedGenomePath() throws Exception {
		// afterPropertiesSet runs the seed loader again as a restart would. The hg19 row must keep
		// the path that TestServer.genome() gave it.
		TestServer.bean(SeedLoader.class).afterPropertiesSet();
		assertEquals(TestServer.genome().getPath(), TestServer.inTransaction(new Callable<String>() {
			public String call() throws Exception {
				return TestServer.bean(ReferenceFileDAO.class).getReferenceFileById("reference-file-hg19").getFilePath();
			}
		}));
	}

	@Test
	public void regionFilesBreakingTheRulesAreRefusedOrMadeInvalid() throws Exception {
		// A name and an id but no type, which is refused with 33709.
		final TargetRegionFile untyped = new TargetRegionFile();
		untyped.setName(unique("untyped") + ".bed");
		untyped.setId("any");
		assertErrorCode("33709", new Callable<Object>() {
			public Object call() {
				return TestServer.bean(TargetRegionService.class).validateAndSave(untyped);
			}
		});
		// A .txt name is refused at upload with 30009, before any validation.
		final TargetRegionFile notBed = new TargetRegionFile();
		notBed.setName(unique("regions") + ".txt");
		assertErrorCode("30009", new Callable<Object>() {
			public Object call() {
				return upload(notBed, BED);
			}
		});

		// a hotspot on a chromosome that the genome lacks fails its validation and is not listed
		HotspotRegionService hotspots = TestServer.bean(HotspotRegionService.class);
		String name = unique("hotspots");
		HotspotRegionFile hotspot = new HotspotRegionFile();
		hotspot.setName(name + ".bed");
		HotspotRegionFile saved = hotspots.validateAndSave(upload(hotspot, "chr99\t100\t101\tHS_1\n"));
		HotspotRegionFile found = saved;
		for (int i = 0; i < 60 && found.getStatus() == FileValidationStatus.PENDING; i++) {
			Thread.sleep(500);
			found = hotspots.findOne(saved);
		}
		assertEquals(FileValidationStatus.INVALID, found.getStatus());
		HotspotRegionFileSearchCriteria criteria = new HotspotRegionFileSearchCriteria();
		criteria.setSearchText(name);
		assertEquals(0, hotspots.findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());
	}

	/**
	 * Arguments alternate entry name and entry text; an odd count would fail at namesAndTexts[i +
	 * 1]. Entries are written in the given order, which the plan-first test varies. close()
	 * finishes the archive before its bytes are taken.
	 */
	private static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		zip.close();
		return bytes.toByteArray();
	}

	private static FusionPanelFile fusionPanel(String fileName) {
		FusionPanelFile file = new FusionPanelFile();
		file.setName(fileName);
		return file;
	}

	@Test
	public void fusionPanelIsSavedFromItsZipOnceAndDeleted() throws Exception {
		final FusionPanelService service = TestServer.bean(FusionPanelService.class);
		String design = unique("Fusions");
		final byte[] panel = zip("Lung_Reference.fasta", ">EML4-ALK.E13A20\nACGTACGTACGTACGTACGT\n",
				"Lung_Designed.bed", "EML4-ALK.E13A20\t2\t18\tEML4-ALK.E13A20\n",
				"plan.json", "{\"design_name\":\"" + design + "\",\"request_id_and_solution_ordering_id\":\"IAD77_1\","
						+ "\"type\":\"FUSION\",\"design_id\":\"IAD77\",\"genome\":\"hg19\",\"id\":\"77\",\"pipeline\":\"RNA\"}");
		FusionPanelFile saved = service.validateAndSave(upload(fusionPanel(unique("lung") + ".zip"), panel));
		assertEquals(design, saved.getName());
		assertEquals(FileValidationStatus.VALID, service.findOne(saved).getStatus());
		FusionPanelFileSearchCriteria criteria = new FusionPanelFileSearchCriteria();
		criteria.setSearchText(design);
		assertEquals(1, service.findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());

		// The same zip bytes under a different file name are refused with 33901, so a second save
		// of a panel is not judged by the upload's file name.
		assertErrorCode("33901", new Callable<Object>() {
			public Object call() {
				return service.validateAndSave(upload(fusionPanel(unique("again") + ".zip"), panel));
			}
		});
		// A zip holding only a BED file, with no FASTA, is refused with 33906.
		final byte[] noFasta = zip("Lung_Designed.bed", "EML4-ALK.E13A20\t2\t18\n");
		assertErrorCode("33906", new Callable<Object>() {
			public Object call() {
				return service.validateAndSave(upload(fusionPanel(unique("nofasta") + ".zip"), noFasta));
			}
		});

		service.delete(saved);
		assertEquals(0, service.findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());
	}

	@Test
	public void fusionPanelWithItsPlanFirstIsSaved() throws Exception {
		FusionPanelService service = TestServer.bean(FusionPanelService.class);
		String design = unique("PlanFirst");
		// The same kind of panel with plan.json as the first entry must also be saved and valid,
		// so the order of entries in the zip is not a condition.
		byte[] panel = zip("plan.json", "{\"design_name\":\"" + design + "\",\"request_id_and_solution_ordering_id\":\"IAD78_1\","
						+ "\"type\":\"FUSION\",\"design_id\":\"IAD78\",\"genome\":\"hg19\",\"id\":\"78\",\"pipeline\":\"RNA\"}",
				"Colon_Reference.fasta", ">EML4-ALK.E13A20\nACGTACGTACGTACGTACGT\n",
				"Colon_Designed.bed", "EML4-ALK.E13A20\t2\t18\tEML4-ALK.E13A20\n");
		FusionPanelFile saved = service.validateAndSave(upload(fusionPanel(unique("planfirst") + ".zip"), panel));
		assertEquals(design, saved.getName());
		assertEquals(FileValidationStatus.VALID, service.findOne(saved).getStatus());
	}

	@Test
	public void ampliseqPanelsAreImportedAsTargetRegionsHotspotsAndGenePanelOnce() throws Exception {
		String user = unique("lab") + "@example.com";
		String design = unique("Lung Design ");
		File panels = tmp.newFolder("panels");
		FileUtils.writeStringToFile(new File(panels, "users.properties"), user + "=secret\n", StandardCharsets.UTF_8);
		File solution = new File(panels, "custom/" + user + "/IAD7001/" + System.nanoTime());
		FileUtils.writeStringToFile(new File(solution, "plan.json"), "{\"design_name\":\"" + design
				+ "\",\"description\":\"Lung genes\",\"request_id_and_solution_ordering_id\":\"IAD7001_1\","
				+ "\"number_of_amplicons\":1,\"pipeline\":\"DNA\",\"genome\":\"hg19\",\"plan\":{\"4.0\":{\"configuration_choices\":{\"pgm\":"
				+ "{\"designed_bed\":\"Lung_Designed.bed\",\"hotspot_bed\":\"Lung_Hotspots.bed\"}}}}}", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(solution, "Lung_Designed.bed"), BED, StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(solution, "Lung_Hotspots.bed"), "chr7\t55241707\t55241708\tHS_1\t0\t+\n",
				StandardCharsets.UTF_8);
		String fixedId = "IAD" + System.nanoTime();
		File fixed = new File(panels, "fixed/" + fixedId);
		FileUtils.writeStringToFile(new File(fixed, "plan.json"), "{\"design_name\":\"" + unique("Colon")
				+ "\",\"description\":null,\"request_id_and_solution_ordering_id\":\"" + fixedId + "\",\"number_of_amplicons\":1,\"pipeline\":\"DNA\",\"genome\":\"hg19\","
				+ "\"plan\":{\"3.6\":{\"designed_bed\":\"Colon.bed\"}}}", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(fixed, "Colon.bed"), "chr12\t25398200\t25398320\tAMP_2\t.\tGENE_ID=KRAS\n",
				StandardCharsets.UTF_8);
		StandInServer ampliseq = StandIns.startAmpliseq(panels);
		try {
			final AmpliseqService service = TestServer.bean(AmpliseqService.class);
			final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials();
			credentials.setUsername(user);
			credentials.setPassword("secret");
			// Only one custom panel is written for this user, so the first in the list is that
			// panel.
			CustomDesignPanel custom = service.getCustomPanelsFromAmpliseq(credentials).get(0);
			TargetRegion imported = service.importCustomPanelFromAmpliseq(credentials, custom);
			assertEquals(custom.getName(), imported.getName());
			assertEquals("Lung genes", imported.getDescription());
			assertEquals(TargetRegionType.ION_AMPLISEQ, imported.getType());

			TargetRegionFileSearchCriteria targets = new TargetRegionFileSearchCriteria();
			targets.setSearchText(design);
			assertEquals(1, TestServer.bean(TargetRegionService.class).findByCriteria(targets, new PageRequest(0, 10))
					.getTotalElements());
			HotspotRegionFileSearchCriteria hotspots = new HotspotRegionFileSearchCriteria();
			hotspots.setSearchText(design);
			assertEquals(1, TestServer.bean(HotspotRegionService.class).findByCriteria(hotspots, new PageRequest(0, 10))
					.getTotalElements());
			final String genePanel = design.trim();
			assertTrue("gene panel " + genePanel, TestServer.inTransaction(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					for (AnnotationSource source : TestServer.bean(AnnotationSourceDAO.class).getList(AnnotationSource.class,
							new java.util.HashMap<String, Object>())) {
						if (source.getName().contains(genePanel)) {
							return true;
						}
					}
					return false;
				}
			}));

			// A second import of the same custom panel throws
			// AmpliseqAlreadyImportedPanelException.
			try {
				service.importCustomPanelFromAmpliseq(credentials, custom);
				fail("a custom panel imported twice");
			} catch (AmpliseqAlreadyImportedPanelException e) {
				// refused
			}

			final FixedDesignPanel colon = service.getFixedPanelsFromAmpliseq(credentials).get(0);
			assertEquals(fixedId, service.importFixedPanelFromAmpliseq(credentials, colon).getAmpliseqId());
			// The fixed panel, like the custom one, can be imported only once.
			try {
				service.importFixedPanelFromAmpliseq(credentials, colon);
				fail("a panel imported twice");
			} catch (AmpliseqAlreadyImportedPanelException e) {
				// refused
			}
		} finally {
			ampliseq.stop();
		}
	}
}
