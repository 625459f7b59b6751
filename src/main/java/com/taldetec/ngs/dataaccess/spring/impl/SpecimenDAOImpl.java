/*
 * Looks up, saves and queries samples (Specimen) through the Hibernate session of GenericDAOImpl.
 * Name lookups are scoped to one organization and skip samples whose status is DELETED, while list
 * and count calls are limited to the folders FolderDAO reports as accessible to the user, which
 * are resolved anew on each call. Uploader details are grouped by setId and relation, and analysis
 * membership is found by joining Container to its analysisSpecimens. Several queries build HQL
 * with optional clauses, adding an IN clause only when its collection is non-empty and binding its
 * parameter under the same test. The queries written here turn HibernateException into
 * GRDatabaseException through toDatabaseException.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;
import com.taldetec.ngs.mgc.entities.User;

/**
 * Hibernate implementation of SpecimenDAO. A sample is live until its status is DELETED; a user
 * sees the samples in the folders FolderDAO gives him. A sample is in an analysis through the
 * analysis samples of a container.
 */
@Repository("specimenDAO")
public class SpecimenDAOImpl extends GenericDAOImpl implements SpecimenDAO {

	/**
	 * Status string that marks a sample as removed; the queries compare against it with ne or <>,
	 * so any other status counts as live.
	 */
	private static final String DELETED = Constants.SampleStatus.DELETED.toString();

	/**
	 * Supplies the accessible folders that folderIds turns into ids for the folder-scoped queries.
	 */
	@Autowired
	private FolderDAO folderDAO;

	@Override
	public Specimen getSpecimenById(String specimenId) throws GRDatabaseException, GREntityNotFoundException {
		// No status filter is added here, so a DELETED sample is returned by id like any other.
		return getById(Specimen.class, specimenId);
	}

	@Override
	public Specimen getSpecimenByName(String name, String userId, Boolean ionDefault)
			throws GRDatabaseException, GREntityNotFoundException {
		// The user is read only for its organization id; the search is scoped to that
		// organization, not to the user's folders.
		User user = getById(User.class, userId);
		Criteria criteria = liveByName(name, user.getOrganizationId());
		// A null ionDefault leaves demo and non-demo samples both eligible; TRUE or FALSE keeps
		// only samples with that demoSpecimen value.
		if (ionDefault != null) {
			criteria.add(Restrictions.eq("demoSpecimen", ionDefault.booleanValue()));
		}
		return firstOrNotFound(Specimen.class, criteria, "Sample " + name + " not found");
	}

	@Override
	public Specimen getSpecimenByNameForOrganization(String name, String organizationId)
			throws GRDatabaseException, GREntityNotFoundException {
		return firstOrNotFound(Specimen.class, liveByName(name, organizationId), "Sample " + name + " not found");
	}

	@Override
	public Specimen getSpecimenByNameForOrganization(String name, String userId, boolean[] demoSpecimen)
			throws GRDatabaseException, GREntityNotFoundException {
		// Null or empty array means no demo filter; otherwise only the first element counts, so
		// {true, false} becomes TRUE. The organization still comes from the user through
		// getSpecimenByName.
		Boolean demo = demoSpecimen == null || demoSpecimen.length == 0 ? null : Boolean.valueOf(demoSpecimen[0]);
		return getSpecimenByName(name, userId, demo);
	}

	@Override
	public List<Specimen> getSpecimens(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		// The folder criterion is added to the caller's params, so a user with no accessible
		// folders gets no rows.
		return getList(Specimen.class, params, new Criterion[] { inUserFolders(userId) });
	}

	@Override
	public int getTotalCount(Map<String, Object> params, String userId) throws GRDatabaseException, GREntityNotFoundException {
		// Uses the same folder criterion as getSpecimens so the count matches the rows a page is
		// drawn from.
		return getCount(Specimen.class, params, new Criterion[] { inUserFolders(userId) });
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Specimen> getSpecimens(Set<String> specimenIds) throws GRDatabaseException {
		// Returns a new empty list without querying, which also keeps an empty collection out of
		// the IN clause.
		if (specimenIds == null || specimenIds.isEmpty()) {
			return new ArrayList<Specimen>();
		}
		try {
			// Matches on id alone, with no status or folder restriction; ids with no row are
			// simply absent from the result.
			return getCurrentSession().createCriteria(Specimen.class).add(Restrictions.in("id", specimenIds)).list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public void saveUpdateSpecimen(Specimen specimen, String userId) throws GRDatabaseException {
		// One timestamp serves as either the creation time or the update time.
		Date now = new Date();
		// A null id marks a new sample and sets the created fields; an existing sample gets only
		// the updated fields, and its created fields stay as they were.
		if (specimen.getId() == null) {
			specimen.setCreatedBy(userId);
			specimen.setCreatedOn(now);
			// A new sample belongs to the user's organization and is kept in the user's folder,
			// where the searches find it.
			User user = (User) getCurrentSession().get(User.class, userId);
			if (user != null && specimen.getOrganizationId() == null) {
				specimen.setOrganizationId(user.getOrganizationId());
			}
			if (user != null && specimen.getFolderId() == null && user.getDefaultFolder() != null) {
				specimen.setFolderId(user.getDefaultFolder().getId());
			}
		} else {
			specimen.setUpdatedBy(userId);
			specimen.setUpdatedOn(now);
		}
		saveOrUpdate(specimen);
		// A name already taken surfaces here, where the callers handle it.
		flush();
	}

	@Override
	public void detachedAttributeFromSpecimenAttribute(String attributeId) throws GRDatabaseException {
		// Bulk HQL delete that runs in the database, so SpecimenAttribute objects already loaded
		// in the session do not reflect it.
		execute("delete from SpecimenAttribute sa where sa.attribute.id = :attributeId", "attributeId", attributeId);
	}

	@Override
	public void detachedAttributeFromSpecimenAttribute(String attributeId, String value) throws GRDatabaseException {
		// Removes only the rows whose attribute and value both match exactly.
		execute("delete from SpecimenAttribute sa where sa.attribute.id = :attributeId and sa.value = :value",
				"attributeId", attributeId, "value", value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<SpecimenUploaderDetail> getSpecimenUploaderDetails(String setId)
			throws GRDatabaseException, GREntityNotFoundException {
		try {
			// The alias joins each detail to its sample so that details of DELETED samples are
			// dropped; results are ordered by detail id.
			return getCurrentSession().createCriteria(SpecimenUploaderDetail.class).createAlias("specimen", "s")
					.add(Restrictions.eq("setId", setId)).add(Restrictions.ne("s.status", DELETED))
					.addOrder(Order.asc("id")).list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public int getSpecimenUploaderDetailCountGroupByRelation(Set<String> specimenIds, String relation)
			throws GRDatabaseException {
		// An empty or null set gives 0 without a query.
		if (specimenIds == null || specimenIds.isEmpty()) {
			return 0;
		}
		try {
			// Counts distinct setIds under the same where clause that
			// getSpecimenUploaderDetailGroupByRelation pages over, so it gives that method's total
			// number of groups.
			Query query = getCurrentSession().createQuery("select count(distinct d.setId) from SpecimenUploaderDetail d"
					+ " where d.specimen.id in (:specimenIds) and d.relation = :relation");
			query.setParameterList("specimenIds", specimenIds);
			query.setParameter("relation", relation);
			Number count = (Number) query.uniqueResult();
			return count == null ? 0 : count.intValue();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public List<Set<SpecimenUploaderDetail>> getSpecimenUploaderDetailGroupByRelation(Set<String> specimenIds,
			String relation, int pageNumber, int pageSize) throws GRDatabaseException {
		// Works in two steps: one page of distinct set ids in setId order, then every detail of
		// each set.
		List<Set<SpecimenUploaderDetail>> groups = new ArrayList<Set<SpecimenUploaderDetail>>();
		if (specimenIds == null || specimenIds.isEmpty()) {
			return groups;
		}
		try {
			Query setQuery = getCurrentSession().createQuery("select distinct d.setId from SpecimenUploaderDetail d"
					+ " where d.specimen.id in (:specimenIds) and d.relation = :relation order by d.setId");
			setQuery.setParameterList("specimenIds", specimenIds);
			setQuery.setParameter("relation", relation);
			// A pageSize of 0 or less turns paging off and returns all sets. Pages are zero-based
			// and a negative page is clamped to 0, so page 2 with size 10 starts at result 20.
			if (pageSize > 0) {
				setQuery.setFirstResult(Math.max(pageNumber, 0) * pageSize);
				setQuery.setMaxResults(pageSize);
			}
			List<String> setIds = list(setQuery);
			for (String setId : setIds) {
				// One query per set id. It loads every detail of the set, not only those of the
				// given samples or relation, and leaves out details of DELETED samples.
				Query detailQuery = getCurrentSession().createQuery("select d from SpecimenUploaderDetail d"
						+ " where d.setId = :setId and d.specimen.status <> :deleted order by d.id");
				detailQuery.setParameter("setId", setId);
				detailQuery.setParameter("deleted", DELETED);
				// LinkedHashSet keeps the id order; a set whose samples are all deleted is still
				// added, as an empty set.
				groups.add(new LinkedHashSet<SpecimenUploaderDetail>(this.<SpecimenUploaderDetail> list(detailQuery)));
			}
			return groups;
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public boolean getSpecimenUsingReadsetFile(String filePath, Set<String> specimenIds) throws GRDatabaseException {
		try {
			// Counts readsets of live samples that point at this file path; samples in specimenIds
			// are left out, so the result is true only when some other live sample uses the file.
			StringBuilder hql = new StringBuilder("select count(r.id) from SpecimenReadset r")
					.append(" where r.filePath = :filePath and r.specimen.status <> :deleted");
			// This test must stay the same as the one before binding, or the query would have an
			// unbound parameter or a bound name that does not appear in it.
			if (specimenIds != null && !specimenIds.isEmpty()) {
				hql.append(" and r.specimen.id not in (:specimenIds)");
			}
			Query query = getCurrentSession().createQuery(hql.toString());
			query.setParameter("filePath", filePath);
			query.setParameter("deleted", DELETED);
			if (specimenIds != null && !specimenIds.isEmpty()) {
				query.setParameterList("specimenIds", specimenIds);
			}
			// A count query returns exactly one row, so the result is compared directly.
			return ((Number) query.uniqueResult()).longValue() > 0;
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public List<String> getSpecimensIdsForContainerStatus(String[] containerStatuses, String userId)
			throws GRDatabaseException {
		// A null specimenId means all analyzed sample ids are returned.
		return analyzedSpecimenIds(containerStatuses, userId, null);
	}

	@Override
	public boolean isAnalyzedSpecimen(String[] containerStatuses, String specimenId, String userId)
			throws GRDatabaseException {
		// Passing the id narrows the query to that sample, so the list is either empty or holds
		// that single id.
		return !analyzedSpecimenIds(containerStatuses, userId, specimenId).isEmpty();
	}

	@Override
	public Set<String> getUnAnalyzedSpecimens(String folderIds, String[] excludedStatuses, Set<String> analyzedSpecimenIds)
			throws GRDatabaseException {
		// An empty result from split returns an empty set without running the query.
		Set<String> folders = FolderAccessMap.split(folderIds);
		if (folders.isEmpty()) {
			return new HashSet<String>();
		}
		try {
			// DELETED samples are excluded only if the caller lists that status in
			// excludedStatuses.
			StringBuilder hql = new StringBuilder("select s.id from Specimen s where s.folderId in (:folders)");
			if (excludedStatuses != null && excludedStatuses.length > 0) {
				hql.append(" and s.status not in (:excluded)");
			}
			if (analyzedSpecimenIds != null && !analyzedSpecimenIds.isEmpty()) {
				hql.append(" and s.id not in (:analyzed)");
			}
			Query query = getCurrentSession().createQuery(hql.toString());
			query.setParameterList("folders", folders);
			if (excludedStatuses != null && excludedStatuses.length > 0) {
				query.setParameterList("excluded", excludedStatuses);
			}
			if (analyzedSpecimenIds != null && !analyzedSpecimenIds.isEmpty()) {
				query.setParameterList("analyzed", analyzedSpecimenIds);
			}
			// LinkedHashSet keeps the query order and drops duplicate ids.
			return new LinkedHashSet<String>(this.<String> list(query));
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	/**
	 * Ids of the samples in analyses (containers) with one of the statuses in the user's folders;
	 * only the given sample when specimenId is set.
	 */
	private List<String> analyzedSpecimenIds(String[] containerStatuses, String userId, String specimenId)
			throws GRDatabaseException {
		// With no statuses nothing can match, so an empty list is returned without loading
		// folders.
		if (containerStatuses == null || containerStatuses.length == 0) {
			return new ArrayList<String>();
		}
		Collection<String> folders;
		try {
			// This method declares only GRDatabaseException, so a missing user is rethrown as one
			// with ENTITY_NOT_FOUND_EXCEPTION.
			folders = folderIds(userId);
		} catch (GREntityNotFoundException e) {
			throw new GRDatabaseException(GRDatabaseException.ErrorCode.ENTITY_NOT_FOUND_EXCEPTION, e.getMessage(), e);
		}
		if (folders.isEmpty()) {
			return new ArrayList<String>();
		}
		try {
			// distinct is needed because a sample can appear in several containers or several
			// times in one container.
			StringBuilder hql = new StringBuilder("select distinct s.analysisSpecimenId.specimenId")
					.append(" from Container c join c.analysisSpecimens s")
					.append(" where c.status in (:statuses) and c.folderId in (:folders)");
			if (specimenId != null) {
				hql.append(" and s.analysisSpecimenId.specimenId = :specimenId");
			}
			Query query = getCurrentSession().createQuery(hql.toString());
			query.setParameterList("statuses", containerStatuses);
			query.setParameterList("folders", folders);
			if (specimenId != null) {
				query.setParameter("specimenId", specimenId);
			}
			return list(query);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	/**
	 * Base criteria shared by the name lookups: exact name, the given organization, and any status
	 * but DELETED.
	 */
	private Criteria liveByName(String name, String organizationId) {
		return getCurrentSession().createCriteria(Specimen.class).add(Restrictions.eq("name", name))
				.add(Restrictions.eq("organizationId", organizationId)).add(Restrictions.ne("status", DELETED));
	}

	/**
	 * The samples in the folders the user sees.
	 */
	private Criterion inUserFolders(String userId) throws GRDatabaseException, GREntityNotFoundException {
		Collection<String> folders = folderIds(userId);
		// The SQL fragment 1=0 matches no row and stands in for an IN over an empty collection.
		return folders.isEmpty() ? Restrictions.sqlRestriction("1=0") : Restrictions.in("folderId", folders);
	}

	private Collection<String> folderIds(String userId) throws GRDatabaseException, GREntityNotFoundException {
		// LinkedHashSet removes folders listed twice and keeps the order in which FolderDAO
		// returns them.
		Set<String> ids = new LinkedHashSet<String>();
		for (Folder folder : folderDAO.getAccessibleFoldersForUser(getById(User.class, userId))) {
			ids.add(folder.getId());
		}
		return ids;
	}

	/**
	 * The arguments are alternating name and value pairs, such as ("attributeId", "a1", "value",
	 * "v") giving two bindings; an odd trailing element is skipped by the loop test, and the count
	 * of affected rows is discarded.
	 */
	private void execute(String hql, Object... namesAndValues) throws GRDatabaseException {
		try {
			Query query = getCurrentSession().createQuery(hql);
			for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
				query.setParameter((String) namesAndValues[i], namesAndValues[i + 1]);
			}
			query.executeUpdate();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}
}
