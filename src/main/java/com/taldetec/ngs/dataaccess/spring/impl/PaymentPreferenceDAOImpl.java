/*
 * Keeps one payment preference per organization, matched through the id of its organization
 * association. Saving first reads the stored row and gives the passed object that row's id.
 * saveOrUpdate then updates the existing row instead of inserting a second one.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.PaymentPreferenceDAO;
import com.taldetec.ngs.mgc.entities.PaymentPreference;

@Repository("paymentPreferenceDAO")
public class PaymentPreferenceDAOImpl extends GenericDAOImpl implements PaymentPreferenceDAO {

	@Override
	public PaymentPreference getPaymentPreferenceForOrganization(String organizationId)
			throws GRDatabaseException, GREntityNotFoundException {
		// "organization.id" names the id of the associated organization, which the criteria can
		// use without an alias.
		Criteria criteria = getCurrentSession().createCriteria(PaymentPreference.class)
				.add(Restrictions.eq("organization.id", organizationId));
		return firstOrNotFound(PaymentPreference.class, criteria, "No payment preference for organization " + organizationId);
	}

	/** One preference per organization: a save replaces the organization's stored preference. */
	@Override
	public void savePaymentPreference(PaymentPreference paymentPreference) throws GRDatabaseException {
		try {
			PaymentPreference stored = getPaymentPreferenceForOrganization(paymentPreference.getOrganization().getId());
			// The loaded row is evicted so the session does not hold two objects with the same id.
			// Without that, saveOrUpdate of the passed object would fail with a
			// NonUniqueObjectException.
			getCurrentSession().evict(stored);
			paymentPreference.setId(stored.getId());
		} catch (GREntityNotFoundException firstOfTheOrganization) {
			// saved as a new row
		}
		// When no row was found, the id is whatever the caller set, normally none, so a new row is
		// inserted.
		saveOrUpdate(paymentPreference);
		// Constraint violations surface here, where the caller handles them.
		flush();
	}
}
