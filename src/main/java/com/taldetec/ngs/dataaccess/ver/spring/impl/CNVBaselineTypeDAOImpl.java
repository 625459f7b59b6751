/*
 * Looks up CNV baseline types by id or by name and lists them by parameter map, delegating to the
 * VerDAOSupport helpers.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.CNVBaselineTypeDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.CNVBaselineType;

/**
 * Hibernate implementation of CNVBaselineTypeDAO.
 */
@Repository("cnvBaselineTypeDAO")
public class CNVBaselineTypeDAOImpl extends VerDAOSupport implements CNVBaselineTypeDAO {

	@Override
	public CNVBaselineType getCNVBaselineTypeById(String id) throws GRDatabaseException, GREntityNotFoundException {
		return getById(CNVBaselineType.class, id);
	}

	@Override
	public CNVBaselineType getCNVBaselineTypeByName(String name, Version appVersion) throws GRDatabaseException,
			GREntityNotFoundException {
		Criteria criteria = getCurrentSession().createCriteria(CNVBaselineType.class);
		// The name match ignores case, so "Germline" and "germline" find the same type; the
		// criteria set no order, so with several matches the one firstOrNotFound picks is not
		// fixed by this query.
		criteria.add(Restrictions.eq("name", name).ignoreCase());
		return firstOrNotFound(criteria, "CNV baseline type " + name);
	}

	@Override
	public List<CNVBaselineType> getCNVBaselineTypes(Map<String, Object> params) {
		// Results come back sorted by name ascending.
		return listMatching(CNVBaselineType.class, params, Order.asc("name"));
	}
}
