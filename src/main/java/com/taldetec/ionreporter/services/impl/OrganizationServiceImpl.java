/*
 * Creates or updates organization groups, returns the requester's own group, reports disk usage
 * and quota, and lists enabled organization admins. Saving validates the incoming Organization,
 * then either merges it into the stored UserGroup or builds a new one. It persists the group
 * through UserGroupDAO and, for a newly created organization, creates its folder. Data-access
 * exceptions are logged and rethrown as error-code exceptions built by Util.getErrorCodeException.
 * Disk usage comes from a remote call through WrapperRestApi, with a fixed 100 GB quota for the
 * "suuser" account and for failed lookups.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.mgc.services.OrganizationService;
import com.taldetec.ionreporter.mgc.services.exceptions.InvalidCredentialsException;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.DiskUsage;
import com.taldetec.ionreporter.mgc.services.model.Organization;
import com.taldetec.ionreporter.mgc.services.model.UserState;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.helpers.PaymentPreferencesServiceHelper;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.OrganizationValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.util.OrganizationFolderUtil;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

@Service("organizationService")
public class OrganizationServiceImpl implements OrganizationService {

	private static Logger logger = Logger.getLogger(OrganizationServiceImpl.class);

	@Autowired
	private UserGroupDAO userGroupDAO;
	@Autowired
	private WrapperRestApi wrapperRestApi;
	@Autowired
	private PaymentPreferencesServiceHelper paymentPreferencesServiceHelper;
	
	@Autowired
	private UserDAO userDAO;
	@Autowired
	private ComergentUtil comergentUtil;

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Organization save(Organization organizationOrDepartment) {
		// A null argument fails here, and validation runs before any DAO call, so invalid input
		// never reaches the database.
		Assert.notNull(organizationOrDepartment);
		validate(organizationOrDepartment);
		organizationOrDepartment = saveOrganization(organizationOrDepartment);
		return organizationOrDepartment;
	}

	/**
	 * Merges the service object into a stored UserGroup or a new one, saves it, and returns a
	 * fresh Organization converted from the saved entity rather than the argument.
	 */
	private Organization saveOrganization(Organization organization) {

		UserGroup orgUg = null;

		// A null, empty or whitespace-only id means "create"; any other id must resolve to a
		// stored group, or GREntityNotFoundException becomes a not-found error.
		if (null != organization.getId() && !organization.getId().trim().isEmpty()) {
			try {
				orgUg = userGroupDAO.getGroupById(organization.getId());
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
						null, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),
						null, e);
			}

		}
		// An existing entity is updated in place, so fields the mapping does not set keep their
		// stored values; otherwise a new entity is built from the organization alone.
		if (orgUg != null) {
			orgUg = ServiceObjectToEntity.serviceObjectOrganizationToUserGroup(organization, orgUg);
		} else {
			orgUg = ServiceObjectToEntity.serviceObjectOrganizationToUserGroup(organization);
		}
		try {
			boolean creatFolder = false;
			
			// The decision is taken from the incoming id before saving, so only a newly created
			// group flagged as an organization gets a folder; updates and non-organization groups
			// never do.
			if ((null == organization.getId() || organization.getId().trim().isEmpty()) && orgUg.getIsOrganization()) {
				creatFolder = true;
				
			}
			
			userGroupDAO.saveOrUpdate(orgUg);
			if(creatFolder)
			{
				// The folder is created only after saveOrUpdate succeeds. A failure is rethrown as
				// an unchecked exception, so under Spring's default rule the transaction opened by
				// save is rolled back.
				try {
					OrganizationFolderUtil.createOrgFolder(orgUg.getGroupName());
				} catch (Exception e) {
					logger.error("Error while creating the Organization folder structure: " + e, e);
					throw Util.getErrorCodeException(EConstant.UserGroupErrorCodeExcpetion.FOLDER_CREATION_ERROR.getValue(), null, e);
				}
			}
			
			// Converting the saved entity lets the caller see values set while saving instead of
			// the unsaved input.
			organization = EntityToServiceObject.userGroupToServiceObjectOrganization(orgUg);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException " + e.getMessage(), e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					null, e);
		}
		return organization;

	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Organization getHierarchy() {
		// Resolves the requester's group by email; an authentication failure becomes
		// InvalidCredentialsException, and the other data-access errors become error-code
		// exceptions.
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		UserGroup userOrganization = null;
		try {
			userOrganization = userGroupDAO.getGroupForUser(authenticatedUser.getEmail());
		} catch (GRDatabaseException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					logger, e);
		} catch (GREntityNotFoundException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		} catch (GRAuthenticationException e) {
			throw new InvalidCredentialsException();
		}

		return EntityToServiceObject.userGroupToServiceObjectOrganization(userOrganization);
	}

	private void validate(Organization organization) throws ValidationException {
		// A new validator is built on each call; errors are collected under the object name
		// "Organization" and thrown together in one ValidationException.
		OrganizationValidator organizationValidator = new OrganizationValidator();
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(organization, "Organization");
		ValidationUtils.invokeValidator(organizationValidator, organization, result);

		if (result.hasErrors()) {
			throw new ValidationException(organization, result);
		}
	}
	/**
	 * Returns the organization's disk usage and quota as reported by the Comergent service.
	 * The super user and any failed lookup get a 100 GB quota.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public DiskUsage getDiskUsage() {
		
		logger.info("getDiskUsage() execution started");
		// On every path this object is returned, possibly with only bytesAvailable set, or with
		// nothing set when the remote result is too short.
		DiskUsage diskUsage = new DiskUsage();
		try {			
			// the super user gets a large enough quota
				try {
					 String userid = Util.getRequestor().getId();
					 User user = userDAO.getUserById(userid);
					 if (user != null) {
						 if (user.getUserName().equals("suuser")) {
							 diskUsage.setBytesAvailable(107374182400L);
							 return diskUsage;
						 }
					 }
				} catch (Exception e) {
						logger.error(e,e);
				}
			 
			// Element 0 of the returned list is used bytes and element 1 is the quota; for example
			// [5368709120, 10737418240] sets 5368709120 used and 10737418240 available.
			List<Long> orgDataUsageAndQuota = wrapperRestApi.getOrgDataUsageAndQuotaByUser(Util.getRequestor().getId());
			// A null list or one with fewer than two elements leaves both fields unset instead of
			// failing.
			if (null != orgDataUsageAndQuota && orgDataUsageAndQuota.size() > 1) {
				long usage = orgDataUsageAndQuota.get(0);
				long quota = orgDataUsageAndQuota.get(1);
				if (quota > Long.MAX_VALUE || usage > Long.MAX_VALUE) {
					logger.error("Available bytes or used bytes are exeeding Long.Max_Value");
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
							logger, null);
				}
				diskUsage.setBytesUsed(usage);
				diskUsage.setBytesAvailable(quota);
				logger.info("Available bytes : " + quota);
				logger.info("Used bytes : " + usage);
			}		
		} catch (ServiceException e) {
			// A ServiceException from the remote call does not reach the caller; it is replaced by
			// the fixed 100 GB quota with used bytes left unset.
			logger.error("E1 service call failed. No LT acount found in storage", e);
			logger.error("E1 service call failed with error Message " + e.getMessage());
			// setting max quota to 100 GB
			diskUsage.setBytesAvailable(107374182400L);
		} catch (Exception e) {
			// Any other exception gets the same fallback, so getDiskUsage only fails if an
			// exception escapes these handlers.
			logger.error("Unexpected error: ", e);
			// setting max quota to 100 GB
			diskUsage.setBytesAvailable(107374182400L);
		}
		logger.info("getDiskUsage() execution finished");
		return diskUsage;
	}
	@Transactional(readOnly = true)
	public List<com.taldetec.ionreporter.mgc.services.model.User> getOrganizationAdmins() {
		AuthenticatedUser authenticatedUser = Util.getRequestor();
		Set<User> adminUsers = fetchAdminUsers(authenticatedUser.getId());
		List<com.taldetec.ionreporter.mgc.services.model.User> adminUsersList = new ArrayList<com.taldetec.ionreporter.mgc.services.model.User>();
		for (User adminUser : adminUsers) {
			// Comparing with the constant first means an admin with a null status is skipped
			// rather than throwing.
			if (UserState.ENABLED.getValue().equals(adminUser.getStatus())) {
				com.taldetec.ionreporter.mgc.services.model.User mgcModelUser = EntityToServiceObject.UserToServiceObjectUser(adminUser);
				adminUsersList.add(mgcModelUser);
			}
			
		}

		return adminUsersList;
	}

	/**
	 * Loads the user to find the organization id, then asks the DAO for users in that organization
	 * holding the admin role.
	 */
	private Set<User> fetchAdminUsers(String userId) {
		try {
			User user = userDAO.getUserById(userId);
			String adminRole = Constants.User_Roles.ADMIN_ROLE.getValue();
			return userDAO.getOrganizationUsersByRole(user.getOrganizationId(), adminRole);
		} catch (GRDatabaseException e) {
			logger.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
		} catch (GREntityNotFoundException e) {
			logger.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
		}catch (Exception e) {
			logger.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
		}
	}
}
