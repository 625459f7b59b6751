package com.taldetec.ngs.dataaccess.spring.api;

import java.util.List;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.TSLinkedAccount;

/**
 * The sequencing servers that users linked their accounts to.
 */
public interface TSLinkedAccountDAO extends GenericDAO {

	TSLinkedAccount getTSLinkedAccountById(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The accounts the user linked, oldest first.
	 */
	List<TSLinkedAccount> getTSLinkedAccountsByUserId(String userId) throws GRDatabaseException;
}
