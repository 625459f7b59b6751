package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.ContainerLTCredit;

/**
 * Links between containers and the purchases made for them.
 */
public interface ContainerLTCreditDAO extends GenericDAO {

	/**
	 * The links of the container of that type (e.g. PREPLUGIN, POSTPLUGIN), newest purchase first.
	 */
	List<ContainerLTCredit> getContainerLTCreditByContainerId(String containerId, String type) throws GRDatabaseException;

	/**
	 * The links that match the parameter map (see GenericDAO.getList).
	 */
	List<ContainerLTCredit> getContainerLTCreditList(Map<String, Object> params) throws GRDatabaseException,
			GREntityNotFoundException;

	void saveContainerLTCredit(ContainerLTCredit containerLTCredit) throws GRDatabaseException;
}
