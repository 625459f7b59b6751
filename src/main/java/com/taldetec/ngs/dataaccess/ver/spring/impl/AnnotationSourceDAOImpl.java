/*
 * Finds, creates and saves annotation sources, scoping most reads to what an organization may see
 * through organizationScope with the factoryProvided flag. createDefaultMyVariant and
 * getMyVariantforOrganization share findMyVariant, so the create path returns an existing
 * MyVariants source instead of making a second one, and the get path throws
 * GREntityNotFoundException when none was made. Queries run on the current session, and Hibernate
 * faults are turned into GRDatabaseException through toDatabaseException.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSourceType;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.ver.entities.ASWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.AnnotationSourceFile;

/**
 * Hibernate implementation of AnnotationSourceDAO. An organization's own variants are an
 * annotation source named MyVariants of type VARIANTDB whose table (the decision-support store)
 * is named after the organization.
 */
@Repository("annotationSourceDAO")
public class AnnotationSourceDAOImpl extends VerDAOSupport implements AnnotationSourceDAO {

	/**
	 * Status written on the organization's MyVariants source, and the only status whose table
	 * names getAnnotationSourceTableNames returns.
	 */
	private static final String PUBLISHED = "PUBLISHED";

	/**
	 * Version stamped on every MyVariants source this class creates.
	 */
	private static final String MY_VARIANT_VERSION = "1";

	@Override
	public AnnotationSource createDefaultMyVariant(String organizationId) throws GRDatabaseException,
			GREntityNotFoundException {
		UserGroup organization = getById(UserGroup.class, organizationId);
		// Creation is idempotent per organization: a second call returns the source found here and
		// makes no new store or row.
		AnnotationSource myVariant = findMyVariant(organization.getId());
		if (myVariant != null) {
			return myVariant;
		}
		// Every character other than an ASCII letter or digit becomes an underscore and the result
		// is lower-cased, so an id such as "Org-42.A" yields the table name "myvariants_org_42_a".
		// Two ids that differ only in such characters or in case map to the same table name.
		String tableName = "myvariants_" + organization.getId().replaceAll("[^A-Za-z0-9]", "_").toLowerCase();
		try {
			// Makes the empty knowledge base store under the table name when there is none yet.
			new VariantKnowledgeBase(null, tableName);
		} catch (IOException e) {
			// Nothing has been saved yet at this point, so a failure to make the store leaves no
			// AnnotationSource row behind.
			throw new GRDatabaseException("Failed to create the variant knowledge base " + tableName, e);
		}
		myVariant = new AnnotationSource();
		myVariant.setName(MY_VARIANT_NAME);
		myVariant.setDescriptiveName(MY_VARIANT_NAME);
		myVariant.setDescription("Variants that the users of " + organization.getGroupName() + " marked");
		myVariant.setType(AnnotationSourceType.VARIANTDB.name());
		myVariant.setVersion(MY_VARIANT_VERSION);
		myVariant.setTableName(tableName);
		myVariant.setStatus(PUBLISHED);
		myVariant.setFactoryProvided(Boolean.FALSE);
		myVariant.setOrganizationId(organization.getId());
		myVariant.setCreatedOn(now());
		myVariant.setUpdatedOn(now());
		saveOrUpdate(myVariant);
		return myVariant;
	}

	@Override
	public AnnotationSource getMyVariantforOrganization(String organizationId) throws GRDatabaseException,
			GREntityNotFoundException {
		AnnotationSource myVariant = findMyVariant(organizationId);
		if (myVariant == null) {
			throw new GREntityNotFoundException("Variant knowledge base of organization " + organizationId
					+ " not found");
		}
		return myVariant;
	}

	/**
	 * Returns null rather than throwing when the organization has no MyVariants source; ordering
	 * by createdOn ascending makes the oldest one win if more than one row matches.
	 */
	private AnnotationSource findMyVariant(String organizationId) throws GRDatabaseException {
		try {
			Criteria criteria = getCurrentSession().createCriteria(AnnotationSource.class);
			criteria.add(Restrictions.eq("organizationId", organizationId));
			criteria.add(Restrictions.eq("name", MY_VARIANT_NAME));
			criteria.add(Restrictions.eq("type", AnnotationSourceType.VARIANTDB.name()));
			criteria.addOrder(Order.asc("createdOn"));
			return first(criteria);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public AnnotationSource getAnnotationSource(String name, String version, String type, String organizationId)
			throws GRDatabaseException {
		try {
			Criteria criteria = getCurrentSession().createCriteria(AnnotationSource.class);
			criteria.add(Restrictions.eq("name", name));
			// A null version or type leaves that column unfiltered, so the newest matching source
			// by createdOn is returned across all versions or types.
			if (version != null) {
				criteria.add(Restrictions.eq("version", version));
			}
			if (type != null) {
				criteria.add(Restrictions.eq("type", type));
			}
			criteria.add(organizationScope(organizationId, "factoryProvided"));
			criteria.addOrder(Order.desc("createdOn"));
			return first(criteria);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public AnnotationSource getAnnotationSourceById(String annotationSourceId) throws GRDatabaseException,
			GREntityNotFoundException {
		return getById(AnnotationSource.class, annotationSourceId);
	}

	@Override
	public List<AnnotationSource> getAnnotationSourceList(Map<String, Object> params, String userId, String... types)
			throws GRDatabaseException, GREntityNotFoundException {
		// The user's organization decides the scope; a null or empty types array adds no type
		// filter, so every type in scope is listed.
		User user = getUser(userId);
		List<Criterion> criterions = new ArrayList<Criterion>();
		criterions.add(organizationScope(user.getOrganizationId(), "factoryProvided"));
		if (types != null && types.length > 0) {
			criterions.add(Restrictions.in("type", Arrays.asList(types)));
		}
		return find(AnnotationSource.class, params, criterions.toArray(new Criterion[criterions.size()]));
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<String> getAnnotationSourceTableNames(String organizationId) throws GRDatabaseException {
		try {
			Criteria criteria = getCurrentSession().createCriteria(AnnotationSource.class);
			criteria.add(organizationScope(organizationId, "factoryProvided"));
			criteria.add(Restrictions.eq("status", PUBLISHED));
			criteria.add(Restrictions.isNotNull("tableName"));
			// The distinct projection returns each table name once, even when several published
			// sources share it, sorted ascending; rows without a table name are dropped before
			// this.
			criteria.setProjection(Projections.distinct(Projections.property("tableName")));
			criteria.addOrder(Order.asc("tableName"));
			return criteria.list();
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public void saveAnnotationSource(AnnotationSource annotationSource, String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		User user = getUser(userId);
		// Creation defaults apply only to a source without an id, and only to fields still null,
		// while the updated stamps below are overwritten on every save.
		if (annotationSource.getId() == null) {
			if (annotationSource.getCreatedBy() == null) {
				annotationSource.setCreatedBy(user.getId());
			}
			if (annotationSource.getCreatedOn() == null) {
				annotationSource.setCreatedOn(now());
			}
			if (annotationSource.getOrganizationId() == null) {
				annotationSource.setOrganizationId(user.getOrganizationId());
			}
			if (annotationSource.getFactoryProvided() == null) {
				annotationSource.setFactoryProvided(Boolean.FALSE);
			}
		}
		annotationSource.setUpdatedBy(user.getId());
		annotationSource.setUpdatedOn(now());
		// The children point back at their source, which owns the link.
		if (annotationSource.getAsWorkflowApplicationTypes() != null) {
			for (ASWorkflowApplicationType applicationType : annotationSource.getAsWorkflowApplicationTypes()) {
				applicationType.setAnnotationSource(annotationSource);
			}
		}
		if (annotationSource.getAnnotationSourceFiles() != null) {
			for (AnnotationSourceFile file : annotationSource.getAnnotationSourceFiles()) {
				file.setAnnotationSource(annotationSource);
			}
		}
		saveOrUpdate(annotationSource);
	}
}
