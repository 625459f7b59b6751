/*
 * Keeps SharedMetaData rows that record which entity was shared with which e-mail address and,
 * where a copy was made, the id of that clone. Every query starts from forClass, which limits rows
 * to one entity kind by the class's simple name. Id lookups project distinct values into a
 * LinkedHashSet that keeps query order, and row lists sort by sharedOnDate newest first. Unsharing
 * and deleting remove rows outright through deleteAll. Some methods convert HibernateException to
 * GRDatabaseException; getSharedEntityIds and the two getSharedMetaBy methods let it pass
 * unchecked. getSharedMetaDataList(Class, String) wraps getSharedMetaByEntityId only to add that
 * conversion.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.ver.entities.SharedMetaData;

/**
 * Hibernate implementation of SharedMetaDataDAO.
 */
@Repository("sharedMetaDataDAO")
public class SharedMetaDataDAOImpl extends VerDAOSupport implements SharedMetaDataDAO {

	/**
	 * This is the base criteria for every query here. It keeps SharedMetaData rows whose
	 * entityName equals entityClass.getSimpleName(), for example "GRWorkflow" for
	 * GRWorkflow.class.
	 */
	private Criteria forClass(Class<?> entityClass) {
		Criteria criteria = getCurrentSession().createCriteria(SharedMetaData.class);
		criteria.add(Restrictions.eq("entityName", entityClass.getSimpleName()));
		return criteria;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void deleteSharedEntity(Class<?> entityClass, String entityId) throws GRDatabaseException {
		try {
			Criteria criteria = forClass(entityClass);
			// A row matches when the id is either the shared original or its clone, so deleting
			// either side removes every share record that names it.
			criteria.add(Restrictions.or(Restrictions.eq("entityId", entityId), Restrictions.eq("cloneEntityId", entityId)));
			deleteAll(criteria.list());
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<String> getSharedEntityIds(Class<?> entityClass) {
		Criteria criteria = forClass(entityClass);
		criteria.setProjection(Projections.distinct(Projections.property("entityId")));
		// This returns each distinct original id of the class that has any share row, whatever the
		// recipient.
		return new LinkedHashSet<String>(criteria.list());
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<String> getSharedEntityIdsByEmail(Class<?> entityClass, String email) throws GRDatabaseException {
		try {
			Criteria criteria = forClass(entityClass);
			criteria.add(Restrictions.eq("sharedWithEmail", email));
			// Only shares that produced a clone qualify. The result holds clone ids, not the ids
			// of the originals.
			criteria.add(Restrictions.isNotNull("cloneEntityId"));
			criteria.setProjection(Projections.distinct(Projections.property("cloneEntityId")));
			return new LinkedHashSet<String>(criteria.list());
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<SharedMetaData> getSharedMetaByCloneEntityId(Class<?> entityClass, String cloneEntityId) {
		Criteria criteria = forClass(entityClass);
		criteria.add(Restrictions.eq("cloneEntityId", cloneEntityId));
		// Newest share first. Both per-entity lookups use this same order.
		criteria.addOrder(Order.desc("sharedOnDate"));
		return criteria.list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<SharedMetaData> getSharedMetaByEntityId(Class<?> entityClass, String entityId) {
		Criteria criteria = forClass(entityClass);
		criteria.add(Restrictions.eq("entityId", entityId));
		criteria.addOrder(Order.desc("sharedOnDate"));
		return criteria.list();
	}

	@Override
	public List<SharedMetaData> getSharedMetaDataList(Class<?> entityClass, String entityId) throws GRDatabaseException {
		try {
			// getSharedMetaByEntityId itself does not convert Hibernate faults; this wrapper adds
			// the GRDatabaseException translation.
			return getSharedMetaByEntityId(entityClass, entityId);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public List<SharedMetaData> getSharedMetaDataList(Map<String, Object> params) {
		// listMatching applies the parameter map, removes duplicate root entities and sorts newest
		// first. A Hibernate fault stays unchecked.
		return listMatching(SharedMetaData.class, params, Order.desc("sharedOnDate"));
	}

	@Override
	public void saveOrUpdateSharedMetaData(SharedMetaData sharedMetaData) throws GRDatabaseException {
		saveOrUpdate(sharedMetaData);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void unSharedEntity(Class<?> entityClass, String entityId, String email) throws GRDatabaseException {
		try {
			Criteria criteria = forClass(entityClass);
			// Only entityId is compared, so a row found here by the clone's id alone would not
			// match.
			criteria.add(Restrictions.eq("entityId", entityId));
			criteria.add(Restrictions.eq("sharedWithEmail", email));
			// All matching rows go, so duplicate share rows for the same recipient are removed
			// together.
			deleteAll(criteria.list());
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}
}
