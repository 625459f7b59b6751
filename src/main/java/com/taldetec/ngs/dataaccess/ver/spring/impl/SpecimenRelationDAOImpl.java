/*
 * Looks up SpecimenRelation rows, each linking a specimen id to a container and carrying a
 * relation type. The private findRelation does the single-row lookup for the two single-row
 * methods. getRelationship answers null when no row exists, while
 * getSampleRelationByContainerSpecimenId throws GREntityNotFoundException instead. The
 * per-container lookup returns all of the container's rows in query order. HibernateException
 * becomes GRDatabaseException throughout.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.ver.entities.SpecimenRelation;

/**
 * Hibernate implementation of SpecimenRelationDAO.
 */
@Repository("specimenRelationDAO")
public class SpecimenRelationDAOImpl extends VerDAOSupport implements SpecimenRelationDAO {

	private SpecimenRelation findRelation(String containerId, String specimenId) throws GRDatabaseException {
		try {
			Criteria criteria = getCurrentSession().createCriteria(SpecimenRelation.class);
			criteria.add(Restrictions.eq("container.id", containerId));
			criteria.add(Restrictions.eq("specimenId", specimenId));
			// No sort is set, so if several rows share the container and specimen pair, which one
			// comes back is left to the database.
			return first(criteria);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public String getRelationship(String containerId, String specimenId) throws GRDatabaseException {
		SpecimenRelation relation = findRelation(containerId, specimenId);
		// A missing relation gives null here rather than an exception; the method below covers
		// callers that need one.
		return relation == null ? null : relation.getRelationType();
	}

	@Override
	public SpecimenRelation getSampleRelationByContainerSpecimenId(String containerId, String specimenId)
			throws GRDatabaseException, GREntityNotFoundException {
		SpecimenRelation relation = findRelation(containerId, specimenId);
		if (relation == null) {
			throw new GREntityNotFoundException("Relation of sample " + specimenId + " in container " + containerId
					+ " not found");
		}
		return relation;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<SpecimenRelation> getSimpleRelationByContainerId(String containerId) throws GRDatabaseException {
		try {
			Criteria criteria = getCurrentSession().createCriteria(SpecimenRelation.class);
			criteria.add(Restrictions.eq("container.id", containerId));
			// The LinkedHashSet keeps query order and drops any element that equals an earlier
			// one.
			return new LinkedHashSet<SpecimenRelation>((List<SpecimenRelation>) criteria.list());
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}
}
