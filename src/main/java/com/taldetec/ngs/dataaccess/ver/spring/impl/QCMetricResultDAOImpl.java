/*
 * Lists the QC metric results of one specimen within one analysis, sorted by metric name. The
 * analysis is fetched by id first, then a criteria query filters QCMetricResult by analysis id and
 * specimen id, and a HibernateException from that query is rethrown as GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.QCMetricResultDAO;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.QCMetricResult;

/**
 * Hibernate implementation of QCMetricResultDAO.
 */
@Repository("qcMetricResultDAO")
public class QCMetricResultDAOImpl extends VerDAOSupport implements QCMetricResultDAO {

	@Override
	@SuppressWarnings("unchecked")
	public List<QCMetricResult> getQCMetricResultList(String analysisId, String specimenId) throws GRDatabaseException,
			GREntityNotFoundException {
		// The returned analysis is discarded; this call sits outside the try, so anything it
		// throws reaches the caller unconverted, before any metric query runs.
		getById(Analysis.class, analysisId);
		try {
			Criteria criteria = getCurrentSession().createCriteria(QCMetricResult.class);
			criteria.add(Restrictions.eq("analysis.id", analysisId));
			// specimen is compared directly with specimenId as a value, not through an association
			// path like analysis.id.
			criteria.add(Restrictions.eq("specimen", specimenId));
			criteria.addOrder(Order.asc("name"));
			return criteria.list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}
}
