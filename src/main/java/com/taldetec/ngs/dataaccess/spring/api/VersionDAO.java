/*
 * Declares lookups of application versions by id and by name, and a list of the active ones, on
 * top of GenericDAO.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import java.util.List;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.Version;

/**
 * Application versions.
 */
public interface VersionDAO extends GenericDAO {

	Version getVersionById(String versionId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * A name lookup can fail with GREntityNotFoundException as well as with a database error.
	 */
	Version getVersionByName(String versionName) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The active versions, latest first.
	 */
	List<Version> getActiveVersion() throws GRDatabaseException;
}
