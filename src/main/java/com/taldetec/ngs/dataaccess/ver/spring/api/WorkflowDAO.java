package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflow;

/**
 * Workflows. A name lookup only sees workflows that are not deleted.
 */
public interface WorkflowDAO extends GenericDAO {

	/**
	 * Removes the reference file from the workflows that use it.
	 */
	void detachReferenceFileFromWorkflow(String referenceFileId) throws GRDatabaseException;

	/**
	 * Removes the filter chain from the workflows that use it.
	 */
	void detachedFilterChainFromWorkflow(String filterChainId) throws GRDatabaseException;

	/**
	 * The workflow of that name and application version that the organization uses (its own or a
	 * factory provided one), or null when there is none.
	 */
	GRWorkflow getGRWorkflowByNameForOrganization(String name, String organizationId, Version appVersion)
			throws GRDatabaseException;

	/**
	 * @throws GREntityNotFoundException when no workflow has that id
	 */
	GRWorkflow getWorkflowById(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The workflow of that name and application version: a shipped one when factoryProvided is
	 * true, else one of the user's organization.
	 * @throws GREntityNotFoundException when there is none
	 */
	GRWorkflow getWorkflowByName(String name, String userId, Version appVersion, boolean factoryProvided)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The workflow of that name and application version that is (or is not) factory provided.
	 * @throws GREntityNotFoundException when there is none
	 */
	GRWorkflow getWorkflowByName(String name, Version appVersion, boolean factoryProvided) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * The workflows that match the parameter map (see GenericDAO.getList).
	 */
	List<GRWorkflow> getWorkflowList(Map<String, Object> params) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The workflows with these ids that match the parameter map.
	 * @throws GREntityNotFoundException when one of the ids names no workflow
	 */
	List<GRWorkflow> getWorkflowsById(List<String> workflowIds, Map<String, Object> params) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Saves the workflow; a new one is stamped as created by the user, now, in the user's
	 * organization and default folder.
	 */
	void saveWorkflow(GRWorkflow workflow, String userId) throws GRDatabaseException, GREntityNotFoundException;
}
