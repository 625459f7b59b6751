/*
 * Supports user management: it authenticates requests by token, looks up users by email or user
 * name, checks uploaded user CSV files and bulk-imports users from parsed CSV rows. A batch import
 * first runs validateBatchUserFile to check the upload's header row. It then runs dataValidation
 * on the parsed rows, which validates each row, saves the good ones through save and saveUser, and
 * writes failed rows with their reasons to a summary CSV. saveUser validates the service-model
 * user, resolves its organization and default folder through addOrganizationDetails, persists it
 * and mails newly created users. convertToHibCriteria builds a Hibernate query scoped to the
 * requester's organization; the requester always comes from Util.getRequestor.
 */
package com.taldetec.ionreporter.services.helpers;

import au.com.bytecode.opencsv.CSVWriter;

import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.ir.services.decisionsupport.wrapper.UtilWrapper;
import com.taldetec.ionreporter.ir.services.helpers.AnalysisServiceHelper;
import com.taldetec.ionreporter.mgc.services.UserCriteria;
import com.taldetec.ionreporter.mgc.services.exceptions.ErrorCodeException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.BatchUserFile;
import com.taldetec.ionreporter.mgc.services.model.BatchUsers;
import com.taldetec.ionreporter.mgc.services.model.UserState;
import com.taldetec.ionreporter.mgc.services.model.Users;
import com.taldetec.ionreporter.mgc.services.model.Visibility;
import com.taldetec.ionreporter.services.impl.EncryptDecryptStrings;
import com.taldetec.ionreporter.services.model.impl.BatchUserErrorFileImpl;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ionreporter.services.validators.UserValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.CollaborationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.NoDepartmentOwnerException;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.RoleDAO;
import com.taldetec.ngs.dataaccess.spring.api.SystemPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.HttpHeaders;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;

/**
 * This is helper class for {@link UserService}
 * 
 * 
 */
@Service("userServieHelper")
public class UserServiceHelper {

	/** The user dao. */
	@Autowired
	private UserDAO userDAO;

	/** The version dao. */
	@Autowired
	private VersionDAO versionDAO;

	/** The search util. */
	@Autowired
	private SearchUtil searchUtil;

	@Autowired
	private FileTransferServiceHelper fileTransferServiceHelper;

	@Autowired
	private AnalysisServiceHelper analysisServiceHelper;

	/** The role dao. */
	@Autowired
	private RoleDAO roleDAO;

	/** The user group dao. */
	@Autowired
	private UserGroupDAO userGroupDAO;

	/** The system preferences dao. */
	@Autowired
	private SystemPreferenceDAO systemPreferenceDAO;

	@Autowired
	private EncryptDecryptStrings encryptDecryptStrings;

	/**
	 * A second UserGroupDAO injection: addOrganizationDetails uses this one, while dataValidation
	 * and sendUserCreationMail use userGroupDAO.
	 */
	@Autowired
	private UserGroupDAO userGroupDAOR;

	@Autowired
	private FolderDAO folderDAO;

	@Autowired
	private UserValidator userValidator;

	/**
	 * Injected request used by sendUserCreationMail to build the application URL; authenticateUser
	 * takes its own request parameter, which shadows this field.
	 */
	@Autowired(required = true)
	private HttpServletRequest request;

	@Autowired
	private IRFileDAO irDAO;

	@Autowired
	private UtilWrapper utilWrapper;

	/** The Constant LOGGER. */
	private static Logger LOGGER = Logger.getLogger(UserServiceHelper.class);

	/**
	 * checkUserCondition
	 * 
	 * Checks the groups owned by the user before the user is deleted.
	 * 
	 * @param userId
	 * @param skipDeptOwnerCheck
	 * @throws NoDepartmentOwnerException
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 * @throws CollaborationException
	 * @throws Exception
	 */
	public void checkUserCondition(String userId, boolean skipDeptOwnerCheck) throws NoDepartmentOwnerException,
			GRDatabaseException, GREntityNotFoundException, CollaborationException, Exception {
		// The owned-group check and the meaning of skipDeptOwnerCheck live in the DAO; this method
		// passes both arguments through and adds nothing around the call.
		userDAO.checkUserOwnedGroups(userId, skipDeptOwnerCheck);
	}

	/**
	 * Authenticate user and return the logged in user
	 * 
	 * @param headers
	 * @param request
	 * @return
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public User authenticateUser(HttpHeaders headers, HttpServletRequest request) throws Exception {
		String authorizationKey = "";
		LOGGER.info("======== authenticateUser ====");
		try {
			LOGGER.info("*********headers ********" + headers);
			// When the Authorization header is absent, getRequestHeader yields null, and the
			// NullPointerException from calling get on it is turned into the generic exception
			// below. Only the first header value is used.
			authorizationKey = headers.getRequestHeader("Authorization").get(0);
			LOGGER.info("********* authorizationKey received ********");
		} catch (NullPointerException ne) {
			LOGGER.info("============= Ignoring request with no authentication header");
			throw new Exception("No authentication information available");
		}

		// Looking for IGV client for testing
		if (authorizationKey.equals("__IGV__")) {
			LOGGER.info("Checking authenticating IGV client for testing");
			if (request != null && request.getServerName().equals("devhost.example")) {
				LOGGER.info("We are on devhost.example, so that is ok. Returning null user");
				// Callers get null here rather than a user, so a null result must be read as the
				// test client.
				return null;
			} else {
				LOGGER.info("No request param or not on devhost.example, will not allow IGV authentication");
				// And fall through to regular authentication
			}
		}

		User authenticatedUser = null;
		// Any exception from the DAO is swallowed, so bad tokens and lookup errors both end in the
		// same login error below.
		try {
			LOGGER.info("Authenticating with auth token");
			authenticatedUser = userDAO.authenticateUser(authorizationKey);
		} catch (Exception e) {
			// do nothing
		}
		if (authenticatedUser == null) {
			throw new Exception("Login error ");
		}
		return authenticatedUser;
	}

	/**
	 * Generates an authentication token for the given user.
	 * 
	 * @param userId
	 * @return
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public String generateToken(String userId) throws Exception {
		// Loads the user by ID and lets the DAO produce the token; lookup failures propagate to
		// the caller.
		User user = userDAO.getUserById(userId);

		return userDAO.generateAuthenticationToken(user);
	}

	/**
	 * Get user by email id address; returns the first user found, or null if none exists.
	 * getUserByEmailId
	 * 
	 * @param emailId
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public User getUserByEmailId(String emailId) throws GRDatabaseException {
		User user = null;
		// When several active users share the address, the first in the DAO's list is returned.
		List<User> userObj = getUsersByEmailId(emailId);
		if (userObj != null && !userObj.isEmpty()) {
			user = userObj.get(0);
		}
		if (user == null) {
			LOGGER.error("Invalid Email Address !!!");
		}
		return user;

	}

	/**
	 * getUsersByEmailId
	 * 
	 * @param emailId
	 */

	public List<User> getUsersByEmailId(String emailId) throws GRDatabaseException {
		// Builds the query map for userDAO.getUsers: the email to match, plus the DELETED and
		// REJECTED statuses under the "-status" key, the same two statuses that
		// convertToHibCriteria excludes.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("emailId", emailId);
		List<String> neStatus = new ArrayList<String>();
		neStatus.add(Constants.GenericPublishStatus.DELETED.getValue());
		neStatus.add(Constants.GenericPublishStatus.REJECTED.getValue());
		params.put("-status", neStatus);
		return userDAO.getUsers(params);
	}

	/**
	 * Validate the batch user file.
	 * 
	 * @param batchUserFile
	 *            the batch user file
	 * @return the batch user file
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public BatchUserFile validateBatchUserFile(BatchUserFile batchUserFile) {
		LOGGER.info("after valid validateBatchUserFile.......");
		// Waits on the upload's status through the file transfer helper, passing the names of the
		// properties that hold the poll and error counts; the result is the persisted file record
		// for this upload.
		IRFile irFile = fileTransferServiceHelper.pollStatusFileUploadForValidOrValidatingOrInvalid(
				batchUserFile, "user.file.service.poll.count.int", "user.file.service.error.count.int");
		/**
		 * Column header validation
		 */
		validateUserCSVFile(irFile);
		// Reached only when validateUserCSVFile did not throw; a bad header has already marked the
		// file INVALID and removed it.
		irFile.setStatus(Constants.IRFileStatus.VALID.getValue());
		LOGGER.info("after valid status.......");
		try {
			// Persists the VALID status; a database failure becomes a GRDATABASE_EXCEPTION error
			// code.
			userDAO.saveOrUpdate(irFile);
		} catch (GRDatabaseException e) {
			LOGGER.error(e, e);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					LOGGER, e);
		}
		// The returned BatchUserFile is rebuilt from the saved entity, not taken from the caller's
		// argument.
		batchUserFile = EntityToServiceObject.irFileToServiceObjectBatchUserFile(irFile);
		return batchUserFile;
	}

	/**
	 * validateUserCSVFile
	 * 
	 * @param irFile
	 */
	private void validateUserCSVFile(IRFile irFile) {
		// Reads only the header row; the data rows are checked later by dataValidation.
		File csvFile = new File(irFile.getFilePathWithFileName());

		List<String> headers = null;
		try {
			// An unreadable file is treated like bad data: the upload is invalidated and removed
			// before the INVALID_USERDATA error is thrown.
			headers = Util.getCSVHeader(csvFile);
		} catch (IOException e) {
			LOGGER.error(e, e);
			deleteCSVFile(irFile.getId());
			throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.INVALID_USERDATA.getValue(),
					LOGGER, e);
		}
		// Each header must be one of the known user CSV headers, and the first unknown one aborts.
		// A null or empty header list passes without error.
		if (headers != null && !headers.isEmpty()) {
			for (String header : headers) {
				if (!Constants.ValidUserCSVHeaders.exists(header)) {
					deleteCSVFile(irFile.getId());
					throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.INVALID_USERDATA.getValue(),
							LOGGER, null);
				}
			}
		}
	}

	public void deleteCSVFile(String irFileId) {
		try {
			IRFile irFile = irDAO.getIRFileById(irFileId);
			// The INVALID status is saved before the disk delete, so the record shows INVALID even
			// if removing the file fails.
			irFile.setStatus(FileValidationStatus.INVALID.toString());
			irDAO.saveOrUpdate(irFile);
			File f = new File(irFile.getFilePathWithFileName());
			if (f.exists()) {
				// The parent directory is then deleted; File.delete removes a directory only when
				// it is empty, so a folder still holding other files stays.
				f.delete();
				// delete parent folder
				f.getParentFile().delete();
			}

		} catch (GRDatabaseException e) {
			// Lookup or save errors are logged as warnings and swallowed, so callers go on to
			// throw their own validation error.
			LOGGER.warn(e);
		} catch (GREntityNotFoundException e) {
			LOGGER.warn(e);
		}
	}

	/**
	 * Validates the imported user data, saves the valid users and writes the
	 * invalid rows with their errors to a summary CSV file.
	 * 
	 * @param dataList
	 * 
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public BatchUsers dataValidation(List<Map<String, String>> dataList) {
		// Data Validation Here
		BatchUsers batchUsers = new BatchUsers();
		// iErrorCount counts problems in the current row and is reset after each failed row;
		// errorCount counts rows written to the summary file, that is, rows that were not saved.
		int iErrorCount = 0;

		int errorCount = 0;
		Map<String, String> mDataMap;
		Set<String> sDuplicateEmailIds = null;

		String[] aHeader = null;
		boolean isWriteHeader = false;
		Iterator<Map<String, String>> iDataItr = dataList.iterator();
		Users bulkUser = new Users();
		UserGroup userGroup = null;
		// The requester's organization name decides where the summary file goes, so a missing
		// requester user aborts the import before any row is read.
		String userString = Util.getRequestor().getId();

		User eUser;
		String orgUg = "";
		com.taldetec.ionreporter.mgc.services.model.User mUser;
		String SummerFile = "";

		try {
			User entityUser = userDAO.getUserById(userString);
			mUser = EntityToServiceObject.UserToServiceObjectUser(entityUser);
			orgUg = mUser.getOrganization().getName();
			// Spaces become underscores so the name can serve as a folder name, e.g. "My Lab"
			// becomes "My_Lab".
			orgUg = orgUg.replace(" ", "_");
		} catch (GRDatabaseException e2) {
			LOGGER.error("GRDatabaseException " + e2.getMessage(), e2);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
					null, e2);
		} catch (GREntityNotFoundException e2) {
			LOGGER.error("GREntityNotFoundException " + e2.getMessage(), e2);
			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),
					null, e2);
		}

		// The projects root directory comes from an entry in the server properties file under the
		// version path.
		Properties serverProperties = VersionConstant.fetchConfig(VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH
				+ File.separator + "server" + File.separator + "server.properties");

		// The folder and the file name each call currentTimeMillis, so the two numbers can differ,
		// giving root/My_Lab/<download folder>/<millis>/UserImportSummery_<millis>.csv.
		String sTimestampFolder = Long.toString(System.currentTimeMillis());
		String sSummerFileName = "UserImportSummery_" + System.currentTimeMillis() + ".csv";
		String sSummerFileFolder = serverProperties.getProperty("lifescope.projects") + File.separator
				+ orgUg + File.separator + Constants.IRFileFolderNames.DOWNLOAD.getValue() + File.separator
				+ sTimestampFolder;
		SummerFile = sSummerFileFolder + File.separator + sSummerFileName;
		LOGGER.info("Summary File Name : " + sSummerFileFolder);

		CSVWriter csvwriter = null;
		try {
			File SummerFileDir = new File(sSummerFileFolder);
			// Creates the whole folder chain, since the timestamped folder is new for each import.
			if (!SummerFileDir.exists()) {
				SummerFileDir = new File(sSummerFileFolder);
				SummerFileDir.mkdirs();
			}
			File SummerFile1 = new File(SummerFile);
			// The writer is opened before any row is checked; an IOException here or later is only
			// logged, and the method still returns a result built from the counts.
			csvwriter = new CSVWriter(new FileWriter(SummerFile1));

			// Get Duplicate Email Id
			sDuplicateEmailIds = getDuplicateRecords(dataList);
			// Duplicates are computed over the whole list first, so every row sharing an email is
			// flagged, including the first occurrence.
			while (iDataItr.hasNext()) {
				mDataMap = iDataItr.next();
				eUser = new User();
				Set<Role> roleSet = null;
				Set<String> sRoleSet = new HashSet<String>();
				Set<String> sKeySet = mDataMap.keySet();
				// The summary header takes its column order from the key set of the first row
				// written, and each row's values are later written in that row's own entry-set
				// order, so columns line up only when all rows iterate their keys in the same
				// order.
				aHeader = sKeySet.toArray(new String[0]);
				List<String> lErrorList = new ArrayList<String>();
				for (Iterator<String> iHeaderItr = sKeySet.iterator(); iHeaderItr.hasNext();) {
					// The trimmed key is used both for matching and for the lookup, so a key with
					// surrounding spaces reads as null and is treated as a missing value.
					String sHeader = iHeaderItr.next().trim();
					// For each name field only the first failing check adds a message; the value
					// is stored on the entity even when invalid, because invalid rows are never
					// saved.
					if (Constants.ValidUserCSVHeaders.FIRST_NAME.getValue().equals(sHeader)) {
						/*
						 * First Name
						 */
						if (null == mDataMap.get(sHeader) || mDataMap.get(sHeader).isEmpty()
								|| mDataMap.get(sHeader).equals("")) {
							lErrorList.add("First Name is Empty. Please Mentioned Mandatory Field");
							iErrorCount++;

						} else if (ValidationUtils.isExceedingAllowedMaximumLength(mDataMap.get(sHeader), 256)) {
							lErrorList.add("User's first name should not be more than 256 characters.");
							iErrorCount++;

						} else if (!ValidationUtils.isAlphabetWithAllowedSpChr(mDataMap.get(sHeader))) {
							lErrorList.add("User's First name should not contain Special characters.");
							iErrorCount++;

						}

						eUser.setFirstName(mDataMap.get(sHeader));
					} else if (Constants.ValidUserCSVHeaders.LAST_NAME.getValue().equals(sHeader)) {

						/*
						 * Last Name
						 */

						if (null == mDataMap.get(sHeader) || mDataMap.get(sHeader).isEmpty()
								|| mDataMap.get(sHeader).equals("")) {

							lErrorList.add("Last Name is Empty. Please Mentioned Mandatory Field");
							iErrorCount++;
						} else if (ValidationUtils.isExceedingAllowedMaximumLength(mDataMap.get(sHeader), 256)) {

							lErrorList.add("User's last name should not be more than 256 characters.");
							iErrorCount++;

						} else if (!ValidationUtils.isAlphabetWithAllowedSpChr(mDataMap.get(sHeader))) {

							lErrorList.add(" User's Last name should not contain Special characters.");
							iErrorCount++;

						}

						eUser.setLastName(mDataMap.get(sHeader));
					} else if (Constants.ValidUserCSVHeaders.EMAIL_ID.getValue().equals(sHeader)) {

						/*
						 * Email Id
						 */

						if (sDuplicateEmailIds.contains(mDataMap.get(sHeader))) {

							// A duplicate within the file and an invalid or already used address
							// are checked independently, so one email can add two messages.
							lErrorList.add("Duplicate Email address exist in import data CSV");
							iErrorCount++;

						}

						if (mDataMap.get(sHeader) != null
								&& mDataMap.get(sHeader).toLowerCase()
										.matches("^[\\w\\+\\-\\.]+@([\\w-]+\\.)+[\\w-]{2,}$")) {

							// Only well-formed addresses are checked against the database, through
							// isEmailUnique, which ignores deleted and rejected users.
							if (!isEmailUnique(mDataMap.get(sHeader))) {

								lErrorList.add("Email Address already exist");
								iErrorCount++;
							}
						} else {

							lErrorList.add("Invalid Email Address");
							iErrorCount++;

						}

						eUser.setEmailId(mDataMap.get(sHeader));
						// The email also becomes the user name, which sendUserCreationMail later
						// uses as the recipient for enabled users.
						eUser.setUserName(mDataMap.get(sHeader));

					} else if (Constants.ValidUserCSVHeaders.IMPORT_ROLE.getValue().equals(sHeader)) {
						// Import Role
						if (null != mDataMap.get(sHeader) && mDataMap.get(sHeader).matches("^[0-1]$")) {
							// Each role column accepts only "0" or "1", and anything else,
							// including null, is an error. Import maps to LAB_TECH, Analyze to
							// LAB_TECH plus LAB_DIR, Administrator to ADMIN_ROLE and Report to
							// MED_GEN; the set merges overlaps, so Import and Analyze both at 1
							// give two roles.
							if (mDataMap.get(sHeader).equals("1")) {
								sRoleSet.add(Constants.User_Roles.LAB_TECH.getValue());
							}
						} else {
							lErrorList.add("Invalid Import Role Value");
							iErrorCount++;

						}

					} else if (Constants.ValidUserCSVHeaders.ANALYZE_ROLE.getValue().equals(sHeader)) {

						// Analyze Role
						if (null != mDataMap.get(sHeader) && mDataMap.get(sHeader).matches("^[0-1]$")) {
							if (mDataMap.get(sHeader).equals("1")) {
								sRoleSet.add(Constants.User_Roles.LAB_TECH.getValue());
								sRoleSet.add(Constants.User_Roles.LAB_DIR.getValue());
							}
						} else {
							lErrorList.add("Invalid Analyse Role Value");
							iErrorCount++;

						}

					} else if (Constants.ValidUserCSVHeaders.ADMINISTRATOR_ROLE.getValue().equals(sHeader)) {

						// Administartor Role
						if (null != mDataMap.get(sHeader) && mDataMap.get(sHeader).matches("^[0-1]$")) {
							if (mDataMap.get(sHeader).equals("1")) {
								sRoleSet.add(Constants.User_Roles.ADMIN_ROLE.getValue());
							}
						} else {
							lErrorList.add("Invalid Administartor Role Value");
							iErrorCount++;

						}

					} else if (Constants.ValidUserCSVHeaders.REPORT_ROLE.getValue().equals(sHeader)) {

						// Report Role
						if (null != mDataMap.get(sHeader) && mDataMap.get(sHeader).matches("^[0-1]$")) {
							if (mDataMap.get(sHeader).equals("1")) {
								sRoleSet.add(Constants.User_Roles.MED_GEN.getValue());
							}
						} else {
							lErrorList.add("Invalid Report Role Value");
							iErrorCount++;

						}
					}
				}
				// Case when all roles are 0

				if (sRoleSet.size() == 0) {
					iErrorCount++;
					lErrorList.add("User should have at least one Role");
				}
				// A save is attempted only for rows with no recorded errors; the role-set check
				// repeats the one above.
				if (iErrorCount == 0 && sRoleSet.size() != 0) {
					try {
						// Turns role names into role entities; a database or lookup failure aborts
						// the whole import rather than failing just this row.
						roleSet = roleDAO.getRoles(sRoleSet);
					} catch (GRDatabaseException e) {
						LOGGER.error("Invalid Roleset passed", e);
						throw Util.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);
					} catch (GREntityNotFoundException e) {
						LOGGER.error("Invalid Roleset passed", e);
						throw Util.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), LOGGER, e);
					}

					try {
						// Every imported user joins the requester's organization group, which is
						// also added to the user's owned groups.
						userGroup = userGroupDAO.getOrganizationGroupForUser(Util.getRequestor().getId());
						eUser.setUserGroup(userGroup);
						eUser.getOwnedGroups().add(userGroup);
					} catch (GRDatabaseException e) {

						LOGGER.error("GRDatabaseException  " + e.getMessage(), e);
						throw Util.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);

					} catch (GREntityNotFoundException e) {

						LOGGER.error("GREntityNotFoundException  " + e.getMessage(), e);
						throw Util.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), LOGGER, e);

					}

					// The group's default folder is copied only when one exists;
					// addOrganizationDetails sets the folder again during the save, based on the
					// visibility preference.
					Folder folder = userGroup.getDefaultFolder();
					if (folder != null) {
						eUser.setDefaultFolder(folder);
					}

					eUser.setRoleSet(roleSet);
					// Imported users start enabled, accepted, non-SSO and with an unexpired
					// password; the ENABLED status makes sendUserCreationMail send the creation
					// mail.
					eUser.setPasswordExpired(false);
					eUser.setCreatedOn(new Date());
					eUser.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
					eUser.setAccepted(true);
					eUser.setSsoUser(false);

					// Converted to the service model because save and its validation take that
					// type; a user without an ID takes the create path in saveUser.
					mUser = EntityToServiceObject.UserToServiceObjectUser(eUser);

					// Look up the organization's default version
					try {
						// The version found is not kept; only a failure here matters, and it
						// aborts the import.
						systemPreferenceDAO.getOrganizationDefaultVersion(mUser.getOrganization().getId());
					} catch (GRDatabaseException e) {
						LOGGER.error("GRDatabaseException  " + e.getMessage(), e);
						throw Util.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);

					} catch (GREntityNotFoundException e) {

						LOGGER.error("GREntityNotFoundException  " + e.getMessage(), e);
						throw Util.getErrorCodeException(
								EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), LOGGER, e);

					}

					// Save User to DB
					try {
						// On success the user is collected for the result and the rest of the loop
						// body is skipped, so saved rows never reach the summary file.
						mUser = save(mUser);
						bulkUser.add(mUser);
						continue;
					} catch (ErrorCodeException e) {
						LOGGER.error(e, e);

						// Save failures become row messages of the form "code : message", and the
						// row falls through to the summary file.
						lErrorList.add(e.getErrorCode().getErrorCode() + " : "
								+ Util.getMessage(e.getErrorCode().getErrorCode(), null, null));

					} catch (ValidationException e) {
						// Each validator error becomes its own row message; the joined string is
						// built only for the log.
						Errors errors = e.getErrors();
						String errorMessage = "";
						if (errors != null) {
							List<ObjectError> allErrors = errors.getAllErrors();
							if (allErrors != null && !allErrors.isEmpty()) {
								for (int i = 0; i < allErrors.size(); i++) {
									ObjectError error = allErrors.get(i);
									errorMessage += error.getCode() + " : " + error.getDefaultMessage();
									lErrorList.add(error.getCode() + " : " + error.getDefaultMessage());
									if (i < allErrors.size() - 1) {
										errorMessage += ",";
									}
								}
							}
						}
						LOGGER.error(errorMessage, e);
					}
				}

				// Only rows with errors are written to the summary file
				if (!isWriteHeader) {
					// The header row is written once, taken from the first row that reaches this
					// point.
					csvwriter.writeNext(aHeader);
					isWriteHeader = true;
				}
				// One extra cell holds the errors: a row with cells a and b and errors x and y is
				// written as a, b, "x;y".
				String[] values = new String[mDataMap.size() + 1];
				String errorData = "";
				int index = 0;
				for (int i = 0; i < lErrorList.size(); i++) {
					errorData += lErrorList.get(i);
					if (i != lErrorList.size() - 1) {
						errorData += ";";
					}
				}

				for (Map.Entry<String, String> mapEntry : mDataMap.entrySet()) {
					values[index] = mapEntry.getValue();
					index++;
				}
				values[index++] = errorData;
				csvwriter.writeNext(values);

				// Reset here because the counter builds up over the whole row; saved rows leave it
				// at zero through the continue above.
				iErrorCount = 0;

				errorCount++;
			}
		} catch (IOException e) {
			// A write error ends the loop early; rows not yet processed are neither saved nor
			// counted.
			LOGGER.error("IOException :", e);
		} finally {
			try {
				if (csvwriter != null) {
					// Closing flushes the summary rows to disk before the file lengths are read
					// below.
					csvwriter.close();
				}
			} catch (IOException e) {
				LOGGER.error("IOException :", e);
			}
		}
		BatchUserErrorFileImpl batchUserErrorFile = new BatchUserErrorFileImpl();
		// Every row failed, which includes an empty input where both counts are 0: only the
		// summary file is returned.
		if (dataList.size() == errorCount) {
			File fsSummerFile = new File(SummerFile);
			batchUserErrorFile.setId(SummerFile);
			batchUserErrorFile.setLength(fsSummerFile.length());
			batchUserErrorFile.setMediaType(MediaType.TEXT_CSV);
			batchUserErrorFile.setName(SummerFile);
			batchUsers.setErrorFile(batchUserErrorFile);
		} else if (errorCount == 0) {
			// No row failed: only the imported users are returned; the file details are filled in
			// but not attached.
			File fsSummerFile = new File(SummerFile);
			batchUserErrorFile.setId(SummerFile);
			batchUserErrorFile.setLength(fsSummerFile.length());
			batchUserErrorFile.setMediaType(MediaType.TEXT_CSV);
			batchUserErrorFile.setName(SummerFile);
			batchUsers.setImported(bulkUser);
		} else if (errorCount > 0) {
			// Some rows failed: both the summary file and the imported users are returned.
			File fsSummerFile = new File(SummerFile);
			batchUserErrorFile.setId(SummerFile);
			batchUserErrorFile.setLength(fsSummerFile.length());
			batchUserErrorFile.setMediaType(MediaType.TEXT_CSV);
			batchUserErrorFile.setName(SummerFile);
			batchUsers.setErrorFile(batchUserErrorFile);
			batchUsers.setImported(bulkUser);
		}
		return batchUsers;

	}

	/**
	 * Saves with the own-account edit check enforced; declared to run in its own new transaction.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public com.taldetec.ionreporter.mgc.services.model.User save(com.taldetec.ionreporter.mgc.services.model.User user) {
		return saveUser(user, false);
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public com.taldetec.ionreporter.mgc.services.model.User save(com.taldetec.ionreporter.mgc.services.model.User user,
			boolean ssoUserSync) {
		// The SSO path, which skips the own-account edit check, is taken only when the flag is set
		// and the user's SSO field is not null.
		if (ssoUserSync == false || user.getSsoUser() == null) {
			return saveUser(user, false);
		} else {
			return saveUser(user, true);
		}
	}

	private com.taldetec.ionreporter.mgc.services.model.User saveUser(com.taldetec.ionreporter.mgc.services.model.User user, boolean ssoUserSync) {
		// Validate User
		validate(user);
		User entityUser = null;
		boolean newUser = true;
		// An ID means update, and the requester may not edit their own account except during SSO
		// synchronisation.
		if (user.getId() != null) {
			// User is being updated
			try {
				AuthenticatedUser authenticatedUser = Util.getRequestor();
				if (ssoUserSync == false) {
					if (authenticatedUser.getId().equalsIgnoreCase(user.getId())) {
						LOGGER.error("You Can not edit your own account.");
						throw Util.getErrorCodeException(
								EConstant.UserErrorCodeExcpetion.USER_CANNOT_EDIT.getValue(), LOGGER, null);
					}
				}
				// A missing user is reported as USER_NOTFOUND rather than as a generic entity
				// error.
				entityUser = userDAO.getUserById(user.getId());
				newUser = false;
			} catch (GRDatabaseException e) {
				LOGGER.error(
						"Failed to get user with grdbexception " + e.getMessage(), e);
				throw Util.getErrorCodeException(
						EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), LOGGER, e);
			} catch (GREntityNotFoundException e) {
				LOGGER.error(
						"Failed to get user with entity not found exception " + e.getMessage(), e);
				throw Util.getErrorCodeException(
						EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), LOGGER, e);
			}
		}

		// Reset failed attempts and login failed date, only if user was
		// locked before getting updated to ENABLED state
		if ((null != entityUser)
				&& Constants.GenericPublishStatus.LOCKED.getValue()
						.equalsIgnoreCase(entityUser.getStatus())) {
			// Only an existing user moving from LOCKED to ENABLED gets the failed-attempt count
			// and failure date cleared, on the loaded entity that the next step merges the service
			// object into.
			if (UserState.ENABLED.equals(user.getState())) {
				entityUser.setFailedAttempts(0);
				entityUser.setLoginFailedDate(null);
			}
		}

		// Merges the service object with the loaded entity, which is still null for a new user.
		entityUser = ServiceObjectToEntity.ServiceObjectUserToUser(user, entityUser);

		if (user.getId() == null) { // Set default password
			// New users get a random UUID as password; the creation mail carries the activation
			// link.
			entityUser.setPassword(UUID.randomUUID().toString());
		}

		try {
			// Organization, group and default folder are set on the entity before it is saved.
			addOrganizationDetails(entityUser, user);

			if (user.getId() == null) { // Set User Active Versions
				setUserActiveVersions(entityUser);
			}

			// Any exception from the organization lookup through the role check below becomes
			// USER_CREATE_ERROR.
			userDAO.saveOrUpdate(entityUser);

			// Generate an authentication token for the saved user
			String token = userDAO.generateAuthenticationToken(entityUser);
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("========================IRU Token is set for userId : "
						+ entityUser.getId());
			}
			// Deleting analysis once user's access is removed from
			// 'Analyze' role
			Set<Role> roles = entityUser.getRoleSet();
			// An existing user left without LAB_DIR, the role the Analyze column grants, has their
			// analyses unshared through the analysis helper; new users are skipped.
			boolean isAnalyzedRole = false;
			for (Role role : roles) {
				if (role.getRoleName().equalsIgnoreCase(Constants.User_Roles.LAB_DIR.getValue())) {
					isAnalyzedRole = true;
				}
			}
			if (!isAnalyzedRole && !newUser) {
				analysisServiceHelper.unsharedAnalysises(entityUser.getId());
			}

		} catch (Exception ex) {
			throw Util.getErrorCodeException(
					EConstant.UserErrorCodeExcpetion.USER_CREATE_ERROR.getValue(), LOGGER, ex);
		}

		// Send creation mail
		if (user.getId() == null) {
			// Sent only for new users and after the save, so the entity already has the ID used in
			// the activation link; the service object gets its ID only afterwards, which keeps the
			// null-ID check meaning "new".
			sendUserCreationMail(entityUser);
		}
		user.setId(entityUser.getId());
		return user;
	}

	/**
	 * Loads the currently active versions when a new user is created; they are
	 * not assigned to the user.
	 * 
	 */
	private void setUserActiveVersions(User user) throws HibernateException, GRDatabaseException {
		Set<Version> versions = null;
		List<Version> versionLI = versionDAO.getActiveVersion();
		if (versionLI != null && !versionLI.isEmpty()) {
			versions = new HashSet<Version>(versionLI);
		}
	}

	public void validate(com.taldetec.ionreporter.mgc.services.model.User user)
			throws ValidationException {
		// Runs the injected UserValidator through a Spring binding result; any error aborts with a
		// ValidationException carrying the user and all errors.
		BeanPropertyBindingResult result = new BeanPropertyBindingResult(user, "User");
		org.springframework.validation.ValidationUtils.invokeValidator(userValidator, user, result);
		if (result.hasErrors()) {
			throw new ValidationException(user, result);
		}
	}

	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void addOrganizationDetails(User entityUser,
			com.taldetec.ionreporter.mgc.services.model.User user) throws GRDatabaseException,
			GREntityNotFoundException {
		// Without an organization on the service object, the requester's organization is used
		// instead.
		String orgId = "";
		if (user.getOrganization() == null) {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("========= ORGANIZATION IN USER IS NULL=============");
			}
			AuthenticatedUser authenticatedUser = Util.getRequestor();
			User loggedInUser = userDAO.getUserById(authenticatedUser.getId());
			orgId = loggedInUser.getOrganizationId();
		} else {
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("========= ORGANIZATION IN USER =============");
			}
			orgId = user.getOrganization().getId();
		}
		UserGroup userGroup = userGroupDAOR.getGroupById(orgId);
		// When the resolved group is itself an organization, its ID is the organization ID;
		// otherwise the DAO finds the organization above the group. A null flag counts as not an
		// organization.
		if (null != userGroup.getIsOrganization() && userGroup.getIsOrganization()) {
			entityUser.setOrganizationId(userGroup.getId());
		} else {
			UserGroup organization = userGroupDAOR.getOrganizationGroupForUserGroup(userGroup
					.getId());
			entityUser.setOrganizationId(organization.getId());
		}
		// The user joins the resolved group, whether it is an organization or a sub-group.
		entityUser.setUserGroup(userGroup);

		// A private user keeps an existing personal folder; a new one, named from the first name,
		// an underscore and the current date text, is created in the group when the user has no
		// folder or still shares the group's default. Other visibilities use the group default.
		if (user.getVisibilityPreference().equals(Visibility.PRIVATE)) {
			Folder defaultFolder = entityUser.getDefaultFolder();
			if (defaultFolder == null
					|| defaultFolder.getId().equals(userGroup.getDefaultFolder().getId())) {
				String folderName = user.getFirstName() + "_" + new Date().toString();
				Folder folder = new Folder(folderName, userGroup.getId());
				folderDAO.saveOrUpdate(folder);
				entityUser.setDefaultFolder(folder);
			}
		} else {
			entityUser.setDefaultFolder(userGroup.getDefaultFolder());
		}
	}

	public void sendUserCreationMail(User entityUser) {
		// This placeholder goes into the activation link when no request is available.
		String applicationURL = "defaultURL";
		if (request != null) {
			applicationURL = Util.getApplicationUrl(request);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int expiryTime = 0;
		StringBuilder messageBody = new StringBuilder();
		String messageSubject = "";
		try {
			// Expiry hours come from a message property; any failure, such as a missing or
			// non-numeric value, falls back to 720 hours.
			expiryTime = Integer.parseInt(Util.getMessage(
					"user.creation.mail.set.password.expiry.time.in.hours", null, null));
		} catch (Exception e) {
			// default is 720 hours (30 days)
			expiryTime = 720;
		}
		// With 720 hours the link expires 30 days from now, and the mail body reports expiryTime /
		// 24, which is 30.
		calendar.add(Calendar.HOUR_OF_DAY, expiryTime);
		Date time = calendar.getTime();
		// Send Mail for User Creation
		String encodedEncryptedString = EncryptDecryptUtil.encryptString(entityUser.getId() + "_"
				+ time.getTime());
		LOGGER.info("Encoded Encrypted activation string generated for userId : " + entityUser.getId());
		// The encrypted token combines the user ID with the expiry time in milliseconds and is
		// appended to the application URL under the activation path.
		encodedEncryptedString = applicationURL + "user/activate/" + encodedEncryptedString;

		// Rejected users get a rejection mail and enabled users the creation mail; any other
		// status sends nothing.
		if (entityUser.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.REJECTED.getValue())) {
			UserGroup userGroup = null;
			try {
				// A failed group lookup is only logged; the mail is still sent, with an empty
				// group name and no BCC recipients.
				userGroup = userGroupDAO.getGroupById(entityUser.getOrganizationId());
			} catch (GRDatabaseException e) {
				LOGGER.error(e, e);
			} catch (GREntityNotFoundException e) {
				LOGGER.error(e, e);
			}

			List<String> toList = new ArrayList<String>();
			if (userGroup != null) {
				Set<User> owners = userGroup.getOwners();
				if (owners != null && owners.size() > 0) {
					for (User owner : owners) {
						// Every owner is copied as BCC except the rejected user, compared by owner
						// email against the user name.
						if (!owner.getEmailId().equalsIgnoreCase(entityUser.getUserName())) {
							toList.add(owner.getEmailId());
						}
					}
				}
			}

			// Mail to be sent as BCC to owners
			String bccIds = null;
			if (!toList.isEmpty()) {
				// Joined with commas by getListAsString; with no other owners, bccIds stays null.
				bccIds = getListAsString(toList);
			}

			messageSubject = Util.getMessage("admin.user.rejection.mail.subject",
					new Object[]{userGroup != null ? userGroup.getGroupName() : ""}, null);
			messageBody.append(Util.getMessage(
					"admin.user.rejection.mail.body",
					new Object[]{entityUser.getFirstName() + " " + entityUser.getLastName(),
							userGroup != null ? userGroup.getGroupName() : ""}, null));

			messageBody.append("<br><br>" + Util.getMessage("generic.mail.contact", null, null));
			messageBody.append("<br><br>" + Util.getMessage("generic.mail.thankyou", null, null));
			LOGGER.info("User Rejection mail : " + messageBody);
			utilWrapper.sendEmail(null, entityUser.getEmailId(), null, bccIds, messageSubject,
					messageBody.toString());
		} else if (entityUser.getStatus().equalsIgnoreCase(Constants.GenericPublishStatus.ENABLED.getValue())) {

			messageSubject = Util.getMessage("admin.user.creation.mail.subject",
					new Object[]{entityUser.getFirstName() + " " + entityUser.getLastName()}, null);

			// The activation URL fills two placeholders, and the expiry is given in whole days.
			messageBody.append(Util.getMessage(
					"admin.user.creation.mail.body",
					new Object[]{entityUser.getFirstName() + " " + entityUser.getLastName(),
							entityUser.getUserGroup().getGroupName(), expiryTime / 24,
							encodedEncryptedString, encodedEncryptedString}, null));
			messageBody.append("<br><br>" + Util.getMessage("generic.mail.contact", null, null));
			messageBody.append("<br><br>" + Util.getMessage("generic.mail.thankyou", null, null));
			LOGGER.info("User Creation mail : " + messageSubject);
			// Addressed to the user name, which for CSV imports equals the email.
			utilWrapper.sendEmail(null, entityUser.getUserName(), null, null, messageSubject,
					messageBody.toString());
		}
	}

	public boolean isEmailUnique(String emailId) {
		List<User> entityUserList = null;
		try {
			entityUserList = getUsersByEmailId(emailId);
		} catch (GRDatabaseException e) {
			LOGGER.error("Error encountered while checking existance of email", e);
			// A database error reports the email as taken, so the caller records an error instead
			// of attempting a save.
			return false;
		}
		// Unique means no user outside the DELETED and REJECTED statuses has this address, as
		// filtered by getUsersByEmailId.
		return (null == entityUserList) || entityUserList.isEmpty() ? true : false;
	}

	private static String getListAsString(List<String> list) {
		String listAsString = "";
		if (null != list && list.size() > 0) {
			for (String s : list) {
				// Prefixing each item with a comma and dropping the first character turns
				// ["a","b"] into ",a,b" and then "a,b"; a null or empty list gives "".
				listAsString += ("," + s);
			}
			listAsString = listAsString.substring(1, listAsString.length());
		}
		return listAsString;
	}

	public static Set<String> getDuplicateRecords(List<Map<String, String>> dataList) {
		List<String> emailIds = new ArrayList<String>();
		Iterator<Map<String, String>> itrEmail = dataList.iterator();
		while (itrEmail.hasNext()) {
			Map<String, String> dataMap = itrEmail.next();
			// Rows without the email column contribute null, so two such rows make null a
			// duplicate.
			emailIds.add(dataMap.get(Constants.ValidUserCSVHeaders.EMAIL_ID.getValue()));
		}
		Set<String> dupRec = new HashSet<String>();
		Set<String> set = new HashSet<String>();

		// A value seen a second time goes into the duplicate set, so [a, b, a, a] gives {a}. The
		// comparison is exact, so addresses that differ only in case are not duplicates.
		for (int i = 0; i < emailIds.size(); i++) {
			if (set.contains(emailIds.get(i))) {
				dupRec.add(emailIds.get(i));
			} else {
				set.add(emailIds.get(i));
			}
		}
		return dupRec;
	}

	public Criteria convertToHibCriteria(UserCriteria userCriteria) throws GREntityNotFoundException,
			GRDatabaseException {
		Criteria crit = userDAO.getCurrentSession()
				.createCriteria(User.class);
		Boolean owner = userCriteria.getOwner();
		Set<com.taldetec.ionreporter.mgc.services.model.Role> roles = userCriteria.getRoles();

		User loggedInUser = userDAO.getUserById(Util.getRequestor().getId());
		// Results are limited to the requester's organization and exclude DELETED and REJECTED
		// users.
		crit.add(Restrictions.eq("organizationId", loggedInUser.getOrganizationId()));

		List<String> neStatus = new ArrayList<String>();
		neStatus.add(Constants.GenericPublishStatus.DELETED.getValue());
		neStatus.add(Constants.GenericPublishStatus.REJECTED.getValue());
		crit.add(Restrictions.not(Restrictions.in("status", neStatus)));

		// If owner is specified, only return users that own at least one group
		if (owner != null) {
			// Only the presence of the owner flag matters, not its value; the alias join keeps
			// just users with at least one owned group.
			crit.createAlias("ownedGroups", "ownedGroups");
			crit.add(Restrictions.isNotNull("ownedGroups.id"));
		}
		// If role is specified as search criteria, then search for users based
		// on roles
		if (roles != null && !roles.isEmpty()) {
			crit.createAlias("roleSet", "roleSet");
			// Service-model roles are mapped to entity role names, and a user matches when any of
			// their roles is in the set.
			crit.add(Restrictions.in("roleSet.roleName", getRoleNames(roles)));
		}

		// Returned without being run, bound to the DAO's current session.
		return crit;
	}

	private Set<String> getRoleNames(Set<com.taldetec.ionreporter.mgc.services.model.Role> roles) {
		Set<String> roleNames = new HashSet<String>();
		for (com.taldetec.ionreporter.mgc.services.model.Role role : roles) {
			// Each model role goes through Util's name conversion, and duplicate names collapse in
			// the set.
			roleNames.add(Util.convertModelRoleNameToEntityRoleName(role));
		}
		return roleNames;
	}

	/**
	 * Get user by username.
	 * 
	 * 
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public com.taldetec.ionreporter.mgc.services.model.User getUserByUsername(String username) {

		User user = null;
		com.taldetec.ionreporter.mgc.services.model.User usr = null;
		try {
			// Not-found and database errors are only logged, so null means either that no such
			// user exists or that the lookup failed.
			user = userDAO.getUser(username);
			if (user != null) {
				usr = EntityToServiceObject.UserToServiceObjectUser(user);
			}
		} catch (GREntityNotFoundException e) {
			LOGGER.error("GREntityNotFoundException " + e.getMessage(), e);

		} catch (GRDatabaseException e) {
			LOGGER.error("GRDatabaseException " + e.getMessage(), e);
		}

		return usr;
	}
}
