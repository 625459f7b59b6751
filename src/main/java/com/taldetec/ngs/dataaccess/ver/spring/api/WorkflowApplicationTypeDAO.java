package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Criterion;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;

/**
 * Workflow application types of the application versions.
 */
public interface WorkflowApplicationTypeDAO extends GenericDAO {

	/**
	 * The application type of that name in the application version.
	 * @throws GREntityNotFoundException when there is none
	 */
	GRWorkflowApplicationType getWorkflowApplicationTypeByApplicationType(String applicationType, Version appVersion)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * @throws GREntityNotFoundException when no application type has that id
	 */
	GRWorkflowApplicationType getWorkflowApplicationTypeById(String id) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * The application types that match the parameter map (see GenericDAO.getList) and the extra
	 * criteria, by name; a database fault surfaces as Hibernate's unchecked exception.
	 */
	List<GRWorkflowApplicationType> getWorkflowApplicationTypes(Map<String, Object> params, Criterion... criterions);
}
