/*
 * Records per user whether an entity of a given class is flagged in the console. The records are
 * ConsoleEntityFlag rows matched on the class's simple name, the entity id and the user id, all
 * fetched through getFlags. Attaching reuses the first matching row or creates one. Detaching
 * deletes every matching row. The flag test is true when any matching row has its flag set.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.ConsoleEntityFlagDAO;
import com.taldetec.ngs.mgc.entities.ConsoleEntityFlag;
import com.taldetec.ngs.mgc.entities.User;

/**
 * Hibernate implementation of ConsoleEntityFlagDAO: one row per user and flagged entity, the
 * entity type being the simple name of the entity class.
 */
@Repository("consoleEntityFlagDAO")
public class ConsoleEntityFlagDAOImpl extends GenericDAOImpl implements ConsoleEntityFlagDAO {

	@Override
	public void attachFlagToConsoleEntity(Class<?> entityClass, String entityId, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		// Both getById calls run only to fail early on an unknown entity or user; their results
		// are not used.
		getById(entityClass, entityId);
		getById(User.class, userId);
		List<ConsoleEntityFlag> flags = getFlags(entityClass, entityId, userId);
		// Reusing the first existing row stops repeated attaches from adding rows; any further
		// matches are left as they are.
		ConsoleEntityFlag flag = flags.isEmpty() ? new ConsoleEntityFlag() : flags.get(0);
		flag.setEntityType(entityClass.getSimpleName());
		flag.setEntityId(entityId);
		flag.setUserId(userId);
		flag.setFlag(true);
		saveOrUpdate(flag);
	}

	@Override
	public void detachFlagFromConsoleEntity(Class<?> entityClass, String entityId, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		// Only the entity is checked here, so an unknown user id simply matches no rows and
		// nothing is deleted.
		getById(entityClass, entityId);
		deleteAll(getFlags(entityClass, entityId, userId));
	}

	@Override
	public boolean isConsoleEntityFlagged(Class<?> entityClass, String entityId, String userId) throws GRDatabaseException {
		for (ConsoleEntityFlag flag : getFlags(entityClass, entityId, userId)) {
			if (flag.isFlag()) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private List<ConsoleEntityFlag> getFlags(Class<?> entityClass, String entityId, String userId) throws GRDatabaseException {
		try {
			Criteria criteria = getCurrentSession().createCriteria(ConsoleEntityFlag.class)
					.add(Restrictions.eq("entityType", entityClass.getSimpleName()))
					.add(Restrictions.eq("entityId", entityId)).add(Restrictions.eq("userId", userId));
			return criteria.list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}
}
