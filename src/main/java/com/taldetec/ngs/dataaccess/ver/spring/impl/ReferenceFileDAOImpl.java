/*
 * Reads and saves ReferenceFile entities and checks whether a file is used by any workflow. The
 * list methods differ in scope: one passes a parameter map straight to listMatching, one limits
 * find to the user's organization plus shipped files, and getReferenceFiles builds a criteria
 * query with optional status, type and version filters. The workflow check runs an HQL count over
 * each workflow's referenceFiles collection. Saving treats a file as new by its
 * getReferenceFileId, fills creation fields for new files, then stamps the updater.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.List;
import java.util.Map;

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
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.ReferenceFile;

/**
 * Hibernate implementation of ReferenceFileDAO.
 */
@Repository("referenceFileDAO")
public class ReferenceFileDAOImpl extends VerDAOSupport implements ReferenceFileDAO {

	@Override
	public ReferenceFile getReferenceFileById(String id) throws GRDatabaseException, GREntityNotFoundException {
		return getById(ReferenceFile.class, id);
	}

	@Override
	public List<ReferenceFile> getReferenceFileList(Map<String, Object> params) {
		return listMatching(ReferenceFile.class, params, Order.asc("name"));
	}

	@Override
	public List<ReferenceFile> getReferenceFileList(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		User user = getUser(userId);
		return find(ReferenceFile.class, params, organizationScope(user.getOrganizationId(), "factoryProvided"));
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ReferenceFile> getReferenceFiles(String status, String fileType, String userId,
			boolean includeFactoryProvided, Version appVersion) throws GRDatabaseException, GREntityNotFoundException {
		User user = getUser(userId);
		// With includeFactoryProvided the scope comes from organizationScope; without it, only
		// rows of the user's own organization match, so shipped files owned elsewhere drop out.
		// getUser runs before the try, so its exceptions are not converted.
		Criterion scope = includeFactoryProvided ? organizationScope(user.getOrganizationId(), "factoryProvided")
				: Restrictions.eq("organizationId", user.getOrganizationId());
		try {
			Criteria criteria = getCurrentSession().createCriteria(ReferenceFile.class);
			criteria.add(scope);
			// status, fileType and appVersion each add a filter only when non-null; with all three
			// null, every file in the scope is returned, sorted by name.
			if (status != null) {
				criteria.add(Restrictions.eq("status", status));
			}
			if (fileType != null) {
				criteria.add(Restrictions.eq("fileType", fileType));
			}
			if (appVersion != null) {
				criteria.add(Restrictions.eq("appVersion.id", appVersion.getId()));
			}
			criteria.addOrder(Order.asc("name"));
			return criteria.list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public boolean isReferenceFileAssociateWithWorkflow(String referenceFileId) throws GRDatabaseException {
		try {
			// Joins each workflow to its referenceFiles and keeps workflows whose status is null
			// or not DELETED; a null status alone would fail the <> test in SQL, hence the
			// explicit null branch.
			Query query = getCurrentSession().createQuery(
					"select count(w.id) from GRWorkflow w join w.referenceFiles r where r.referenceFileId = :fileId"
							+ " and (w.status is null or w.status <> :deleted)");
			query.setParameter("fileId", referenceFileId);
			query.setParameter("deleted", Constants.GenericPublishStatus.DELETED.getValue());
			// An aggregate count with no grouping yields one row as a Number, so a value above
			// zero means at least one non-deleted workflow uses the file.
			return ((Number) query.uniqueResult()).longValue() > 0;
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public void saveReferenceFile(ReferenceFile referenceFile, String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		User user = getUser(userId);
		// New files are recognised by a null getReferenceFileId, and creation fields are filled
		// only where null.
		if (referenceFile.getReferenceFileId() == null) {
			if (referenceFile.getCreatedBy() == null) {
				referenceFile.setCreatedBy(user.getId());
			}
			if (referenceFile.getCreatedOn() == null) {
				referenceFile.setCreatedOn(now());
			}
			if (referenceFile.getOrganizationId() == null) {
				referenceFile.setOrganizationId(user.getOrganizationId());
			}
			if (referenceFile.getFolderId() == null) {
				referenceFile.setFolderId(defaultFolderId(user));
			}
			if (referenceFile.getFactoryProvided() == null) {
				referenceFile.setFactoryProvided(Boolean.FALSE);
			}
		}
		// The updater and update time are set on every save, new or existing.
		referenceFile.setUpdatedBy(user.getId());
		referenceFile.setUpdatedOn(now());
		saveOrUpdate(referenceFile);
	}
}
