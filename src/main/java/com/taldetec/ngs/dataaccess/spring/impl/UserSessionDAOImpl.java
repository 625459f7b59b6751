/*
 * Removes all session rows of a user with one bulk HQL delete, after a lookup of the user through
 * getById. Hibernate failures of the delete become GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserSessionDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserSession;

@Repository("userSessionDAO")
public class UserSessionDAOImpl extends GenericDAOImpl implements UserSessionDAO {

	@Override
	public void deleteUsersAllSession(String userId) throws GRDatabaseException, GREntityNotFoundException {
		// The result is not used; the lookup runs before the delete, so its exceptions stop the
		// method before any row is removed.
		getById(User.class, userId);
		try {
			Query query = getCurrentSession()
					.createQuery("delete from " + UserSession.class.getName() + " s where s.userId = :userId");
			query.setParameter("userId", userId);
			// The count of deleted rows is ignored, so a user with no sessions is not an error.
			query.executeUpdate();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}
}
