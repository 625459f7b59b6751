package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.CNVInformatics;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;

/**
 * Containers: the analyses as the user sees them, with the pipeline runs of their samples.
 * A container is "running" while its status is NOT_STARTED or RUNNING.
 */
public interface ContainerDAO extends GenericDAO {

	/**
	 * @throws GREntityNotFoundException when no container has that id
	 */
	Container getContainerById(String containerId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The container of that name and application version: a demo container when demoContainer
	 * is true, else one of the user's organization.
	 * @throws GREntityNotFoundException when there is none
	 */
	Container getContainerByName(String name, String userId, Version appVersion, boolean demoContainer)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The containers of the user's organization (and demo containers) that match the parameter
	 * map (see GenericDAO.getList).
	 * @throws GREntityNotFoundException when the user does not exist
	 */
	List<Container> getContainerList(Map<String, Object> params, String userId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * How many containers getContainerList would give without its paging.
	 */
	int getTotalContainerCount(Map<String, Object> params, String userId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * All containers that match the parameter map (see GenericDAO.getList).
	 */
	List<Container> getContainers(Map<String, Object> params) throws GRDatabaseException;

	/**
	 * The containers with these ids.
	 */
	Set<Container> getContainers(Set<String> containerIds) throws GRDatabaseException;

	/**
	 * The containers that hold the analysis.
	 */
	List<Container> getContainerUsingAnalysisId(String analysisId) throws GRDatabaseException;

	/**
	 * The analyses the container holds.
	 */
	Set<Analysis> getAllAnalysis(Container container);

	/**
	 * The analyses of the container with that id.
	 */
	List<Analysis> getAllAnalyses(String containerId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The ids of the samples of the container.
	 */
	List<String> getAllSpecimens(String containerId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The ids of the samples that the analysis ran on within the container.
	 */
	List<String> getAnalyzedSpecimens(String analysisId, String containerId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * The pairing of the analysis with one of its samples; it is made when the analysis maps that
	 * sample and the pairing is not stored yet.
	 * @throws GREntityNotFoundException when the analysis does not exist or does not map the sample
	 */
	AnalysisSpecimen getAnalysisSpecimen(String analysisId, String specimenId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * The analysis of the container's primary sample (the first analysis when the primary
	 * sample has none).
	 * @throws GREntityNotFoundException when the container does not exist or holds no analysis
	 */
	Analysis getPrimaryAnalysis(String containerId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The output folder (file path) of the primary analysis.
	 */
	String getPrimaryAnalysisOutputDirectory(String containerId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * The ids of the samples of the containers that are in one of the statuses and kept in one
	 * of the folders (a folder string of FolderAccessMap: ids separated by commas).
	 */
	Set<String> getSpecimensIdsForContainerStatus(String folderIds, String[] statuses) throws GRDatabaseException;

	/**
	 * Whether a container of the organization is running.
	 */
	boolean isAnalysisRunning(String organizationId) throws GRDatabaseException;

	/**
	 * Whether a running container refers to the entity: columnName is the container's
	 * association (e.g. "workflow", "referenceFiles") and columnKey the property of the
	 * associated entity that holds the id (e.g. "id", "referenceAssembly.id").
	 */
	boolean isAnalysisRunningOnEntity(String entityId, String columnName, String columnKey) throws GRDatabaseException;

	/**
	 * Whether a running container refers to any of the entities (see isAnalysisRunningOnEntity).
	 */
	boolean isAnalysisRunningOnEntities(List<String> entityIds, String columnName, String columnKey)
			throws GRDatabaseException;

	/**
	 * Whether a workflow that is not deleted uses the CNV baseline container.
	 */
	boolean isBaselineAssociateWithWorkflow(String baselineContainerId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Saves the container, stamped as updated by the user, now.
	 * @throws GREntityNotFoundException when the stored container no longer exists
	 */
	void saveContainer(Container container, User user) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Makes and saves the container of the analyses' samples as the workflow sets it up, with
	 * the relation (role) of each sample: relations.get(i) is the role of analysisSpecimens.get(i).
	 * The container is kept in the collaboration's folder when a collaboration id is given, else
	 * in the user's default folder. With informatics it is a CNV baseline.
	 */
	Container createContainerOfAnalysisSpecimens(String name, GRWorkflow workflow,
			List<AnalysisSpecimen> analysisSpecimens, List<String> relations, String relationshipType,
			Specimen primarySpecimen, Set<ContainerPlugin> containerPlugins, User user, CNVInformatics informatics,
			String description, String... collaborationId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Adds the plugin to the container's plugins.
	 */
	void attachPluginToContainer(String containerId, String pluginName, String pluginId, String selectionType)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Releases the container from the user's check-out. The collaboration ids are accepted as
	 * the other container writes take them; check-in does not depend on them.
	 */
	void checkInContainer(Container container, User user, String... collaborationId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Checks the container out to the user at the given stage. The collaboration ids are accepted
	 * as the other container writes take them; check-out does not depend on them.
	 */
	void checkOutContainer(Container container, User user, String stage, String... collaborationId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Checks in every container checked out by the user; with organization ids, only those of
	 * these organizations.
	 */
	void resetContainerToCheckedinState(String userId, String... organizationIds) throws GRDatabaseException;

	/**
	 * Marks the CNV baseline container deleted and removes it from the workflows that use it; the
	 * containers that ran with it keep it.
	 */
	void deleteAndDetachCNVBaselineContainer(String baselineContainerId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Removes the filter chain from the containers that use it (as custom or workflow chain).
	 */
	void detachedFilterChainFromContainer(String filterChainId) throws GRDatabaseException;
}
