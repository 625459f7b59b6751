/*
 * Uploads small text files through IRFileTransferService, polls their stored status, and validates
 * them as annotation sources. Validated sources are saved together as an annotation set, which is
 * then found, listed, locked and deleted. validatedSource, uploaded and savedSet are static
 * methods without private, so other tests in the package can call them. Refusals are checked
 * through Refusals.errorCode and Refusals.validationCodes against the AnnotationSetExceptions
 * codes, and names carry System.nanoTime so repeated runs do not collide.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.springframework.data.domain.PageRequest;

import com.pelrotra.iontorrent.ionreporter.ir.services.AnnotationSetSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnnotationSetService;
import com.pelrotra.iontorrent.ionreporter.ir.services.AnnotationSourceService;
import com.pelrotra.iontorrent.ionreporter.ir.services.IRFileTransferService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSet;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSetStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSource;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationSourceType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.FileBasedAnnotationSource;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.common.EConstant.AnnotationSetExceptions;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;

/** Annotation sources uploaded, validated and published in annotation sets. */
public class AnnotationSetServiceJobTest {

	/**
	 * A tab-separated header followed by three gene rows, two columns each. It is not private, so
	 * it can be used from elsewhere in the package.
	 */
	static final String GENES = "gene\tdisease\nBRCA1\tbreast cancer\nTP53\tli fraumeni\nEGFR\tlung cancer\n";

	@Test
	public void publishesUploadedGenesAndRegionsInANewAnnotationSetThenLocksAndDeletesTheSet() throws Exception {
		TestServer.signInAsAdmin();
		String unique = Long.toString(System.nanoTime());
		AnnotationSource genes = validatedSource("Genes" + unique, AnnotationSourceType.GENESET, "genes.tsv", GENES);
		// validate updates the source it is given, so the PUBLISHED status is read from the same
		// object that was passed in.
		assertEquals(AnnotationSourceStatus.PUBLISHED, genes.getStatus());
		TestServer.genome();
		AnnotationSource regions = validatedSource("Regions" + unique, AnnotationSourceType.GENOMIC_REGIONS, "regions.bed",
				"chr7\t55086724\t55275031\tEGFR\nchr17\t7571719\t7590868\tTP53\n");
		assertEquals(AnnotationSourceStatus.PUBLISHED, regions.getStatus());
		AnnotationSet set = savedSet("Set" + unique, genes, regions);
		assertEquals(AnnotationSetStatus.PUBLISHED, set.getStatus());

		final AnnotationSetService service = TestServer.bean(AnnotationSetService.class);
		// Each source becomes "name type", and the values are compared as a set, so the order in
		// which the service returns the sources does not matter.
		Set<String> published = new HashSet<String>();
		for (AnnotationSource source : service.findOne(withId(set.getId())).getSources()) {
			published.add(source.getName() + " " + source.getType());
		}
		assertEquals(new HashSet<String>(Arrays.asList("Genes" + unique + " GENESET", "Regions" + unique + " GENOMIC_REGIONS")),
				published);
		assertTrue(sourceNames().containsAll(Arrays.asList("Genes" + unique, "Regions" + unique)));
		assertTrue(setNames().contains("Set" + unique));

		final String id = set.getId();
		// The first lock must return the set as LOCKED, and a second lock of the same id must be
		// refused with the already-locked code.
		assertEquals(AnnotationSetStatus.LOCKED, service.lock(withId(id)).getStatus());
		assertEquals(AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_LOCK_ALREADY_LOCKED.getValue(),
				Refusals.errorCode(() -> service.lock(withId(id))));
		// Once the set is deleted, its name is no longer among the set names.
		service.delete(withId(id));
		assertFalse(setNames().contains("Set" + unique));
	}

	@Test
	public void refusesBadFilesDuplicateNamesAndChangesOfTheFactorySet() throws Exception {
		TestServer.signInAsAdmin();
		String unique = Long.toString(System.nanoTime());
		final AnnotationSource bad = new AnnotationSource();
		// The header has two columns but the row has one, so validate must refuse the file with
		// the invalid-file code and nothing else, since the code set is compared with a singleton.
		bad.setId(uploaded("bad.tsv", "gene\tdisease\nBRCA1\n"));
		bad.setName("Bad" + unique);
		bad.setVersion("1");
		bad.setType(AnnotationSourceType.GENESET);
		assertEquals(Collections.singleton(AnnotationSetExceptions.ANNOTATIONSOURCE_INVALID_FILE.getValue()),
				Refusals.validationCodes(() -> TestServer.bean(AnnotationSourceService.class).validate(bad)));
		// After the refusal, the source is still PENDING, its stored file is INVALID, and no
		// source with its name is listed.
		assertEquals(AnnotationSourceStatus.PENDING, bad.getStatus());
		assertEquals("INVALID", fileStatus(bad.getId()));
		assertFalse(sourceNames().contains("Bad" + unique));

		AnnotationSource source = validatedSource("Twice" + unique, AnnotationSourceType.GENESET, "genes.tsv", GENES);
		// The first set is saved as "Twice" plus the suffix. A second set with that name but a
		// different source must then be refused with the name-exists code.
		savedSet("Twice" + unique, source);
		final AnnotationSource again = validatedSource("Again" + unique, AnnotationSourceType.GENESET, "genes.tsv", GENES);
		assertTrue(Refusals.validationCodes(() -> savedSet("Twice" + unique, again))
				.contains(AnnotationSetExceptions.ANNOTATIONSET_NAME_ALREADY_EXISTS.getValue()));

		// the factory set (in the business organization's folder) is opened by every user, not changed
		final AnnotationSetService service = TestServer.bean(AnnotationSetService.class);
		// The factory set is looked up by its fixed id "reference-assembly-hg19".
		AnnotationSet hg19 = service.findOne(withId("reference-assembly-hg19"));
		assertEquals("hg19", hg19.getName());
		assertTrue(hg19.isFactoryProvided());
		// Deleting the factory set must be refused with its own code; whether locking it is
		// refused as already locked or as factory provided depends on its current status.
		assertEquals(AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_DELETE_FACTORY_PROVIDED.getValue(),
				Refusals.errorCode(() -> service.delete(withId("reference-assembly-hg19"))));
		// (locked already once a workflow that uses it is locked)
		assertEquals(hg19.getStatus() == AnnotationSetStatus.LOCKED
				? AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_LOCK_ALREADY_LOCKED.getValue()
				: AnnotationSetExceptions.ANNOTATIONSET_CAN_NOT_LOCK_FACTORY_PROVIDED.getValue(),
				Refusals.errorCode(() -> service.lock(withId("reference-assembly-hg19"))));
	}

	@Test
	public void refusesASourceWithoutAName() throws Exception {
		TestServer.signInAsAdmin();
		// An empty name must be among the validation codes raised while the uploaded source is
		// validated.
		assertTrue(Refusals.validationCodes(() -> validatedSource("", AnnotationSourceType.GENESET, "genes.tsv", GENES))
				.contains(AnnotationSetExceptions.ANNOTATIONSOURCE_NAME_EMPTY.getValue()));
	}

	@Test
	public void publishesAnUploadedPreferredTranscriptSet() throws Exception {
		TestServer.signInAsAdmin();
		// A two-column list of genes and transcripts, uploaded as a preferred transcript set, must
		// end up PUBLISHED.
		AnnotationSource transcripts = validatedSource("Transcripts" + System.nanoTime(),
				AnnotationSourceType.PREFERRED_TRANSCRIPT_SET, "transcripts.txt", "BRCA1\tNM_007294\nTP53\tNM_000546\n");
		assertEquals(AnnotationSourceStatus.PUBLISHED, transcripts.getStatus());
	}

	/** An annotation source uploaded as a file (as users upload one) and validated. */
	static AnnotationSource validatedSource(String name, AnnotationSourceType type, String fileName, String content)
			throws Exception {
		// The source's id is the id of the uploaded file, which ties the source to that file for
		// validate.
		AnnotationSource source = new AnnotationSource();
		source.setId(uploaded(fileName, content));
		source.setName(name);
		source.setVersion("1");
		source.setType(type);
		TestServer.bean(AnnotationSourceService.class).validate(source);
		return source;
	}

	/** Uploads the file and waits until the server has taken it; returns its id. */
	static String uploaded(String fileName, String content) throws Exception {
		// The length is taken from the UTF-8 bytes, not from the string, because the two differ
		// for non-ASCII text.
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		FileBasedAnnotationSource file = new FileBasedAnnotationSource();
		file.setName(fileName);
		file.setLength(bytes.length);
		String fileId = TestServer.bean(IRFileTransferService.class).upload(file, new ByteArrayInputStream(bytes)).getId();
		// written (no longer PENDING); a VCF file is then checked as well (VALIDATING until VALID)
		for (int i = 0; i < 600 && ("PENDING".equals(fileStatus(fileId))
				|| fileName.endsWith(".vcf") && "VALIDATING".equals(fileStatus(fileId))); i++) {
			// The loop polls every 100 ms, up to 600 times, so about 60 seconds, and returns the
			// id even if the file never leaves PENDING. A .tsv file stops the wait once it leaves
			// PENDING, while a .vcf file also waits out VALIDATING.
			Thread.sleep(100);
		}
		return fileId;
	}

	/**
	 * The sources go into a HashSet, so a source passed twice is saved once; the set the service
	 * returns is the one the callers use.
	 */
	static AnnotationSet savedSet(String name, AnnotationSource... sources) {
		AnnotationSet set = new AnnotationSet();
		set.setName(name);
		set.setSources(new HashSet<AnnotationSource>(Arrays.asList(sources)));
		return TestServer.bean(AnnotationSetService.class).save(set);
	}

	private static AnnotationSet withId(String id) {
		AnnotationSet set = new AnnotationSet();
		set.setId(id);
		return set;
	}

	private static HashSet<String> setNames() {
		HashSet<String> names = new HashSet<String>();
		for (AnnotationSet set : TestServer.bean(AnnotationSetService.class)
				.findByCriteria(new AnnotationSetSearchCriteria(), new PageRequest(0, 1000))) {
			names.add(set.getName());
		}
		return names;
	}

	private static HashSet<String> sourceNames() {
		HashSet<String> names = new HashSet<String>();
		for (AnnotationSource source : TestServer.bean(AnnotationSourceService.class).findAll()) {
			names.add(source.getName());
		}
		return names;
	}

	private static String fileStatus(final String fileId) {
		// The status is read through the DAO inside a transaction, and the stored status string is
		// returned.
		return TestServer.inTransaction(new Callable<String>() {
			public String call() throws Exception {
				return TestServer.bean(IRFileDAO.class).getIRFileById(fileId).getStatus();
			}
		});
	}
}
