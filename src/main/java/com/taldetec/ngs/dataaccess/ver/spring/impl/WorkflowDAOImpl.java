/*
 * Reads and writes GRWorkflow rows. Name lookups go through the private byName, which drops
 * deleted rows and sorts by workflowVersion then createdOn, both descending, so the first row is
 * the latest revision. The public lookups then narrow the result by factory-provided flag or
 * organization. The two detach methods find every workflow that refers to a reference file or
 * filter chain, clear that reference in memory, stamp updatedOn and save each workflow.
 * saveWorkflow fills creation defaults for new rows and points each primer sequence back at its
 * workflow before saving.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.WorkflowPrimerSequence;

/**
 * Hibernate implementation of WorkflowDAO. Of several workflows that a name lookup matches, the
 * latest revision (workflow version) is given.
 */
@Repository("workflowDAO")
public class WorkflowDAOImpl extends VerDAOSupport implements WorkflowDAO {

	@Override
	@SuppressWarnings("unchecked")
	public void detachReferenceFileFromWorkflow(String referenceFileId) throws GRDatabaseException {
		List<GRWorkflow> workflows;
		try {
			// The HQL joins each workflow to its reference files. distinct keeps a workflow that
			// holds the same file twice to a single entry, so it is saved once.
			Query query = getCurrentSession().createQuery(
					"select distinct w from GRWorkflow w join w.referenceFiles r where r.referenceFileId = :fileId");
			query.setParameter("fileId", referenceFileId);
			workflows = query.list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
		for (GRWorkflow workflow : workflows) {
			Iterator<ReferenceFile> files = workflow.getReferenceFiles().iterator();
			while (files.hasNext()) {
				// Every entry with the id is removed, not just the first. The change lives in the
				// loaded collection until saveOrUpdate below.
				if (referenceFileId.equals(files.next().getReferenceFileId())) {
					files.remove();
				}
			}
			workflow.setUpdatedOn(now());
			saveOrUpdate(workflow);
		}
	}

	@Override
	public void detachedFilterChainFromWorkflow(String filterChainId) throws GRDatabaseException {
		// find adds no notDeleted filter, so deleted workflows that use the chain are cleared too.
		for (GRWorkflow workflow : find(GRWorkflow.class, null, Restrictions.eq("filterChain.id", filterChainId))) {
			workflow.setFilterChain(null);
			workflow.setUpdatedOn(now());
			saveOrUpdate(workflow);
		}
	}

	@Override
	public GRWorkflow getGRWorkflowByNameForOrganization(String name, String organizationId, Version appVersion)
			throws GRDatabaseException {
		try {
			Criteria criteria = byName(name, appVersion);
			// This returns the organization's own workflows or factory-provided ones, whichever
			// has the highest revision. For example, an organization workflow at workflowVersion 2
			// and a factory one at 3 give the factory one. A miss returns null.
			criteria.add(organizationScope(organizationId, "factoryProvided"));
			return first(criteria);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public GRWorkflow getWorkflowById(String id) throws GRDatabaseException, GREntityNotFoundException {
		return getById(GRWorkflow.class, id);
	}

	@Override
	public GRWorkflow getWorkflowByName(String name, String userId, Version appVersion, boolean factoryProvided)
			throws GRDatabaseException, GREntityNotFoundException {
		Criteria criteria = byName(name, appVersion);
		if (factoryProvided) {
			// In the factory branch the user is not loaded and userId is not used.
			criteria.add(Restrictions.eq("factoryProvided", Boolean.TRUE));
		} else {
			User user = getUser(userId);
			// Rows with a null factoryProvided match neither branch, because both compare for
			// equality.
			criteria.add(Restrictions.eq("factoryProvided", Boolean.FALSE));
			// Only workflows of the user's own organization qualify here.
			criteria.add(Restrictions.eq("organizationId", user.getOrganizationId()));
		}
		return firstOrNotFound(criteria, "Workflow " + name);
	}

	@Override
	public GRWorkflow getWorkflowByName(String name, Version appVersion, boolean factoryProvided)
			throws GRDatabaseException, GREntityNotFoundException {
		Criteria criteria = byName(name, appVersion);
		// No organization filter is added, so a workflow of any organization with this name can be
		// returned.
		criteria.add(Restrictions.eq("factoryProvided", Boolean.valueOf(factoryProvided)));
		return firstOrNotFound(criteria, "Workflow " + name);
	}

	/**
	 * Workflows of that name and application version that are not deleted, latest revision first.
	 */
	private Criteria byName(String name, Version appVersion) {
		// This calls the inherited three-argument byName; the private method only adds the
		// deletion filter and sort.
		Criteria criteria = byName(GRWorkflow.class, name, appVersion);
		criteria.add(notDeleted());
		criteria.addOrder(Order.desc("workflowVersion"));
		// For example, revisions 1 and 2 give 2 first. With equal workflowVersion, the newer
		// createdOn wins.
		criteria.addOrder(Order.desc("createdOn"));
		return criteria;
	}

	@Override
	public List<GRWorkflow> getWorkflowList(Map<String, Object> params) throws GRDatabaseException,
			GREntityNotFoundException {
		return find(GRWorkflow.class, params);
	}

	@Override
	public List<GRWorkflow> getWorkflowsById(List<String> workflowIds, Map<String, Object> params)
			throws GRDatabaseException, GREntityNotFoundException {
		if (workflowIds == null || workflowIds.isEmpty()) {
			// An empty or null id list returns a new empty list without touching the database.
			return new ArrayList<GRWorkflow>();
		}
		// Duplicates are removed so the count comparison holds. For example, ["a","a","b"] becomes
		// {a,b} of size 2, which is what the count must reach.
		Set<String> ids = new LinkedHashSet<String>(workflowIds);
		// The count ignores params and deletion status. A single unknown id makes known smaller
		// than ids.size() and raises GREntityNotFoundException.
		int known = count(GRWorkflow.class, null, Restrictions.in("id", ids));
		if (known < ids.size()) {
			throw new GREntityNotFoundException("Workflow of one of the ids " + ids + " not found");
		}
		// params are applied only here, so they can shorten the list below the number of ids that
		// were checked.
		return find(GRWorkflow.class, params, Restrictions.in("id", ids));
	}

	@Override
	public void saveWorkflow(GRWorkflow workflow, String userId) throws GRDatabaseException, GREntityNotFoundException {
		User user = getUser(userId);
		// Creation fields are set only for a new row, and each only when the caller left it null.
		if (workflow.getId() == null) {
			if (workflow.getCreatedBy() == null) {
				workflow.setCreatedBy(user.getId());
			}
			if (workflow.getCreatedOn() == null) {
				workflow.setCreatedOn(now());
			}
			if (workflow.getOrganizationId() == null) {
				workflow.setOrganizationId(user.getOrganizationId());
			}
			if (workflow.getFolderId() == null) {
				workflow.setFolderId(defaultFolderId(user));
			}
		}
		workflow.setUpdatedBy(user.getId());
		workflow.setUpdatedOn(now());
		if (workflow.getWorkflowPrimerSeqence() != null) {
			// Each primer sequence gets its workflow set before the save, so the link from
			// sequence to workflow is in place when the workflow is stored.
			for (WorkflowPrimerSequence primerSequence : workflow.getWorkflowPrimerSeqence()) {
				primerSequence.setWorkflow(workflow);
			}
		}
		saveOrUpdate(workflow);
	}
}
