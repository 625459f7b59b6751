/*
 * Spring helper for the workflow services that reads, copies, revises and soft-deletes workflow
 * entities through the workflow, container, user and reference-file DAOs. Deletion only changes a
 * workflow's status to DELETED, and the Hibernate search criteria built here always filter that
 * status out. A copy is a serialization clone whose identity, ownership, revision and reference
 * files are reset before it is saved as a new row. manageGRWorkflowForRevision fills the revision
 * and audit fields of the entity to be saved, and doSaveWorkflow persists an entity through the
 * DAO. Checked DAO exceptions are logged and rethrown as the error-code exceptions built by
 * Util.getErrorCodeException.
 */
package com.taldetec.ionreporter.ir.services.helpers;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.ir.services.ampliseq.services.impl.AmpliseqParameterReader;
import com.taldetec.ionreporter.ir.services.ampliseq.services.impl.FactoryShippedParameterReader;
import com.taldetec.ionreporter.ir.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.ir.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.server.ver.workflow.Template;
import com.taldetec.ngs.server.ver.workflow.WorkflowTemplateManagementUtil;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.WorkflowPrimerSequence;
import com.pelrotra.iontorrent.ionreporter.ir.services.WorkflowSearchCriteria;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Module;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.TargetRegion;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.VariantTypeDetection;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.Workflow;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.internal.util.SerializationHelper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as the Spring bean "workflowServiceHelper"; the DAO fields are injected by Spring and
 * shared by all methods, and the class keeps no other state of its own.
 */
@Service("workflowServiceHelper")
public class WorkflowServiceHelper {

	@Autowired
	private ContainerDAO containerDAO;

	@Autowired
	private WorkflowDAO workflowDAO;

	@Autowired
	private UserDAO userDAO;

	private static final Logger logger = Logger
			.getLogger(WorkflowServiceHelper.class);

	/**
	 * Used by the template and baseline lookups; getfreshVersionOfReferenceFiles fetches its own
	 * DAO from the application context instead of using this field.
	 */
	@Autowired
	private ReferenceFileDAO referenceFileDAO;
	
	/**
	 * Checks whether an analysis is running on the given workflow.
	 * @param entityWorkflow
	 * @return
	 */
	@org.springframework.transaction.annotation.Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean isAnalysisRunningForWorkFlow(GRWorkflow entityWorkflow) {
		// Stays false only if the DAO returns false; a database failure throws instead of falling
		// back to this default.
		boolean isAnalysisRunningOnWorkFlow = false;
		try {
			// The same column name and key pair is passed by both overloads and by the list
			// variant, so all three ask the container DAO the same question about the workflow id.
			String columnName = "workflow";
			String columnKey = "id";
			isAnalysisRunningOnWorkFlow = containerDAO
					.isAnalysisRunningOnEntity(entityWorkflow.getId(),
							columnName, columnKey);
		} catch (GRDatabaseException e) {
			logger.info("error while retriveing the container for CVNInformatics");
			logger.warn(e.getMessage());
			// Turns the checked GRDatabaseException into the GRDATABASE_EXCEPTION error-code
			// exception, so callers need no throws clause.
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		}
		return isAnalysisRunningOnWorkFlow;
	}

	/**
	 * Overload that takes the id directly; delete uses it to run the check before the entity is
	 * loaded.
	 */
	@org.springframework.transaction.annotation.Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean isAnalysisRunningForWorkFlow(String workflowId) {
		boolean isAnalysisRunningOnWorkFlow = false;
		try {
			String columnName = "workflow";
			String columnKey = "id";
			isAnalysisRunningOnWorkFlow = containerDAO
					.isAnalysisRunningOnEntity(workflowId, columnName, columnKey);
		} catch (GRDatabaseException e) {
			logger.info("error while retriveing the container for CVNInformatics");
			logger.warn(e.getMessage());
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		}
		return isAnalysisRunningOnWorkFlow;
	}
	/**
	 * Checks whether an analysis is running on any of the given workflows.
	 * @param entityWorkflow
	 * @return
	 */
	@org.springframework.transaction.annotation.Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean isAnalysisRunningForWorkFlows(List<String> entityWorkflow) {
		boolean isAnalysisRunningOnWorkFlow = false;
		try {
			String columnName = "workflow";
			String columnKey = "id";
			// True when an analysis is running on at least one of the listed workflow ids, as
			// answered by the DAO.
			isAnalysisRunningOnWorkFlow = containerDAO.isAnalysisRunningOnEntities(entityWorkflow,
							columnName, columnKey);
		} catch (GRDatabaseException e) {
			logger.info("error while retriveing the container for CVNInformatics");
			logger.warn(e.getMessage());
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		}
		return isAnalysisRunningOnWorkFlow;
	}

	/**
	 * Checks if any of the given workflows is factory provided
	 * @param workflowIds
	 * @return
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public boolean isAnyWorkFlowsFactoryProvided(List<String> workflowIds) {
		
		// The extra filter factoryProvided=true makes the DAO return only the factory-provided
		// workflows among the ids; for ids [a, b] where only b is factory provided, the list is
		// [b] and the method returns true.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("factoryProvided", true);
		List<GRWorkflow> factoryProvidedWorkflows = null;

		try {
			factoryProvidedWorkflows = workflowDAO.getWorkflowsById(workflowIds, params);
		} catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),
					logger, e);
		}
		// A null or empty result means none of the ids refers to a factory-provided workflow, so
		// the answer is false.
		return factoryProvidedWorkflows != null && !factoryProvidedWorkflows.isEmpty();
	}
	
	/**
	 * REQUIRES_NEW runs the deletion in its own transaction, which commits or rolls back
	 * independently of any transaction the caller holds.
	 */
	@org.springframework.transaction.annotation.Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void delete(Workflow workflow) {
		logger.info("Entering in WorkflowServiceHelper.delete(workflow)");

		// check that id is not null or empty
		if (workflow.getId() == null || workflow.getId().trim().isEmpty()) {

			// A null, empty or whitespace-only id is rejected with FATAL_ERROR before any database
			// access.
			logger.error("Workflow ID is null");
			throw Util.getErrorCodeException(
					EConstant.SpecimenServiceExceptions.FATAL_ERROR.getValue(),
					logger, null);
		} else {
			// Deleting is refused while an analysis still runs on the workflow; this check comes
			// before the entity is loaded.
			if (isAnalysisRunningForWorkFlow(workflow.getId())) {
				throw Util
						.getErrorCodeException(
								EConstant.WorkflowException.ANALYSIS_IN_RUNNING_STATE
										.getValue(), logger, null);
			}

			GRWorkflow entityWorkflow = null;

			try {
				// An unknown id raises GREntityNotFoundException here, which maps to
				// GRENTITY_NOTFOUND below; otherwise the loaded entity is soft-deleted.
				entityWorkflow = workflowDAO.getWorkflowById(workflow.getId());
				doDelete(entityWorkflow);
			} catch (GRUniqueConstraintViolationException e) {
				logger.error(
						"GRUniqueConstraintViolationException occured "
								+ e.getMessage(), e);
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
										.getValue(), logger, e);
			} catch (GRDatabaseException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
								.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND
								.getValue(), logger, e);
			} catch (Exception e) {
				// Any failure not caught by the specific handlers above is reported with the
				// FATAL_ERROR code.
				logger.error(e, e);
				throw Util.getErrorCodeException(
						EConstant.SpecimenServiceExceptions.FATAL_ERROR
								.getValue(), logger, e);
			}
		}
		logger.info("Exiting from WorkflowServiceHelper.delete(workflow)");
	}

	/**
	 * Soft delete: the row is kept and only its status becomes DELETED. Searches built by
	 * convertToHibCriteria exclude workflows in the DELETED status, and
	 * manageGRWorkflowForRevision uses this method to retire the old revision during an edit.
	 */
	public void doDelete(GRWorkflow entityWorkflow) {
		
		try {
			entityWorkflow
					.setStatus(Constants.GenericPublishStatus.DELETED
							.getValue());

			workflowDAO.saveOrUpdate(entityWorkflow);
			// Flushing sends the update to the database now, so database errors surface inside
			// this try block instead of later at commit.
			workflowDAO.flush();
		} catch (GRDatabaseException e) {
			logger.error(e, e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		} catch (Exception e) {
			// Failures that are not database exceptions are still reported with the
			// GRDATABASE_EXCEPTION code.
			logger.error("Error in marking original workflow as deleted ", e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		}
	}
	
	/**
	 * Builds, but does not run, a Hibernate Criteria on the DAO's current session, so the caller
	 * must list it while that session is still open. The deprecated Criteria API is why the
	 * warning is suppressed.
	 */
	@SuppressWarnings("deprecation")
	public Criteria convertToHibCriteria(
			WorkflowSearchCriteria workflowSearchCriteria) {
		Criteria crit = workflowDAO.getCurrentSession().createCriteria(
				GRWorkflow.class);

		if (workflowSearchCriteria.getType() != null) {
			// When a type is requested, the joined application type must equal its name and also
			// differ from CNV_BASELINE; asking for the CNV baseline type therefore matches no
			// rows.
			crit.createCriteria("workflowApplicationType")
					.add(Restrictions.eq("applicationType",
							workflowSearchCriteria.getType().name()))
					.add(Restrictions.ne(
							"applicationType",
							Constants.GRWorkflowApplicationTypes.CNV_BASELINE
									.getValue()));
		} else {
			// Without a type, only the exclusion applies, so CNV baseline workflows never appear
			// in this search.
			crit.createCriteria("workflowApplicationType")
					.add(Restrictions.ne(
							"applicationType",
							Constants.GRWorkflowApplicationTypes.CNV_BASELINE
									.getValue()));
		}
		if (workflowSearchCriteria.getFactoryProvided() != null) {
			// A null factoryProvided value means no filter, which returns both factory-provided
			// and user workflows.
			crit.add(Restrictions.eq("factoryProvided",
					workflowSearchCriteria.getFactoryProvided()));
		}
		// Set status

		Set<WorkflowStatus> workflowStatus = workflowSearchCriteria
				.getStatuses();
		// Statuses are matched by their string values; a null or empty set adds no status filter,
		// though DELETED is still excluded further down.
		if (workflowStatus != null && workflowStatus.size() > 0) {
			Set<String> statusSet = new HashSet<String>();
			for (WorkflowStatus status : workflowStatus) {
				statusSet.add(status.getValue());
			}

			crit.add(Restrictions.in("status", statusSet));
		}
		
		if (workflowSearchCriteria.getTargetTechnique() != null) {
			
			// Any technique other than WholeGenome joins the reference files and keeps workflows
			// having a file whose technology is in the list mapped from the technique by Util; an
			// empty or null mapping adds no join.
			if (!workflowSearchCriteria.getTargetTechnique().equals(
					WorkflowSearchCriteria.TargetTechnique.WholeGenome)) {
				
				List<String> targetTechniqueList = com.taldetec.ionreporter.ir.services.util.Util
						.getReferenceFileTechnologyForTargetTechnique(workflowSearchCriteria
								.getTargetTechnique());
				
				if (null != targetTechniqueList && !targetTechniqueList.isEmpty()) {
					crit.createCriteria("referenceFiles").add(
							Restrictions.in("technology", targetTechniqueList));
				}
				
			} else 
			{
				
				// For WholeGenome the joined reference files must have a type other than BED.
				crit.createCriteria("referenceFiles").add(Restrictions.not(Restrictions.eq("fileType", Constants.ReferenceFileType.BED.getValue())));
				
				// Metagenomics and annotation workflows are also kept out of whole-genome results.
				Set<String> neWorkflowAppType = new HashSet<String>();
				neWorkflowAppType.add(Constants.WorkflowApplicationType.METAGENOMICS.getValue());
				neWorkflowAppType.add(Constants.WorkflowApplicationType.ANNOTATION.getValue());
				crit.add(Restrictions.not(Restrictions.in("applicationType", neWorkflowAppType)));
				
			}
		}

		Set<SpecimenGroupType> specimenGroupType = workflowSearchCriteria
				.getSpecimenGroupTypes();

		// Each specimen group type is converted to its container relationship string, the same
		// conversion getWorflowTemplate uses, and matched against the workflow's sample relation.
		if (specimenGroupType != null && specimenGroupType.size() > 0) {
			logger.info("specimenGroupType.size() " + specimenGroupType.size());

			Set<String> grouptypeStrings = new HashSet<String>();

			for (SpecimenGroupType groupype : specimenGroupType) {

				grouptypeStrings
						.add(ServiceObjectToEntity
								.convertToContainerRelationshipTypes(groupype));

			}

			crit.createCriteria("workflowSampleRelation").add(
					Restrictions.in("relation", grouptypeStrings));

		}

		// Templates are always excluded, whatever the search criteria ask for.
		crit.add(Restrictions.eq("template", false));
		
		// DELETED is always excluded, even when the requested statuses include it; a search for
		// only DELETED therefore returns nothing.
		Set<String> neStatus = new HashSet<String>();
		neStatus.add(WorkflowStatus.DELETED.getValue());
		crit.add(Restrictions.not(Restrictions.in("status", neStatus)));

		
		ApplicationVersion appVersion = workflowSearchCriteria.getApplicationVersion();
		// The version filter applies only when both the version object and its id are present.
		if (null != appVersion && null != appVersion.getId()) {
			crit.add(Restrictions.eq("appVersion.id", appVersion.getId()));
		}
		
		return crit;

	}
	/**
	 * Creates and saves a copy of the given workflow for the requesting user.
	 * 
	 * @param workflow
	 * @return
	 */
	public GRWorkflow copy(
			Workflow workflow) {
		GRWorkflow clonedGRWorkflow = null;
		try {
			// The requesting user's id is used to load the User entity that becomes owner of the
			// copy.
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			String userID = authenticatedUser.getId();
			User loggedinUser = userDAO.getUserById(userID);

			// An unknown id raises GREntityNotFoundException, which is reported below as
			// WORKFLOW_NOTFOUND.
			GRWorkflow originalGRWorkflow = workflowDAO.getWorkflowById(workflow.getId());

			// The application type is read from the original before cloning; it decides whether
			// primer sequences are rebuilt for the copy.
			boolean isMetagenomics = originalGRWorkflow
					.getWorkflowApplicationType()
					.getApplicationType()
					.equals(Constants.GRWorkflowApplicationTypes.METAGENOMICS
							.getValue());

			logger.info("Workflow found for given id= " + workflow.getId());
			// Java serialization gives a deep copy detached from the session that still carries
			// the original's id and child objects; resetWorkflowProperties replaces these before
			// saving.
			clonedGRWorkflow = (GRWorkflow) SerializationHelper
					.clone(originalGRWorkflow);

			resetWorkflowProperties(clonedGRWorkflow, originalGRWorkflow, loggedinUser,
					isMetagenomics);

			logger.info("Cloned GR workflow has been populated for given id= "
					+ workflow.getId());
			// With its id cleared, the clone is saved as a new workflow instead of updating the
			// original row.
			workflowDAO.saveOrUpdate(clonedGRWorkflow);

		} catch (GREntityNotFoundException e) {
			logger.error(
					"Problem while Cloning workflow with id "
							+ workflow.getId(), e);
			throw Util.getErrorCodeException(
					EConstant.WorkflowException.WORKFLOW_NOTFOUND.getValue(),
					logger, e);
		} catch (GRDatabaseException e) {
			// Database failures during lookup or save are reported as ERROR_WHILE_COPYING rather
			// than the generic database code.
			logger.error(
					"Problem while Cloning workflow with id "
							+ workflow.getId(), e);
			throw Util.getErrorCodeException(
					EConstant.WorkflowException.ERROR_WHILE_COPYING.getValue(),
					logger, e);
		}
		return clonedGRWorkflow;
	}

	/**
	 * Resets the properties for the cloned object with fresh properties
	 * 
	 * @param clonedGRWorkflow
	 */
	private void resetWorkflowProperties(GRWorkflow clonedGRWorkflow, GRWorkflow originalGRWorkflow, User loggedinUser, boolean isMetagenomics) {
		// The original's reference files are reloaded by id, so the copy links to the persistent
		// reference files instead of to the serialized copies inside the clone.
		Set<ReferenceFile> originalGRWorkflowRefFiles = originalGRWorkflow.getReferenceFiles();
		
		// A random UUID suffix keeps names of repeated copies apart; a workflow named "Panel A"
		// becomes "copy of Panel A_" followed by the UUID.
		String uuid = UUID.randomUUID().toString();
		clonedGRWorkflow.setId(null);
		clonedGRWorkflow.setName("copy of " + clonedGRWorkflow.getName() + "_" + uuid);
		// Both timestamps are set to now, so the copy does not inherit the original's audit dates.
		clonedGRWorkflow.setCreatedOn(new Date());
		clonedGRWorkflow.setUpdatedOn(new Date());
		// The copy belongs to the requesting user: creator, both organization ids and the user's
		// default folder all come from that user, so the user must have a default folder.
		clonedGRWorkflow.setCreatedBy(loggedinUser.getId());
		clonedGRWorkflow.setOrganizationId(loggedinUser.getOrganizationId());
		clonedGRWorkflow.setOwnedOrganizationId(loggedinUser.getOrganizationId());
		clonedGRWorkflow.setFolderId(loggedinUser.getDefaultFolder().getId());
		clonedGRWorkflow.setStatus(Constants.GenericPublishStatus.PUBLISHED.toString());
		// A copy starts its own revision line at the initial revision number.
		clonedGRWorkflow.setWorkflowVersion(GRWorkflow.INITIAL_WORKFLOW_REVISION_NUMBER);
		Set<ReferenceFile> freshVersionOfReferenceFiles = getfreshVersionOfReferenceFiles(originalGRWorkflowRefFiles);
		clonedGRWorkflow.setReferenceFiles(freshVersionOfReferenceFiles);
		
		// A copy is never factory provided, even when the original is.
		if (clonedGRWorkflow.isFactoryProvided()) {
			clonedGRWorkflow.setFactoryProvided(false);
		}
		// isTemplate returns a Boolean that may be null, which is why it is checked before being
		// unboxed.
		if ((null != clonedGRWorkflow.isTemplate() && clonedGRWorkflow.isTemplate())) {
			clonedGRWorkflow.setTemplate(false);
		}

		// Metagenomics copies get newly built primer sequence entities that point at the clone, so
		// the copy owns them separately from the original.
		if (isMetagenomics) {
			/*
			 * Handling Metagenomics Workflow : Create Independent Clone of
			 * Workflowprimer sequence
			 */
			Set<WorkflowPrimerSequence> freshVersionOfWorkflowPrimerSequenceSet = getFreshVersionOfWorkflowPrimerSequence(
					originalGRWorkflow, clonedGRWorkflow);

			// Sizes of the original and rebuilt primer sets are logged so the two can be compared.
			logger.info("size of original PrimerSequenceSet = "
					+ originalGRWorkflow.getWorkflowPrimerSeqence().size());
			logger.info("size of cloned PrimerSequenceSet = "
					+ freshVersionOfWorkflowPrimerSequenceSet.size());
			clonedGRWorkflow
					.setWorkflowPrimerSeqence(freshVersionOfWorkflowPrimerSequenceSet);
		}
	}

	/**
	 * This method creates groupobject of workflowprimer sequence with newly
	 * added Workflow object
	 * 
	 * @param originalGRWorkflow
	 * @param clonedGRWorkflow
	 * @return
	 */
	private Set<WorkflowPrimerSequence> getFreshVersionOfWorkflowPrimerSequence(
			GRWorkflow originalGRWorkflow, GRWorkflow clonedGRWorkflow) {

		// Returns an empty set when the original has no primer sequences.
		Set<WorkflowPrimerSequence> originalWorkflowPrimerSequenceSet = originalGRWorkflow
				.getWorkflowPrimerSeqence();
		Set<WorkflowPrimerSequence> freshVersionOfWorkflowPrimerSequenceSet = new HashSet<WorkflowPrimerSequence>();
		if (null != originalWorkflowPrimerSequenceSet) {
			for (WorkflowPrimerSequence originalWorkflowPrimerSequence : originalWorkflowPrimerSequenceSet) {
				// Each new entity copies only name, sequence and factoryProvided; its id is left
				// unset, so saving creates new rows.
				WorkflowPrimerSequence freshVersionOfWorkflowPrimerSequence = new WorkflowPrimerSequence();
				freshVersionOfWorkflowPrimerSequence
						.setName(originalWorkflowPrimerSequence.getName());
				freshVersionOfWorkflowPrimerSequence
						.setSequence(originalWorkflowPrimerSequence
								.getSequence());
				freshVersionOfWorkflowPrimerSequence
						.setFactoryProvided(originalWorkflowPrimerSequence
								.isFactoryProvided());
				// The back-reference ties every rebuilt sequence to the cloned workflow instead of
				// the original.
				freshVersionOfWorkflowPrimerSequence
						.setWorkflow(clonedGRWorkflow);

				freshVersionOfWorkflowPrimerSequenceSet
						.add(freshVersionOfWorkflowPrimerSequence);
			}
		}
		return freshVersionOfWorkflowPrimerSequenceSet;
	}
	
	/**
	 * @param referenceFiles
	 * @return
	 */
	private Set<ReferenceFile> getfreshVersionOfReferenceFiles(Set<ReferenceFile> referenceFiles) {
		// This local DAO, fetched by bean name from the application context, shadows the injected
		// field of the same name.
		ReferenceFileDAO referenceFileDAO = (ReferenceFileDAO) ApplicationContextProvider.getBean("referenceFileDAO");
		Set<ReferenceFile> freshVersionOfReferenceFiles = new HashSet<ReferenceFile>();
		for (ReferenceFile referenceFile : referenceFiles) {
			try {
				// Every file is reloaded by its id; the first lookup failure stops the loop and
				// aborts the whole copy.
				ReferenceFile freshVersionOfReferenceFile = referenceFileDAO.getReferenceFileById(referenceFile.getReferenceFileId());
				freshVersionOfReferenceFiles.add(freshVersionOfReferenceFile);
			} catch (GRDatabaseException e) {
				logger.error(e, e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("Problem in feching ReferenceFile for given id " + referenceFile.getReferenceFileId(), e);
				// A reference file that no longer exists is reported with REFERENCEFILE_NOTFOUND.
				throw Util.getErrorCodeException(EConstant.AnnotationSetExceptions.REFERENCEFILE_NOTFOUND.getValue(), logger, e);
			}
		}
		return freshVersionOfReferenceFiles;
	}

	/**
	 * Returns the stored revision plus one, for example 3 gives 4; the increment only changes the
	 * local Integer, so the entity's version is left as it was.
	 */
	public Integer getIncreamentedRevisionNumber(GRWorkflow grWorkflow) {
		Integer workflowRevisionNumber = grWorkflow.getWorkflowVersion();
		if (null != workflowRevisionNumber) {
			workflowRevisionNumber++;
		} else {
			// A workflow without a revision number cannot be revised, so this is reported as a
			// database error.
			logger.error("Revision Number is NULL for given workflow with id " + grWorkflow.getId());
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION	.getValue(), logger, null);
		}
		return workflowRevisionNumber;
	}

	/**
	 * The new name is trimmed and compared without regard to case against the stored name, so "
	 * panel a " against "Panel A" counts as unchanged, while a stored name of null always counts
	 * as changed.
	 */
	public boolean isWorkflowNameChanged(String workflowNewName, GRWorkflow grWorkflow) {
		boolean isWorkflowNameChanged = false;
		String workflowOldName = grWorkflow.getName();
		if (!workflowNewName.trim().equalsIgnoreCase(workflowOldName)) {
			isWorkflowNameChanged = true;
		}
		return isWorkflowNameChanged;
	}

	/**
	 * Persists the entity through the DAO on behalf of the given user id and maps each DAO
	 * exception to an error code.
	 */
	public void doSaveWorkflow(GRWorkflow entityWorkflow, String defaultUserID) {
		try {
			workflowDAO.saveWorkflow(entityWorkflow, defaultUserID);
			logger.info("workflow save operation has been completed for ID....."
							+ entityWorkflow.getId() + " Where Revision = "	+ entityWorkflow.getWorkflowVersion());

		} catch (GRUniqueConstraintViolationException e) {
			logger.error(
					"GRUniqueConstraintViolationException occured "
							+ e.getMessage(), e);
			throw Util
					.getErrorCodeException(
							EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION
									.getValue(), logger, e);
		} catch (GRDatabaseException e) {
			logger.error("Failed to save workflow with exception", e);
			throw Util.getErrorCodeException(
					EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
							.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			// A not-found error while saving is reported with the user group not-found code.
			logger.error("Failed to save workflow with exception", e);
			throw Util.getErrorCodeException(
					EConstant.UserGroupErrorCodeExcpetion.USERGROUPNOTFOUND_ERROR_CODE
							.getValue(), logger, e);
		}
	}
	/**
	 * Based on workflow operation , manage revision number  
	 * @param workflowUserOperation
	 * @param isWorkflowNameChanged
	 * @param originalGRWorkflow
	 * @param grWorkflowTobeSaved
	 * @param defaultUserID
	 */
	public void manageGRWorkflowForRevision(String workflowUserOperation, boolean isWorkflowNameChanged,
													GRWorkflow originalGRWorkflow, GRWorkflow grWorkflowTobeSaved,
														String defaultUserID) {
		
		 // Prepares the entity to be saved according to the operation. For CREATE, EDIT and
		 // EDIT_AFTER_COPY it sets the revision; any other value leaves every argument null, so
		 // updateGRWorkflowForRevision changes nothing.
		 Integer  revisionNumberToBeUpdated = null;
		Date createdOn =null; String createdBy =null;
		Date updatedOn =null;  String updatedBy =null;
		// A fresh workflow starts at the initial revision and keeps its own audit fields.
		if (workflowUserOperation.equalsIgnoreCase(Constants.WorkflowUserOperations.CREATE
				.getValue())) {
			// This case will happen at the time of fresh workflow Creation
			revisionNumberToBeUpdated = GRWorkflow.INITIAL_WORKFLOW_REVISION_NUMBER;
		
		} else if (workflowUserOperation.equalsIgnoreCase(Constants.WorkflowUserOperations.EDIT
				.getValue())) {
			
			// An edit never overwrites the stored row: clearing the id makes the edited workflow
			// save as a new row.
			grWorkflowTobeSaved.setId(null);
			if (isWorkflowNameChanged) {
				// A renamed workflow starts a new revision line at the initial number, and the
				// original is left untouched.
				revisionNumberToBeUpdated = GRWorkflow.INITIAL_WORKFLOW_REVISION_NUMBER;
			} else {
				// Same name: take over the next revision number and mark the old workflow as deleted
				revisionNumberToBeUpdated = getIncreamentedRevisionNumber(originalGRWorkflow);
				// The new revision keeps the original's creation date and creator, so for a
				// workflow at revision 2 the saved entity becomes revision 3 with the first
				// creation date.
				createdOn = originalGRWorkflow.getCreatedOn();
				originalGRWorkflow.getCreatedBy();
				createdBy = originalGRWorkflow.getCreatedBy();
				
				// The update audit fields record the time of this edit and the given default user.
				updatedOn = new Date();
				updatedBy = defaultUserID; 
				// The original is soft-deleted and flushed now, so a failure throws before any
				// field of the new revision is set.
				doDelete(originalGRWorkflow);
				// The new revision is placed in the same folder as the revision it replaces.
				grWorkflowTobeSaved.setFolderId(originalGRWorkflow.getFolderId());
				logger.info("Workflow with ID "	+ originalGRWorkflow.getId() + " got deleted while editing workflow " 
												+ originalGRWorkflow.getName());
				
			}
		} else if (workflowUserOperation.equalsIgnoreCase(Constants.WorkflowUserOperations.EDIT_AFTER_COPY
				.getValue())) {
	
		 // After a copy the workflow stays at the initial revision; only the update audit fields
		 // change, and the creation fields are kept.
		 updatedOn = new Date();
		 updatedBy = defaultUserID;
		 revisionNumberToBeUpdated = GRWorkflow.INITIAL_WORKFLOW_REVISION_NUMBER;
		}
		// Values left null by the chosen branch are skipped, so the entity keeps its current
		// fields for them.
		updateGRWorkflowForRevision(grWorkflowTobeSaved, revisionNumberToBeUpdated, createdOn, createdBy, updatedOn, updatedBy);		
		
	}
	/**
	 * Applies each value only when it is non-null and, for the user ids, not blank; for a CREATE
	 * only the revision is written.
	 */
	private void updateGRWorkflowForRevision(GRWorkflow grWorkflow, Integer revisionNumber,
			Date createdOn, String createdBy, Date updatedOn, String updatedBy) {
		if (null != revisionNumber) {
			grWorkflow.setWorkflowVersion(revisionNumber);
		}
		if(null != createdOn){
			grWorkflow.setCreatedOn(createdOn);
		}
		if(null != createdBy && !createdBy.trim().isEmpty()){
			grWorkflow.setCreatedBy(createdBy);
		}
		if(null != updatedOn) {
			grWorkflow.setUpdatedOn(updatedOn);
		}
		if(null != updatedBy && !updatedBy.trim().isEmpty()){
			grWorkflow.setUpdatedBy(updatedBy);
		}
	}
	/**
	 * Looks up the workflow template matching the workflow's application type,
	 * grouping type, variant type, panel technology and application version.
	 * @param workflow
	 */
	public Template getWorflowTemplate(Workflow workflow) {
		// Checks the application type, then the grouping type, and throws a distinct error code
		// when either is missing, before any database lookup.
		ApplicationType applicationType =  workflow.getApplicationType();
		
		if (applicationType == null) {
			logger.error("Workflow Application Type is null");
			throw Util
					.getErrorCodeException(
							EConstant.WorkflowException.WORKFLOW_APPLICATIONTYPE_NOTFOUND
									.getValue(), logger, null);
		}
		
		SpecimenGroupType groupType = workflow.getGroupingType();
		 
		if (groupType == null) {
			logger.error("Workflow Grouping Type is null");
			throw Util
					.getErrorCodeException(
							EConstant.WorkflowException.WORKFLOW_GROUPINGTYPE_NOTFOUND
									.getValue(), logger, null);
		}
		
		// The panel technology stays null when there is no target region or its id is null, and is
		// passed to the template lookup as null.
		String panelTechnology = null;
		
		try {
		TargetRegion targetRegion = workflow.getTargetRegion();
			if (targetRegion != null) {
				String referenceFileId = targetRegion.getId();
				if (referenceFileId != null) {
					ReferenceFile file = referenceFileDAO.getReferenceFileById(referenceFileId);
					panelTechnology = file.getTechnology();
				}
			}		
		} catch (GRDatabaseException e) {
			logger.error("Failed to get workflow with exception", e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {			
			logger.error("Failed to get workflow with exception", e);
			// A target region id with no matching reference file is reported as
			// WORKFLOW_TARGET_REGION_NULL.
			throw Util.getErrorCodeException(EConstant.WorkflowException.WORKFLOW_TARGET_REGION_NULL.getValue(), logger, e);
		}
		
		String variantType = null;
		
		VariantTypeDetection variantTypeDetection =  workflow.getVariantTypeDetection();
		if (variantTypeDetection != null) {
			// The service enum's text is mapped to the entity variant type; a result of "INVALID",
			// in any case, becomes null, so the lookup runs without a variant type.
			variantType = Constants.VariantType.getEntityVariantType(variantTypeDetection.toString());
			if (variantType.equalsIgnoreCase("INVALID")) {
				variantType = null;
			}
		}
		
		// The template utility is looked up from the application context on every call rather than
		// injected.
		WorkflowTemplateManagementUtil workfowUtil = ApplicationContextProvider
				.getApplicationContext().getBean(
						WorkflowTemplateManagementUtil.class);
		
		// The grouping type is matched by its container relationship string, the same form the
		// search criteria use.
		String sGroupType = ServiceObjectToEntity.convertToContainerRelationshipTypes(groupType);
		
		Version appVersion = null;
		Template template = null;
		
		try {
			// The template is keyed by the application type text, grouping string, variant type,
			// panel technology and the version name of the resolved application version.
			appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
			template =  workfowUtil.getTemplate(applicationType.toString(), sGroupType, variantType, panelTechnology, appVersion.getVersionName());
		} catch (GREntityNotFoundException e1) {
			logger.error(e1, e1);
			// The DAO exception is only logged here; the thrown error-code exception is built with
			// a new RuntimeException.
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, new RuntimeException());
		} catch (GRDatabaseException e1) {
			logger.error(e1, e1);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, new RuntimeException());
		}
				
		
		// A missing template throws WORKFLOW_TEMPLATE_NOT_FOUND, so this method never returns
		// null.
		if (template == null) {
			logger.error("Workflow Template Name is null");
			throw Util
					.getErrorCodeException(
							EConstant.WorkflowException.WORKFLOW_TEMPLATE_NOT_FOUND
									.getValue(), logger, null);
		}
		
		return template;
		
	}
	
	/**
	 * Return the available baselines for given params
	 * @param workflow
	 * @param params 
	 */
	public List<Container> getAllowedBaselines(Workflow workflow, Map<String, Object> params) throws GRDatabaseException, GREntityNotFoundException {
		// Stays null when no workflow is given; otherwise the template and the workflow's settings
		// become container filters.
		List<Container> cnvbaselineContainers = null;
		
		if (null != workflow) {
			Template templateCNVBaselineWorflow = getWorflowTemplate(workflow);
			
			if (templateCNVBaselineWorflow != null) {
				TargetRegion targetRegion = workflow.getTargetRegion();
				AuthenticatedUser requestor = Util.getRequestor();
	
				// The caller's map is filled in place and its keys overwritten, so a map passed in
				// is changed by this call; null gets a new map.
				if (params == null) {
					params = new HashMap<String, Object>();
				}
				
				// Only containers whose analysis type is CNV baseline qualify.
				params.put("analysisType",
						Constants.ContainerAnalysisType.CNV_BASELINE.getValue());
				if (null != targetRegion) {
					// With a target region, a baseline must carry a BED reference file whose name
					// equals the name of the workflow's panel file; matching is by name, not by
					// id.
					params.put("referenceFiles.fileType",
							Constants.ReferenceFileType.BED.getValue());
					try {
						ReferenceFile rfFile = referenceFileDAO.getReferenceFileById(targetRegion.getId());
						params.put("referenceFiles.name", rfFile.getName());
					} catch (GRDatabaseException e) {
						logger.error("GRDatabaseException " + e.getMessage());
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
					} catch (GREntityNotFoundException e) {
						logger.error("GREntityNotFoundException " + e.getMessage(), e);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
					}
				}
				
				// The template's list of baseline types is preferred when it is not empty;
				// otherwise its single baseline type is used.
				if (null != templateCNVBaselineWorflow.getBaselineTypes()
						&& !templateCNVBaselineWorflow.getBaselineTypes()
								.isEmpty()) {
					params.put("cnvInformatics.cnvBaselineType.name",
							templateCNVBaselineWorflow.getBaselineTypes());
				} else {
					params.put("cnvInformatics.cnvBaselineType.name",
							templateCNVBaselineWorflow.getBaselineType());
				}
				params.put("status",
						Constants.ContainerStatus.COMPLETED.getValue());
				// Baselines must come from the same application version as the workflow.
				Version appVersion = ServiceObjectToEntity.getAppVersion(workflow.getApplicationVersion());
				params.put("appVersion.id", appVersion.getId());
				params.put("status", Constants.ContainerStatus.COMPLETED.getValue());
				// Results are ordered by container name, ascending.
				params.put("sortedBy", "name");
				params.put("sortingType", "ASC");

				// The requesting user's id is passed so the DAO can list containers for that user.
				cnvbaselineContainers = containerDAO.getContainerList(params,requestor.getId());
			}
		}
		return cnvbaselineContainers;
		
	}	
	
	public Set<Module> getAllowedModules(Workflow workflow) {
		

		logger.info("============== getAllowedModules ============");

		// Modules are collected in a list so they can be sorted before being turned into a set.
		List<Module> modules = new ArrayList<Module>();
		GRWorkflow grWorkflow = null;

		// The stored workflow is loaded only for a workflow with an id; for a new one, null is
		// passed on to the serializer.
		if (workflow.getId() != null && !workflow.getId().isEmpty()) {
			logger.info("Workflow id is " + workflow.getId());
			try {
				grWorkflow = workflowDAO.getWorkflowById(workflow
						.getId());
			} catch (GRDatabaseException e) {
				logger.error("Failed to get workflow with exception", e);
				throw Util
						.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION
										.getValue(), logger, e);
			} catch (GREntityNotFoundException e) {
				logger.error("Failed to get workflow with exception", e);
				throw Util
						.getErrorCodeException(
								EConstant.WorkflowException.WORKFLOW_NOTFOUND
										.getValue(), logger, e);
			}
		}

		// A target region with a null id is rejected before the modules are built.
		if (null != workflow.getTargetRegion()) {
			String referenceFileId = workflow.getTargetRegion().getId();
			logger.info("WWWWWWWWW : mPanelFile.getReferenceFileId() : " + referenceFileId);

			if (referenceFileId == null) {
				logger.error("targetRegion file id is null");
				throw Util
						.getErrorCodeException(
								EConstant.WorkflowException.WORKFLOW_TARGET_REGION_NULL
										.getValue(), logger, new RuntimeException());
			}
		}
		// Both readers are created for this call only and passed to the serializer and to each
		// module conversion.
		AmpliseqParameterReader ampliseqParameterReader = new AmpliseqParameterReader(); 
	
		FactoryShippedParameterReader factoryShippedParameterReader = new FactoryShippedParameterReader();

		logger.debug("Deserializing Workflow");

		// Builds the entity workflow, whose modules are keyed by name, from the service object
		// together with the stored entity when one was loaded.
		com.taldetec.ngs.ver.entities.Workflow serializableWorkflow = ServiceObjectToEntity.getSerializedWorkflow(
				workflow, grWorkflow, ampliseqParameterReader, factoryShippedParameterReader);

		Map<String, com.taldetec.ngs.ver.entities.Module> entityModulesMap = serializableWorkflow
				.getModules();

		if (entityModulesMap != null && !entityModulesMap.isEmpty()) {
			// The JSON plans are read only when there are modules, and before the loop that
			// converts them.
			factoryShippedParameterReader.readJsonPlan();
			ampliseqParameterReader.readJsonPlan();
			for (String key : entityModulesMap.keySet()) {

				com.taldetec.ngs.ver.entities.Module mod = entityModulesMap
						.get(key);

				// Hidden modules are left out of the result.
				if (!EntityToServiceObject.isHiddenModule(mod)) {

					Module module = EntityToServiceObject
							.moduleToServiceObjectModule(mod, ampliseqParameterReader,
									factoryShippedParameterReader, workflow.getApplicationType().toString());
					modules.add(module);
				}
				else {
					logger.debug ("NOT taking module " + mod.getName());
				}

			}
		} else {

			// With no modules the method goes on and returns an empty set.
			logger.warn("entityModulesMap is null or empty");
		}


		// sort the list
		sortModulesAlphabatically(modules);

		// LinkedHashSet keeps the sorted order; modules that are equal by Module.equals collapse,
		// and the first one is kept.
		return new LinkedHashSet<Module>(modules);

	}
	
	/**
	 * Sorts the list in place by name in natural String order, which is case-sensitive, so "Zeta"
	 * comes before "alpha".
	 */
	private void sortModulesAlphabatically(List<Module> basNameables) {

		Collections.sort(basNameables, new Comparator<Module>() {
			public int compare(Module module1, Module module2) {
				return module1.getName().compareTo(module2.getName());
			}
		});

	}


}
