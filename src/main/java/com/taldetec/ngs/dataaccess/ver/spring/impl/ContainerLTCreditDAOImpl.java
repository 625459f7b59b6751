/*
 * Reads and writes ContainerLTCredit rows through the Hibernate session and helpers inherited from
 * VerDAOSupport. One method builds its own criteria query, filtering by container id and credit
 * type and sorting by the linked transaction's date. The other two pass a parameter map or an
 * entity straight to the inherited find and saveOrUpdate helpers.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerLTCreditDAO;
import com.taldetec.ngs.ver.entities.ContainerLTCredit;

/**
 * Hibernate implementation of ContainerLTCreditDAO.
 */
@Repository("containerLTCreditDAO")
public class ContainerLTCreditDAOImpl extends VerDAOSupport implements ContainerLTCreditDAO {

	@Override
	@SuppressWarnings("unchecked")
	public List<ContainerLTCredit> getContainerLTCreditByContainerId(String containerId, String type)
			throws GRDatabaseException {
		try {
			Criteria criteria = getCurrentSession().createCriteria(ContainerLTCredit.class);
			criteria.add(Restrictions.eq("container.id", containerId));
			criteria.add(Restrictions.eq("type", type));
			// A left outer join keeps credits that have no linked transaction in the result, where
			// an inner join would drop them.
			criteria.createAlias("ltCreditTransaction", "transaction", JoinType.LEFT_OUTER_JOIN);
			// Newest transaction first; where rows with no transaction (null date) fall in this
			// order is left to the database.
			criteria.addOrder(Order.desc("transaction.transactionDate"));
			return criteria.list();
		} catch (HibernateException e) {
			// Only HibernateException from building or running this query is converted to
			// GRDatabaseException.
			throw toDatabaseException(e);
		}
	}

	@Override
	public List<ContainerLTCredit> getContainerLTCreditList(Map<String, Object> params) throws GRDatabaseException,
			GREntityNotFoundException {
		return find(ContainerLTCredit.class, params);
	}

	@Override
	public void saveContainerLTCredit(ContainerLTCredit containerLTCredit) throws GRDatabaseException {
		saveOrUpdate(containerLTCredit);
	}
}
