/*
 * Declares one session operation beyond GenericDAO: clearing all recorded sessions of a user at
 * once.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;

public interface UserSessionDAO extends GenericDAO {

	/**
	 * Removes every session recorded for the user.
	 */
	void deleteUsersAllSession(String userId) throws GRDatabaseException, GREntityNotFoundException;
}
