/*
 * Finds one GRWorkflowSampleRelation by its relation value. The search is limited to the given
 * application version when one is passed, and covers all versions when it is null. No sort is set,
 * so the first row of the result is returned. A miss raises GREntityNotFoundException("Workflow
 * sample relation <relation> not found") through firstOrNotFound.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowSampleRelationDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;

/**
 * Hibernate implementation of WorkflowSampleRelationDAO.
 */
@Repository("workflowSampleRelationDAO")
public class WorkflowSampleRelationDAOImpl extends VerDAOSupport implements WorkflowSampleRelationDAO {

	@Override
	public GRWorkflowSampleRelation getWorkflowSampleRelationByRelation(String relation, Version appVersion)
			throws GRDatabaseException, GREntityNotFoundException {
		Criteria criteria = getCurrentSession().createCriteria(GRWorkflowSampleRelation.class);
		criteria.add(Restrictions.eq("relation", relation));
		if (appVersion != null) {
			criteria.add(Restrictions.eq("appVersion.id", appVersion.getId()));
		}
		return firstOrNotFound(criteria, "Workflow sample relation " + relation);
	}
}
