/*
 * Reads and saves AttributeMaster records on behalf of a user, and limits each user-based query
 * with the visibleTo criterion: factory provided attributes or those whose organizationId is the
 * user's. The single-name and name-list queries leave out rows whose status is DELETED. The
 * organization lookup instead keeps them and orders by status. Saving stamps the creator or
 * updater from the user. For a new attribute it also fills a missing organization, owner
 * organization and folder from the user, then flushes.
 */
package com.taldetec.ngs.dataaccess.spring.impl;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.User;

/**
 * Hibernate implementation of AttributeDAO. A user sees the factory provided attributes and those
 * of his organization; an attribute is live until its status is DELETED.
 */
@Repository("attributeDAO")
public class AttributeDAOImpl extends GenericDAOImpl implements AttributeDAO {

	/**
	 * The status value that the ne filters below compare against.
	 */
	private static final String DELETED = Constants.GenericPublishStatus.DELETED.getValue();

	@Override
	public AttributeMaster getAttributeById(String id) throws GRDatabaseException, GREntityNotFoundException {
		return getById(AttributeMaster.class, id);
	}

	@Override
	public AttributeMaster getAttributeByName(String name, String userId, boolean factoryProvided)
			throws GRDatabaseException, GREntityNotFoundException {
		// The user is loaded first, so an unknown userId fails through getById before the
		// attribute query is built.
		User user = getById(User.class, userId);
		Criteria criteria = getCurrentSession().createCriteria(AttributeMaster.class)
				.add(Restrictions.eq("name", name).ignoreCase()).add(Restrictions.ne("status", DELETED));
		// true asks only for factory rows. false asks for rows of the user's organization whose
		// flag is null or FALSE, so a null flag counts as not factory provided.
		if (factoryProvided) {
			criteria.add(Restrictions.eq("factoryProvided", Boolean.TRUE));
		} else {
			criteria.add(Restrictions.eq("organizationId", user.getOrganizationId()))
					.add(Restrictions.or(Restrictions.isNull("factoryProvided"),
							Restrictions.eq("factoryProvided", Boolean.FALSE)));
		}
		return firstOrNotFound(AttributeMaster.class, criteria, "Attribute " + name + " not found");
	}

	@Override
	public AttributeMaster getAttributeByNameForOrganization(String name, String organizationId)
			throws GRDatabaseException, GREntityNotFoundException {
		// Deleted attributes are not excluded here. Ordering by status ascending puts the lowest
		// status string first when several rows share the name.
		Criteria criteria = getCurrentSession().createCriteria(AttributeMaster.class)
				.add(Restrictions.eq("name", name).ignoreCase()).add(Restrictions.eq("organizationId", organizationId))
				.addOrder(org.hibernate.criterion.Order.asc("status"));
		return firstOrNotFound(AttributeMaster.class, criteria, "Attribute " + name + " not found in organization");
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<AttributeMaster> getAttributes(List<String> names, String userId) throws GRDatabaseException {
		// A null or empty list returns an empty set at once, without loading the user or querying.
		if (names == null || names.isEmpty()) {
			return new LinkedHashSet<AttributeMaster>();
		}
		try {
			// Names match exactly here, unlike the case-insensitive single-name lookups. The
			// LinkedHashSet drops duplicate rows and keeps query order.
			Criteria criteria = getCurrentSession().createCriteria(AttributeMaster.class)
					.add(Restrictions.in("name", names)).add(Restrictions.ne("status", DELETED)).add(visibleTo(userId));
			return new LinkedHashSet<AttributeMaster>(criteria.list());
		} catch (GREntityNotFoundException e) {
			throw new GRDatabaseException(GRDatabaseException.ErrorCode.ENTITY_NOT_FOUND_EXCEPTION, e.getMessage(), e);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public List<AttributeMaster> getAttributes(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		// visibleTo is passed as an extra criterion, so the parameter-map filtering of getList is
		// further limited to what the user sees. getTotalAttributeCounts below applies the same
		// criterion.
		return getList(AttributeMaster.class, params, new Criterion[] { visibleTo(userId) });
	}

	@Override
	public int getTotalAttributeCounts(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		return getCount(AttributeMaster.class, params, new Criterion[] { visibleTo(userId) });
	}

	@Override
	@SuppressWarnings("unchecked")
	public Set<String> getNameFromDB(List<String> names, String userId) throws GRDatabaseException {
		if (names == null || names.isEmpty()) {
			return new LinkedHashSet<String>();
		}
		try {
			Criteria criteria = getCurrentSession().createCriteria(AttributeMaster.class)
					.add(Restrictions.in("name", names)).add(Restrictions.ne("status", DELETED)).add(visibleTo(userId))
					.setProjection(Projections.distinct(Projections.property("name")));
			return new LinkedHashSet<String>(criteria.list());
		} catch (GREntityNotFoundException e) {
			throw new GRDatabaseException(GRDatabaseException.ErrorCode.ENTITY_NOT_FOUND_EXCEPTION, e.getMessage(), e);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public void saveUpdateAttribute(AttributeMaster attribute, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		User user = getById(User.class, userId);
		Date now = new Date();
		// A null id marks a new attribute, which gets creator fields. An existing one gets updater
		// fields only and keeps its organization and folder.
		if (attribute.getId() == null) {
			attribute.setCreatedBy(user.getId());
			attribute.setCreatedOn(now);
			// A new attribute belongs to the user's organization and is kept in the user's folder.
			if (attribute.getOrganizationId() == null) {
				attribute.setOrganizationId(user.getOrganizationId());
			}
			if (attribute.getOwnedOrganizationId() == null) {
				attribute.setOwnedOrganizationId(user.getOrganizationId());
			}
			// The folder stays null when the attribute has none and the user has no default
			// folder.
			if (attribute.getFolderId() == null && user.getDefaultFolder() != null) {
				attribute.setFolderId(user.getDefaultFolder().getId());
			}
		} else {
			attribute.setUpdatedBy(user.getId());
			attribute.setUpdatedOn(now);
		}
		saveOrUpdate(attribute);
		// A name already taken surfaces here, where the caller handles it.
		flush();
	}

	/**
	 * The factory provided attributes and those of the user's organization.
	 */
	private Criterion visibleTo(String userId) throws GRDatabaseException, GREntityNotFoundException {
		User user = getById(User.class, userId);
		// A row with a null factoryProvided fails the first branch, so it is visible only through
		// the organization match.
		return Restrictions.or(Restrictions.eq("factoryProvided", Boolean.TRUE),
				Restrictions.eq("organizationId", user.getOrganizationId()));
	}
}
