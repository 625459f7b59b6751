/*
 * Links and unlinks an organization's E1 payment credentials and reads or writes its payment
 * preferences. Each method finds the organization through the requesting user from
 * Util.getRequestor and the user DAO. linkPaymentAccount validates the credentials and rejects a
 * pair already stored for this or another organization. It then authenticates them remotely,
 * stores them with an encrypted password and asks the wrapper API to create the organization with
 * the default quota. unlinkPaymentAccount marks the stored credential deleted and resets usage,
 * and isPaymentAccountLinked reports whether a credential exists; all three require E1 to be
 * enabled in ComergentUtil.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.comergent.service.ComergentUtil;
import com.taldetec.comergent.service.WrapperRestApi;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.ServiceObjectToEntity;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.LtCredentialsValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.PaymentPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.PaymentPreference;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.pelrotra.iontorrent.ionreporter.payment.services.PaymentPreferencesService;
import com.pelrotra.iontorrent.ionreporter.payment.services.exceptions.InvalidPaymentCredentialsException;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PaymentPreferences;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;

@Service("paymentPreferenceService")
public class PaymentPreferencesServiceImpl implements PaymentPreferencesService {

	private static Logger logger = Logger.getLogger(PaymentPreferencesServiceImpl.class);
	
	@Autowired
	private PaymentPreferenceDAO paymentPreferenceDAO;
	
	@Autowired
	private UserDAO userDAO;
	
	@Autowired
	private UserGroupDAO userGroupDAO;
	
	@Autowired
	private LTCredentialDAO ltCredentialDAO;
	
	@Autowired
	private LtCredentialsValidator ltCredValidator;
	
	@Autowired
    private ComergentUtil comergentUtil;
	
	@Autowired
    private WrapperRestApi wrapperRestApi;

	/**
	 * Validate and authenticate Life Tech credentials, store them with the encrypted password
	 * for the requestor's organization and set up the organization's default storage quota.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void linkPaymentAccount(UsernamePasswordCredentials credentials) {
		// Validation runs before the try, so malformed credentials are rejected with a
		// ValidationException before any lookup or remote call, and the catch blocks below never
		// re-code that exception.
		BeanPropertyBindingResult errors = new BeanPropertyBindingResult(credentials, "ltUsername,ltPassword");
        ltCredValidator.validate(credentials, errors);
        if (errors.hasErrors()) {
            throw new ValidationException(credentials, errors);
        }
        // Declared outside the try so the catch blocks can log it; it is still null in their
        // messages if the failure happens before the user is loaded.
        String organizationId = null;
        boolean isE1Enabled = comergentUtil.isE1Enabled();
        // Set only just before the cross-organization rejection; the generic catch reads it so
        // that rejection keeps the already-linked code if it lands there.
        boolean isCredAlreadyLinked = false;
        try {
            if (isE1Enabled) {
                String userid = Util.getRequestor().getId();
                String ltUserName = credentials.getUsername();
                String ltPassword = credentials.getPassword();
                User user = userDAO.getUserById(userid);
                organizationId = user.getOrganizationId();
                UserGroup userGroup = userGroupDAO.getGroupById(organizationId);
                // Matches username, password and this organization together; the
                // IllegalStateException is caught by the generic handler below and reaches callers
                // coded as FATAL_ERROR.
                if (ltCredentialDAO.exists(ltUserName,ltPassword, organizationId)) {
                	logger.error("E1 user " + ltUserName + " is already linked with Organisation "+user.getOrganizationId());
                	throw new IllegalStateException(ltUserName+" is already linked");
           		}
                // A match for the pair in any organization is rejected with the
                // LTCREDENTIALS_ALREADY_LINKED code; the flag is set first so that code survives
                // if the exception falls into the generic catch.
                if (ltCredentialDAO.existsAcrossOrganizations(ltUserName,ltPassword)) {
                	isCredAlreadyLinked = true;
                	logger.error("E1 user " + ltUserName + " is already linked with some other oganization ");
                	throw Util.getErrorCodeException(EConstant.LtCredentialsExcpetion.LTCREDENTIALS_ALREADY_LINKED.getValue(), logger, new Exception(ltUserName+" is already linked with some other oganization"));
                }
                //authenticate E1 credentials
                WrapperRestApi.authenticateLtCredentials(ltUserName, ltPassword);
                // The credential is built only after remote authentication has returned, so
                // credentials it rejects are never stored; the password is encrypted with
                // EncryptDecryptUtil before being kept.
                LTCredential ltCredentialObj = new LTCredential();
                ltCredentialObj.setOrganizationId(organizationId);
                ltCredentialObj.setCreatedBy(user.getId());
                ltCredentialObj.setLtUserName(ltUserName);
                ltCredentialObj.setLtPassword(EncryptDecryptUtil.encryptString(ltPassword));
                ltCredentialObj.setCreatedOn(new Date());
                ltCredentialDAO.saveLTCredential(ltCredentialObj);
                // Flushing sends the insert to the database now, so a database failure on it is
                // raised before the remote organization and quota are created rather than at
                // commit.
                ltCredentialDAO.flush();
                logger.info("Flushed Lt Dao");
                // The default quota comes from ComergentUtil as a string of bytes and is passed on
                // unparsed, together with the group name of the requester's organization.
                String defaultQuotaInBytes = comergentUtil.getDefaultQuota();
                logger.info("Calling wrapper on board  API with arguments Ltusername:" + ltUserName + " quota :" + defaultQuotaInBytes
                + " orgName :" + userGroup.getGroupName() );
                wrapperRestApi.createOrganizationAndFreeStorageQuota(ltUserName, defaultQuotaInBytes, userGroup.getGroupName());
                logger.info("Payment account linked for organization :"+organizationId+" and ltUsername :"+ltUserName+" with default Organization quota (bytes) :"+defaultQuotaInBytes);
                
            } else {
            	// This throw is inside the try, so callers receive the disabled-commercialization
            	// case through the generic catch as FATAL_ERROR.
            	logger.error("Commercialization is disabled...isE1Enabled = " + isE1Enabled);
                throw new IllegalStateException("Commercialization is not supported. Please contact system adminitrator");
            }
            
        } catch (GRDatabaseException e) {
            // Database failures map to the GRDATABASE_EXCEPTION code.
            logger.error("GRDatabaseException occured while linking account for organization " + organizationId + " " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
            
        } catch (GREntityNotFoundException e) {
        	// A missing user or group maps to the USER_NOTFOUND code.
        	logger.error("GREntityNotFoundException occured while linking account for organization " + organizationId + " " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
            
        } catch (InvalidPaymentCredentialsException e) {
        	// Credential-rejection errors pass through unchanged, so callers can tell bad E1
        	// credentials apart from system failures.
        	logger.error("InvalidPaymentCredentialsException occured while linking account for organization " + organizationId + " " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
        	// Every other failure lands here, including both IllegalStateExceptions above; if the
        	// cross-organization flag was set, it is re-raised with the already-linked code.
        	logger.info("are cred already linked?"+isCredAlreadyLinked);
        	if (isCredAlreadyLinked)
        	{
        		logger.error("Exception occured while linking account for organization " + organizationId + " "
        				+ " creadentials already linked");
        		throw Util.getErrorCodeException(EConstant.LtCredentialsExcpetion.LTCREDENTIALS_ALREADY_LINKED.getValue(), logger, new Exception(" Creds  already linked with some other oganization"));
        	}else
            logger.error("Exception occured while linking account for organization " + organizationId + " " + e.getMessage(), e);
            // Reached only when the flag is false, because the already-linked branch throws first.
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
	
	}

	/**
	 * Unlinking keeps the credential row and marks it DELETED with who and when, then hands the
	 * first usage figure from the wrapper API to resetOrganizationUsageToEZ. Unlike linking, the
	 * disabled check sits outside the try, so its IllegalStateException reaches the caller
	 * unchanged.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void unlinkPaymentAccount() {
		boolean isE1Enabled = comergentUtil.isE1Enabled();
        if (isE1Enabled) {
        	String userid = Util.getRequestor().getId();

        	try {
        	// Usage is read before anything is changed; element 0 is the value passed to the
        	// reset, so an empty list throws there and is reported as FATAL_ERROR.
        	List<Long> dataUsageAndQuota = wrapperRestApi.getOrgDataUsageAndQuotaByUser(userid);
        	User user = userDAO.getUserById(userid);
        	String organizationId = user.getOrganizationId();
        	UserGroup organization = userGroupDAO.getGroupById(organizationId);
        	String organizationName = organization.getGroupName();
        	// A null credential makes the status update throw, which the generic catch reports as
        	// FATAL_ERROR; a not-found exception from the DAO maps to USER_NOTFOUND.
        	LTCredential activeLtCredentialObj = ltCredentialDAO.getLTCredentialForOrganization(organizationId);
        	activeLtCredentialObj.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
        	activeLtCredentialObj.setUpdatedOn(new Date());
        	activeLtCredentialObj.setUpdatedBy(user.getId());
        	ltCredentialDAO.saveOrUpdate(activeLtCredentialObj);
        	comergentUtil.resetOrganizationUsageToEZ(organizationName, dataUsageAndQuota.get(0), userid);
        	logger.info("E1 account " + activeLtCredentialObj.getLtUserName() + " is unlinked with organisation "+organizationId);
        	}catch (GRDatabaseException e) {
        		logger.error("GRDatabaseException  " + e.getMessage(), e);
        		throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        	} catch (GREntityNotFoundException e) {
        		logger.error("GREntityNotFoundException  " + e.getMessage(), e);
        		throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);
        	} catch (Exception e) {
        		logger.error("Exception occured " + e.getMessage(), e);
        		throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        	}
        } else {
        	logger.error("Commercialization is disabled...isE1Enabled = " + isE1Enabled);
        	throw new IllegalStateException("Commercialization is not supported. Please contact system adminitrator");
        }
	}

	/**
	 * Reports linked when the organization has a credential; a null result or a
	 * GREntityNotFoundException from either lookup counts as not linked, while other failures are
	 * re-coded.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public boolean isPaymentAccountLinked() {
		boolean isE1Enabled = comergentUtil.isE1Enabled();
		 if (isE1Enabled) {
			 String userid = Util.getRequestor().getId();
			 
			 try {
				 User user = userDAO.getUserById(userid);
				 String organizationId = user.getOrganizationId();
				 LTCredential credential = ltCredentialDAO.getLTCredentialForOrganization(organizationId);
				 if (null == credential) {
	                    return false;
	                }else {
	                	return true;
	                }
			 } catch (GRDatabaseException e) {
				 logger.error("GRDatabaseException  for user "+ userid +" " + e.getMessage(), e);
				 throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
			 } catch (GREntityNotFoundException e) {
				 return false;
			 } catch (Exception e) {
				 logger.error("Exception occured for user"+userid+" " + e.getMessage(), e);
				 throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
			 }
				 } else {
					 logger.error("Commercialization is desabled...isE1Enabled = " + isE1Enabled);
					 throw new IllegalStateException("Commercialization is not supported. Please contact system adminitrator");
		 }
	}

	/**
	 * Save payment preferences into DB
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public void save(PaymentPreferences preferences) {
	    // The conversion runs before the try, so a failure while converting is not re-coded by the
	    // handlers below.
	    PaymentPreference entityPaymentPreference = null;

	    // convert object to entity payment preference object
	    entityPaymentPreference = ServiceObjectToEntity.paymentPreferencesToEntityObjectPaymentPreference(preferences);

	    try {
	        // to get createdBy
	        AuthenticatedUser authenticatedUser = Util.getRequestor();
	        // to get organizationId
	        User entityUser = userDAO.getUserById(authenticatedUser.getId());

	        // set createdBy, createdOn and organization
	        entityPaymentPreference.setCreatedBy(entityUser.getId());
	        // The creation stamp is the requester's user id and the current time, and the
	        // organization is always set from the requester's user record, loaded as a UserGroup.
	        entityPaymentPreference.setCreatedOn(new Date());
	       
	        entityPaymentPreference.setOrganization(userGroupDAO.getById(UserGroup.class, entityUser.getOrganizationId()));
	        paymentPreferenceDAO.savePaymentPreference(entityPaymentPreference);
	    } catch (GRUniqueConstraintViolationException e) {
	        // A duplicate save surfaces with the unique-constraint code, kept distinct from
	        // general database failures by being caught first.
	        logger.error("GRUniqueConstraintViolationException " + e.getMessage(), e);
	        throw Util.getErrorCodeException(
	                EConstant.GenericCodeExcpetion.GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION.getValue(), logger, e);
	    } catch (GRDatabaseException e) {
	        logger.error("Failed to get Payment Preferences with exception " + e.getMessage(), e);
	        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
	    } catch (GREntityNotFoundException e) {
	        logger.error("Failed to get Payment Preferences with exception " + e.getMessage(), e);
	        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
	    } catch (Exception e) {
	        logger.error("save(PaymentPreferences) method of PaymentPreferencesServiceImpl fatal exception  ");
	        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
	    }
	}

	/**
	 * Fetch payment preferences from DB and fill with default value if payment preferences not persisted earlier into DB. 
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	@AuthorizeUser
	public PaymentPreferences get() {
	    AuthenticatedUser authenticatedUser = Util.getRequestor();
	    try {
	        User entityUser = userDAO.getUserById(authenticatedUser.getId());
	        PaymentPreference entityPayPre = null;
	        // This inner try catches only a missing saved preference; failures of the other
	        // lookups go to the outer handlers.
	        try {
	            entityPayPre = paymentPreferenceDAO.getPaymentPreferenceForOrganization(entityUser.getOrganizationId());
	        } catch (GREntityNotFoundException e) {
	            logger.warn("No PO found for Payment Preferences of organization with id : " + entityUser.getOrganizationId());
	            /*
	             * no payment preference stored, build one from the
	             * organization's LT credential with createdBy, createdOn,
	             * updatedBy, updatedOn and organization
	             */
	            LTCredential ltCredential = null;
	            // The fallback copies the audit fields and the organization from the
	            // organization's LT credential; if there is no credential either, entityPayPre
	            // stays null, because the constructor runs after the lookup, and null is what gets
	            // converted.
	            try {
	                ltCredential = ltCredentialDAO.getLTCredentialForOrganization(entityUser.getOrganizationId());
	                entityPayPre = new PaymentPreference();
	                entityPayPre.setCreatedBy(ltCredential.getCreatedBy());
	                entityPayPre.setCreatedOn(ltCredential.getCreatedOn());
	                entityPayPre.setUpdatedBy(ltCredential.getUpdatedBy());
	                entityPayPre.setUpdatedOn(ltCredential.getUpdatedOn());
	                entityPayPre.setOrganization(userGroupDAO.getById(UserGroup.class, ltCredential.getOrganizationId()));
	            } catch (GREntityNotFoundException e1) {
	                logger.warn(e1.getMessage());
	            }
	        }
	        // Administrators receive the restricted conversion and all other users the full one.
	        if (userDAO.isGivenRoleForUser(entityUser.getId(), "ADMINISTRATOR")) {
	            return EntityToServiceObject.paymentPreferencesToServiceObjectRestrictedPaymentPreferences(entityPayPre);
	        } 
	        return EntityToServiceObject.paymentPreferencesToServiceObjectPaymentPreferences(entityPayPre);
	        
	    } catch (GRDatabaseException e) {
	        logger.error("Failed to get Payment Preferences with exception " + e.getMessage(), e);
	        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
	    } catch (GREntityNotFoundException e) {
	        logger.error("Failed to get Payment Preferences with exception " + e.getMessage(), e);
	        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
	    } catch (Exception e) {
	        logger.error("get() method of PaymentPreferencesServiceImpl fatal exception  ");
	        throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
	    }
	}

}
