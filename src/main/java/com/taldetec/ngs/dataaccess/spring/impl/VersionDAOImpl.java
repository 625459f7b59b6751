/*
 * Reads versions by id and by name ignoring case, and lists the active versions with the greatest
 * name first, turning Hibernate failures into GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.mgc.entities.Version;

/**
 * Hibernate implementation of VersionDAO. Version names sort in release order (IR40, IR42, IR44),
 * so the latest active version is the one with the greatest name.
 */
@Repository("versionDAO")
public class VersionDAOImpl extends GenericDAOImpl implements VersionDAO {

	@Override
	public Version getVersionById(String versionId) throws GRDatabaseException, GREntityNotFoundException {
		return getById(Version.class, versionId);
	}

	@Override
	public Version getVersionByName(String versionName) throws GRDatabaseException, GREntityNotFoundException {
		// ignoreCase lets "ir42" find IR42.
		Criteria criteria = getCurrentSession().createCriteria(Version.class)
				.add(Restrictions.eq("versionName", versionName).ignoreCase());
		return firstOrNotFound(Version.class, criteria, "Version " + versionName + " not found");
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Version> getActiveVersion() throws GRDatabaseException {
		try {
			// Names are compared as strings in descending order, so LatestVersionProvider takes
			// element 0 as the latest. With no active version the list is empty, not null.
			return getCurrentSession().createCriteria(Version.class).add(Restrictions.eq("active", Boolean.TRUE))
					.addOrder(Order.desc("versionName")).list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}
}
