/*
 * Flags are kept per user on console entities. Every call names the entity's class, its id and the
 * user: attach and detach change the flag, and isConsoleEntityFlagged reads it.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;

/**
 * The flags that users set on entities of the console (samples).
 */
public interface ConsoleEntityFlagDAO extends GenericDAO {

	void attachFlagToConsoleEntity(Class<?> entityClass, String entityId, String userId)
			throws GRDatabaseException, GREntityNotFoundException;

	void detachFlagFromConsoleEntity(Class<?> entityClass, String entityId, String userId)
			throws GRDatabaseException, GREntityNotFoundException;

	boolean isConsoleEntityFlagged(Class<?> entityClass, String entityId, String userId) throws GRDatabaseException;
}
