/*
 * Looks up GRWorkflowApplicationType rows in three ways: one row by application type within an
 * optional application version, one by id, or a list. The list is filtered by a parameter map plus
 * any extra criteria. The single lookup uses firstOrNotFound, so a miss raises
 * GREntityNotFoundException, while the list returns an empty list.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowApplicationTypeDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;

/**
 * Hibernate implementation of WorkflowApplicationTypeDAO.
 */
@Repository("workflowApplicationTypeDAO")
public class WorkflowApplicationTypeDAOImpl extends VerDAOSupport implements WorkflowApplicationTypeDAO {

	@Override
	public GRWorkflowApplicationType getWorkflowApplicationTypeByApplicationType(String applicationType,
			Version appVersion) throws GRDatabaseException, GREntityNotFoundException {
		Criteria criteria = getCurrentSession().createCriteria(GRWorkflowApplicationType.class);
		criteria.add(Restrictions.eq("applicationType", applicationType));
		// A null version searches every version. No sort is set, so with several matches the first
		// row is up to the database.
		if (appVersion != null) {
			criteria.add(Restrictions.eq("appVersion.id", appVersion.getId()));
		}
		return firstOrNotFound(criteria, "Workflow application type " + applicationType);
	}

	@Override
	public GRWorkflowApplicationType getWorkflowApplicationTypeById(String id) throws GRDatabaseException,
			GREntityNotFoundException {
		return getById(GRWorkflowApplicationType.class, id);
	}

	@Override
	public List<GRWorkflowApplicationType> getWorkflowApplicationTypes(Map<String, Object> params,
			Criterion... criterions) {
		// The list is sorted by applicationType ascending, with duplicate root entities removed. A
		// Hibernate fault surfaces unchecked.
		return listMatching(GRWorkflowApplicationType.class, params, Order.asc("applicationType"), criterions);
	}
}
