/*
 * Reads credit transactions by id and saves them. Before saving, it stamps who made the
 * transaction, which credential it belongs to and, if the caller left it unset, the date.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.Date;

import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.LTCreditTransactionDAO;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;
import com.taldetec.ngs.mgc.entities.User;

@Repository("ltCreditTransactionDAO")
public class LTCreditTransactionDAOImpl extends GenericDAOImpl implements LTCreditTransactionDAO {

	@Override
	public LTCreditTransaction getTransactionById(String transactionId) throws GRDatabaseException, GREntityNotFoundException {
		return getById(LTCreditTransaction.class, transactionId);
	}

	@Override
	public void saveTransaction(LTCreditTransaction transaction, LTCredential credential, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		// getById throws GREntityNotFoundException for a null or unknown user id. That happens
		// before the transaction object is changed, so nothing is stamped or saved in that case.
		transaction.setTransactionBy(getById(User.class, userId));
		transaction.setLtCredential(credential);
		// A date the caller already set is kept; only a missing date becomes the current time.
		if (transaction.getTransactionDate() == null) {
			transaction.setTransactionDate(new Date());
		}
		saveOrUpdate(transaction);
	}
}
