package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.impl.GenericDAOImpl;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;

/**
 * What the analysis-side DAOs share: the user behind a user id, the organization scope of the
 * lists for a user, and the first row of a lookup.
 */
public abstract class VerDAOSupport extends GenericDAOImpl {

	/**
	 * The user with that id.
	 * @throws GREntityNotFoundException when there is none
	 */
	protected User getUser(String userId) throws GRDatabaseException, GREntityNotFoundException {
		return getById(User.class, userId);
	}

	/**
	 * Rows of the organization, or rows that every organization may use (the boolean property
	 * sharedProperty is true, e.g. factoryProvided).
	 */
	protected static Criterion organizationScope(String organizationId, String sharedProperty) {
		Criterion shared = Restrictions.eq(sharedProperty, Boolean.TRUE);
		if (organizationId == null) {
			return shared;
		}
		return Restrictions.or(Restrictions.eq("organizationId", organizationId), shared);
	}

	/**
	 * Rows of the entity with this name, of the application version when one is given.
	 */
	protected Criteria byName(Class<?> entityClass, String name, Version appVersion) {
		Criteria criteria = getCurrentSession().createCriteria(entityClass);
		criteria.add(Restrictions.eq("name", name));
		if (appVersion != null) {
			criteria.add(Restrictions.eq("appVersion.id", appVersion.getId()));
		}
		return criteria;
	}

	/**
	 * Factory provided rows, or the others (rows without the flag count as not factory provided).
	 */
	protected static Criterion factoryProvided(boolean factoryProvided) {
		if (factoryProvided) {
			return Restrictions.eq("factoryProvided", Boolean.TRUE);
		}
		return Restrictions.or(Restrictions.isNull("factoryProvided"), Restrictions.eq("factoryProvided", Boolean.FALSE));
	}

	/**
	 * Rows that are not deleted (status DELETED); rows without a status count as not deleted.
	 */
	protected static Criterion notDeleted() {
		return Restrictions.or(Restrictions.isNull("status"),
				Restrictions.ne("status", Constants.GenericPublishStatus.DELETED.getValue()));
	}

	/**
	 * The first row of the criteria, or null when there is none.
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T first(Criteria criteria) {
		criteria.setMaxResults(1);
		List<T> list = criteria.list();
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The first row of the criteria.
	 * @throws GREntityNotFoundException when there is none
	 */
	protected <T> T firstOrNotFound(Criteria criteria, String what) throws GRDatabaseException,
			GREntityNotFoundException {
		T found;
		try {
			found = first(criteria);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
		if (found == null) {
			throw new GREntityNotFoundException(what + " not found");
		}
		return found;
	}

	/**
	 * getList with the extra criteria given one by one; a database fault becomes a
	 * GRDatabaseException.
	 */
	protected <T> List<T> find(Class<T> entityClass, Map<String, Object> params, Criterion... criterions)
			throws GRDatabaseException {
		return getList(entityClass, params, criterions == null ? new Criterion[0] : criterions);
	}

	/**
	 * getCount with the extra criteria given one by one.
	 */
	protected int count(Class<?> entityClass, Map<String, Object> params, Criterion... criterions)
			throws GRDatabaseException {
		return getCount(entityClass, params, criterions == null ? new Criterion[0] : criterions);
	}

	/**
	 * All rows of the class that match the parameter map (without its sorting and paging keys),
	 * in the given order; a database fault surfaces as Hibernate's unchecked exception.
	 */
	@SuppressWarnings("unchecked")
	protected <T> List<T> listMatching(Class<T> entityClass, Map<String, Object> params, Order order,
			Criterion... criterions) {
		Criteria criteria = getCurrentSession().createCriteria(entityClass);
		getCriteriaFromMap(params, criteria, criterions);
		criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		if (order != null) {
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	/**
	 * The id of the folder that new rows of the user are kept in: the user's default folder.
	 */
	protected static String defaultFolderId(User user) {
		return user.getDefaultFolder() == null ? null : user.getDefaultFolder().getId();
	}

	protected static Date now() {
		return new Date();
	}
}
