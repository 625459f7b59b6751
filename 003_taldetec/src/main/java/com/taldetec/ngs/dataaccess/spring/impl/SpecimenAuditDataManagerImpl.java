package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.audit.SpecimenAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.SpecimenAuditDataManager;

@Repository("specimenAuditDataManager")
public class SpecimenAuditDataManagerImpl extends GenericDAOImpl implements SpecimenAuditDataManager {

	@Override
	@SuppressWarnings("unchecked")
	public List<SpecimenAuditTrail> getSpecimenHistory(String specimenId) throws GRAuditException {
		try {
			return getCurrentSession().createCriteria(SpecimenAuditTrail.class)
					.add(Restrictions.eq("entityId", specimenId)).addOrder(Order.asc("revisionDate"))
					.addOrder(Order.asc("revisionNumber")).list();
		} catch (HibernateException e) {
			throw new GRAuditException("Failed to read the audit log of sample " + specimenId, e);
		}
	}
}
