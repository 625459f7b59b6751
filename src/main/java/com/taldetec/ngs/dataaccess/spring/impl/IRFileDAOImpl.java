package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;

/**
 * Hibernate implementation of IRFileDAO. An IRFile's filePath is the folder the file is in.
 */
@Repository("irFileDAO")
public class IRFileDAOImpl<T> extends GenericDAOImpl implements IRFileDAO<T> {

	@Override
	public IRFile getIRFileById(String id) throws GRDatabaseException, GREntityNotFoundException {
		return getById(IRFile.class, id);
	}

	@Override
	public void saveOrUpdateIRFile(IRFile irFile, String userId) throws GRDatabaseException, GREntityNotFoundException {
		getById(User.class, userId);
		Date now = new Date();
		if (irFile.getId() == null) {
			irFile.setCreatedBy(userId);
			irFile.setCreatedOn(now);
		} else {
			irFile.setUpdatedBy(userId);
			irFile.setUpdatedOn(now);
		}
		saveOrUpdate(irFile);
		flush();
	}

	@Override
	public IRFile getValidIRFileByPathAndName(String filePath, String fileName) throws GRDatabaseException {
		Criteria criteria = getCurrentSession().createCriteria(IRFile.class)
				.add(Restrictions.eq("filePath", filePath)).add(Restrictions.eq("fileName", fileName))
				.add(Restrictions.eq("status", Constants.IRFileStatus.VALID.getValue()));
		try {
			return firstOrNotFound(IRFile.class, criteria, "No valid file " + fileName + " in " + filePath);
		} catch (GREntityNotFoundException e) {
			return null;
		}
	}

	@Override
	public List<String> getFilePaths(String folderPath, List<String> mediaTypes, String organizationId)
			throws GRDatabaseException {
		try {
			Query query = getCurrentSession().createQuery("select distinct f.filePath from IRFile f"
					+ " where f.status = :valid and f.mediaType in (:mediaTypes)"
					+ " and (f.filePath = :folder or f.filePath like :under escape '!')"
					+ " and f.createdBy in (select u.id from User u where u.organizationId = :organizationId)"
					+ " order by f.filePath");
			query.setParameter("valid", Constants.IRFileStatus.VALID.getValue());
			query.setParameterList("mediaTypes", mediaTypes == null || mediaTypes.isEmpty()
					? java.util.Arrays.asList("\u0000") : mediaTypes);
			String folder = folderPath.endsWith("/") ? folderPath.substring(0, folderPath.length() - 1) : folderPath;
			query.setParameter("folder", folder);
			query.setParameter("under", folder.replace("!", "!!").replace("%", "!%").replace("_", "!_") + "/%");
			query.setParameter("organizationId", organizationId);
			return list(query);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}
}
