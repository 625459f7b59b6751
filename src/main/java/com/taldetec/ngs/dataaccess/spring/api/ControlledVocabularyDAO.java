/*
 * Adds a lookup of a controlled vocabulary by id to GenericDAO's shared operations, and declares
 * GREntityNotFoundException for an id with no record.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;

public interface ControlledVocabularyDAO extends GenericDAO {

	ControlledVocabulary getControlledVocabularyById(String id) throws GRDatabaseException, GREntityNotFoundException;
}
