/*
 * Every read here starts from live(), which drops deleted rows. The organization lookup and the
 * two existence checks then narrow that query by organization and by user name. A password cannot
 * be matched in the query because only its encrypted form is stored. matches() therefore decrypts
 * each candidate's stored password and compares it with the plain one given.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;

/**
 * Hibernate implementation of LTCredentialDAO. A credential is live until its status is DELETED;
 * its password is stored encrypted with EncryptDecryptUtil.
 */
@Repository("ltCredentialDAO")
public class LTCredentialDAOImpl extends GenericDAOImpl implements LTCredentialDAO {

	private static final String DELETED = Constants.GenericPublishStatus.DELETED.getValue();

	@Override
	public LTCredential getLTCredentialForOrganization(String organizationId)
			throws GRDatabaseException, GREntityNotFoundException {
		// The rows are sorted newest first by createdOn, so when an organization has several live
		// credentials the latest one is returned.
		Criteria criteria = live().add(Restrictions.eq("organizationId", organizationId)).addOrder(Order.desc("createdOn"));
		return firstOrNotFound(LTCredential.class, criteria, "No credential for organization " + organizationId);
	}

	@Override
	public void saveLTCredential(LTCredential ltCredential) throws GRDatabaseException {
		saveOrUpdate(ltCredential);
	}

	@Override
	public boolean exists(String ltUserName, String ltPassword, String organizationId) throws GRDatabaseException {
		return matches(live().add(Restrictions.eq("organizationId", organizationId)), ltUserName, ltPassword);
	}

	@Override
	public boolean existsAcrossOrganizations(String ltUserName, String ltPassword) throws GRDatabaseException {
		return matches(live(), ltUserName, ltPassword);
	}

	/**
	 * The isNull branch is needed because in SQL "status <> DELETED" is not true for a null
	 * status, so rows with no status would otherwise be left out.
	 */
	private Criteria live() {
		return getCurrentSession().createCriteria(LTCredential.class)
				.add(Restrictions.or(Restrictions.isNull("status"), Restrictions.ne("status", DELETED)));
	}

	@SuppressWarnings("unchecked")
	private boolean matches(Criteria criteria, String ltUserName, String ltPassword) throws GRDatabaseException {
		List<LTCredential> credentials;
		try {
			// Only the user name is matched in the query. Passwords are compared after decryption,
			// one row at a time, in the loop below.
			credentials = criteria.add(Restrictions.eq("ltUserName", ltUserName)).list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
		for (LTCredential credential : credentials) {
			try {
				// A null password given never matches anything. The loop stops at the first
				// candidate whose stored password decrypts to the given one.
				if (ltPassword != null && ltPassword.equals(EncryptDecryptUtil.decryptString(credential.getLtPassword()))) {
					return true;
				}
			} catch (IllegalArgumentException e) {
				// A value encrypted with another secret cannot match.
			}
		}
		// This is also the result when no live row has the user name, and when every candidate
		// fails to decrypt.
		return false;
	}
}
