/*
 * Looks up an uploader by its session tracking number using the shared first-match helper of
 * GenericDAOImpl.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRUploaderDAO;
import com.taldetec.ngs.mgc.entities.IRUploader;

@Repository("irUploaderDAO")
public class IRUploaderDAOImpl extends GenericDAOImpl implements IRUploaderDAO {

	@Override
	public IRUploader getIRUploaderBySessionTrackingNo(String sessionTrackingNo)
			throws GRDatabaseException, GREntityNotFoundException {
		// The criteria has no order, so if several rows share the number the database decides
		// which one comes back. With no row, firstOrNotFound throws GREntityNotFoundException
		// carrying the message below.
		Criteria criteria = getCurrentSession().createCriteria(IRUploader.class)
				.add(Restrictions.eq("sessionTrackingNo", sessionTrackingNo));
		return firstOrNotFound(IRUploader.class, criteria, "No uploader with session tracking number " + sessionTrackingNo);
	}
}
