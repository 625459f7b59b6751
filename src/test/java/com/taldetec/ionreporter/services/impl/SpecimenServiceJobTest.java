/*
 * Drives the sample service of the running test server end to end, with every test signing in as
 * the administrator before its first call. Samples come from TestSamples helpers or from the local
 * sample helper, and go through lookup, text and flag search, flagging, the audit log and its PDF,
 * batch actions and deletion. assertRejected checks that a single save fails with a given
 * validation code. The file import uploads a CSV through uploadCsv, then reads it back with
 * getBatchSpecimenFile, parses it with processBatch and saves the parsed items. Names carry
 * System.nanoTime() so that exact search counts hold on a server that keeps samples from earlier
 * runs.
 */
package com.taldetec.ionreporter.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.validation.ObjectError;

import com.taldetec.ionreporter.common.services.FileTransferService;
import com.taldetec.ionreporter.common.services.model.AuditLogEvent;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.SpecimenFile;
import com.taldetec.ionreporter.mgc.services.AttributeCriteria;
import com.taldetec.ionreporter.mgc.services.AttributeService;
import com.taldetec.ionreporter.mgc.services.SpecimenSearchCriteria;
import com.taldetec.ionreporter.mgc.services.SpecimenService;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.Attribute;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ionreporter.mgc.services.model.BatchSpecimenFile;
import com.taldetec.ionreporter.mgc.services.model.BatchSpecimenResult;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAuditLogFile;
import com.taldetec.ionreporter.mgc.services.model.SpecimenDefinitionAction;
import com.taldetec.ionreporter.mgc.services.model.Specimens;
import com.taldetec.ionreporter.mgc.services.model.SpecimensAction;
import com.taldetec.ionreporter.server.TestSamples;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ionreporter.services.model.impl.BatchSpecimenFileImpl;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;

/**
 * Samples saved, found, searched, flagged, audited, imported from a file and deleted through
 * the sample service of the running server, signed in as the administrator.
 */
public class SpecimenServiceJobTest {

	/**
	 * The bean is fetched from the running server on each call; the tests keep no reference of
	 * their own.
	 */
	private static SpecimenService service() {
		return TestServer.bean(SpecimenService.class);
	}

	@Test
	public void saveFindFlagAuditAndDeleteASample() throws Exception {
		TestServer.signInAsAdmin();
		// The nanoTime suffix makes the name unique, which the exact counts of 1 and later 0 from
		// the text search depend on.
		String name = "Sample_" + System.nanoTime();
		Specimen saved = TestSamples.sampleWithVcf(name);
		assertNotNull(saved.getId());
		// The VCF helper attaches one file named after the sample, so the reloaded sample is
		// expected to hold exactly that file.
		Specimen found = service().findOne(saved);
		assertEquals(name, found.getName());
		assertEquals(1, found.getFiles().size());
		assertEquals(name + ".vcf", found.getFiles().iterator().next().getName());

		SpecimenSearchCriteria criteria = new SpecimenSearchCriteria();
		criteria.setSearchText(name);
		// The total counts every match, not only the first page of ten.
		assertEquals(1, service().findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());
		// At least one, not exactly one, because samples from other tests or runs may also exist.
		assertTrue(service().findAll(new PageRequest(0, 10)).getTotalElements() >= 1);
		assertTrue(service().setFlag(saved).isFlagged());
		// The criteria keep the search text, so the flag filter narrows the same single sample
		// that setFlag just flagged.
		criteria.setFlagged(Boolean.TRUE);
		assertEquals(1, service().findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());
		assertFalse(service().unsetFlag(saved).isFlagged());

		List<String> events = new ArrayList<String>();
		for (AuditLogEvent event : service().getAuditLog(saved).getEvents()) {
			events.add(event.getDescription());
		}
		// Passing the collected descriptions as the message shows every audit event if the
		// expected one is missing.
		assertTrue(events.toString(), events.contains("Sample name set to " + name + "."));
		SpecimenAuditLogFile pdf = service().getAuditLogFile(saved);
		assertEquals(name + ".pdf", pdf.getName());
		// The PDF's id is read as a path on local disk, and a non-zero length shows the file was
		// written.
		assertTrue(new File((String) pdf.getId()).length() > 0);

		Specimens both = new Specimens();
		both.add(saved);
		// A batch holding one ordinary sample offers DELETE and nothing else.
		assertEquals(Arrays.asList(SpecimensAction.DELETE), service().getBatchActions(both));
		assertTrue(service().getSpecimenDefinitionActions().containsAll(
				Arrays.asList(SpecimenDefinitionAction.MANUAL, SpecimenDefinitionAction.BATCH)));

		service().delete(saved);
		// The flag filter is cleared so that the zero count reflects the deletion and not the flag
		// that unsetFlag already removed.
		criteria.setFlagged(null);
		assertEquals(0, service().findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());
	}

	@Test
	public void aDemoSampleAnywhereInABatchBarsDeleteAndAMissingSampleHasNoAuditLogFile() throws Exception {
		TestServer.signInAsAdmin();
		Specimen plain = TestSamples.sampleWithVcf("Plain_" + System.nanoTime());
		final Specimen demo = TestSamples.sampleWithVcf("Demo_" + System.nanoTime());
		// The demo mark is set on the stored entity through the DAO inside a server transaction,
		// not through the sample service.
		TestServer.inTransaction(new Callable<Void>() {
			public Void call() throws Exception {
				TestServer.bean(SpecimenDAO.class).getSpecimenById(demo.getId()).setDemoSpecimen(true);
				return null;
			}
		});
		Specimens batch = new Specimens();
		batch.add(plain);
		batch.add(demo);
		// One demo sample in the batch leaves no actions at all, not even the DELETE that the
		// plain sample alone would get.
		assertEquals(Collections.emptyList(), service().getBatchActions(batch));

		Specimen missing = new Specimen();
		missing.setId("no-such-sample");
		try {
			service().getAuditLogFile(missing);
			fail("an audit log file for no sample");
		} catch (ErrorCodeException e) {
			// The exception's code string must equal the value of the not-found constant.
			assertEquals(EConstant.SpecimenServiceExceptions.SPECIMENNOTFOUND_ERROR_CODE.getValue(),
					e.getErrorCode().getErrorCode());
		}
	}

	@Test
	public void theValidatorAndTheBatchSaveHoldTheRules() throws Exception {
		TestServer.signInAsAdmin();
		Specimen first = TestSamples.sampleWithVcf("Rules_" + System.nanoTime());
		// The first sample's VCF is reused by the later samples, so several samples share one
		// file.
		SpecimenFile vcf = first.getFiles().iterator().next();

		// This sample has the saved sample's name. It is rejected here and later serves as the
		// failing item of the batch save.
		Specimen sameName = sample(first.getName(), vcf);
		assertRejected(sameName, EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_ALREADY_EXISTS.getValue());
		// A null file leaves the sample with no files set, which gives the missing-file code.
		assertRejected(sample("no files " + System.nanoTime(), null),
				EConstant.SpecimenServiceExceptions.SPECIMEN_FILE_NULL.getValue());
		assertRejected(sample("bad/name", vcf), EConstant.SpecimenServiceExceptions.SPECIMEN_NAME_INVALID.getValue());
		Specimen badValue = sample("Cellularity_" + System.nanoTime(), vcf);
		// 150 lies outside what a percentage allows, so the attribute value is rejected.
		badValue.setAttributes(Collections.singleton(value(badValue, "Percentage Cellularity", "150")));
		assertRejected(badValue, EConstant.AttributeException.INVALID_ATTRIBUTE_VALUE.getValue());
		// The file has a .bam name but plain text content; it uploads, and the sample save then
		// rejects it as an invalid file.
		SpecimenFile notABam = TestSamples.uploadBam(TestSamples.write("fake" + System.nanoTime() + ".bam", "not a BAM"));
		assertRejected(sample("Fake_" + System.nanoTime(), notABam),
				EConstant.SpecimenServiceExceptions.INVALID_SPECIMEN_FILE.getValue());

		// a batch save saves the good items and reports the bad ones
		Specimen good = sample("Batch_" + System.nanoTime(), vcf);
		good.setAttributes(new HashSet<SpecimenAttribute>(Arrays.asList(value(good, "Gender", "Female"),
				value(good, "Percentage Cellularity", "60"))));
		Specimens batch = new Specimens();
		batch.add(good);
		batch.add(sameName);
		// Results follow the batch order: the good sample first, then the duplicate name.
		List<BatchResult.ItemResult<Specimen>> results = service().save(batch).getResults();
		assertEquals(2, results.size());
		assertTrue(results.get(0) instanceof BatchResult.ItemSuccessfulResult);
		// The successful result's item is used to reload the sample and read back its stored
		// attribute values.
		Specimen savedGood = service().findOne(results.get(0).getItem());
		assertEquals("Female", savedGood.getAttributeValueMap().get("Gender"));
		assertEquals("60", savedGood.getAttributeValueMap().get("Percentage Cellularity"));
		// In a batch, the duplicate name shows up as a failed item instead of an exception.
		assertTrue(results.get(1) instanceof BatchResult.ItemFailedResult);

		// a batch delete removes both samples of the shared file
		Specimens toDelete = new Specimens();
		toDelete.add(first);
		toDelete.add(savedGood);
		// Both samples share the VCF of the first, and both deletions are expected to succeed.
		List<BatchResult.ItemResult<Specimen>> deleted = service().delete(toDelete).getResults();
		assertEquals(2, deleted.size());
		assertTrue(deleted.get(0) instanceof BatchResult.ItemSuccessfulResult
				&& deleted.get(1) instanceof BatchResult.ItemSuccessfulResult);
		SpecimenSearchCriteria criteria = new SpecimenSearchCriteria();
		criteria.setSearchText(first.getName());
		assertEquals(0, service().findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());
	}

	@Test
	public void importSamplesFromAFile() throws Exception {
		TestServer.signInAsAdmin();
		// The example file's id is read as a path on local disk, and the example must itself pass
		// validation.
		BatchSpecimenFile example = service().getBatchImportFileExample();
		assertTrue(new File((String) example.getId()).isFile());
		assertEquals(FileValidationStatus.VALID, example.getStatus());

		String run = String.valueOf(System.nanoTime());
		// The BAM is written with its own sample name and uploaded. The CSV below refers to it by
		// its upload name under data/IRU_Uploads.
		SpecimenFile bam = TestSamples.uploadBam(TestSamples.bam("reads" + run + ".bam", "S" + run));
		// The header names the sample, the file path and the attribute Gender. The second row
		// points to a BAM that was never uploaded.
		String csv = "Sample Name,File Path,Gender\n"
				+ "Imported_" + run + ",data/IRU_Uploads/" + bam.getName() + ",Male\n"
				+ "Missing_" + run + ",data/IRU_Uploads/none" + run + ".bam,Male\n";
		BatchSpecimenFile file = service().getBatchSpecimenFile(uploadCsv("samples" + run + ".csv", csv));
		assertEquals(FileValidationStatus.VALID, file.getStatus());
		// Parsing gives one result per data row, in file order. The test then saves the first item
		// itself.
		BatchSpecimenResult parsed = service().processBatch(file);
		assertEquals(2, parsed.getResults().size());
		Specimen imported = parsed.getResults().get(0).getItem();
		assertEquals("Imported_" + run, imported.getName());
		assertEquals(1, imported.getFiles().size());
		// The row whose file does not exist fails on its own, without stopping the row before it.
		assertTrue(parsed.getResults().get(1) instanceof BatchResult.ItemFailedResult);

		Specimens toSave = new Specimens();
		toSave.add(imported);
		BatchResult.ItemResult<Specimen> result = service().save(toSave).getResults().get(0);
		assertTrue(result instanceof BatchResult.ItemSuccessfulResult);
		// The Gender cell from the CSV ends up as the saved sample's attribute value.
		assertEquals("Male", service().findOne(result.getItem()).getAttributeValueMap().get("Gender"));

		// a file naming a column that is no attribute is invalid
		BatchSpecimenFile unknownColumn = service().getBatchSpecimenFile(uploadCsv("bad" + run + ".csv",
				"Sample Name,File Path,Shoe Size\nX,data/x.bam,42\n"));
		// "Shoe Size" matches no attribute, so the whole file is marked invalid instead of
		// throwing.
		assertEquals(FileValidationStatus.INVALID, unknownColumn.getStatus());
	}

	@Test
	public void importsARowThatEndsInAnEmptyCell() throws Exception {
		TestServer.signInAsAdmin();
		String run = String.valueOf(System.nanoTime());
		SpecimenFile bam = TestSamples.uploadBam(TestSamples.bam("trailing" + run + ".bam", "T" + run));
		BatchSpecimenFile file = service().getBatchSpecimenFile(uploadCsv("trailing" + run + ".csv",
				"Sample Name,File Path,Gender\nTrailing_" + run + ",data/IRU_Uploads/" + bam.getName() + ",Male,\n"));
		assertEquals("Trailing_" + run, service().processBatch(file).getResults().get(0).getItem().getName());
	}

	/**
	 * Writes the text to a local file and uploads it as a stream. It returns the object that was
	 * passed to upload and ignores upload's return value.
	 */
	private static BatchSpecimenFile uploadCsv(String name, String text) throws Exception {
		File csv = TestSamples.write(name, text);
		BatchSpecimenFileImpl file = new BatchSpecimenFileImpl();
		file.setName(name);
		file.setLength(csv.length());
		TestServer.bean(FileTransferService.class).upload(file, new FileInputStream(csv));
		return file;
	}

	/**
	 * Passes only if save throws ValidationException and one of its error codes equals code.
	 * fail's AssertionError is not caught here, so a save that succeeds fails the test.
	 */
	private static void assertRejected(Specimen specimen, String code) {
		try {
			service().save(specimen);
			fail("saved " + specimen.getName());
		} catch (ValidationException e) {
			List<String> codes = new ArrayList<String>();
			for (ObjectError error : e.getErrors().getAllErrors()) {
				codes.add(error.getCode());
			}
			assertTrue(codes.toString(), codes.contains(code));
		}
	}

	/**
	 * With a null file the sample's files stay unset, which the missing-file check relies on.
	 */
	private static Specimen sample(String name, SpecimenFile file) {
		Specimen sample = new Specimen();
		sample.setName(name);
		if (file != null) {
			sample.setFiles(Collections.singleton(file));
		}
		return sample;
	}

	private static SpecimenAttribute value(Specimen sample, String attributeName, String value) {
		AttributeCriteria criteria = new AttributeCriteria();
		// The name is quoted inside a name: search. The first match is taken, and next() throws if
		// no attribute has that name.
		criteria.setSearchText("name:\"" + attributeName + "\"");
		Attribute attribute = TestServer.bean(AttributeService.class)
				.findByCriteria(criteria, AttributeService.DEFAULT_SORT).iterator().next();
		// The value is bound to both the attribute found and the given sample, before that sample
		// is saved.
		SpecimenAttribute specimenAttribute = new SpecimenAttribute(attribute, sample);
		specimenAttribute.setValue(value);
		return specimenAttribute;
	}
}
