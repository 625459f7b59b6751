/*
 * Handles password reset through encrypted tokens and handles forgot-password requests. resolve
 * and setPassword decrypt the token, reject an expired one, split the decrypted text on "_" and
 * use the first part as the user id. setPassword validates the new passwords before loading the
 * user, then stores the encrypted password, clears failure counters and unlocks a locked account.
 * forgotPassword validates the request and overwrites a non-SSO user's password with a random
 * value. It then builds a token URL from the current request and hands it to the helper to email.
 * SSO users are rejected with SSOUserForgotPasswordException.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.mgc.services.PasswordService;
import com.taldetec.ionreporter.mgc.services.exceptions.ExpiredPasswordResetTokenException;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.ForgotPasswordRequest;
import com.taldetec.ionreporter.mgc.services.model.NewPassword;
import com.taldetec.ionreporter.mgc.services.model.UserInformation;
import com.taldetec.ionreporter.services.helpers.PasswordServiceHelper;
import com.taldetec.ionreporter.services.helpers.UserServiceHelper;
import com.taldetec.ionreporter.services.security.sso.exception.SSOUserForgotPasswordException;
import com.taldetec.ionreporter.services.util.EntityToServiceObject;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.ForgetPasswordValidator;
import com.taldetec.ionreporter.services.validators.PasswordValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;
import com.taldetec.ngs.mgc.entities.User;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

@Service("passwordService")
public class PasswordServiceImpl implements PasswordService {

	private static final Logger logger = Logger.getLogger(PasswordServiceImpl.class);

	/**
	 * One shared generator produces the random passwords written in forgotPassword.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	@Autowired
	private UserDAO userDAO;
	@Autowired
	private PasswordServiceHelper passwordServiceHelper;
	@Autowired
	private PasswordValidator passwordValidator;
	@Autowired
	private ForgetPasswordValidator forgetPasswordValidator;
    /**
     * Used only to work out the application URL placed in the reset link; when it is null the link
     * base stays "defaultURL".
     */
    @Autowired(required=true)
    private HttpServletRequest request;
    @Autowired
    UserServiceHelper userServiceHelper;
    @Autowired
    PasswordUtils passwordUtils;

	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public UserInformation resolve(PasswordResetToken passwordResetToken) {
		// This empty object is what resolve returns when the token does not split into exactly two
		// parts.
		UserInformation userInformation = new UserInformation();

		// The expiry check runs on the decrypted text before it is parsed, so an expired token
		// fails even if its user id is valid.
		String decryptedString = passwordServiceHelper.decryptToken(passwordResetToken);
		if (passwordServiceHelper.isPasswordTokenExpired(decryptedString)) {
			logger.error("Password token is expired");
			throw new ExpiredPasswordResetTokenException();
		}
		
		
		// A token without "_" is treated as expired. One with more than one "_", such as "u1_a_b",
		// gives three parts, skips the lookup and returns the empty UserInformation.
		if (decryptedString.indexOf("_") > -1) {
			String[] decodeTokenParts = decryptedString.split("_");
			
			if (decodeTokenParts != null && decodeTokenParts.length == 2) {
				String userId = decodeTokenParts[0];
				try {
					User user = userDAO.getUserById(userId);
					userInformation = EntityToServiceObject.convertToUserInformation(user);
				} catch (GRDatabaseException e) {
					logger.error(e,e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
				} catch (GREntityNotFoundException e) {
					logger.error(e,e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
				}
			}
			return userInformation;
		} else {
			throw new ExpiredPasswordResetTokenException();
		}
	}

	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void setPassword(PasswordResetToken passwordResetToken, NewPassword passwords) {

		// Same decrypt, expiry and parsing rules as resolve, but a token that does not split into
		// two parts returns without changing any user.
		String decryptedString = passwordServiceHelper.decryptToken(passwordResetToken);
		if (passwordServiceHelper.isPasswordTokenExpired(decryptedString)) {
			logger.error("Password token is expired");
			throw new ExpiredPasswordResetTokenException();
		}
        // The passwords are checked before the token is parsed or any user is loaded, so a weak
        // password fails without a database read.
        validate(passwords);
        
		if (decryptedString.indexOf("_") > -1) {
			String[] decodeTokenParts = decryptedString.split("_");
			if (decodeTokenParts != null && decodeTokenParts.length == 2) {
				String userId = decodeTokenParts[0];
				try {
					User user = userDAO.getUserById(userId);
					// Only the encrypted form is stored. Resetting the attempt count and failure
					// date, and switching LOCKED to ENABLED, lets a user who was locked out sign
					// in again with the new password.
					user.setPassword(passwordUtils.encrypt(passwords.getNewPassword()));
					user.setFailedAttempts(0);
					user.setLoginFailedDate(null);
					if (Constants.GenericPublishStatus.LOCKED.getValue().equalsIgnoreCase(user.getStatus())) {
						user.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());	
					}
					userDAO.saveOrUpdate(user);
				} catch (GRDatabaseException e) {
					logger.error(e,e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
				} catch (GREntityNotFoundException e) {
					logger.error(e,e);
					throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRENTITY_NOTFOUND.getValue(), logger, e);
				}
			}
			return;
		} else {
			throw new ExpiredPasswordResetTokenException();
		}

	}

    /**
     * Runs the injected PasswordValidator and throws one ValidationException carrying every error
     * found for the "passwords" object.
     */
    private void validate(NewPassword newPassword) throws ValidationException {

        BeanPropertyBindingResult result = new BeanPropertyBindingResult(newPassword, "passwords");
        ValidationUtils.invokeValidator(passwordValidator, newPassword, result);

        if (result.hasErrors()) {
            throw new ValidationException(newPassword, result);
        }
    }
    
    /**
     * Same pattern as validate, with the caller choosing the object name used in the binding
     * result.
     */
    private void validateForgetPassword(ForgotPasswordRequest forgetPasswordRequest, String objectName) throws ValidationException {

        BeanPropertyBindingResult result = new BeanPropertyBindingResult(forgetPasswordRequest, objectName);
        ValidationUtils.invokeValidator(forgetPasswordValidator, forgetPasswordRequest, result);

        if (result.hasErrors()) {
            throw new ValidationException(forgetPasswordRequest, result);
        }
    }

    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void forgotPassword(ForgotPasswordRequest forgetPasswordRequest) {

    	User user = null;
    	String applicationURL = "defaultURL";
    	// Validation runs before any lookup, so a malformed request never reaches the user lookup.
    	validateForgetPassword(forgetPasswordRequest,"forgotPasswordRequest");
    	
    	 try {
             user =  userServiceHelper.getUserByEmailId(forgetPasswordRequest.getEmail());
             if(user != null && !user.isSsoUser()) {
            	 
				// A 256-bit random non-negative number written in base 32 gives at most 52
				// characters. It is stored only in encrypted form and never returned, so the old
				// password stops working and the emailed token is needed to set a new one.
				String placeholderPassword = new BigInteger(256, RANDOM).toString(32);
				
				user.setPassword(passwordUtils.encrypt(placeholderPassword));
				userDAO.saveOrUpdate(user);
            	 
             }
             // SSO users keep their password and get an exception instead of a reset email.
             if(user != null && user.isSsoUser()) {
                 throw new SSOUserForgotPasswordException();
             }
         } catch (GRDatabaseException e) {
 			logger.error("GRDatabaseException " + e.getMessage(), e);
 			throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(),
 					logger, e);
 		}
    	// When no user matches the email, nothing is changed and no email is sent, and the method
    	// returns without an error.
    	if(user != null) {
			if (request != null) {
				applicationURL = Util.getApplicationUrl(request);
			}
			String passwordTokenURL = passwordServiceHelper.passwordToken(user, applicationURL);		
			passwordServiceHelper.emailDeligator(user, passwordTokenURL);
         }
    }
}
