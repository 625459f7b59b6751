/*
 * Looks up, lists, counts and saves FilterChain entities, limiting most reads to what a given user
 * may see. A user id is resolved to a User through getUser, and that user's organization id drives
 * both the scope criterion used by the list and count methods and the organization filter in the
 * name lookup. Saving fills creation fields only for chains without an id, then stamps the updater
 * and update time on every save before saveOrUpdate. The workflow check counts GRWorkflow rows,
 * not FilterChain rows, to tell whether a chain is in use.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.FilterChain;
import com.taldetec.ngs.ver.entities.GRWorkflow;

/**
 * Hibernate implementation of FilterChainDAO, registered as "filterDAO" as its callers look it up.
 */
@Repository("filterDAO")
public class FilterChainDAOImpl extends VerDAOSupport implements FilterChainDAO {

	@Override
	public FilterChain getAnalysisFilterById(String id) throws GRDatabaseException, GREntityNotFoundException {
		return getById(FilterChain.class, id);
	}

	@Override
	public FilterChain getAnalysisFilterByNameForUserOrganization(String name, String userId, Version appVersion,
			boolean factoryProvided) throws GRDatabaseException, GREntityNotFoundException {
		Criteria criteria = byName(FilterChain.class, name, appVersion);
		// Shipped chains are searched without an organization filter; user-made ones are limited
		// to the user's organization, which needs getUser to resolve userId first.
		if (!factoryProvided) {
			criteria.add(Restrictions.eq("organizationId", getUser(userId).getOrganizationId()));
		}
		criteria.add(factoryProvided(factoryProvided));
		// Newest createdOn first, so when several chains share the name, the most recently created
		// one is the first row.
		criteria.addOrder(Order.desc("createdOn"));
		// Only the first(criteria) call sits in the try, so only its HibernateException is
		// converted here.
		try {
			return first(criteria);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public List<FilterChain> getAnalysisFilterList(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		return find(FilterChain.class, params, userScope(userId));
	}

	@Override
	public List<FilterChain> getNonSecOpAnalysisFilterList(Map<String, Object> params, String userId,
			Criterion... criterions) throws GRDatabaseException, GREntityNotFoundException {
		// User scope, the exclusion of names starting with SECOND_OPINION_PREFIX, and any caller
		// criteria are gathered into one array because find takes them as varargs.
		List<Criterion> all = new ArrayList<Criterion>();
		all.add(userScope(userId));
		all.add(Restrictions.not(Restrictions.like("name", SECOND_OPINION_PREFIX, MatchMode.START)));
		// A caller passing a null array is skipped here; Arrays.asList on null would throw.
		if (criterions != null) {
			all.addAll(Arrays.asList(criterions));
		}
		return find(FilterChain.class, params, all.toArray(new Criterion[all.size()]));
	}

	@Override
	public int getTotalCount(Map<String, Object> params, String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		// Uses the same userScope criterion as getAnalysisFilterList, so the total is taken over
		// the same set of chains for the same params and user.
		return count(FilterChain.class, params, userScope(userId));
	}

	@Override
	public boolean isFilterChainAssociateWithWorkflow(String filterChainId) throws GRDatabaseException,
			GREntityNotFoundException {
		// Counts workflows that point at this chain and pass notDeleted; any count above zero
		// means the chain is in use.
		return count(GRWorkflow.class, null, Restrictions.eq("filterChain.id", filterChainId), notDeleted()) > 0;
	}

	@Override
	public void saveAnalysisFilter(FilterChain filterChain, String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		User user = getUser(userId);
		// A null id marks a new chain: only then are creation fields filled, and each only where
		// the caller left it null, so values the caller set are kept.
		if (filterChain.getId() == null) {
			if (filterChain.getCreatedBy() == null) {
				filterChain.setCreatedBy(user.getId());
			}
			if (filterChain.getCreatedOn() == null) {
				filterChain.setCreatedOn(now());
			}
			if (filterChain.getOrganizationId() == null) {
				filterChain.setOrganizationId(user.getOrganizationId());
			}
			if (filterChain.getFolderId() == null) {
				filterChain.setFolderId(defaultFolderId(user));
			}
			if (filterChain.getFactoryProvided() == null) {
				filterChain.setFactoryProvided(Boolean.FALSE);
			}
		}
		// The updater and update time are set on every save, new or existing.
		filterChain.setUpdatedBy(user.getId());
		filterChain.setUpdatedOn(now());
		saveOrUpdate(filterChain);
	}

	/**
	 * The chains of the user's organization and the shipped ones.
	 */
	private Criterion userScope(String userId) throws GRDatabaseException, GREntityNotFoundException {
		// The property name "factoryProvided" is what organizationScope receives as the flag for
		// shipped chains.
		return organizationScope(getUser(userId).getOrganizationId(), "factoryProvided");
	}
}
