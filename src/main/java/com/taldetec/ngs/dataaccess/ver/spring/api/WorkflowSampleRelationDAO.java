package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;

/**
 * Sample groupings that workflows work on, per application version.
 */
public interface WorkflowSampleRelationDAO extends GenericDAO {

	/**
	 * The grouping of that name in the application version.
	 * @throws GREntityNotFoundException when there is none
	 */
	GRWorkflowSampleRelation getWorkflowSampleRelationByRelation(String relation, Version appVersion)
			throws GRDatabaseException, GREntityNotFoundException;
}
