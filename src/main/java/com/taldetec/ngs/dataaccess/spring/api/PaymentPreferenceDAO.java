/*
 * Declares reading and saving the payment preference of an organization, keyed by the organization
 * id, next to the GenericDAO operations.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.PaymentPreference;

public interface PaymentPreferenceDAO extends GenericDAO {

	PaymentPreference getPaymentPreferenceForOrganization(String organizationId)
			throws GRDatabaseException, GREntityNotFoundException;

	void savePaymentPreference(PaymentPreference paymentPreference) throws GRDatabaseException;
}
