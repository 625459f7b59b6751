package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.Set;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.SpecimenRelation;

/**
 * The relations (roles) of the samples in containers.
 */
public interface SpecimenRelationDAO extends GenericDAO {

	/**
	 * The relation type of the sample in the container, or null when the sample has none there.
	 */
	String getRelationship(String containerId, String specimenId) throws GRDatabaseException;

	/**
	 * The relation of the sample in the container.
	 * @throws GREntityNotFoundException when the sample has no relation there
	 */
	SpecimenRelation getSampleRelationByContainerSpecimenId(String containerId, String specimenId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The relations of all samples of the container.
	 */
	Set<SpecimenRelation> getSimpleRelationByContainerId(String containerId) throws GRDatabaseException;
}
