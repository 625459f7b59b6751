/*
 * Creates a new organization account with its first administrator, adds users who ask to join an
 * existing organization, and sends the related mails. populateUserGroup fills a UserGroup in
 * memory. createOrganization stores that group together with a folder and a system preference.
 * createAdminForOrg reloads the group, then runs populateUserInfo and createAdmin in that order,
 * so the administrator's role set exists before roles are added to it. createUser stores a joining
 * user and mails the group's other owners. Welcome mails get their activation link from
 * generateApplicationURL, which encrypts a userId_expiryMillis string.
 */
package com.taldetec.ionreporter.services.helpers;

import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.NewAccountRequest;
import com.taldetec.ionreporter.services.impl.EncryptDecryptStrings;
import com.taldetec.ionreporter.services.security.sso.model.SSOUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.NewAccountValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.RoleDAO;
import com.taldetec.ngs.dataaccess.spring.api.SystemPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.util.OrganizationFolderUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.decisionsupport.Config;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.SystemPreference;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.ver.util.VersionConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

/**
 * Helper class for NewAccount Service
 *
 */
@Component("newAccountServiceHelper")
public class NewAccountServiceHelper {

	private static Logger logger = Logger
			.getLogger(NewAccountServiceHelper.class);

	@Autowired
	private  SystemPreferenceDAO systemPreferenceDAO;

	@Autowired
	private UserGroupDAO userGroupDAO;

	/**
	 * Injected request, read only by generateApplicationURL to work out the base URL for
	 * activation links.
	 */
	@Autowired(required = true)
	private HttpServletRequest request;

	@Autowired
	private EncryptDecryptStrings encryptDecryptStrings;
	
	@Autowired
	private RoleDAO roleDAO;
	
	@Autowired
	private UserDAO userDAO;
	
	@Autowired
	private UserServiceHelper userServiceHelper;
	
	@Autowired
	private SpecimenServiceHelper specimenServiceHelper;
	
	@Autowired
	private NewAccountValidator newAccountValidator;
	
	
	@Autowired
	private AnnotationSourceDAO annotationSourceDAO;
	
	@Autowired
	private UtilWrapper utilWrapper;
	
	
	/**
	 * Runs in its own transaction, so the group, folder and preference commit or roll back apart
	 * from any caller's transaction.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public boolean createOrganization(UserGroup userGroup)
			throws Exception {
		logger.info("createOrganization() started");
		
		// Read before saving, so the folder step below depends on the flag that populateUserGroup
		// sets, not on anything the save changes.
		boolean isOrgUnique = userGroup.getIsOrganization();
		
		userGroupDAO.saveOrUpdate(userGroup);
		logger.info("Organization created");
		
		if(isOrgUnique) {
			OrganizationFolderUtil.createOrgFolder(userGroup.getGroupName());
			logger.info("Folder created");
		}
		
		// Reads the group id after saveOrUpdate, so it relies on the id being set on the group by
		// that point.
		createSystemPreference(userGroup.getId());
		logger.info("System Preference created");
		
		return true;
	}
	
	
	/**
	 * Returns false instead of throwing when any step fails, for example when
	 * getOrganizationCountry() returns null or no group named "Unassigned" exists; the group may
	 * then be left partly filled.
	 */
	public boolean populateUserGroup(UserGroup userGroup, NewAccountRequest request) {
		try {
			logger.info("populateUserGroup() started");
			userGroup.setGroupName(request.getOrganizationName());
			userGroup.setAddress(request.getOrganizationAddress());
			// Each new organization gets a default folder with a random UUID name, which
			// populateUserInfo later copies onto its users.
			userGroup.setDefaultFolder(new Folder(UUID.randomUUID().toString()));
			userGroup.setCountry(request.getOrganizationCountry().getName());
			userGroup.setIsOrganization(true);
			
			// Every new organization is attached as a child of the existing group named
			// "Unassigned".
			String territoryId = userGroupDAO.getUserGroup("Unassigned").getId();
			userGroup.setParentId(territoryId);
			userGroup.setType("ORGANIZATION");
			userGroup.setCreatedOn(new Date());
			userGroup.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
			logger.info("populateUserGroup() ended");
			return true;
		} catch (Exception ex) {
			logger.error("Failed to create user group with exception", ex);
			return false;
		}
		
	}
	
	
	/**
	 * Fills the user in memory only; nothing here saves the user. The empty role set it creates is
	 * the one createAdmin later adds roles to.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public void populateUserInfo(boolean isOrgUnique, NewAccountRequest request, User user, UserGroup userGroup)
			throws GRDatabaseException, GREntityNotFoundException {
		logger.info("populateUserInfo() started");
		SSOUser ssoUser = request.isSsoUser();
		boolean isSSO = (ssoUser!= null);
		
		Set<Role> roleSet = new HashSet<Role>();

		user.setFirstName(request.getFirstName());
		user.setLastName(request.getLastName());
		user.setFullName(request.getFirstName() + " " + request.getLastName());
		user.setEmailId(request.getEmail());
		user.setPhoneNumber(request.getPhoneNumber());
		// SSO users log in with their SSO user name, and all other users log in with their email
		// address.
		user.setUserName(isSSO ? ssoUser.getSsoUserName() : request.getEmail());
		// A random UUID becomes the initial password, so the user has no known password until one
		// is set through an emailed link.
		user.setPassword(UUID.randomUUID().toString());
		user.setSsoUser(isSSO);
		user.setSsoUID(isSSO ? ssoUser.getSsoUserId() : null);
		user.setRoleSet(roleSet);
		// When joining an existing organization, the passed group is replaced by the one found by
		// organization name, and the user starts PENDING. The founder of a new organization starts
		// ENABLED. Reassigning the parameter does not change the caller's reference.
		if(!isOrgUnique)
		{ 
			userGroup = userGroupDAO.getUserGroup(request.getOrganizationName());
			user.setStatus(Constants.GenericPublishStatus.PENDING.getValue());
		}
		else
			user.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
		user.setPasswordExpired(false);
		user.setFailedAttempts(0);
		user.setCreatedOn(new Date());
		user.setDefaultFolder(userGroup.getDefaultFolder());
		user.setUserGroup(userGroup);
		user.setOrganizationId(userGroup.getId());
		ConvertEntityToModel(user);
		logger.info("populateUserInfo() ended");
		
	}
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void createAdminForOrg(boolean isOrgUnique, NewAccountRequest request, User user, UserGroup userGroup)
			throws GRDatabaseException, GREntityNotFoundException, Exception  {
		logger.info("createAdminForOrg() started");
		// Reloads the group by id so the admin is linked to the stored group rather than the
		// caller's copy.
		userGroup = userGroupDAO.getGroupById(userGroup.getId());
		populateUserInfo(isOrgUnique, request, user, userGroup);
		// The founding admin is marked accepted, while createUser marks joining users as not
		// accepted.
		user.setAccepted(true);
		createAdmin(user);
		logger.info("createAdminForOrg() ended");
	}
	
	/**
	 * Does nothing when the user has no id, for example when the user was never saved.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void importDemoSampleForOrg(User user, UserGroup userGroup)
			throws GRDatabaseException, GREntityNotFoundException, Exception  {
		if(user.getId()!=null){
			specimenServiceHelper.importDemoSample(user.getId());
			// Sets the build root through a static call before the default annotation source is
			// created for the group.
			Config.setBuildRoot(VersionConstant.BIOSCOPEROOT_VERSION_PATH);
			annotationSourceDAO.createDefaultMyVariant(userGroup.getId());
		}
	}

	
	/**
	 * Expects user.getRoleSet(), user.getUserGroup(), getOwnedGroups() and the group's owner and
	 * user sets to be non-null. createAdminForOrg meets the role-set part by calling
	 * populateUserInfo first.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void createAdmin(User user) throws GRDatabaseException,
			GREntityNotFoundException, Exception {

		logger.info("createAdmin() started");

		Set<Role> roleSet = user.getRoleSet();
		// The role set is a Set, so roles the user already holds are not added twice.
		roleSet.add(roleDAO.getRole("ADMINISTRATOR"));
		roleSet.add(roleDAO.getRole("LAB DIRECTOR"));
		roleSet.add(roleDAO.getRole("MEDICAL GENETICIST"));
		roleSet.add(roleDAO.getRole("LAB TECHNICIAN"));
		user.setRoleSet(roleSet);
		userDAO.createUser(user);
		
		/*Generate IRU Auth Token */
		userDAO.generateAuthenticationToken(user);
		logger.info("========================IRU Token is set for userId : "+user.getId());
		
		
		// After the user is created, both sides of the ownership link are updated: the user owns
		// the group, and the group lists the user as member and owner. Each side is saved
		// separately.
		UserGroup userGroup = user.getUserGroup();
		user.getOwnedGroups().add(userGroup);
		user.setDefaultFolder(userGroup.getDefaultFolder());
		userDAO.updateUser(user);
		Set<User> ownerSet = userGroup.getOwners();
		userGroup.getUserSet().add(user);
		ownerSet.add(user);
		userGroup.setOwners(ownerSet);
		userGroupDAO.saveOrUpdate(userGroup);
		user.setId(user.getId());
		logger.info("createAdmin() ended");

	}
	
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void createUser(User user, UserGroup userGroup) throws Exception
	{
		logger.info("createUser() started");

		// Joining users start not accepted, unlike the founding admin.
		user.setAccepted(false);
		
		try {
				userDAO.createUser(user);
				userDAO.saveOrUpdate(user);				
				/*Generate IRU Auth Token */
				userDAO.generateAuthenticationToken(user);
				logger.info("========================IRU Token is set for userId : "+user.getId());
		 
			logger.info("User Created");
		} catch (Exception e) {
			logger.error("Failed to save user with exception", e);
			// Rethrows after logging, so the owner mail below is sent only if the user and token
			// were stored.
			throw e;
		}
		sendEmailToRequestingUser(user, userGroup); 
		
		logger.info("createUser() ended");
	}

	/**
	 * Mails every owner of the group except the requesting user, matching email addresses
	 * case-insensitively. Nothing is sent when the group has no owners or the requester is its
	 * only owner.
	 */
	public void sendEmailToRequestingUser(User user, UserGroup userGroup) throws Exception
	{
		Set<User> ownerSet = userGroup.getOwners();
		if(ownerSet!=null)
			if(ownerSet.size()>0)
			{
				List<String> emailAddressList = new ArrayList<String>();
				for(User usr : ownerSet)
				{
					if(!usr.getEmailId().equalsIgnoreCase(user.getEmailId()))
					{
						emailAddressList.add(usr.getEmailId());
					}
				}
				if(emailAddressList.size()>0)
				{
					String messageSubject = "";
					String messageBody = "";
					
					messageSubject = Util.getMessage("admin.request.to.user.mail.subject",
							new Object[] { userGroup.getGroupName() }, null);
					messageBody = Util.getMessage("admin.request.to.user.mail.body",
							new Object[] { user.getFirstName()+" "+user.getLastName(), userGroup.getGroupName() }, null);
					messageBody += "<br><br>"+Util.getMessage("generic.mail.contact", null, null);
					messageBody += "<br><br>"
							+ Util.getMessage("generic.mail.thankyou", null,
									null);
					
					// The requester's address goes in the second argument, and the other owners go
					// in the fourth argument as one comma-joined string.
					boolean bSend = utilWrapper.sendEmail(null, user.getEmailId(), null,
							getListAsString(emailAddressList), messageSubject,
							messageBody);
					if (bSend) {
						logger.info("User Creation mail sent to User : "
								+ messageBody);
					}
				}
			}
	}

	
	/**
	 * SSO users get a body without an activation link. Other users get the link twice, plus its
	 * lifetime in whole days. The link map is built in both cases.
	 */
	public void sendWelcomeEmail(User user, UserGroup userGroup) throws Exception
	{
		String messageBody = "";
		String messageSubject = "";
		Map<String, String> map = generateApplicationURL(user);

		messageSubject = Util.getMessage("org.admin.creation.mail.subject",
				new Object[] { user.getFullName() }, null);
		
		if (user.isSsoUser())
		{
			messageBody = Util.getMessage("lt.org.admin.creation.mail.body",
					new Object[] {user.getFirstName()+" " +user.getLastName(), user.getUserGroup().getGroupName()}, null);
		} 
		else
		{
			messageBody = Util.getMessage("org.admin.creation.mail.body",
					new Object[] { user.getFirstName()+" " +user.getLastName(), user.getUserGroup().getGroupName(), Integer.parseInt(map.get("expiryTime"))/24,
						map.get("encodedEncryptedString"), map.get("encodedEncryptedString")}, null);
		}
		messageBody += "<br><br>"+Util.getMessage("generic.mail.contact", null, null);
		messageBody += "<br><br>"
				+ Util.getMessage("generic.mail.thankyou", null,
						null);

		logger.info("User Creation mail prepared for userId : " + user.getId());
		
		boolean bSend = utilWrapper.sendEmail(null, user.getEmailId(), null,null,
				messageSubject, messageBody);
		if (bSend) {
			logger.info("Welcome Email devilered sucessfully !!");
		}
	}
	
	
	/**
	 * Mails only the requesting user; the subject takes no arguments, and the body names the user
	 * and the group.
	 */
	public void OrganizationAlreadyExistsMail(User user, UserGroup userGroup)
	{
		logger.info("INSIDE OrgAlreadyExixtsMail()..");
		String messageSubject = "";
		String messageBody = "";
		messageSubject = Util.getMessage("org.name.already.exists.mail.subject",
				null, null);
		messageBody = Util.getMessage("org.name.already.exists.mail.body",
				new Object[] { user.getFirstName()+" "+user.getLastName(), userGroup.getGroupName() }, null);
		messageBody += "<br><br>"+Util.getMessage("generic.mail.contact", null, null);
		messageBody += "<br><br>"
				+ Util.getMessage("generic.mail.thankyou", null,
						null);

		logger.info("Sending Org name already exists Mail to "+user.getEmailId());
		boolean mSend = utilWrapper.sendEmail(null, user.getEmailId(), null,
				null, messageSubject, messageBody);
		logger.info("Mail Sent.");
		if (mSend) {
			logger.info("User Creation Failed as Org Does not exists mail sent to User : "
					+ messageBody);
		}
	}
	
	/**
	 * Returns three entries: applicationURL, expiryTime in hours as a string, and
	 * encodedEncryptedString holding the full activation URL.
	 */
	private Map<String, String> generateApplicationURL(User user) {
		Map<String, String> map = new HashMap<String, String>();

		// Used as the base URL when no request is injected.
		String applicationURL = "defaultURL";
		if (request != null) {
			applicationURL = Util.getApplicationUrl(request);
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int expiryTime = 0;
		try {
			expiryTime = Integer.parseInt(Util
					.getMessage(
							"user.creation.mail.set.password.expiry.time.in.hours",
							null, null));
		} catch (Exception e) {
			// Falls back to 720 hours when the message is missing or is not an integer.
			expiryTime = 720;
		}
		calendar.add(Calendar.HOUR_OF_DAY, expiryTime);
		Date time = calendar.getTime();

		// The encrypted text is userId + "_" + expiry epoch millis, for example
		// "42_1700000000000". This is the same shape that
		// PasswordServiceHelper.isPasswordTokenExpired splits on "_".
		String encodedEncryptedString = EncryptDecryptUtil
				.encryptString(user.getId() + "_" + time.getTime());
		encodedEncryptedString = applicationURL + "user/activate/"
				+ encodedEncryptedString;

		logger.info("Activation link generated for userId : " + user.getId());

		map.put("applicationURL", applicationURL);
		map.put("expiryTime", String.valueOf(expiryTime));
		map.put("encodedEncryptedString", encodedEncryptedString);

		return map;
	}
	

	/**
	 * Joins the entries with commas by putting a comma before each one and then dropping the first
	 * character: ["a","b"] gives ",a,b", which becomes "a,b". A null or empty list gives "".
	 */
	private static String getListAsString(List<String> list) {
		String listAsString = "";
		if (null != list && list.size() > 0) {
			for (String s : list) {
				listAsString += "," + s;
			}
			listAsString = listAsString.substring(1, listAsString.length());
		}
		return listAsString;
	}
	
	/**
	 * Stores a preference row for the organization with only its organization id set.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void createSystemPreference(String userGroupId)
			throws GRUniqueConstraintViolationException, GRDatabaseException,
			GREntityNotFoundException {
		logger.info("createSystemPreference() created");
		
		SystemPreference systemPreference = new SystemPreference();
		systemPreference.setOrganizationId(userGroupId);
		systemPreferenceDAO.saveSystemPreference(systemPreference);
		logger.info("createSystemPreference() ended");

	}
	
	/**
	 * Copies user name, email and first and last name into a service-model User. A null entity
	 * gives an empty model.
	 */
	private com.taldetec.ionreporter.mgc.services.model.User ConvertEntityToModel(
			User user) {

		com.taldetec.ionreporter.mgc.services.model.User modelUser = new com.taldetec.ionreporter.mgc.services.model.User();

		if (user != null) {
			modelUser.setUserName(user.getUserName());
			modelUser.setEmail(user.getEmailId());
			modelUser.setFirstName(user.getFirstName());
			modelUser.setLastName(user.getLastName());
		}

		return modelUser;
	}
	
	/**
	 * Runs NewAccountValidator and collects all errors under objectName. If there is any error, it
	 * throws one ValidationException that carries the request and every collected error.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public void validate(NewAccountRequest request, String objectName) {
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(request,
				objectName);
		ValidationUtils.invokeValidator(newAccountValidator, request, result);
		if (result.hasErrors()) {
			throw new ValidationException(request, result);
		}
	}
	
}
