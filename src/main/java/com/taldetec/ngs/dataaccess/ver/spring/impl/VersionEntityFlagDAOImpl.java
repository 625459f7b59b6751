/*
 * Records per-user flags on entities as ConsoleEntityFlag rows. Each row is keyed by entity type
 * (the class's simple name), entity id and user id, with flag set to true. The private flags
 * method builds the criteria for every query here. A null entity id or user id drops that filter,
 * which lets the list cover all entities of one user and the two-argument check cover all users.
 * Attaching first confirms the entity exists, then inserts only when no true flag is present, so
 * repeated calls leave one row. Detaching deletes every matching row, and the checks count rows
 * through countFlags.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.mgc.entities.ConsoleEntityFlag;

/**
 * Hibernate implementation of VersionEntityFlagDAO over ConsoleEntityFlag rows (entity type is
 * the entity class' simple name).
 */
@Repository("versionEntityFlagDAO")
public class VersionEntityFlagDAOImpl extends VerDAOSupport implements VersionEntityFlagDAO {

	private Criteria flags(Class<?> entityClass, String entityId, String userId) {
		Criteria criteria = getCurrentSession().createCriteria(ConsoleEntityFlag.class);
		criteria.add(Restrictions.eq("entityType", entityClass.getSimpleName()));
		// Rows whose flag is false are invisible to every method here, so attaching would add a
		// new true row alongside one.
		criteria.add(Restrictions.eq("flag", Boolean.TRUE));
		if (entityId != null) {
			criteria.add(Restrictions.eq("entityId", entityId));
		}
		if (userId != null) {
			criteria.add(Restrictions.eq("userId", userId));
		}
		return criteria;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attachFlagToVersionEntity(Class<?> entityClass, String entityId, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		// The loaded entity is discarded. The call only makes an unknown id fail before a flag is
		// written, through getById's declared GREntityNotFoundException.
		getById(entityClass, entityId);
		try {
			List<ConsoleEntityFlag> existing = flags(entityClass, entityId, userId).list();
			if (!existing.isEmpty()) {
				// The entity is already flagged for this user, so nothing is written.
				return;
			}
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
		ConsoleEntityFlag flag = new ConsoleEntityFlag();
		flag.setEntityType(entityClass.getSimpleName());
		flag.setEntityId(entityId);
		flag.setUserId(userId);
		// flag must be true, or the flags criteria would not find this row on later checks.
		flag.setFlag(true);
		saveOrUpdate(flag);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void detachFlagFromVersionEntity(Class<?> entityClass, String entityId, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		getById(entityClass, entityId);
		try {
			// With a null userId the user filter is dropped, so every user's flag on the entity is
			// removed.
			deleteAll(flags(entityClass, entityId, userId).list());
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<String> getAllAttachedFlaggedVersionEntity(Class<?> entityClass, String userId) {
		// A null entity id lists every flagged entity of the type for the user. A null userId as
		// well would list them for all users.
		Criteria criteria = flags(entityClass, null, userId);
		criteria.setProjection(Projections.distinct(Projections.property("entityId")));
		return new LinkedHashSet<String>(criteria.list());
	}

	@Override
	public boolean isVersionEntityFlagged(Class<?> entityClass, String entityId) throws GRDatabaseException {
		// A null userId counts a flag by any user, so this is true if at least one user flagged
		// the entity.
		return countFlags(entityClass, entityId, null) > 0;
	}

	@Override
	public boolean isVersionEntityFlagged(Class<?> entityClass, String entityId, String userId)
			throws GRDatabaseException {
		return countFlags(entityClass, entityId, userId) > 0;
	}

	private long countFlags(Class<?> entityClass, String entityId, String userId) throws GRDatabaseException {
		try {
			Criteria criteria = flags(entityClass, entityId, userId);
			criteria.setProjection(Projections.rowCount());
			Number count = (Number) criteria.uniqueResult();
			// rowCount normally gives a number. The null guard maps an absent result to 0, meaning
			// not flagged.
			return count == null ? 0 : count.longValue();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}
}
