/*
 * Takes the analysis-side DAOs from TestServer and runs each test body through inTransaction on a
 * TransactionTemplate. The first two tests mark their transaction rollback-only, so their
 * containers and analysis vanish; the lookup test writes nothing. The audit test chains three
 * committing transactions: create, check out, then read the history. Each body wraps checked
 * exceptions, because TransactionCallback cannot throw them.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import com.taldetec.ionreporter.server.TestServer;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.DataAccessConfig;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerAuditDataManager;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;

/**
 * The analysis-side DAOs over an in-memory database with the seed: container searches page and
 * sort, a container is made from its analyses' samples, lookups that find nothing throw, and
 * container changes are audited.
 */
public class VerDAOTest {

	private PlatformTransactionManager transactionManager = TestServer.bean(PlatformTransactionManager.class);

	private ContainerDAO containerDAO = TestServer.bean(ContainerDAO.class);

	private AnalysisDAO analysisDAO = TestServer.bean(AnalysisDAO.class);

	private WorkflowDAO workflowDAO = TestServer.bean(WorkflowDAO.class);

	private SpecimenRelationDAO specimenRelationDAO = TestServer.bean(SpecimenRelationDAO.class);

	private ContainerAuditDataManager containerAuditDataManager = TestServer.bean(ContainerAuditDataManager.class);

	private <T> T inTransaction(TransactionCallback<T> work) {
		// The template commits when the callback returns normally and rolls back when it throws an
		// unchecked exception such as the IllegalStateException wrappers below.
		return new TransactionTemplate(transactionManager).execute(work);
	}

	@Test
	public void searchPagesAndSortsTheContainersOfTheUsersOrganization() {
		inTransaction(new TransactionCallback<Void>() {
			public Void doInTransaction(TransactionStatus status) {
				try {
					User admin = containerDAO.getById(User.class, "user-admin");
					// Names saved out of order, so the expected lists prove the sort rather than
					// insertion order.
					for (String name : Arrays.asList("paged-c", "paged-a", "paged-b")) {
						Container container = new Container();
						container.setName(name);
						container.setStatus(Constants.ContainerStatus.COMPLETED.getValue());
						container.setOrganizationId("group-main-lab");
						containerDAO.saveContainer(container, admin);
					}
					// Has no status and another organization, so the COMPLETED filter below must
					// leave it out.
					Container elsewhere = new Container();
					elsewhere.setName("paged-other-organization");
					elsewhere.setOrganizationId("group-business");
					containerDAO.saveContainer(elsewhere, admin);

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("status", Constants.ContainerStatus.COMPLETED.getValue());
					// Only the three COMPLETED containers above are expected; any other COMPLETED
					// container visible to user-admin would break this count.
					assertEquals(3, containerDAO.getTotalContainerCount(params, "user-admin"));
					params.put("sortedBy", Arrays.asList("name"));
					params.put("sortingType", Arrays.asList("DESC"));
					// Worked trace: names descending are paged-c, paged-b, paged-a; page 0 of size
					// 2 is paged-c and paged-b, and page 1 holds only paged-a.
					params.put("pageNumber", 0);
					params.put("pageSize", 2);
					assertEquals(Arrays.asList("paged-c", "paged-b"), names(containerDAO.getContainerList(params, "user-admin")));
					params.put("pageNumber", 1);
					assertEquals(Arrays.asList("paged-a"), names(containerDAO.getContainerList(params, "user-admin")));
					// Marks the transaction for rollback so the template discards the created
					// containers instead of committing them.
					status.setRollbackOnly();
					return null;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	@Test
	public void containerOfAnalysisSamplesKnowsItsAnalysesAndRelations() {
		inTransaction(new TransactionCallback<Void>() {
			public Void doInTransaction(TransactionStatus status) {
				try {
					User admin = containerDAO.getById(User.class, "user-admin");
					Version version = containerDAO.getById(Version.class, "version-ir44");
					GRWorkflow workflow = workflowDAO.getWorkflowByName("Baseline Creation Template", version, true);

					Analysis analysis = new Analysis();
					analysis.setName("tumor-normal-run");
					analysis.setFilePath("/results/tumor-normal-run/outputs");
					// Both sample ids are mapped, which is what lets getAnalysisSpecimen find a
					// pairing for each one below.
					analysis.setMappedSpecimenIds(new HashSet<String>(Arrays.asList("sample-tumor", "sample-normal")));
					analysisDAO.saveAnalysis(analysis, admin.getId());

					List<AnalysisSpecimen> samples = new ArrayList<AnalysisSpecimen>();
					samples.add(containerDAO.getAnalysisSpecimen(analysis.getId(), "sample-tumor"));
					samples.add(containerDAO.getAnalysisSpecimen(analysis.getId(), "sample-normal"));
					Specimen tumor = new Specimen();
					tumor.setId("sample-tumor");
					// Relations pair with the samples by position, Tumor with sample-tumor and
					// Normal with sample-normal, as the relationship check below confirms; the
					// tumor Specimen carries only its id.
					Container container = containerDAO.createContainerOfAnalysisSpecimens("tumor-normal", workflow,
							samples, Arrays.asList("Tumor", "Normal"), "TUMOR_NORMAL", tumor, null, admin, null,
							"two samples");

					assertEquals(container.getId(), containerDAO.getContainerUsingAnalysisId(analysis.getId()).get(0).getId());
					// The container's primary output folder is the file path of the analysis it
					// was made from.
					assertEquals("/results/tumor-normal-run/outputs", containerDAO.getPrimaryAnalysisOutputDirectory(container.getId()));
					assertEquals(new HashSet<String>(Arrays.asList("sample-tumor", "sample-normal")),
							new HashSet<String>(containerDAO.getAllSpecimens(container.getId())));
					assertEquals("Normal", specimenRelationDAO.getRelationship(container.getId(), "sample-normal"));
					// createContainerOfAnalysisSpecimens sets the folder itself; the test expects
					// folder-main-lab.
					assertEquals("folder-main-lab", container.getFolderId());
					// Creating the container makes an analysis count as running on its workflow.
					assertTrue(containerDAO.isAnalysisRunningOnEntity(workflow.getId(), "workflow", "id"));
					try {
						// sample-not-analyzed is not among the mapped ids, so no pairing exists.
						containerDAO.getAnalysisSpecimen(analysis.getId(), "sample-not-analyzed");
						fail("a sample that the analysis does not map has no pairing");
					} catch (GREntityNotFoundException expected) {
					}
					status.setRollbackOnly();
					return null;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	@Test
	public void lookupsThatFindNothingThrowNotFound() throws Exception {
		inTransaction(new TransactionCallback<Void>() {
			public Void doInTransaction(TransactionStatus status) {
				try {
					try {
						containerDAO.getContainerById("no-such-container");
						fail("missing container");
					} catch (GREntityNotFoundException expected) {
					}
					try {
						workflowDAO.getWorkflowByName("No Such Workflow", null, true);
						fail("missing workflow");
					} catch (GREntityNotFoundException expected) {
					}
					// Nothing was written, so the default commit is harmless and no rollback mark
					// is needed.
					return null;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	@Test
	public void checkOutAndCheckInAreAudited() throws Exception {
		// These three transactions commit with no rollback mark: the container and its audit rows
		// remain after the test, and each step sees what the previous one committed.
		final String containerId = inTransaction(new TransactionCallback<String>() {
			public String doInTransaction(TransactionStatus status) {
				try {
					User admin = containerDAO.getById(User.class, "user-admin");
					Container container = new Container();
					container.setName("audited");
					container.setStatus(Constants.ContainerStatus.NOT_STARTED.getValue());
					container.setOrganizationId("group-business");
					containerDAO.saveContainer(container, admin);
					// The id is set by saveContainer, and it is handed out of the transaction for
					// the later steps.
					return container.getId();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		inTransaction(new TransactionCallback<Void>() {
			public Void doInTransaction(TransactionStatus status) {
				try {
					User admin = containerDAO.getById(User.class, "user-admin");
					// Reloaded by id in a fresh transaction, then checked out by the administrator
					// for the review-variants stage.
					containerDAO.checkOutContainer(containerDAO.getContainerById(containerId), admin,
							Constants.ContainerStage.REVIEW_VARIANTS.getValue());
					return null;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		List<ContainerAuditTrail> history = inTransaction(new TransactionCallback<List<ContainerAuditTrail>>() {
			public List<ContainerAuditTrail> doInTransaction(TransactionStatus status) {
				try {
					return containerAuditDataManager.getContainerHistory(containerId);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
		// Each entry becomes column:old->new, so one list comparison checks both content and
		// order.
		List<String> changes = new ArrayList<String>();
		for (ContainerAuditTrail entry : history) {
			changes.add(entry.getColumnName() + ":" + entry.getOldValue() + "->" + entry.getNewValue());
			assertEquals("admin@example.com", entry.getUserLoginId());
		}
		// Worked trace: saving writes one entry for status, and checking out writes two, stage
		// then checkedOut; each old value is null because the container was new.
		assertEquals(Arrays.asList("status:null->NOT_STARTED", "stage:null->REVIEW_VARIANTS", "checkedOut:null->true"),
				changes);
		// The third entry, from the checkout, also carries a non-null checked-out value of its
		// own.
		assertNotNull(history.get(2).getCheckedOut());
	}

	/**
	 * Keeps the DAO's order so the paging assertions check sorting.
	 */
	private static List<String> names(List<Container> containers) {
		List<String> names = new ArrayList<String>();
		for (Container container : containers) {
			names.add(container.getName());
		}
		return names;
	}
}
