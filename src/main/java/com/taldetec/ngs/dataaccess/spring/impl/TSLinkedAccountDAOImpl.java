/*
 * Reads linked accounts (TSLinkedAccount), either one by id or all those whose createdby property
 * equals the user id, in ascending createdOn order, with a list-query HibernateException turned
 * into GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.TSLinkedAccountDAO;
import com.taldetec.ngs.mgc.entities.TSLinkedAccount;

@Repository("tsLinkedAccountDAO")
public class TSLinkedAccountDAOImpl extends GenericDAOImpl implements TSLinkedAccountDAO {

	@Override
	public TSLinkedAccount getTSLinkedAccountById(String id) throws GRDatabaseException, GREntityNotFoundException {
		return getById(TSLinkedAccount.class, id);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<TSLinkedAccount> getTSLinkedAccountsByUserId(String userId) throws GRDatabaseException {
		try {
			// A user with no accounts gets an empty list rather than an exception; the filter uses
			// the property name createdby exactly as written.
			return getCurrentSession().createCriteria(TSLinkedAccount.class).add(Restrictions.eq("createdby", userId))
					.addOrder(Order.asc("createdOn")).list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}
}
