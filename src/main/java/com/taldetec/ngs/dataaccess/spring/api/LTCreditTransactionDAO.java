/*
 * Declares reading a credit transaction by its id and saving one tied to a credential and a user,
 * alongside the GenericDAO operations.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;

public interface LTCreditTransactionDAO extends GenericDAO {

	/**
	 * The declared GREntityNotFoundException lets an implementation report an unknown transaction
	 * id.
	 */
	LTCreditTransaction getTransactionById(String transactionId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Saves the transaction as made with the credential by the user.
	 */
	void saveTransaction(LTCreditTransaction transaction, LTCredential credential, String userId)
			throws GRDatabaseException, GREntityNotFoundException;
}
