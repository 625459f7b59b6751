/*
 * Backs the new-account flow. getCountries reads a country CSV whose path comes from the version
 * root and two MGC properties, returning one Country per data row. requestAccount validates the
 * request, decides whether the organization name is free, and for CREATE requests with a free name
 * creates the organization, its admin user and demo sample data, then sends a welcome email. A
 * DataIntegrityViolationException while creating the organization or the admin is taken as
 * "organization already exists": the helper sends an already-exists mail and the request is
 * returned early. Other failures become error-code exceptions built by Util, and getDefaultCountry
 * returns a fixed country.
 */
package com.taldetec.ionreporter.services.impl;

import au.com.bytecode.opencsv.CSVReader;

import com.taldetec.ionreporter.mgc.services.NewAccountService;
import com.taldetec.ionreporter.mgc.services.exceptions.OrganizationNotUniqueException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.Country;
import com.taldetec.ionreporter.mgc.services.model.NewAccountRequest;
import com.taldetec.ionreporter.services.helpers.NewAccountServiceHelper;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.NonUniqueResultException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;

@Service("newAccountService") public class NewAccountServiceImpl implements NewAccountService {
	private static Logger logger = Logger.getLogger(NewAccountServiceImpl.class);	 
	@Autowired private UserGroupDAO userGroupDAO;
	
	@Autowired private NewAccountServiceHelper newAccountServiceHelper;

	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public List<Country> getCountries() {
		logger.info("getCountries() execution started");
		String[] row = null;
		List<Country> countryList = new ArrayList<Country>();
		//Parse csv file and set country object values to country list and return entire country list
		CSVReader csvReader = null;
		List content = null;
		try {
			// The path is the version root, the "server" property and the "Countries" property
			// joined with File.separator, for example root/S/C.csv when the properties are S and
			// C.csv.
			String csvFile = VersionConstant.IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator + Util.getMGCProperties().getProperty("server")+File.separator+Util.getMGCProperties().getProperty("Countries");			
			// Comma separator, double-quote quoting, and the last argument skips one leading line,
			// so a header row is never turned into a Country.
			csvReader = new CSVReader(new FileReader(csvFile), ',','"', 1);
			//read all the values from the csv file
		    content = csvReader.readAll();
		    logger.info("CSV file parsed");
		    // Each row needs at least two columns: column 0 becomes the name and column 1 the
		    // display string, and any further columns are ignored.
		    for (Object object : content) {
		    	Country country = new Country();
		    	row = (String[]) object; 	
		    	//row[0] contains Country Name 
		    	//row[1] contains Country Display String
		    	country.setName(row[0]);
		    	country.setDisplayString(row[1]);
		    	countryList.add(country);
		    }
		    //close the csv reader object
		    csvReader.close();
		} catch(IOException e) {
			logger.error("IOException " + e.getMessage(), e);
			// Any failure to open or read the file is logged and rethrown as an error-code
			// exception built by Util.
			throw Util.getErrorCodeException("30012",logger,e);
		} finally {
			// Closes the reader on every exit path; a failing close here is only logged, so it
			// cannot replace an exception already thrown from the try block.
			if (csvReader != null) {
				try {
					csvReader.close();
				} catch (IOException e) {
					logger.error("IOException " + e.getMessage(), e);
				}
			}
		}
		logger.info("getCountries() execution ended");
		return countryList;
	}
	
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public NewAccountRequest requestAccount(NewAccountRequest request) {
		logger.info("requestAccount() started");

		//Validate the new account request
		try {
			newAccountServiceHelper.validate(request, "request");
		} catch(ValidationException e) {
			// Joins each error as "code : message" with commas between them, for example "E1 :
			// bad,E2 : missing"; the message stays empty when there are no Errors or the list is
			// empty.
			String errorMessage = "";
			Errors errors = e.getErrors();
			if (errors != null) {
				List<ObjectError> allErrors = errors.getAllErrors();
				if (allErrors != null && allErrors.isEmpty() == false) {
					for (int i = 0; i < allErrors.size(); i++) {
						ObjectError error = allErrors.get(i);
						errorMessage += error.getCode() + " : " + error.getDefaultMessage();
						if (i < allErrors.size() - 1)
							errorMessage += ",";
					}
				}
			}
			logger.error(errorMessage, e);

			// SSO users get the validation exception itself
			if (request.isSsoUser() != null  &&  request.isSsoUser().getSsoUserId() != null)
				throw e;
			else
				throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_CREATE_ERROR.getValue(),logger,e);
		}
		//Retrieve userGroup by given organization name
		boolean isOrgUnique = false;

		// Starting with non-null objects gives the helper calls below real targets even when the
		// lookup fails.
		UserGroup userGroup = new UserGroup();
		User user = new User();		
		try {
			// Null or GREntityNotFoundException marks the name as free; a NonUniqueResultException
			// or any other exception marks it as taken.
			userGroup = userGroupDAO.getUserGroup(request.getOrganizationName());
			if (userGroup == null) {
				userGroup = new UserGroup();
				isOrgUnique = true;
			}
		} catch (GREntityNotFoundException e) {
			isOrgUnique = true;
		} catch (NonUniqueResultException e) {
			isOrgUnique = false;
		} catch (Exception e) {
			isOrgUnique = false;
		}

		//Check organization availability
		// Only do this if it's a create type of request
		if (isOrgUnique && request.getType().equals(NewAccountRequest.NewAccountRequestType.CREATE)) {
			boolean doesOrganizationAlreadyExists = false;
			// The helper fills the new group from the request, and its boolean decides whether the
			// organization is created here.
			doesOrganizationAlreadyExists = newAccountServiceHelper.populateUserGroup(userGroup, request);
			if (doesOrganizationAlreadyExists == true) {
				//Create organization					
				try {
					logger.info("requestAccount() create org start" +userGroup.getGroupName());
					newAccountServiceHelper.createOrganization(userGroup);
				} catch (DataIntegrityViolationException e) {//fails if organization already exist
					try {
						newAccountServiceHelper.populateUserInfo(isOrgUnique, request, user, userGroup);
						newAccountServiceHelper.OrganizationAlreadyExistsMail(user,userGroup);
						return request;
					} catch (GRDatabaseException e1) {
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger,e1);
					} catch (GREntityNotFoundException e1) {
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),logger,e1);
					}
				}  catch (Exception e) {
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),
							logger, e);
				} 
			}
		
			// This repeats the enclosing condition with the same unchanged values, so it always
			// holds here, and admin creation runs whether or not the organization was created
			// above.
			if (isOrgUnique && request.getType().equals(NewAccountRequest.NewAccountRequestType.CREATE)){
				try {
					newAccountServiceHelper.createAdminForOrg(isOrgUnique, request, user, userGroup);
				} catch (DataIntegrityViolationException e) {//fails if organization already exist
					try {
						logger.info("createAdminForOrg DataIntegrityViolationException start===");
						newAccountServiceHelper.populateUserInfo(isOrgUnique, request, user, userGroup);
						newAccountServiceHelper.OrganizationAlreadyExistsMail(user,userGroup);
						return request;
					} catch (GRDatabaseException e1) {
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger,e1);
					} catch (GREntityNotFoundException e1) {
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),logger,e1);
					}
				} catch (GRDatabaseException e) {
					logger.error("GRDatabaseException " + e.getMessage(), e);
					// If creating the admin fails, the group is marked DELETED and deleted before
					// the error is thrown; the inner catch reports a failing delete with the
					// database error code instead of the original one.
					userGroup.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
					try {
						userGroupDAO.delete(userGroup);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger,e);				
					} catch (GRDatabaseException e1) {
						logger.error("GRDatabaseException " + e1.getMessage(), e1);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger,e1);
					}				
				} catch (GREntityNotFoundException e) {
					logger.error("GREntityNotFoundException " + e.getMessage(), e);
					userGroup.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
					try {
						userGroupDAO.delete(userGroup);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),logger,e);				
					} catch (GRDatabaseException e1) {
						logger.error("GRDatabaseException " + e1.getMessage(), e1);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger,e1);
					}
				}  catch (Exception e) {
					logger.error("Exception " + e.getMessage(), e);
					userGroup.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
					try {
						userGroupDAO.delete(userGroup);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),logger,e);							
					} catch (GRDatabaseException e1) {
						logger.error("GRDatabaseException " + e1.getMessage(), e1);
						throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger,e1);
					}				
				} 
				try{
					
					// Runs only after the admin was created, and uses both the user and the group
					// that the earlier steps filled in.
					newAccountServiceHelper.importDemoSampleForOrg(user,userGroup);
				} catch (GRDatabaseException e) {
					logger.error("GRDatabaseException " + e.getMessage(), e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),logger,e);
				}  catch (GREntityNotFoundException e) {
					logger.error("Exception " + e.getMessage(), e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(),logger,e);
				} catch (Exception e) {
					logger.error("Exception " + e.getMessage(), e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),logger, e);	
				}
				try {
					// The user info is filled in before the welcome email, which is sent to that
					// user; a failure in either step is reported as FATAL_ERROR.
					newAccountServiceHelper.populateUserInfo(isOrgUnique, request, user, userGroup);
					newAccountServiceHelper.sendWelcomeEmail(user,userGroup);
				} catch (Exception e) {
					logger.error("Exception " + e.getMessage(), e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(),logger, e);			
				}
			}
		}
		// Organization name already taken for an SSO user
		if (!isOrgUnique  &&  request.getType().equals(NewAccountRequest.NewAccountRequestType.CREATE)  &&  request.isSsoUser() != null  &&  request.isSsoUser().getSsoUserId() != null)
				throw new OrganizationNotUniqueException();

		logger.info("requestAccount() execution ended");		
		// Every path that does not throw returns the same request object that was passed in.
		return request;
	}
	
	/**
	 * Builds a new Country on each call, with the same fixed string as both name and display
	 * string.
	 */
	public Country getDefaultCountry(){
		Country country = new Country();
		
		country.setDisplayString("United States");
		country.setName("United States"); 	
		
		return country;
	}
}
