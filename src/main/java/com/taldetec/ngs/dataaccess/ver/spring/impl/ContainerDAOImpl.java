/*
 * Reads, creates and updates containers, together with the analysis-sample pairings they hold,
 * their plugins and their links to workflows, filter chains and CNV baselines. Lists and counts
 * are scoped to the user's organization plus demo containers through userScope. Lookups go through
 * Criteria or HQL on the current session, and Hibernate faults are turned into
 * GRDatabaseException. A container counts as running while its status is in RUNNING_STATUSES, and
 * saveContainer is the path that stamps creation and update fields before saveOrUpdate.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.CNVInformatics;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.SpecimenRelation;
import com.taldetec.ngs.ver.entities.WorkflowPrimerSequence;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;

/**
 * Hibernate implementation of ContainerDAO.
 */
@Repository("containerDAO")
public class ContainerDAOImpl extends VerDAOSupport implements ContainerDAO {

	/** The statuses of a container whose analysis is running. */
	private static final List<String> RUNNING_STATUSES = Arrays.asList(Constants.ContainerStatus.NOT_STARTED.getValue(),
			Constants.ContainerStatus.RUNNING.getValue());

	/** A property path as the callers name associations: letters, digits and dots. */
	private static final Pattern PROPERTY_PATH = Pattern.compile("[A-Za-z][A-Za-z0-9]*(\\.[A-Za-z][A-Za-z0-9]*)*");

	@Override
	public Container getContainerById(String containerId) throws GRDatabaseException, GREntityNotFoundException {
		return getById(Container.class, containerId);
	}

	@Override
	public Container getContainerByName(String name, String userId, Version appVersion, boolean demoContainer)
			throws GRDatabaseException, GREntityNotFoundException {
		// A demo container is found by name in any organization; otherwise only the user's
		// organization is searched. Among duplicates, the newest by createdOn wins.
		Criteria criteria = byName(Container.class, name, appVersion);
		if (demoContainer) {
			criteria.add(Restrictions.eq("demoContainer", Boolean.TRUE));
		} else {
			criteria.add(Restrictions.eq("organizationId", getUser(userId).getOrganizationId()));
		}
		criteria.addOrder(Order.desc("createdOn"));
		return firstOrNotFound(criteria, "Container " + name);
	}

	@Override
	public List<Container> getContainerList(Map<String, Object> params, String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		// Uses the same scope as getTotalContainerCount, so a page of results and its total count
		// agree.
		return find(Container.class, params, userScope(userId));
	}

	@Override
	public int getTotalContainerCount(Map<String, Object> params, String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		return count(Container.class, params, userScope(userId));
	}

	/**
	 * The containers of the user's organization and the demo containers.
	 */
	private Criterion userScope(String userId) throws GRDatabaseException, GREntityNotFoundException {
		return organizationScope(getUser(userId).getOrganizationId(), "demoContainer");
	}

	@Override
	public List<Container> getContainers(Map<String, Object> params) throws GRDatabaseException {
		return find(Container.class, params);
	}

	@Override
	public Set<Container> getContainers(Set<String> containerIds) throws GRDatabaseException {
		// Null or empty input returns an empty set without querying, which also keeps an empty IN
		// list out of the query. The LinkedHashSet keeps the query's order and drops duplicates.
		if (containerIds == null || containerIds.isEmpty()) {
			return new LinkedHashSet<Container>();
		}
		return new LinkedHashSet<Container>(find(Container.class, null, Restrictions.in("id", containerIds)));
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Container> getContainerUsingAnalysisId(String analysisId) throws GRDatabaseException {
		try {
			// distinct is needed because the join yields one row per sample of the analysis in a
			// container; a container with four samples of the analysis would otherwise appear four
			// times.
			Query query = getCurrentSession().createQuery(
					"select distinct c from Container c join c.analysisSpecimens s"
							+ " where s.analysisSpecimenId.analysis.id = :analysisId");
			query.setParameter("analysisId", analysisId);
			return query.list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public Set<Analysis> getAllAnalysis(Container container) {
		// An analysis paired with several samples appears once; a null container or a null pairing
		// set gives an empty set rather than an error.
		Set<Analysis> analyses = new LinkedHashSet<Analysis>();
		if (container != null && container.getAnalysisSpecimens() != null) {
			for (AnalysisSpecimen analysisSpecimen : container.getAnalysisSpecimens()) {
				AnalysisSpecimenPK key = analysisSpecimen.getAnalysisSpecimenId();
				if (key != null && key.getAnalysis() != null) {
					analyses.add(key.getAnalysis());
				}
			}
		}
		return analyses;
	}

	@Override
	public List<Analysis> getAllAnalyses(String containerId) throws GRDatabaseException, GREntityNotFoundException {
		// Copies the deduplicated analyses into a list, keeping their iteration order.
		return new ArrayList<Analysis>(getAllAnalysis(getContainerById(containerId)));
	}

	@Override
	public List<String> getAllSpecimens(String containerId) throws GRDatabaseException, GREntityNotFoundException {
		return specimenIds(getContainerById(containerId), null);
	}

	@Override
	public List<String> getAnalyzedSpecimens(String analysisId, String containerId) throws GRDatabaseException,
			GREntityNotFoundException {
		return specimenIds(getContainerById(containerId), analysisId);
	}

	/**
	 * The ids of the container's samples, of all its analyses or of the one analysis.
	 */
	private static List<String> specimenIds(Container container, String analysisId) {
		// The set drops a sample that is paired with more than one analysis. With analysisId null
		// all samples are kept; otherwise only those whose pairing's analysis has that id.
		// Pairings without a key are skipped, and the container's pairing set must not be null
		// here.
		Set<String> ids = new LinkedHashSet<String>();
		for (AnalysisSpecimen analysisSpecimen : container.getAnalysisSpecimens()) {
			AnalysisSpecimenPK key = analysisSpecimen.getAnalysisSpecimenId();
			if (key == null) {
				continue;
			}
			if (analysisId == null || (key.getAnalysis() != null && analysisId.equals(key.getAnalysis().getId()))) {
				ids.add(key.getSpecimenId());
			}
		}
		return new ArrayList<String>(ids);
	}

	@Override
	public AnalysisSpecimen getAnalysisSpecimen(String analysisId, String specimenId) throws GRDatabaseException,
			GREntityNotFoundException {
		// The analysis must exist first, since its object is part of the composite key looked up
		// next.
		Analysis analysis = getById(Analysis.class, analysisId);
		AnalysisSpecimenPK key = new AnalysisSpecimenPK();
		key.setAnalysis(analysis);
		key.setSpecimenId(specimenId);
		AnalysisSpecimen analysisSpecimen;
		try {
			analysisSpecimen = (AnalysisSpecimen) getCurrentSession().get(AnalysisSpecimen.class, key);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
		if (analysisSpecimen != null) {
			return analysisSpecimen;
		}
		// When no pairing row exists, one is made only if the analysis lists the sample among its
		// mapped ids. For example, with mapped ids [S1, S2], asking for S3 throws, while asking
		// for S2 creates and returns a new pairing.
		if (analysis.getMappedSpecimenIds() == null || !analysis.getMappedSpecimenIds().contains(specimenId)) {
			throw new GREntityNotFoundException("Sample " + specimenId + " of analysis " + analysisId + " not found");
		}
		analysisSpecimen = new AnalysisSpecimen(key);
		try {
			// The key is assigned, so the new pairing is saved as new rather than left to saveOrUpdate.
			getCurrentSession().save(analysisSpecimen);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
		return analysisSpecimen;
	}

	@Override
	public Analysis getPrimaryAnalysis(String containerId) throws GRDatabaseException, GREntityNotFoundException {
		Container container = getContainerById(containerId);
		Analysis first = null;
		// The pairing whose sample is the container's primary specimen wins at once; otherwise the
		// analysis of the first keyed pairing in iteration order is returned. For example,
		// pairings (A1,S1),(A2,S2) with primary S2 give A2, while no primary, or a primary not in
		// the set, gives A1.
		for (AnalysisSpecimen analysisSpecimen : container.getAnalysisSpecimens()) {
			AnalysisSpecimenPK key = analysisSpecimen.getAnalysisSpecimenId();
			if (key == null || key.getAnalysis() == null) {
				continue;
			}
			if (container.getPrimarySpecimen() != null && container.getPrimarySpecimen().equals(key.getSpecimenId())) {
				return key.getAnalysis();
			}
			if (first == null) {
				first = key.getAnalysis();
			}
		}
		if (first == null) {
			throw new GREntityNotFoundException("Container " + containerId + " holds no analysis");
		}
		return first;
	}

	@Override
	public String getPrimaryAnalysisOutputDirectory(String containerId) throws GRDatabaseException,
			GREntityNotFoundException {
		// The output directory is the file path of the analysis that getPrimaryAnalysis chooses,
		// so the same fallback rules apply.
		return getPrimaryAnalysis(containerId).getFilePath();
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<String> getSpecimensIdsForContainerStatus(String folderIds, String[] statuses) throws GRDatabaseException {
		Set<String> folders = FolderAccessMap.split(folderIds);
		// No statuses or no folders returns an empty set without a query, which avoids an empty IN
		// list.
		if (statuses == null || statuses.length == 0 || folders.isEmpty()) {
			return new HashSet<String>();
		}
		try {
			Query query = getCurrentSession().createQuery(
					"select distinct s.analysisSpecimenId.specimenId from Container c join c.analysisSpecimens s"
							+ " where c.status in (:statuses) and c.folderId in (:folders)");
			query.setParameterList("statuses", statuses);
			query.setParameterList("folders", folders);
			return new HashSet<String>(query.list());
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public boolean isAnalysisRunning(String organizationId) throws GRDatabaseException {
		// True when at least one container of the organization has a status in RUNNING_STATUSES.
		return count(Container.class, null, Restrictions.eq("organizationId", organizationId),
				Restrictions.in("status", RUNNING_STATUSES)) > 0;
	}

	@Override
	public boolean isAnalysisRunningOnEntity(String entityId, String columnName, String columnKey)
			throws GRDatabaseException {
		return countRunning(columnName, columnKey, " = :ids", Arrays.asList(entityId)) > 0;
	}

	@Override
	public boolean isAnalysisRunningOnEntities(List<String> entityIds, String columnName, String columnKey)
			throws GRDatabaseException {
		// A null or empty list returns false without querying.
		if (entityIds == null || entityIds.isEmpty()) {
			return false;
		}
		return countRunning(columnName, columnKey, " in (:ids)", entityIds) > 0;
	}

	/**
	 * How many running containers refer through their association columnName to an entity whose
	 * property columnKey is one of the ids.
	 */
	private long countRunning(String columnName, String columnKey, String comparison, List<String> ids)
			throws GRDatabaseException {
		// columnName and columnKey are written into the HQL text rather than bound as parameters,
		// so anything that is not a dotted path of letters and digits is rejected before the query
		// is built; for example "specimens.id" passes, while "ref file" throws
		// GRDatabaseException.
		if (!PROPERTY_PATH.matcher(columnName).matches() || !PROPERTY_PATH.matcher(columnKey).matches()) {
			throw new GRDatabaseException("Not a property path: " + columnName + " / " + columnKey);
		}
		try {
			// For example, columnName "referenceFiles" and columnKey "id" with the list comparison
			// yield "... join c.referenceFiles e where e.id in (:ids) and c.status in
			// (:statuses)". Counting distinct container ids keeps a container joined to several
			// matching entities from counting twice.
			Query query = getCurrentSession().createQuery(
					"select count(distinct c.id) from Container c join c." + columnName + " e where e." + columnKey
							+ comparison + " and c.status in (:statuses)");
			// A single id with the "=" comparison is bound as one value; every other case binds
			// the list, which the "in (:ids)" form expects.
			if (ids.size() == 1 && comparison.contains("=")) {
				query.setParameter("ids", ids.get(0));
			} else {
				query.setParameterList("ids", ids);
			}
			query.setParameterList("statuses", RUNNING_STATUSES);
			return ((Number) query.uniqueResult()).longValue();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public boolean isBaselineAssociateWithWorkflow(String baselineContainerId) throws GRDatabaseException,
			GREntityNotFoundException {
		// Only workflows that pass notDeleted count, so a baseline used solely by deleted
		// workflows is reported as not associated.
		return count(GRWorkflow.class, null, Restrictions.eq("cnvBaseline.id", baselineContainerId), notDeleted()) > 0;
	}

	@Override
	public void saveContainer(Container container, User user) throws GRDatabaseException, GREntityNotFoundException {
		// A caller-supplied id must already have a row; saving a container whose id has no row
		// throws GREntityNotFoundException instead of inserting it.
		if (container.getId() != null
				&& count(Container.class, null, Restrictions.eq("id", container.getId())) == 0) {
			throw new GREntityNotFoundException("Container " + container.getId() + " not found");
		}
		// Creation stamps are set only for a new container that has no createdOn, and with a null
		// user createdBy is set to null and updatedBy is left as it was. updatedOn is refreshed on
		// every save.
		if (container.getId() == null && container.getCreatedOn() == null) {
			container.setCreatedOn(now());
			container.setCreatedBy(user == null ? null : user.getId());
		}
		if (user != null) {
			container.setUpdatedBy(user.getId());
		}
		container.setUpdatedOn(now());
		saveOrUpdate(container);
	}

	@Override
	public Container createContainerOfAnalysisSpecimens(String name, GRWorkflow workflow,
			List<AnalysisSpecimen> analysisSpecimens, List<String> relations, String relationshipType,
			Specimen primarySpecimen, Set<ContainerPlugin> containerPlugins, User user, CNVInformatics informatics,
			String description, String... collaborationId) throws GRDatabaseException, GREntityNotFoundException {
		Container container = new Container();
		container.setName(name);
		container.setDescription(description);
		container.setStatus(Constants.ContainerStatus.NOT_STARTED.getValue());
		container.setStage(Constants.ContainerStage.ANALYZE_SAMPLE.getValue());
		// Passing CNV informatics marks the container as a CNV baseline run; without it the
		// container is a plain analysis.
		container.setAnalysisType(informatics != null ? Constants.ContainerAnalysisType.CNV_BASELINE.getValue()
				: Constants.ContainerAnalysisType.ANALYSIS.getValue());
		container.setRelationshipType(relationshipType);
		container.setOrganizationId(user.getOrganizationId());
		container.setPrimarySpecimen(primarySpecimen == null ? null : primarySpecimen.getId());
		container.setCreatedBy(user.getId());
		container.setCreatedByUserFullName(user.getFullName());
		container.setCreatedOn(now());
		container.setUpdatedBy(user.getId());
		container.setUpdatedOn(now());
		container.setProgress(Integer.valueOf(0));
		container.setCheckedOut(Boolean.FALSE);
		container.setPushback(false);
		container.setDemoContainer(Boolean.FALSE);

		// Only the first collaboration id is used: the container goes to that collaboration's
		// default folder, or to no folder when the collaboration has none. Without a collaboration
		// id it goes to the user's default folder.
		if (collaborationId != null && collaborationId.length > 0 && collaborationId[0] != null) {
			UserGroup collaboration = getById(UserGroup.class, collaborationId[0]);
			container.setFolderId(collaboration.getDefaultFolder() == null ? null : collaboration.getDefaultFolder()
					.getId());
		} else {
			container.setFolderId(defaultFolderId(user));
		}

		// The container copies the workflow's settings; reference files and primer sequences go
		// into new sets, so adding to or removing from the container's sets leaves the workflow's
		// collections as they were.
		if (workflow != null) {
			container.setWorkflow(workflow);
			container.setApplicationType(workflow.getApplicationType());
			container.setVarientDetectionType(workflow.getVarientDetectionType());
			container.setAppVersion(workflow.getAppVersion());
			container.setWorkflowApplicationType(workflow.getWorkflowApplicationType());
			container.setWorkflowSampleRelation(workflow.getWorkflowSampleRelation());
			container.setReferenceAssembly(workflow.getReferenceAssembly());
			container.setReportTemplate(workflow.getReportTemplate());
			container.setWorkflowFilterChain(workflow.getFilterChain());
			container.setCnvBaseline(workflow.getCnvBaseline());
			if (workflow.getReferenceFiles() != null) {
				container.setReferenceFiles(new HashSet<ReferenceFile>(workflow.getReferenceFiles()));
			}
			if (workflow.getWorkflowPrimerSeqence() != null) {
				container.setWorkflowPrimerSeqence(new HashSet<WorkflowPrimerSequence>(workflow
						.getWorkflowPrimerSeqence()));
			}
		}

		// analysisSpecimens must not be null; the LinkedHashSet keeps its order and drops
		// duplicate pairings.
		container.setAnalysisSpecimens(new LinkedHashSet<AnalysisSpecimen>(analysisSpecimens));
		// Each plugin, and below the informatics record, is pointed back at the container before
		// saving, so their rows carry the container link.
		if (containerPlugins != null) {
			for (ContainerPlugin containerPlugin : containerPlugins) {
				containerPlugin.setContainer(container);
			}
			container.setContainerPlugins(containerPlugins);
		}
		if (informatics != null) {
			informatics.setContainer(container);
			container.setCnvInformatics(informatics);
		}
		// The container is saved before the relations below, since each SpecimenRelation refers to
		// it.
		saveOrUpdate(container);

		for (int i = 0; i < analysisSpecimens.size(); i++) {
			SpecimenRelation relation = new SpecimenRelation();
			relation.setContainer(container);
			relation.setSpecimenId(analysisSpecimens.get(i).getAnalysisSpecimenId().getSpecimenId());
			// relations is matched to analysisSpecimens by index: with three pairings and
			// relations [a, b], the third sample gets a null relation type, and a null relations
			// list gives every sample a null one. One relation row is written per list entry,
			// duplicates included.
			relation.setRelationType(relations != null && i < relations.size() ? relations.get(i) : null);
			saveOrUpdate(relation);
		}
		return container;
	}

	@Override
	public void attachPluginToContainer(String containerId, String pluginName, String pluginId, String selectionType)
			throws GRDatabaseException, GREntityNotFoundException {
		Container container = getContainerById(containerId);
		ContainerPlugin containerPlugin = new ContainerPlugin();
		containerPlugin.setPluginId(pluginId);
		containerPlugin.setPluginName(pluginName);
		containerPlugin.setSelectionType(selectionType);
		containerPlugin.setContainer(container);
		// The plugin is also added to the container's loaded collection, so the in-memory
		// container shows it without a reload; the container's plugin set must not be null.
		container.getContainerPlugins().add(containerPlugin);
		saveOrUpdate(containerPlugin);
	}

	@Override
	public void checkInContainer(Container container, User user, String... collaborationId)
			throws GRDatabaseException, GREntityNotFoundException {
		// Checking in clears both the flag and the holder; saveContainer then stamps the user as
		// updater.
		container.setCheckedOut(Boolean.FALSE);
		container.setCheckedOutBy(null);
		saveContainer(container, user);
	}

	@Override
	public void checkOutContainer(Container container, User user, String stage, String... collaborationId)
			throws GRDatabaseException, GREntityNotFoundException {
		container.setCheckedOut(Boolean.TRUE);
		container.setCheckedOutBy(user.getId());
		// A null stage leaves the current stage unchanged.
		if (stage != null) {
			container.setStage(stage);
		}
		saveContainer(container, user);
	}

	@Override
	public void resetContainerToCheckedinState(String userId, String... organizationIds) throws GRDatabaseException {
		List<Criterion> criterions = new ArrayList<Criterion>();
		criterions.add(Restrictions.eq("checkedOut", Boolean.TRUE));
		// With organization ids, every checked-out container in those organizations is released,
		// whoever holds it; without them, only containers checked out by userId are released.
		// userId is stamped as updater in both cases.
		if (organizationIds != null && organizationIds.length > 0) {
			criterions.add(Restrictions.in("organizationId", organizationIds));
		} else {
			criterions.add(Restrictions.eq("checkedOutBy", userId));
		}
		for (Container container : find(Container.class, null, criterions.toArray(new Criterion[criterions.size()]))) {
			container.setCheckedOut(Boolean.FALSE);
			container.setCheckedOutBy(null);
			container.setUpdatedBy(userId);
			container.setUpdatedOn(now());
			saveOrUpdate(container);
		}
	}

	@Override
	public void deleteAndDetachCNVBaselineContainer(String baselineContainerId) throws GRDatabaseException,
			GREntityNotFoundException {
		Container baseline = getContainerById(baselineContainerId);
		// The baseline stays as a row with DELETED status rather than being removed. Every
		// workflow that points at it, deleted or not, has the link cleared.
		baseline.setStatus(Constants.ContainerStatus.DELETED.getValue());
		baseline.setUpdatedOn(now());
		saveOrUpdate(baseline);
		for (GRWorkflow workflow : find(GRWorkflow.class, null, Restrictions.eq("cnvBaseline.id", baselineContainerId))) {
			workflow.setCnvBaseline(null);
			workflow.setUpdatedOn(now());
			saveOrUpdate(workflow);
		}
	}

	@Override
	public void detachedFilterChainFromContainer(String filterChainId) throws GRDatabaseException {
		// The chain is cleared from both slots a container can use, custom and workflow, in two
		// separate passes.
		for (Container container : find(Container.class, null, Restrictions.eq("customFilterChain.id", filterChainId))) {
			container.setCustomFilterChain(null);
			saveOrUpdate(container);
		}
		for (Container container : find(Container.class, null, Restrictions.eq("workflowFilterChain.id", filterChainId))) {
			container.setWorkflowFilterChain(null);
			saveOrUpdate(container);
		}
	}
}
