/*
 * Validates a change-password request for the current user. The existing, new and retyped
 * passwords are each checked for null and empty, and the first two also for whitespace. The new
 * password must meet a minimum of 6 and must equal the retyped one. Last, the requesting user is
 * loaded and their stored password is compared with the encrypted form of the existing password.
 * Field problems are collected on Errors, while data-access or other failures in that last step
 * are logged and rethrown as error-code exceptions.
 */
package com.taldetec.ionreporter.services.validators;

import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.ChangePassword;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;
import com.taldetec.ngs.mgc.entities.User;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * ChangePassword validation class.
 */
@Component("changedPasswordValidator")
public class ChangePasswordValidator implements Validator {

    /**
     * Loads the requesting user whose stored password is compared.
     */
    @Autowired
    private UserDAO userDAO;

    /**
     * Encrypts the submitted existing password so that it can be compared with the stored value.
     */
    @Autowired
    PasswordUtils passwordUtils;

    /**
     * Logger for this class.
     */
    private static Logger logger = Logger.getLogger(ChangePasswordValidator.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean supports(Class<?> classObject) {
        // Accepts ChangePassword and its subclasses, which validate casts to.
        return ChangePassword.class.isAssignableFrom(classObject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void validate(Object object, Errors errors) {
        final ChangePassword changePassword = (ChangePassword) object;

        // Null and empty are reported under separate codes; the second test only runs on a
        // non-null value, so at most one of the two fires.
        if (!ValidationUtils.isNotNull(changePassword.getExistingPassword())) {
            errors.rejectValue("existingPassword", EConstant.ChangePasswordException.EXISTINGPASSWORD_NULL.getValue(), null, Util.getMessage(EConstant.ChangePasswordException.EXISTINGPASSWORD_NULL.getValue(), null, null));
        }
        if (ValidationUtils.isNotNull(changePassword.getExistingPassword())) {
            if (changePassword.getExistingPassword().isEmpty()) {
                errors.rejectValue("existingPassword", EConstant.ChangePasswordException.EXISTINGPASSWORD_EMPTY.getValue(), null, Util.getMessage(EConstant.ChangePasswordException.EXISTINGPASSWORD_EMPTY.getValue(), null, null));
            }
        }
        if (ValidationUtils.isContainsWhitespace(changePassword.getExistingPassword())) {
            errors.rejectValue("existingPassword", EConstant.ChangePasswordException.EXISTINGPASSWORD_CONTAIN_SPACES.getValue(), null, Util.getMessage(EConstant.ChangePasswordException.EXISTINGPASSWORD_CONTAIN_SPACES.getValue(), null, null));
        }
        if (!ValidationUtils.isNotNull(changePassword.getNewPassword())) {
            errors.rejectValue("newPassword", EConstant.NewPasswordException.NEWPASSWORD_NULL.getValue(), null, Util.getMessage(EConstant.NewPasswordException.NEWPASSWORD_NULL.getValue(), null, null));
        }
        if (ValidationUtils.isNotNull(changePassword.getNewPassword())) {
            if (changePassword.getNewPassword().isEmpty()) {
                errors.rejectValue("newPassword", EConstant.NewPasswordException.NEWPASSWORD_EMPTY.getValue(), null, Util.getMessage(EConstant.NewPasswordException.NEWPASSWORD_EMPTY.getValue(), null, null));
            }
        }
        if (ValidationUtils.isContainsWhitespace(changePassword.getNewPassword())) {
            errors.rejectValue("newPassword", EConstant.NewPasswordException.NEWPASSWORD_CONTAIN_SPACES.getValue(), null, Util.getMessage(EConstant.NewPasswordException.NEWPASSWORD_CONTAIN_SPACES.getValue(), null, null));
        }

        // The null guard limits the minimum-length rule to a value that is present; 6 is passed as
        // the rejection argument and to the message lookup, so the message can show the limit.
        if (changePassword.getNewPassword() != null && !ValidationUtils.hasMinimumCharacterLength(changePassword.getNewPassword(), 6)) {
            errors.rejectValue("newPassword", EConstant.NewPasswordException.NEWPASSWORD_LESS_THAN_MIN.getValue(), new Object[]{Integer.valueOf(6)}, Util.getMessage(EConstant.NewPasswordException.NEWPASSWORD_LESS_THAN_MIN.getValue(), new Object[]{Integer.valueOf(6)}, null));
        }

        // The retyped field reuses the new-password codes but reports them on retypedNewPassword.
        if (!ValidationUtils.isNotNull(changePassword.getRetypedNewPassword())) {
            errors.rejectValue("retypedNewPassword", EConstant.NewPasswordException.NEWPASSWORD_NULL.getValue(), null, Util.getMessage(EConstant.NewPasswordException.NEWPASSWORD_NULL.getValue(), null, null));
        }
        if (ValidationUtils.isNotNull(changePassword.getRetypedNewPassword())) {
            if (changePassword.getRetypedNewPassword().isEmpty()) {
                errors.rejectValue("retypedNewPassword", EConstant.NewPasswordException.NEWPASSWORD_EMPTY.getValue(), null, Util.getMessage(EConstant.NewPasswordException.NEWPASSWORD_EMPTY.getValue(), null, null));
            }
        }

        // The match check runs only when both values are non-null, uses case-sensitive equals, and
        // is reported on newPassword.
        if (ValidationUtils.isNotNull(changePassword.getNewPassword()) && ValidationUtils.isNotNull(changePassword.getRetypedNewPassword())) {
            if (!changePassword.getNewPassword().equals(changePassword.getRetypedNewPassword())) {
                errors.rejectValue("newPassword", EConstant.NewPasswordException.PASSWORD_NOT_MATCH.getValue(), null, Util.getMessage(EConstant.NewPasswordException.PASSWORD_NOT_MATCH.getValue(), null, null));
            }
        }

        // Runs even when earlier checks failed; the encrypted existing password is compared with
        // the stored one ignoring case.
        try {
            AuthenticatedUser authenticatedUser = Util.getRequestor();
            User user = userDAO.getUserById(authenticatedUser.getId());
            final String encExistingPassword = passwordUtils.encrypt(changePassword.getExistingPassword());
            if (!user.getPassword().equalsIgnoreCase(encExistingPassword)) {
                errors.rejectValue("existingPassword", EConstant.ChangePasswordException.EXISTINGPASSWORD_NOT_MATCH.getValue(), null, Util.getMessage(EConstant.ChangePasswordException.EXISTINGPASSWORD_NOT_MATCH.getValue(), null, null));
            }

        } catch (GRDatabaseException e) {
            // Unlike the field checks, these failures stop validation by throwing: a database
            // error maps to the generic database code, not found maps to user-not-found, and any
            // other exception maps to the fatal code.
            logger.error("GRDatabaseException  " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), logger, e);
        } catch (GREntityNotFoundException e) {
            logger.error("GREntityNotFoundException  " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.UserErrorCodeExcpetion.USER_NOTFOUND.getValue(), logger, e);

        } catch (Exception e) {
            logger.error("Exception  " + e.getMessage(), e);
            throw Util.getErrorCodeException(EConstant.GenericCodeExcpetion.FATAL_ERROR.getValue(), logger, e);
        }
    }
}
