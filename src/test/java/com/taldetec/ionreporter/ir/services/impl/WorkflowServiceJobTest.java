/*
 * Tests WorkflowService while signed in as admin: saving, searching, batch deletion, locking and
 * the options each template offers. Workflows are built with CompletedAnalysis.newWorkflow or
 * saved with saveWorkflow. The allowed specimen groupings, modules and reference genomes come from
 * the service for the workflow's application type and grouping, and save checks a workflow against
 * them. One test reads the stored GRWorkflow in a transaction to ask AnalyzerFactory which
 * analyzer its analyses get, and another launches an analysis on a BAM sample and waits for it to
 * complete. codes() is also used outside this class to read the codes of a ValidationException.
 */
package com.taldetec.ionreporter.ir.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.springframework.data.domain.PageRequest;
import org.springframework.validation.ObjectError;

import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowService;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.BatchWorkflowsResult;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Module;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Reference;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowStatus;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflows;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowsAction;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ionreporter.server.CompletedAnalysis;
import com.taldetec.ionreporter.server.TestSamples;
import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.server.ver.impl.AnalyzerFactory;
import com.taldetec.ngs.server.ver.impl.DnaRnaFusionAnalyzer;
import com.taldetec.ngs.server.ver.impl.MetaGenomicsAnalyzer;
import com.taldetec.ngs.server.ver.impl.OneSampleAtATimeAnalyzer;
import com.taldetec.ngs.server.ver.impl.SampleControlAnalyzer;
import com.taldetec.ngs.server.ver.impl.TrioNuclearFamilyAnalyzer;
import com.taldetec.ngs.server.ver.impl.TumorNormalAnalyzer;
import com.taldetec.ngs.ver.entities.GRWorkflow;

/**
 * Workflows as users keep them through WorkflowService: an annotate-variants workflow made from
 * its template (workflowTemplatesRules.xml), found, offered its options, deleted in a batch; a
 * workflow of each other template; a DNA one over a target region, launched; and the rules of
 * saving one.
 */
public class WorkflowServiceJobTest {

	/**
	 * The text of the completed status, compared with what awaitStatus returns.
	 */
	private static final String COMPLETED = Constants.ContainerStatus.COMPLETED.getValue();

	private WorkflowService workflowService;

	/**
	 * Runs before each test, so every test calls the service as the admin.
	 */
	@Before
	public void signIn() {
		TestServer.signInAsAdmin();
		workflowService = TestServer.bean(WorkflowService.class);
	}

	@Test
	public void savesFindsAndDeletesAWorkflowInABatch() {
		// nanoTime keeps the name unique, since a repeated name is refused in the organization,
		// and it lets the search text find this workflow alone.
		String name = "WorkflowJob" + System.nanoTime();
		Workflow saved = CompletedAnalysis.saveWorkflow(name);
		// saveWorkflow returns the workflow already published.
		assertEquals(WorkflowStatus.PUBLISHED, saved.getStatus());

		WorkflowSearchCriteria criteria = new WorkflowSearchCriteria();
		criteria.setSearchText(name);
		List<Workflow> found = workflowService.findByCriteria(criteria, new PageRequest(0, 10)).getContent();
		assertEquals(1, found.size());
		assertEquals(saved.getId(), found.get(0).getId());
		assertEquals(Collections.singleton(SpecimenGroupType.SINGLE), workflowService.getAllowedSpecimenGroupTypes(saved));
		// The template offers a single module, so the one-element list compares regardless of Set
		// order.
		assertEquals(Collections.singletonList("Variant Annotation"), names(workflowService.getAllowedModules(saved)));

		Workflows workflows = new Workflows();
		workflows.add(workflowService.findOne(saved));
		// For this published workflow DELETE is the only batch action offered.
		assertEquals(Collections.singletonList(WorkflowsAction.DELETE), workflowService.getBatchActions(workflows));
		// Result 0 belongs to the one workflow in the batch.
		BatchWorkflowsResult deleted = workflowService.delete(workflows);
		assertTrue(deleted.getResults().get(0) instanceof BatchResult.ItemSuccessfulResult);
		// The workflow is kept and marked DELETED: findOne still returns it, but the search no
		// longer counts it.
		assertEquals(WorkflowStatus.DELETED, workflowService.findOne(saved).getStatus());
		assertEquals(0, workflowService.findByCriteria(criteria, new PageRequest(0, 10)).getTotalElements());
	}

	/**
	 * Names are unique in the organization; the modules must be those of the template; a type
	 * and grouping without a template have none; a locked workflow is not edited.
	 */
	@Test
	public void savingFollowsTheTemplateAndNameRules() {
		Workflow saved = CompletedAnalysis.saveWorkflow("Workflow rules " + System.nanoTime());
		try {
			CompletedAnalysis.saveWorkflow(saved.getName());
			fail("saved a second workflow of the same name");
		} catch (ValidationException e) {
			// The second save is refused with exactly one validation code, the one for a name
			// already taken.
			assertEquals(Collections.singletonList(EConstant.WorkflowException.WORKFLOW_NAME_ALREADY_EXISTS.getValue()), codes(e));
		}
		Workflow noModules = CompletedAnalysis.newWorkflow("Workflow no modules " + System.nanoTime());
		// An empty module set is not the template's set, so save refuses it with INVALID_MODULES.
		noModules.setModules(new HashSet<Module>());
		try {
			workflowService.save(noModules);
			fail("saved a workflow without its modules");
		} catch (ValidationException e) {
			assertEquals(Collections.singletonList(EConstant.WorkflowException.INVALID_MODULES.getValue()), codes(e));
		}
		Workflow dna = CompletedAnalysis.newWorkflow("Workflow dna " + System.nanoTime());
		dna.setApplicationType(ApplicationType.DNA);
		dna.setGroupingType(SpecimenGroupType.MULTI);
		// DNA with MULTI grouping has no template, so getAllowedModules throws
		// WORKFLOW_TEMPLATE_NOT_FOUND instead of returning an empty set.
		assertErrorCode(EConstant.WorkflowException.WORKFLOW_TEMPLATE_NOT_FOUND.getValue(), dna);

		Workflow locked = workflowService.lock(workflowService.findOne(saved));
		assertEquals(WorkflowStatus.LOCKED, locked.getStatus());
		// Setting the status back to PUBLISHED on the returned copy does not get past the lock:
		// save still refuses with ACCESS_DENIED.
		locked.setStatus(WorkflowStatus.PUBLISHED);
		locked.setDescription("edited");
		try {
			workflowService.save(locked);
			fail("edited a locked workflow");
		} catch (ErrorCodeException e) {
			assertEquals(EConstant.GenericCodeExcpetion.ACCESS_DENIED.getValue(), e.getErrorCode().getErrorCode());
		}
	}

	/**
	 * A workflow of each application type and sample grouping that has a template is saved with
	 * the modules of its template, and its analyses go to the analyzer of that grouping.
	 */
	@Test
	public void savesAWorkflowOfEachTemplate() {
		// Each row holds the application type, the grouping, the one module name of its template,
		// the analyzer class expected, and the sample count passed to getAnalyzer.
		Object[][] templates = {
				{ ApplicationType.DNA, SpecimenGroupType.SINGLE, "Variant Finding", OneSampleAtATimeAnalyzer.class, 1 },
				{ ApplicationType.DNA, SpecimenGroupType.PAIRED_TUMOR_NORMAL, "Variant Finding", TumorNormalAnalyzer.class, 2 },
				{ ApplicationType.DNA, SpecimenGroupType.TRIO, "Variant Finding", TrioNuclearFamilyAnalyzer.class, 3 },
				{ ApplicationType.DNA, SpecimenGroupType.PAIRED, "Variant Finding", SampleControlAnalyzer.class, 2 },
				{ ApplicationType.DNA_RNA, SpecimenGroupType.DNA_RNA_FUSION, "Variant Finding", DnaRnaFusionAnalyzer.class, 2 },
				{ ApplicationType.RNA, SpecimenGroupType.SINGLE_RNA_FUSION, "Variant Finding", OneSampleAtATimeAnalyzer.class, 1 },
				{ ApplicationType.ANEUPLOIDY, SpecimenGroupType.SINGLE, "CNV Finding", OneSampleAtATimeAnalyzer.class, 1 },
				{ ApplicationType.METAGENOMICS, SpecimenGroupType.MULTI, "Metagenomics", MetaGenomicsAnalyzer.class, 2 } };
		for (Object[] template : templates) {
			// The grouping is in the name, so each row saves a workflow under a different name.
			Workflow workflow = CompletedAnalysis.newWorkflow("Workflow " + template[1] + " " + System.nanoTime());
			workflow.setApplicationType((ApplicationType) template[0]);
			workflow.setGroupingType((SpecimenGroupType) template[1]);
			assertTrue(workflowService.getAllowedSpecimenGroupTypes(workflow).contains(template[1]));
			// Modules are taken from the template after type and grouping are set, because the
			// template is chosen by both.
			workflow.setModules(workflowService.getAllowedModules(workflow));
			assertEquals(Collections.singletonList(template[2]), names(workflow.getModules()));
			final Workflow saved = workflowService.save(workflow);
			assertEquals(template[0], saved.getApplicationType());
			assertEquals(template[1], saved.getGroupingType());
			// The stored entity is read through the DAO inside a transaction.
			GRWorkflow entity = TestServer.inTransaction(new Callable<GRWorkflow>() {
				public GRWorkflow call() throws Exception {
					return TestServer.bean(WorkflowDAO.class).getWorkflowById(saved.getId());
				}
			});
			// The analyzer is chosen from the stored application type, the sample relation and the
			// sample count. For example, DNA with PAIRED and 2 samples gives
			// SampleControlAnalyzer, while PAIRED_TUMOR_NORMAL with 2 gives TumorNormalAnalyzer.
			assertEquals(template[3], AnalyzerFactory.getFactory(null, null, null).getAnalyzer(entity.getApplicationType(),
					entity.getWorkflowSampleRelation().getRelation(), (Integer) template[4]).getClass());
		}
	}

	/** A DNA workflow of single samples over an imported AmpliSeq target region is saved and its analysis launched. */
	@Test
	public void dnaWorkflowWithATargetRegionIsSavedAndLaunched() throws Exception {
		String name = "Region" + System.nanoTime();
		Workflow workflow = CompletedAnalysis.newWorkflow(name);
		workflow.setApplicationType(ApplicationType.DNA);
		workflow.setTargetRegion(RegionFilesJobTest.ampliseqRegion());
		// The modules are read after the type and target region are set on the workflow.
		workflow.setModules(workflowService.getAllowedModules(workflow));
		Workflow saved = workflowService.save(workflow);
		// The saved workflow keeps the target region it was given.
		assertEquals(workflow.getTargetRegion().getId(), saved.getTargetRegion().getId());
		// The sample is saved from a BAM file named after this test run.
		String sample = CompletedAnalysis.saveSample(name, TestSamples.bam(name + ".bam", name));
		String id = CompletedAnalysis.launch(name, saved, sample).getId();
		assertEquals(COMPLETED, CompletedAnalysis.awaitStatus(id, COMPLETED, Constants.ContainerStatus.FAILED.getValue()));
	}

	/** The seeded metagenomics reference is offered to metagenomics workflows only, the others to the rest. */
	@Test
	public void referenceGenomesFollowTheApplicationType() {
		// The workflow is never saved; it only carries an application type for the reference
		// lookup.
		Workflow workflow = CompletedAnalysis.newWorkflow("Workflow references");
		// With the type newWorkflow sets, hg19 is offered and the metagenomics reference is not.
		List<String> annotation = ids(workflowService.getAllowedReferenceGenomes(workflow));
		assertTrue(annotation.contains("reference-file-hg19"));
		assertFalse(annotation.contains(MetagenomicsResultJobTest.METAGENOMICS));
		workflow.setApplicationType(ApplicationType.METAGENOMICS);
		// For METAGENOMICS, the seeded metagenomics reference is the only one offered.
		assertEquals(Collections.singletonList(MetagenomicsResultJobTest.METAGENOMICS),
				ids(workflowService.getAllowedReferenceGenomes(workflow)));
	}

	/**
	 * Expects getAllowedModules to throw an ErrorCodeException with the given code; returning
	 * normally fails the test.
	 */
	private void assertErrorCode(String code, Workflow workflow) {
		try {
			workflowService.getAllowedModules(workflow);
			fail("found modules without a template");
		} catch (ErrorCodeException e) {
			assertEquals(code, e.getErrorCode().getErrorCode());
		}
	}

	static List<String> codes(ValidationException e) {
		List<String> codes = new ArrayList<String>();
		// Collects the codes of all errors in the order getAllErrors gives them.
		for (ObjectError error : e.getErrors().getAllErrors()) {
			codes.add(error.getCode());
		}
		return codes;
	}

	/**
	 * The names follow the Set's iteration order, so a comparison with a list is certain only when
	 * there is one module.
	 */
	private static List<String> names(Set<Module> modules) {
		List<String> names = new ArrayList<String>();
		for (Module module : modules) {
			names.add(module.getName());
		}
		return names;
	}

	/**
	 * The ids follow the Set's iteration order, so comparisons that depend on order assume a
	 * single reference.
	 */
	private static List<String> ids(Set<Reference> references) {
		List<String> ids = new ArrayList<String>();
		for (Reference reference : references) {
			ids.add(reference.getId());
		}
		return ids;
	}
}
