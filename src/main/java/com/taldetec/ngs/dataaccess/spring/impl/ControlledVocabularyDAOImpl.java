/*
 * Implements ControlledVocabularyDAO by handing the id lookup to the getById it inherits from
 * GenericDAOImpl.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.ControlledVocabularyDAO;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;

@Repository("controlledVocabularyDAO")
public class ControlledVocabularyDAOImpl extends GenericDAOImpl implements ControlledVocabularyDAO {

	@Override
	public ControlledVocabulary getControlledVocabularyById(String id) throws GRDatabaseException, GREntityNotFoundException {
		// An unknown id or a database failure comes back as the exceptions getById declares.
		return getById(ControlledVocabulary.class, id);
	}
}
