/*
 * Serves user-account operations scoped to the requestor's organization: paged listing and
 * full-text search, lookup, status changes (accept, reject, enable, disable, delete), password
 * resets, export API tokens, stored LT credentials and CSV batch import. Most public methods load
 * the user entity through UserDAO, read or change it, and return it converted to the service-layer
 * User with EntityToServiceObject. Checked data-access exceptions are logged and rethrown as
 * error-code exceptions built by Util, so no public method declares a checked exception. The
 * caller is identified either from the Spring Security principal name or from Util.getRequestor().
 * Deletion is a soft delete: the user's specimens and analyses are first moved into the
 * organization's default folder, then the status is set to DELETED and the user is mailed.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.mgc.services.UserCriteria;
import com.taldetec.ionreporter.mgc.services.UserService;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ResetPasswordFailedException;
import com.taldetec.ionreporter.mgc.services.exceptions.ServiceException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.BatchUserFile;
import com.taldetec.ionreporter.mgc.services.model.BatchUsers;
import com.taldetec.ionreporter.mgc.services.model.NewPassword;
import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.helpers.FileTransferServiceHelper;
import com.taldetec.ionreporter.services.helpers.NotesServiceHelper;
import com.taldetec.ionreporter.services.helpers.PasswordServiceHelper;
import com.taldetec.ionreporter.services.helpers.UserServiceHelper;
import com.taldetec.ionreporter.services.model.impl.BatchUserFileImpl;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.PasswordValidator;
import com.taldetec.ionreporter.services.validators.SearchTextValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.CollaborationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.NoDepartmentOwnerException;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.SystemPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.Container;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.ParseException;
import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

@Service("userService")
public class UserServiceImpl implements UserService {

	/**
	 * Shared by all methods; it is also handed to Util.getErrorCodeException so the error-code
	 * helper can log through it.
	 */
	private static Logger logger = Logger.getLogger(UserServiceImpl.class);

	@Autowired
	private UserDAO userDAO;
	@Autowired
	private SearchUtil searchUtil;
	@Autowired
	private UserGroupDAO userGroupDAO;
	@Autowired
	private SystemPreferenceDAO systemPreferenceDAO;
	@Autowired
	private FolderDAO folderDAO;
	@Autowired
	private UserServiceHelper userServiceHelper;
	@Autowired
	private NotesServiceHelper notesServiceHelper;
	@Autowired
	private EncryptDecryptStrings encryptDecryptStrings;
	/**
	 * The current call's request; it is read only by resetPassword(User), which derives from it
	 * the application URL placed in the reset mail.
	 */
	@Autowired(required = true)
	private HttpServletRequest request;
	/**
	 * Persists the LT credential records built by saveLTCredentials.
	 */
	@Autowired
	private LTCredentialDAO LTCredentiadaoObj;
	@Autowired
	private PasswordValidator passwordValidator;
	/**
	 * Builds the reset token message and sends it for resetPassword(User).
	 */
	@Autowired
	private PasswordServiceHelper passwordServiceHelper;
	/**
	 * Polls an uploaded CSV until it reaches a valid, validating or invalid state, for
	 * importUsers.
	 */
	@Autowired
	private FileTransferServiceHelper fileTransferServiceHelper;

	@Autowired
	private IRFileDAO irDAO;
	@Autowired
	private SpecimenDAO specimenDAO;
	@Autowired
	private ContainerDAO containerDAO;
	/**
	 * Checks in and unshares a user's analyses before that user is deleted.
	 */
	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	/**
	 * Encrypts the new password before resetPassword(User, NewPassword) stores it on the entity.
	 */
	@Autowired
	private PasswordUtils passwordUtils;

	/**
	 * Sends the account-deletion mail.
	 */
	@Autowired
	private UtilWrapper utilWrapper;

	/**
	 * Lists the users of the logged-in user's organization, leaving out REJECTED and DELETED ones.
	 * It counts first and runs the page query only when the count is positive.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<User> findAll(Pageable pageable) {
		PageImpl<User> pageImpl=null;
		List<com.taldetec.ngs.mgc.entities.User> entityUserList=null;
		int totalCnt=0;
		int pageNum=pageable.getPageNumber();
		// Falls back to 10 when the pageable reports a page size of 0.
		int pageSize=10;
		if (pageable.getPageSize()!=0){
			pageSize=pageable.getPageSize();
		}

		try {
			// The organization comes from the principal in the security context, so a caller only
			// ever sees users of their own organization.
			com.taldetec.ngs.mgc.entities.User loggedInUser=getLoggedInUser();
			Map<String,Object> params=new HashMap<String, Object>();
			params.put("organizationId", loggedInUser.getOrganizationId());
			Set<String> neStatus=new HashSet<String>();
			neStatus.add(Constants.GenericPublishStatus.REJECTED.getValue());
			neStatus.add(Constants.GenericPublishStatus.DELETED.getValue());
			// The REJECTED and DELETED statuses go under the "-status" key and sit alongside the
			// organization filter in both the count and the page query.
			params.put("-status",neStatus);
			totalCnt=userDAO.getCount(com.taldetec.ngs.mgc.entities.User.class,params,new Criterion[0]);
			// With a count of zero the fetch is skipped, entityUserList stays null and an empty
			// page with total 0 is returned.
			if(totalCnt>0){
				params.put("organizationId", loggedInUser.getOrganizationId());
				params.put("-status",neStatus);
				// Sort and pagination entries are added only after counting, so the count covers
				// the whole filtered set rather than one page. Each Util call returns the map to
				// use next.
				params=Util.setSortField(pageable, params);
				params=Util.setPagination(pageable, 10, params);
				entityUserList=userDAO.getUsers(params);
			}



		} catch (GRDatabaseException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
		} catch (IOException e) {
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(),logger, e);
		}
		List<User> modelUsersList=new ArrayList<User>();
		if(null!=entityUserList){
			for (com.taldetec.ngs.mgc.entities.User entityUser : entityUserList) {
				modelUsersList.add(EntityToServiceObject.UserToServiceObjectUser(entityUser));
			}
		}
		// The total comes from the count query and not from the list size, so callers can compute
		// the page count; for example, a total of 23 with a page size of 10 gives 3 pages.
		pageImpl = new PageImpl<User>(modelUsersList, pageable, totalCnt);

		return pageImpl;

	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public User save(User user) {
		// All field handling and persistence for saving are delegated to the helper.
		return userServiceHelper.save(user);
	}

	/**
	 * Loads the entity for the authenticated principal's name. Database errors and a missing user
	 * both surface as ServiceException, with the original exception as cause.
	 */
	private com.taldetec.ngs.mgc.entities.User getLoggedInUser() {
		com.taldetec.ngs.mgc.entities.User user=null;
		try {
			user= userDAO.getUser(SecurityContextHolder.getContext().getAuthentication().getName());
			return user;
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException "+e.getMessage(),e);
			e.printStackTrace();
			throw new ServiceException("GRDatabaseException : Exception from Database "+e.getMessage(),e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException "+e.getMessage(),e);
			e.printStackTrace();
			throw new ServiceException("GREntityNotFoundException : Exception from Database "+e.getMessage(),e);
		}
	}


	/**
	 * Searches users with optional free text plus the filters in userCriteria. A null criteria
	 * object yields an empty page with total 0 and no query.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public Page<User> findByCriteria(UserCriteria userCriteria,Pageable pageable) {
		int totalCnt=0;
		PageImpl<User> pageImpl=null;
		List<User> modelUsersList=new ArrayList<User>();
		if (userCriteria != null){
			List<com.taldetec.ngs.mgc.entities.User> entityUserList=null;
			String searchText = userCriteria.getSearchText();
			try {
				// Text is validated only when present; VersionConstant.replaceSpaces then rewrites
				// its spaces before the text reaches the search.
				if(searchText != null && !searchText.isEmpty()){
					validateSearchText(searchText);
					searchText = VersionConstant.replaceSpaces(searchText);
				}
				// The searchable columns come from the "userSearchableColumns" configuration
				// entry, not from the criteria.
				String[] searchFields =Util.getQueryStringArrayForSearchableColumn("userSearchableColumns");
				Criteria criteria=userServiceHelper.convertToHibCriteria(userCriteria);
				totalCnt=searchUtil.getSearchResultCount(com.taldetec.ngs.mgc.entities.User.class, searchText, criteria, searchFields, null);
				if (totalCnt >0){
					// A new Criteria is built for the result query instead of reusing the one
					// already handed to the count call.
					criteria=userServiceHelper.convertToHibCriteria(userCriteria);
					final IRSortField[] irSortFields=Util.getIRSortField(pageable);
					// Page number and size go to the search exactly as given. Unlike findAll,
					// there is no fallback for a size of 0.
					entityUserList = searchUtil.getSearchResults(com.taldetec.ngs.mgc.entities.User.class, searchText, pageable.getPageNumber(),
								pageable.getPageSize(), criteria, searchFields,null, irSortFields);

				}
				if(null!=entityUserList){
					for (com.taldetec.ngs.mgc.entities.User entityUser : entityUserList) {
						modelUsersList.add(EntityToServiceObject.UserToServiceObjectUser(entityUser));
					}
				}
			} catch (GREntityNotFoundException e) {
				logger.error(e,e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),logger, e);
			} catch (GRDatabaseException e) {
				logger.error(e,e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger, e);
			} catch (IOException e) {
				logger.error(e,e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.IOEXCEPTION.getValue(), logger,e);
			} catch (ParseException e) {
				logger.error(e,e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger,e);
			}

		}
		pageImpl = new PageImpl<User>(modelUsersList, pageable, totalCnt);
		return pageImpl;

	}

	/**
	 * Soft-deletes a user. It rejects self-deletion, runs the helper's precondition check, checks
	 * in and unshares the user's analyses, moves the user's specimens and analyses to the
	 * organization's default folder, marks the user DELETED and sends a notification mail.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public void delete(User user) {
		logger.info(" User Account Deletion");

		try {
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			// Compares the requestor's id with the target id, ignoring case. This happens before
			// any lookup, so no data is touched when a user targets their own account.
			if(authenticatedUser.getId().equalsIgnoreCase(user.getId())){
				logger.error ("You Can not delete your own account ");
				throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_CANNOT_DELETE.getValue(), logger,null);
			}
			com.taldetec.ngs.mgc.entities.User entityUser = userDAO.getUserById(user.getId());
			logger.info("In Delete api Mail Id  : " + entityUser.getEmailId() + "UserName " + entityUser.getFullName());

			// The helper's check runs before any analysis or folder is touched, so a failure here
			// leaves the user's data where it was.
			userServiceHelper.checkUserCondition(user.getId(),true);

			// Loads server.properties from the manager root before the analysis helper calls that
			// follow.
			VersionConstant.fetchConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH+ File.separator+"server"+File.separator+"server.properties");
			// Analyses are checked in and unshared while the account is still active, before their
			// folders are moved.
			analysisServiceHelper.autoCheckinAnalysis(entityUser.getId());
			logger.info("=======before unsharing the analsysis===== ");
			analysisServiceHelper.unsharedAnalysises(entityUser.getId());
			logger.info("=======after unsharing the analsysis===== ");

			// deptId is the default folder of the user's group. It is compared below with the
			// user's own default folder.
			String deptId = entityUser.getUserGroup().getDefaultFolder().getId();
			UserGroup orgUg = null;
			try {
				orgUg = userGroupDAO.getGroupById(entityUser.getOrganizationId());
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException "+e.getMessage(),e);
				// The inner handlers log the error themselves and pass a null logger to the
				// error-code builder.
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException "+e.getMessage(),e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), null, e);
			}
			// Data is moved only when the user has a personal default folder that differs from the
			// group's default folder. When both ids are equal, nothing is moved.
			if (!deptId.equals(entityUser.getDefaultFolder().getId())) {
				List<Specimen> specimens = new ArrayList<Specimen>();
				Map<String, Object> params =new HashMap<String, Object>();
				params.put("folderId",entityUser.getDefaultFolder().getId());
				List<Specimen> specimenList = specimenDAO.getSpecimens(params, entityUser.getId());
				Iterator<Specimen> itrSpecimen = specimenList.iterator();
				while (itrSpecimen.hasNext()) {
					Specimen specimenid = itrSpecimen.next();
					// Every specimen found in the user's folder is repointed to the organization's
					// default folder. The whole list is then saved in one call.
					specimenid.setFolderId(orgUg.getDefaultFolder().getId());
					specimens.add(specimenid);
				}
				specimenDAO.saveOrUpdate(specimenList);
				// Moves the user's analysis containers into the same organization folder.
				deletefolder(entityUser.getId(),orgUg.getDefaultFolder().getId());
			}
			// The row is kept and only its status changes. findAll leaves DELETED users out.
			entityUser.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
			userDAO.saveOrUpdate(entityUser);

			//Send mail to notify user
			logger.info("Before User accountDeletionMail()..");
			logger.info("Organisation Id : "+entityUser.getOrganizationId());
			// The organization group is looked up again only to put its name into the mail.
			UserGroup userOrg=userGroupDAO.getGroupById(entityUser.getOrganizationId());
			String OrgName=userOrg.getGroupName();
			logger.info("Organisation Name : "+OrgName);
			accountDeletionMail(entityUser,OrgName);
		} catch (NoDepartmentOwnerException e) {
			logger.error(e,e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger,e);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException "+e.getMessage(),e);
			// Any GREntityNotFoundException that escapes the steps above, including one for the
			// target user, is reported with the analysis-not-found code.
			throw Util.getErrorCodeException(EConstant.AnalysisSpecificException.ANALYSIS_NOTFOUND.getValue(), logger,e);
		} catch (CollaborationException e) {
			// A CollaborationException is reported as the user being sole owner of a
			// collaboration.
			logger.error("User is the sole owner of the collaboration, so user can't be deleted. ", e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_SOLE_OWNER_OF_COLLABRATION.getValue(), logger,e);
		}catch (Exception e1) {
			// Any other exception is mapped to the generic fatal error code.
			logger.error("fatal error occured " + e1.getMessage(), e1);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger,e1);
		}

	}

	/**
	 * Builds the deletion mail from message keys. The user's full name and the organization name
	 * fill the body arguments, and the contact and thank-you blocks are appended after HTML line
	 * breaks. A null user raises the user-not-found error instead.
	 */
	private void accountDeletionMail(com.taldetec.ngs.mgc.entities.User user,String OrgName){
		logger.info("****INSIDE accountDeletionMail()****");
		if(user!=null){
			String userName=user.getFirstName()+" "+user.getLastName();
			logger.info("Sending mail to : "+user.getEmailId()+"UserName "+userName+"Organisation Name :"+OrgName );
			String messageSubject=Util.getMessage("user.account.delete.mail.subject",null,null);
			Object[] messageArgs = new Object[]{userName,OrgName};
			String messageBody=Util.getMessage("user.account.delete.mail.body",messageArgs,null);
			messageBody +="<br><br>"+Util.getMessage("generic.mail.contact",null,null);
			messageBody +="<br><br>"+Util.getMessage("generic.mail.thankyou",null,null);

			logger.info("Sending account deletion  mail..");
			// Only the recipient, subject and body are given; the remaining arguments are passed
			// as null.
			utilWrapper.sendEmail(null, user.getEmailId(),null,null, messageSubject, messageBody);
			logger.info("Account Deletion Mail Sent..");

		}else{
			logger.error("User not found to delete");
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger,null);
		}

	}


	/**
	 * Reports whether a user with the given id exists. A null id is an IllegalArgumentException. A
	 * missing entity, or one without an id, returns false rather than raising an error. Only
	 * database errors are raised.
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public boolean exists(User withId) {
		if (withId.getId()==null){
			throw new IllegalArgumentException();
		}
		try {
			com.taldetec.ngs.mgc.entities.User user= userDAO.getUserById(withId.getId());
			if(user==null ||user.getId()==null){

				return false;
			}
			return true;
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException  "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);
		} catch (GREntityNotFoundException e) {
			return false;
		}

	}

	/**
	 * Loads and converts one user. A null argument returns null, a null id is an
	 * IllegalArgumentException, and a missing user raises the user-not-found error (unlike exists,
	 * which returns false).
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public User findOne(User withId) {
		User modelUser=null;
		if(null!=withId){
			if (withId.getId()==null){
				throw new IllegalArgumentException();
			}

			try {
				com.taldetec.ngs.mgc.entities.User user= userDAO.getUserById(withId.getId());
				modelUser=EntityToServiceObject.UserToServiceObjectUser(user);
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException  "+e.getMessage(),e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException  "+e.getMessage(),e);
				throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger,e);
			}
		}
		return modelUser;

	}

	/**
	 * Validate search text.
	 *
	 * @param object
	 *            the search text to validate
	 */
	private static void validateSearchText(Object object)
			throws ValidationException {
		// A new validator is created on each call. Its errors are bound under the object name
		// "UserCriteria".
		SearchTextValidator searchTextValidator = new SearchTextValidator();
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(object,
				"UserCriteria");
		// Invoke the validation
		ValidationUtils.invokeValidator(searchTextValidator, object, result);
		// If request object errors, return object with error messages.
		// (ValidationException)
		// traps this exception and generates error response, otherwise
		// continues flow and executes save API
		if (result.hasErrors()) {
			// The thrown ValidationException carries a new, empty User as its target together with
			// the binding errors.
			User user = new User();
			throw new ValidationException(user, result);
		}
	}

	/**
	 * Stores an LT username and password for the requestor's organization. Null or empty values
	 * are rejected before any lookup. The password is encrypted with EncryptDecryptUtil before it
	 * is stored, and the record is stamped with the creating user and the current time.
	 */
	public  void  saveLTCredentials(String username, String password){
		if(com.taldetec.ionreporter.services.util.ValidationUtils.isNullOrEmpty(username) || com.taldetec.ionreporter.services.util.ValidationUtils.isNullOrEmpty(password) )
		{
			throw new ServiceException("saveLTCredentials :Username or password can not be null or empty !");
		}
		String userid=Util.getRequestor().getId();
		try {
			com.taldetec.ngs.mgc.entities.User user= userDAO.getUserById(userid);
			LTCredential ltCredentialObj= new LTCredential();
			ltCredentialObj.setOrganizationId(user.getOrganizationId());
			ltCredentialObj.setCreatedBy(user.getId());
			ltCredentialObj.setLtUserName(username);
			ltCredentialObj.setLtPassword(EncryptDecryptUtil.encryptString(password));
			ltCredentialObj.setCreatedOn(new Date());
			LTCredentiadaoObj.saveLTCredential(ltCredentialObj);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException  "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException  "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger,e);
		}
	}

	/**
	 * Returns the requestor's stored export token, generating one through the DAO only when none
	 * is stored. The value is Base64-encoded on every call, so repeated calls return the same
	 * encoded string while the stored token is unchanged.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public String getExportApiTokenForCurrentUser() {
		String exportServiceToken="";
		String userid=Util.getRequestor().getId();
		try {
			com.taldetec.ngs.mgc.entities.User user= userDAO.getUserById(userid);
			exportServiceToken	= user.getExportAuthenticationToken();
			if(exportServiceToken!=null){
				logger.info("AuthenticateService generated sucessfully!! ");
			}else{
				exportServiceToken = userDAO.generateAuthenticationTokenForExport(user);
			}
			exportServiceToken = Util.encodeToBase64(exportServiceToken);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException  "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException  "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger,e);
		}
		return exportServiceToken;
	}

	/**
	 * Moves a PENDING user to ENABLED and marks them accepted. The user's roles are replaced with
	 * the entity roles named in the request, the user is saved, and the creation mail is sent. A
	 * user in any other status raises the not-in-pending-state error.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public User accept(final User user) {
		com.taldetec.ngs.mgc.entities.User entityUser=null;
		try {
			entityUser= userDAO.getUserById(user.getId());
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException  "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException  "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger,e);
		}
		if(entityUser.getStatus().equals(Constants.GenericPublishStatus.PENDING.getValue())){
			entityUser.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
			entityUser.setAccepted(true);
			// The request's roles replace the stored set entirely. A null role set leaves the user
			// with an empty set.
			Set<Role> roleSet=new HashSet<Role>();
			Set<com.taldetec.ionreporter.mgc.services.model.Role> roles= user.getRoles();
			if(roles!=null){
				for (com.taldetec.ionreporter.mgc.services.model.Role role : roles) {
					Role entityRole=Util.getEntityRole(role.name());
					if(null!=entityRole){
						roleSet.add(entityRole);
					}else{
						// One unknown role name aborts the loop before saveOrUpdate, so no save or
						// mail takes place.
						throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_ROLE_NOT_FOUND.getValue(), null,null);
					}
				}
			}
			entityUser.setRoleSet(roleSet);
			try {
				userDAO.saveOrUpdate(entityUser);
				// The entity is converted after the save and before the mail. The mail helper is
				// called only when the save did not throw.
				User returnedUser=EntityToServiceObject.UserToServiceObjectUser(entityUser);
				userServiceHelper.sendUserCreationMail(entityUser);
				return returnedUser;
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException  "+e.getMessage(),e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);
			}
		}else{
			logger.error("ErrorCodeException: "+ "User is not in pending state");
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOT_IN_PENDING_STATE.getValue(), logger,null);
		}
	}

	/**
	 * Moves a PENDING user to REJECTED with accepted set to false, saves the user and calls the
	 * same mail helper as accept. It returns the caller's User object unchanged, not a reloaded
	 * copy.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public User reject(User user) {
		com.taldetec.ngs.mgc.entities.User entityUser=null;
		try {
			entityUser= userDAO.getUserById(user.getId());
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException  "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);
		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException  "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger,e);
		}
		if(entityUser.getStatus().equals(Constants.GenericPublishStatus.PENDING.getValue())){
			entityUser.setStatus(Constants.GenericPublishStatus.REJECTED.getValue());
			entityUser.setAccepted(false);
			try {
				userDAO.saveOrUpdate(entityUser);
				userServiceHelper.sendUserCreationMail(entityUser);
				return user;
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException  "+e.getMessage(),e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);
			}
		}else{
			logger.error("ErrorCodeException: "+ "User is not in pending state");
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOT_IN_PENDING_STATE.getValue(), logger,null);
		}
	}

	/**
	 * Re-enables a DISABLED user. An ENABLED user raises an error. Any other status, such as
	 * PENDING or LOCKED, is left unchanged and returned as is. A null user or id returns null
	 * without a lookup.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public User enable(User user) {
		logger.info("Entering into enable");
		User modelUser=null;
		if(null!=user && user.getId()!=null){
			try {
				com.taldetec.ngs.mgc.entities.User entityUser= userDAO.getUserById(user.getId());
				if(entityUser.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.DISABLED.getValue())){
					entityUser.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
					userDAO.saveOrUpdate(entityUser);
				}else if(entityUser.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.ENABLED.getValue())){
					logger.error("ErrorCodeException:: 31026 ,  User already in Enabled state");
					throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_ALREADY_IN_ENABLED_STATE.getValue(), logger,null);
				}
				modelUser=EntityToServiceObject.UserToServiceObjectUser(entityUser);
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException with error code :: 30101 "+e.getMessage(),e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException with error code :: 31001  "+e.getMessage(),e);
				throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger,e);
			} catch (ErrorCodeException e) {
				throw e;
			}  catch (Exception e) {
				logger.error("fatal error occured " + e.getMessage(), e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger,e);
			}
		}
		logger.info("exiting from enable");
		return modelUser;
	}

	/**
	 * REQUIRES_NEW makes Spring suspend any caller transaction and run this one on its own, so its
	 * commit does not depend on the caller's outcome.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	@AuthorizeUser
	public User disable(User user) {
		logger.info("Entering into disable");
		User modelUser=null;

		if(null!=user && user.getId()!=null){
			try {
				com.taldetec.ngs.mgc.entities.User entityUser= userDAO.getUserById(user.getId());
				// Only an ENABLED user is switched and returned. A DISABLED user raises an error.
				// For any other status, modelUser stays null and null is returned.
				if(entityUser.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.ENABLED.getValue())){
					entityUser.setStatus(Constants.GenericPublishStatus.DISABLED.getValue());
					userDAO.saveOrUpdate(entityUser);
					modelUser=EntityToServiceObject.UserToServiceObjectUser(entityUser);
				}else if(entityUser.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.DISABLED.getValue())){
					logger.info("ErrorCodeException : User already in disabled state. Having error code 31028");
					// This error is not one of the caught types below, so it propagates unchanged.
					throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.CANNOT_DISABLE_DISABLED_USER.getValue(), logger,null);
				}
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException with error code : 31001 "+e.getMessage(),e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException with error code : 31001"+e.getMessage(),e);
				throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger,e);
			}
		}
		logger.info("Exiting from disable method");
		return modelUser;
	}

	/**
	 * Sets a new password after validating it. The password check runs before the null check on
	 * the user, so an invalid password fails even when the user is missing.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public User resetPassword(User user, NewPassword newPassword) {
		User modelUser=null;

		logger.info("resetin password for user : "+user.getUserName());
		validatePassword(newPassword);
		if(null!=user && user.getId()!=null){
			try {
				com.taldetec.ngs.mgc.entities.User entityUser= userDAO.getUserById(user.getId());
				// The password is encrypted before storing. A new authentication token is then
				// generated for the entity.
				entityUser.setPassword(passwordUtils.encrypt(newPassword.getNewPassword()));
				String token = userDAO.generateAuthenticationToken(entityUser);
				logger.info("IRU Token is set");
				// Clears the failed-login counter and date, and unlocks a LOCKED account by
				// setting it to ENABLED. Other statuses, such as DISABLED, keep their value.
				entityUser.setFailedAttempts(0);
				entityUser.setLoginFailedDate(null);
				if(Constants.GenericPublishStatus.LOCKED.getValue().equalsIgnoreCase(entityUser.getStatus())){
					entityUser.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
				}
				userDAO.saveOrUpdate(entityUser);
				modelUser=EntityToServiceObject.UserToServiceObjectUser(entityUser);
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException  "+e.getMessage(),e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException  "+e.getMessage(),e);
				throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger,e);
			} catch (Exception e) {
				logger.error("Exception"+e.getMessage(),e);
				throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger,e);
			}
		}
		return modelUser;
	}

	/**
	 * Runs the injected password validator on the NewPassword. Binding errors become a
	 * ValidationException that carries the NewPassword itself, and nothing is returned on success.
	 */
	private void validatePassword(NewPassword newPassword)
			throws ValidationException {
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(newPassword,  "newPassword");
		// Invoke the validation
		ValidationUtils.invokeValidator(passwordValidator, newPassword, result);
		// If request object errors, return object with error messages.
		// (ValidationException)
		// traps this exception and generates error response, otherwise
		// continues flow
		if (result.hasErrors()) {
			throw new ValidationException(newPassword, result);
		}

	}

	/**
	 * Starts an e-mail password reset. It builds the application URL from the current request,
	 * lets the helper produce the token message body, then mails it. Every failure, of any type,
	 * is logged and replaced by a ResetPasswordFailedException, so the cause survives only in the
	 * log. A null user or id does nothing.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public void resetPassword(User user) {
		if(null!=user && user.getId()!=null){
			try {
				com.taldetec.ngs.mgc.entities.User entityUser= userDAO.getUserById(user.getId());
				String applicationURL=Util.getApplicationUrl(request);
				String encryptedPassTokenMsgBody=passwordServiceHelper.passwordToken(entityUser,applicationURL);
				passwordServiceHelper.emailDeligator(entityUser, encryptedPassTokenMsgBody);
			} catch (GRDatabaseException e) {
				logger.error("GRDatabaseException  "+e.getMessage(),e);
				throw new ResetPasswordFailedException();
			} catch (GREntityNotFoundException e) {
				logger.error("GREntityNotFoundException  "+e.getMessage(),e);
				throw new ResetPasswordFailedException();
			} catch (Exception e) {
				logger.error("GREntityNotFoundException  "+e.getMessage(),e);
				throw new ResetPasswordFailedException();
			}

		}
	}


	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public BatchUserFile getBatchUserFileExample() {
		BatchUserFileImpl batchUserFile = new BatchUserFileImpl();
		File userCsvTemplateFile = new File(VersionConstant.USER_CSV_FILE_TEMPLATE_PROPERTY_FILE_NAME);
		if (userCsvTemplateFile.exists()){
			batchUserFile.setId(userCsvTemplateFile.getAbsolutePath());
			batchUserFile.setName(userCsvTemplateFile.getName());
			batchUserFile.setLength(userCsvTemplateFile.length());
			batchUserFile.setStatus(FileValidationStatus.VALID);
		}else{
			logger.error(VersionConstant.USER_CSV_FILE_TEMPLATE_PROPERTY_FILE_NAME+" File not found");	
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_TEMPLATE_FILE_NOT_FOUND.getValue(), logger,null);
		}
		return batchUserFile;
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public BatchUserFile getBatchUserFile(BatchUserFile batchUserFile) {
		if(null != batchUserFile && batchUserFile.getId()!= null && !batchUserFile.getId().isEmpty()){
			logger.info("inside getBatchUserFile...");
			batchUserFile = userServiceHelper.validateBatchUserFile(batchUserFile);
		}else{
			if(null != batchUserFile){
				userServiceHelper.deleteCSVFile(batchUserFile.getId());
			}
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.NULL_BATCH_USER_FILE_OBJECT.getValue(), logger,null);
		}
		return batchUserFile;
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public BatchUsers importUsers(BatchUserFile batchUserFile) {
		BatchUsers batchuser=null;
		if(null != batchUserFile && batchUserFile.getId()!= null && !batchUserFile.getId().isEmpty()){
			IRFile irFile = fileTransferServiceHelper.pollStatusFileUploadForValidOrValidatingOrInvalid(batchUserFile, "user.file.service.poll.count.int", "user.file.service.error.count.int");	
			File csvFile =new File(irFile.getFilePathWithFileName());   
			// Each row becomes a map from column header to value.
			List<Map<String, String>> lDataList = Util.readCSVFile(csvFile);
			// A file without data rows is deleted and rejected as invalid user data before any
			// validation.
			if((lDataList).size()==0){
				userServiceHelper.deleteCSVFile(batchUserFile.getId());
				throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.INVALID_USERDATA.getValue(), logger,null);
			}else if(lDataList != null){
				batchuser = userServiceHelper.dataValidation(lDataList);
			}else{
				userServiceHelper.deleteCSVFile(batchUserFile.getId());
				throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.NULL_BATCH_USER_IMPORT_DATA.getValue(), logger,null);
			}
			// After validation the uploaded CSV is removed, so the file is not kept once its rows
			// have been read.
			userServiceHelper.deleteCSVFile(batchUserFile.getId());
		}else{
			if(null != batchUserFile){
				userServiceHelper.deleteCSVFile(batchUserFile.getId());
			}
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.NULL_BATCH_USER_FILE_OBJECT.getValue(), logger,null);
		}
		return batchuser;
	}
	/**
	 * Despite its name, this deletes nothing. Every analysis container in the user's current
	 * default folder is reassigned to defaultFolderId and saved as one list. Any failure becomes
	 * the generic fatal error, which makes delete fail as well.
	 */
	private void deletefolder(String userId, String defaultFolderId) {

		try {
			com.taldetec.ngs.mgc.entities.User entityUser = userDAO.getUserById(userId);
			Map<String, Object> params =new HashMap<String, Object>();
			params.put("folderId",entityUser.getDefaultFolder().getId());
			List<Container> containerList = containerDAO.getContainerList(params, userId);
			Iterator<Container> itrAnalysis = containerList.iterator();
			List<Container> analyses = new ArrayList<Container>();
			while (itrAnalysis.hasNext()) {
				Container analysisId = itrAnalysis.next();
				analysisId.setFolderId(defaultFolderId);
				analyses.add(analysisId);
			}
			containerDAO.saveOrUpdate(containerList);
		} catch (Exception e) {
			logger.error("Exception"+e.getMessage(),e);

			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger,e);
		}
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public String generateExportApiTokenForCurrentUser() {
		String token="";
		try {
			AuthenticatedUser authenticatedUser=Util.getRequestor();
			com.taldetec.ngs.mgc.entities.User entityUser = userDAO.getUserById(authenticatedUser.getId());
			token = userDAO.generateAuthenticationTokenForExport(entityUser);
			token = Util.encodeToBase64(token);
		} catch (GRDatabaseException e) {
			logger.error("GRDatabaseException  "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger,e);

		} catch (GREntityNotFoundException e) {
			logger.error("GREntityNotFoundException  "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger,e);
		}catch (Exception e) {
			logger.error("GREntityNotFoundException  "+e.getMessage(),e);
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger,e);
		}

		return token;
	}
}
