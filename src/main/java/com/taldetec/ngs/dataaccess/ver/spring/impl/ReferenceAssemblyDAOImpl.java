/*
 * Manages ReferenceAssembly entities: lookup by id or name, listing scoped to a user's
 * organization, a check for use by workflows, saving with audit stamps, and copying under a new
 * name. Most methods resolve a user id through getUser and take the organization id from that
 * user. The copy method builds a new unsaved assembly and, when the source is not
 * factory-provided, marks the source as deleted and saves it. Saving also stamps new annotation
 * sources in the assembly's mapped set before the single saveOrUpdate.
 */
package com.taldetec.ngs.dataaccess.ver.spring.impl;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;

/**
 * Hibernate implementation of ReferenceAssemblyDAO.
 */
@Repository("referenceAssemblyDAO")
public class ReferenceAssemblyDAOImpl extends VerDAOSupport implements ReferenceAssemblyDAO {

	@Override
	public ReferenceAssembly copyCloneReferenceAssembly(String referenceAssemblyId, String newName, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		ReferenceAssembly original = getById(ReferenceAssembly.class, referenceAssemblyId);
		User user = getUser(userId);

		// The copy is returned unsaved; only the original's status change is written here, so the
		// caller must persist the copy. The copy is marked not factory-provided whatever the
		// original was.
		ReferenceAssembly copy = new ReferenceAssembly();
		copy.setName(newName);
		copy.setDescription(original.getDescription());
		copy.setSpecies(original.getSpecies());
		copy.setStatus(original.getStatus());
		copy.setFactoryProvided(Boolean.FALSE);
		// Organization and folder fall back to the user's only when the original has none.
		copy.setOrganizationId(original.getOrganizationId() != null ? original.getOrganizationId() : user
				.getOrganizationId());
		copy.setFolderId(original.getFolderId() != null ? original.getFolderId() : defaultFolderId(user));
		copy.setAppVersion(original.getAppVersion());
		// New HashSets hold the same ReferenceFile and AnnotationSource objects as the original,
		// so both assemblies share members, but adding to or removing from one set leaves the
		// other unchanged.
		copy.setReferenceFiles(new HashSet<ReferenceFile>(original.getReferenceFiles()));
		copy.setMappedAnnotationSources(new HashSet<AnnotationSource>(original.getMappedAnnotationSources()));
		copy.setCreatedBy(user.getId());
		copy.setCreatedOn(now());
		copy.setUpdatedBy(user.getId());
		copy.setUpdatedOn(now());

		// A null or FALSE factoryProvided counts as user-made: such an original is marked DELETED
		// so the copy takes its place, while a factory-provided original is left untouched.
		if (!Boolean.TRUE.equals(original.getFactoryProvided())) {
			original.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
			original.setUpdatedBy(user.getId());
			original.setUpdatedOn(now());
			saveOrUpdate(original);
		}
		return copy;
	}

	@Override
	public ReferenceAssembly getReferenceAssemblyById(String id) throws GRDatabaseException, GREntityNotFoundException {
		return getById(ReferenceAssembly.class, id);
	}

	@Override
	public ReferenceAssembly getReferenceAssemblyByName(String name, Version appVersion, boolean factoryProvided)
			throws GRDatabaseException, GREntityNotFoundException {
		// Only rows that pass notDeleted and match the factoryProvided flag count; newest
		// createdOn first picks the latest when names repeat.
		Criteria criteria = byName(ReferenceAssembly.class, name, appVersion);
		criteria.add(factoryProvided(factoryProvided));
		criteria.add(notDeleted());
		criteria.addOrder(Order.desc("createdOn"));
		return firstOrNotFound(criteria, "Reference assembly " + name);
	}

	@Override
	public ReferenceAssembly getReferenceAssemblyByNameForOrganization(String name, String organizationId,
			Version appVersion) throws GRDatabaseException {
		try {
			// Unlike getReferenceAssemblyByName, this filters by organization id rather than the
			// factoryProvided flag and uses first, so it declares no GREntityNotFoundException.
			Criteria criteria = byName(ReferenceAssembly.class, name, appVersion);
			criteria.add(Restrictions.eq("organizationId", organizationId));
			criteria.add(notDeleted());
			criteria.addOrder(Order.desc("createdOn"));
			return first(criteria);
		} catch (HibernateException e) {
			throw toDatabaseException(e);
		}
	}

	@Override
	public List<ReferenceAssembly> getReferenceAssemblyList(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		User user = getUser(userId);
		return find(ReferenceAssembly.class, params, organizationScope(user.getOrganizationId(), "factoryProvided"));
	}

	@Override
	public boolean isReferenceAssemblyAssociateWithWorkflow(String referenceAssemblyId) throws GRDatabaseException,
			GREntityNotFoundException {
		// Counts non-deleted workflows whose referenceAssembly has this id; any count above zero
		// means the assembly is in use.
		return count(GRWorkflow.class, null, Restrictions.eq("referenceAssembly.id", referenceAssemblyId),
				notDeleted()) > 0;
	}

	@Override
	public void saveReferenceAssembly(ReferenceAssembly referenceAssembly, String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		User user = getUser(userId);
		// Creation fields are filled only for an assembly without an id, and each only where null.
		if (referenceAssembly.getId() == null) {
			if (referenceAssembly.getCreatedBy() == null) {
				referenceAssembly.setCreatedBy(user.getId());
			}
			if (referenceAssembly.getCreatedOn() == null) {
				referenceAssembly.setCreatedOn(now());
			}
			if (referenceAssembly.getOrganizationId() == null) {
				referenceAssembly.setOrganizationId(user.getOrganizationId());
			}
			if (referenceAssembly.getFolderId() == null) {
				referenceAssembly.setFolderId(defaultFolderId(user));
			}
			if (referenceAssembly.getFactoryProvided() == null) {
				referenceAssembly.setFactoryProvided(Boolean.FALSE);
			}
		}
		referenceAssembly.setUpdatedBy(user.getId());
		referenceAssembly.setUpdatedOn(now());
		// Sources new with the set (uploaded ones) are saved with it and belong to the user's
		// organization, as saveAnnotationSource makes them.
		for (AnnotationSource source : referenceAssembly.getMappedAnnotationSources()) {
			// Sources that already have an id are left untouched. New ones get creation fields
			// where null and fresh update stamps, but no folder or factoryProvided default.
			if (source.getId() == null) {
				if (source.getCreatedBy() == null) {
					source.setCreatedBy(user.getId());
				}
				if (source.getCreatedOn() == null) {
					source.setCreatedOn(now());
				}
				if (source.getOrganizationId() == null) {
					source.setOrganizationId(user.getOrganizationId());
				}
				source.setUpdatedBy(user.getId());
				source.setUpdatedOn(now());
			}
		}
		saveOrUpdate(referenceAssembly);
	}
}
