/*
 * Lists QCProtocol entities matching a parameter map, sorted by name ascending, by handing both to
 * the inherited listMatching helper; the method declares no checked exceptions.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Order;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.ver.spring.api.QCProtocolDAO;
import com.taldetec.ngs.ver.entities.QCProtocol;

/**
 * Hibernate implementation of QCProtocolDAO.
 */
@Repository("qcProtocolDAO")
public class QCProtocolDAOImpl extends VerDAOSupport implements QCProtocolDAO {

	@Override
	public List<QCProtocol> getQCProtocolList(Map<String, Object> params) {
		return listMatching(QCProtocol.class, params, Order.asc("name"));
	}
}
