/*
 * Signs in as administrator and exercises CNV baselines through the service beans of a running
 * test server. Before any test runs, samples uploads four BAM samples, three tagged Male and one
 * Female through the Gender attribute, and every test reuses them. Tests build baselines with
 * baseline and save them. refusals expects a save to fail validation and returns the error codes,
 * which the tests match against rules. A test that needs a finished baseline first waits for it to
 * reach the completed or failed status.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.domain.PageRequest;

import com.pelrotra.iontorrent.ionreporter.ir.services.CNVBaselineSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.CNVBaselineService;
import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaseline;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.CNVBaselineType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.taldetec.ionreporter.mgc.services.AttributeCriteria;
import com.taldetec.ionreporter.mgc.services.AttributeService;
import com.taldetec.ionreporter.mgc.services.SpecimenService;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.Attribute;
import com.taldetec.ionreporter.mgc.services.model.Specimen;
import com.taldetec.ionreporter.mgc.services.model.SpecimenAttribute;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestSamples;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.common.Constants;

/**
 * CNV baselines as a signed-in user makes them: the allowed choices, a baseline of male BAM samples
 * launched on the baseline creation workflow, listed, found and deleted; one offered to a workflow
 * and launched with it; the validator's rules.
 */
public class CNVBaselineJobTest {

	private static final String COMPLETED = Constants.ContainerStatus.COMPLETED.getValue();
	private static final String FAILED = Constants.ContainerStatus.FAILED.getValue();

	private static Specimen male1;
	private static Specimen male2;
	private static Specimen male3;
	private static Specimen female;

	@BeforeClass
	public static void samples() throws Exception {
		TestServer.signInAsAdmin();
		CompletedAnalysis.reportStatusToTestServer();
		male1 = bamSample("Male");
		male2 = bamSample("Male");
		male3 = bamSample("Male");
		female = bamSample("Female");
	}

	private static Specimen bamSample(String gender) throws Exception {
		// The nanoTime suffix keeps the sample and BAM names distinct, so four calls in a row give
		// four separate samples.
		String name = "cnv" + gender + System.nanoTime();
		Specimen sample = new Specimen();
		sample.setName(name);
		sample.setFiles(Collections.singleton(TestSamples.uploadBam(TestSamples.bam(name + ".bam", name))));
		AttributeCriteria criteria = new AttributeCriteria();
		criteria.setSearchText("name:\"Gender\"");
		// Takes the first attribute that the search returns; iterator().next() throws
		// NoSuchElementException if none exists.
		Attribute attribute = TestServer.bean(AttributeService.class).findByCriteria(criteria, AttributeService.DEFAULT_SORT)
				.iterator().next();
		SpecimenAttribute value = new SpecimenAttribute(attribute, sample);
		value.setValue(gender);
		sample.setAttributes(Collections.singleton(value));
		return TestServer.bean(SpecimenService.class).save(sample);
	}

	private static CNVBaseline baseline(String name, CNVBaselineType type, Specimen... samples) {
		CNVBaseline baseline = new CNVBaseline();
		baseline.setName(name);
		baseline.setType(type);
		// A LinkedHashSet keeps the samples in the order given and drops repeats, so passing male1
		// twice would give one sample fewer.
		baseline.setSpecimens(new LinkedHashSet<Specimen>(Arrays.asList(samples)));
		return baseline;
	}

	/**
	 * fail throws AssertionError, so return null is reached only as far as the compiler is
	 * concerned. A save that succeeds ends the test, and any exception other than
	 * ValidationException propagates.
	 */
	private static List<String> refusals(CNVBaseline baseline) {
		try {
			TestServer.bean(CNVBaselineService.class).save(baseline);
			fail("saved " + baseline.getName());
			return null;
		} catch (ValidationException e) {
			return WorkflowServiceJobTest.codes(e);
		}
	}

	@Test
	public void baselineOfMaleBamSamplesIsLaunchedListedAndDeleted() throws Exception {
		TestServer.signInAsAdmin();
		CNVBaselineService service = TestServer.bean(CNVBaselineService.class);
		CNVBaseline choices = new CNVBaseline();
		assertEquals(4, service.getAllowedTypes(choices).size());
		assertFalse(service.getAllowedReferenceGenomes(choices).isEmpty());
		assertFalse(service.getAllowedModules(choices).isEmpty());

		String name = "Baseline" + System.nanoTime();
		// The returned baseline's id is later awaited as a job, just as a launched analysis's id
		// is.
		CNVBaseline saved = service.save(baseline(name, CNVBaselineType.WHOLEGENOME_LOWCOVERAGE, male1, male2, male3));
		assertNotNull(saved.getId());
		assertEquals(name, saved.getName());
		assertTrue(service.exists(saved));
		assertEquals(name, service.findOne(saved).getName());
		CNVBaselineSearchCriteria criteria = new CNVBaselineSearchCriteria();
		criteria.setSearchText(name);
		assertEquals(1, service.findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());

		// a second baseline of the same name is refused
		assertTrue(refusals(baseline(name, CNVBaselineType.WHOLEGENOME_LOWCOVERAGE, male1, male2, male3)).contains("34103"));

		// deleted once its baseline creation has ended
		String ended = CompletedAnalysis.awaitStatus(saved.getId(), Constants.ContainerStatus.COMPLETED.getValue(),
				Constants.ContainerStatus.FAILED.getValue());
		assertEquals(Constants.ContainerStatus.COMPLETED.getValue(), ended);
		// Deletion comes only after the wait for a final status; afterwards exists is false and
		// the same name search finds nothing.
		service.delete(saved);
		assertFalse(service.exists(saved));
		assertEquals(0, service.findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());
	}

	/** A completed low-coverage whole genome baseline is offered to an aneuploidy workflow, which launches with it. */
	@Test
	public void completedBaselineIsOfferedToAWorkflowThatLaunchesWithIt() throws Exception {
		TestServer.signInAsAdmin();
		String name = "Offered" + System.nanoTime();
		CNVBaseline saved = TestServer.bean(CNVBaselineService.class).save(baseline(name,
				CNVBaselineType.WHOLEGENOME_LOWCOVERAGE, male1, male2, male3));
		assertEquals(COMPLETED, CompletedAnalysis.awaitStatus(saved.getId(), COMPLETED, FAILED));
		WorkflowService workflows = TestServer.bean(WorkflowService.class);
		Workflow workflow = CompletedAnalysis.newWorkflow(name);
		workflow.setApplicationType(ApplicationType.ANEUPLOIDY);
		// The workflow takes the offered instance whose id matches, not the saved one. If the
		// baseline is not offered, the field stays null and assertNotNull fails.
		for (CNVBaseline offered : workflows.getAllowedCNVBaselines(workflow)) {
			if (offered.getId().equals(saved.getId())) {
				workflow.setBaseline(offered);
			}
		}
		assertNotNull(workflow.getBaseline());
		// Modules are asked for only after the baseline and application type are set, and all
		// allowed ones are kept.
		workflow.setModules(workflows.getAllowedModules(workflow));
		Workflow withBaseline = workflows.save(workflow);
		assertEquals(saved.getId(), withBaseline.getBaseline().getId());
		// The analysis runs on male1 alone against the baseline built from all three males.
		String id = CompletedAnalysis.launch(name, withBaseline, male1.getId()).getId();
		assertEquals(COMPLETED, CompletedAnalysis.awaitStatus(id, COMPLETED, FAILED));
	}

	@Test
	public void baselinesBreakingTheRulesAreRefusedWithEveryReason() throws Exception {
		TestServer.signInAsAdmin();
		// no type, no name, two samples of which one is female
		List<String> codes = refusals(baseline(null, null, male1, female));
		// containsAll is used because one save reports several broken rules together;
		// codes.toString() shows the full list if the check fails.
		assertTrue(codes.toString(), codes.containsAll(Arrays.asList("34109", "34104", "34107", "34106")));
		// an AmpliSeq baseline needs a target region, a low-coverage whole genome one takes none
		assertEquals(Arrays.asList("34108"), refusals(baseline("NoRegions" + System.nanoTime(), CNVBaselineType.AMPLISEQ,
				male1, male2, male3)));
		// Each baseline from here on has a name, a type and the three males, so an exact one-code
		// list shows that only the rule under test is broken.
		CNVBaseline withRegions = baseline("Regions" + System.nanoTime(), CNVBaselineType.WHOLEGENOME_LOWCOVERAGE, male1, male2, male3);
		withRegions.setTargetRegion(new TargetRegion());
		assertEquals(Arrays.asList("34105"), refusals(withRegions));
		// The slash in the name is refused; contains allows other codes in the list.
		assertTrue(refusals(baseline("bad/name", CNVBaselineType.WHOLEGENOME_LOWCOVERAGE, male1, male2, male3)).contains("34101"));
	}
}
