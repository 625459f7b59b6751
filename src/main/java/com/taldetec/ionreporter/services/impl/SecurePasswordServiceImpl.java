/*
 * Changes the password of the user making the current request: it checks the input with the
 * change-password validator, loads that user, stores the encrypted new password, regenerates the
 * authentication token, clears failed-login tracking, unlocks a locked account and saves, all in
 * one transaction. Validation runs before the try block, so its ValidationException reaches the
 * caller as is. Any failure after validation is turned into an error-code exception.
 */
package com.taldetec.ionreporter.services.impl;

import com.taldetec.ionreporter.mgc.services.SecurePasswordService;
import com.taldetec.ionreporter.mgc.services.exceptions.ValidationException;
import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.ChangePassword;
import com.taldetec.ionreporter.services.aop.AuthorizeUser;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.validators.ChangePasswordValidator;
import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;
import com.taldetec.ngs.mgc.entities.User;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ValidationUtils;

@Service(value = "securePasswordService")
public class SecurePasswordServiceImpl implements SecurePasswordService {

    @Autowired
    private UserDAO userDAO;

    @Autowired
    private ChangePasswordValidator changePasswordValidator;

    @Autowired
    private PasswordUtils passwordUtils;

    private static Logger logger = Logger.getLogger(SecurePasswordServiceImpl.class);

    /*
     * Set password for change password scenario
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @AuthorizeUser
    public void setPassword(ChangePassword credentials) {

        logger.info("Validate the Change Password.");
        /** check and validate the user input **/
        validateChangePassword(credentials, "credentials");
        logger.info("Change Password Validator success.");

        try {
            // The user is looked up by the requestor's id, not by anything in the credentials, so
            // the change always applies to the caller's own account.
            AuthenticatedUser authenticatedUser = Util.getRequestor();
            User user = userDAO.getUserById(authenticatedUser.getId());
            user.setPassword(passwordUtils.encrypt(credentials.getNewPassword()));
            // Runs after the new password is set on the entity and before the save.
            userDAO.generateAuthenticationToken(user);
            logger.info("IRU Token is set");
            logger.info("Changed logged in user password");
            // Resetting the counter and the failure date gives the account a fresh login-failure
            // history under its new password.
            user.setFailedAttempts(0);
            user.setLoginFailedDate(null);
            // Only a status matching LOCKED (ignoring case) becomes ENABLED; any other status is
            // kept as it is.
            if (Constants.GenericPublishStatus.LOCKED.getValue().equalsIgnoreCase(user.getStatus())) {
                user.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
            }
            userDAO.saveOrUpdate(user);
        } catch (GRDatabaseException grde) {
            logger.error("GRDatabaseException  " + grde.getMessage(), grde);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, grde);
        } catch (GREntityNotFoundException gre) {
            logger.error("GREntityNotFoundException  " + gre.getMessage(), gre);
            throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, gre);
        } catch (Exception e) {
            logger.error("Exception  " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
    }

    /**
     * This function will validate the ChangePassword details.
     * 
     * @param changePassword
     * @param objectName
     * @throws ValidationException
     */
    private void validateChangePassword(ChangePassword changePassword, String objectName) throws ValidationException {
        // The binding result gathers the validator's errors under the given object name, which
        // here is "credentials".
        final BeanPropertyBindingResult result = new BeanPropertyBindingResult(changePassword, objectName);
        ValidationUtils.invokeValidator(this.changePasswordValidator, changePassword, result);
        // All errors are collected before this check, so one exception carries every problem
        // found.
        if (result.hasErrors()) {
            throw new ValidationException(changePassword, result);
        }
    }

}
