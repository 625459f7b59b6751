package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.DiskUsage;
import com.taldetec.ionreporter.mgc.services.model.Organization;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.List;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

/**
 * Every method only checks isAuthenticated; no role, not even ROLE_ORGADMIN, is required,
 * including for save.
 */
@Service("organizationService")
public interface OrganizationService extends SecureIRService {

	/**
	 * Save the specified organization
	 *
	 * @return saved organization
	 */
	@PreAuthorize("isAuthenticated()")
	Organization save(Organization organization);

	/**
	 * Returns the organization to which the principal belongs,
	 * with the top of its hierarchy.
	 *
	 * The top of the hierarchy, a.k.a the root organization,
	 * will not have a parent organization. For the organization
	 * to which the principal directly belongs, it will continue
	 * to have a parent organization.
	 *
	 * @return organization
	 */
	@PreAuthorize("isAuthenticated()")
	Organization getHierarchy();

	/**
	 * Returns the disk usage for the current user
	 *
	 * @return disk usage
	 */
	@PreAuthorize("isAuthenticated()")
	DiskUsage getDiskUsage();

	/**
	 * Returns the organization admins for the current user
	 *
	 * @return organization admins
	 */
	@PreAuthorize("isAuthenticated()")
	List<User> getOrganizationAdmins();

}
