package com.taldetec.ngs.dataaccess.ver.spring.api;

import java.util.List;
import java.util.Map;

import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.QCProtocol;

/**
 * QC protocols.
 */
public interface QCProtocolDAO extends GenericDAO {

	/**
	 * The protocols that match the parameter map (see GenericDAO.getList), by name unless the
	 * map sorts; a database fault surfaces as Hibernate's unchecked exception.
	 */
	List<QCProtocol> getQCProtocolList(Map<String, Object> params);
}
