/*
 * Validates a User before it is saved, as a Spring Validator. It checks required fields, name
 * length and characters, the role list, the state of an existing user and the email format. For a
 * new user it also asks UserDAO whether the email is already registered. Each failure adds a field
 * error to the shared Errors object, using an EConstant error code and the message Util.getMessage
 * resolves for that code. All checks run in one call, so several fields can fail together. The DAO
 * comes from injection or, failing that, from the application context, and validate runs in a
 * read-only transaction.
 */
package com.taldetec.ionreporter.services.validators;

import com.taldetec.ionreporter.mgc.services.model.User;
import com.taldetec.ionreporter.mgc.services.model.UserState;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * User Validator
 */
@Component("userValidator")
public class UserValidator implements Validator {
    
    /**
     * Filled by Spring when this is a managed bean; if it is still null, validate looks it up once
     * and stores it here for later calls.
     */
    @Autowired
    private UserDAO userDAO;
    private static Logger logger = Logger.getLogger(UserValidator.class);  
    /**
     * Checks if the class can be validated using this validator.
     * 
     * @param classObject
     *            the class to validate
     * 
     * @return boolean true if the input object can be validated against this
     *         class or false if not
     */
    @Override
    public boolean supports(Class<?> classObject) {
        // True for User and any subclass of it, false for anything else, e.g. Object.class.
        return User.class.isAssignableFrom(classObject);
    }
    
    /**
     * Validate the input object
     * 
     * @param object
     *            the object to be validated.
     * 
     * @param errors
     *            out parameter to update with errors
     * 
     * @return void
     */
    @Override
    @Transactional (readOnly=true, propagation = Propagation.REQUIRED)
    public void validate(Object object, Errors errors) {

            // Callers must pass a User, as supports requires; another type throws
            // ClassCastException and a null object fails at the first getter.
            final User user = (User) object;

            // To validate user name
            if (ValidationUtils.isNullOrEmpty(user.getUserName())) {

                // Each rejection passes the field name, the error code, no message arguments and a
                // default message resolved from that same code.
                errors.rejectValue("userName",
                        EConstant.UserErrorCodeExcpetion.USER_NAME_NULL.getValue(), null, Util.getMessage(
                                EConstant.UserErrorCodeExcpetion.USER_NAME_NULL.getValue(), null, null));

            }

            // To validate first name
            if (ValidationUtils.isNullOrEmpty(user.getFirstName())) {
                // The if/else-if chain reports at most one error per name: emptiness first, then
                // length, then characters, so later checks only see non-empty values.
                errors.rejectValue("firstName",
                        EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_NULL.getValue(), null, Util.getMessage(
                                EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_NULL.getValue(), null, null));
            } else if (ValidationUtils.isExceedingAllowedMaximumLength(user.getFirstName(),
                    256)) {

                // A 300-character first name stops here with MORE_THAN_MAX, and its characters are
                // not checked.
                errors.rejectValue(
                        "firstName",
                        EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_MORE_THAN_MAX.getValue(),
                        null,
                        Util.getMessage(
                                EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_MORE_THAN_MAX.getValue(), null, null));
            } else if (!ValidationUtils.isAlphabetWithAllowedSpChr(user.getFirstName())) {
                // Reached only for a non-empty name of at most 256 characters; the allowed
                // characters are defined by ValidationUtils.
                errors.rejectValue("firstName",
                        EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_INVALID.getValue(), null, Util.getMessage(
                                EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_INVALID.getValue(), null, null));
            }

            // To validate last name
            if (ValidationUtils.isNullOrEmpty(user.getLastName())) {
                // Last name follows the same order and the same 256-character limit as first name.
                errors.rejectValue("lastName",
                        EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_NULL.getValue(), null, Util.getMessage(
                                EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_NULL.getValue(), null, null));
            } else if (ValidationUtils.isExceedingAllowedMaximumLength(user.getLastName(),
                    256)) {

                errors.rejectValue(
                        "lastName",
                        EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_MORE_THAN_MAX.getValue(),
                        null,
                        Util.getMessage(EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_MORE_THAN_MAX.getValue(), null,
                                null));
            } else if (!ValidationUtils.isAlphabetWithAllowedSpChr(user.getLastName())) {
                errors.rejectValue("lastName",
                        EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_INVALID.getValue(), null, Util.getMessage(
                                EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_INVALID.getValue(), null, null));
            }

            // To Validat the email
            if (ValidationUtils.isNullOrEmpty(user.getEmail())) {
                // Only presence is checked here; the format and duplicate checks come further
                // down.
                errors.rejectValue("email",
                        EConstant.UserErrorCodeExcpetion.USER_EMAIL_NULL.getValue(), null, Util.getMessage(
                                EConstant.UserErrorCodeExcpetion.USER_EMAIL_NULL.getValue(), null, null));
            }
            
            // Validate the roles
            if (!ValidationUtils.isNotNullorNotEmptyList(user.getRoles())) {

                // Rejects both a null and an empty role list.
                errors.rejectValue("roles",
                        EConstant.UserErrorCodeExcpetion.USER_ROLES_EMPTY.getValue(), null, Util.getMessage(
                                EConstant.UserErrorCodeExcpetion.USER_ROLES_EMPTY.getValue(), null, null));

            }

            // An existing user must be in one of the known states
            if (!ValidationUtils.isNullOrEmpty(user.getId())) {
                // Applies only when an id is present; the state must equal DISABLED, LOCKED or
                // ENABLED, so a null state is also rejected.
                if (!UserState.DISABLED.equals(user.getState()) && !UserState.LOCKED.equals(user.getState())
                        && !UserState.ENABLED.equals(user.getState())) {
                    errors.rejectValue("state",
                            EConstant.UserErrorCodeExcpetion.INVALID_USER_STATE.getValue(), null, Util.getMessage(
                                    EConstant.UserErrorCodeExcpetion.INVALID_USER_STATE.getValue(), null, null));
                }
            }

            // A null email was already reported above, so the empty branch skips the format and
            // duplicate checks. A non-null value that failed the emptiness check still reaches the
            // format check.
            if (null == user.getEmail()) {
            }
            // check if the email is valid or not
            else if (!user.getEmail().matches("^[\\w\\+\\-\\.]+@([\\w-]+\\.)+[\\w-]{2,}$")) {
                errors.rejectValue("email",
                        EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID.getValue(), null, Util.getMessage(
                                EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID.getValue(), null, null));
            }
            /*
             * Check whether user exists. In case of new user to be created ,to
             * check whether email-id already in use.
             */
            else if (user.getId() == null) {
                // The duplicate lookup runs only for a well-formed email on a user with a null id,
                // i.e. a user being created.
                try {

                    if (null == userDAO) {
                        // Fall back to a context lookup when userDAO was not injected
                        userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
                    }
                    // A free email can show up either as a null result or as
                    // GREntityNotFoundException; both cases leave errors untouched.
                    com.taldetec.ngs.mgc.entities.User existingUser = userDAO.getUser(user.getEmail());
                    if (null != existingUser) {
                        errors.rejectValue("email",
                                EConstant.UserErrorCodeExcpetion.EMAIL_ALREADY_IN_USE.getValue(), null, Util.getMessage(
                                        EConstant.UserErrorCodeExcpetion.EMAIL_ALREADY_IN_USE.getValue(), null, null));
                    }

                } catch (GRDatabaseException e) {
                    // A database failure does not propagate: it is logged and recorded as an email
                    // error with the generic database code, so validation fails.
                    logger.error("Database error while checking whether the email is already in use.", e);
                    errors.rejectValue("email",
                            EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, Util.getMessage(
                                    EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
                } catch (GREntityNotFoundException e) {
                    // expected for a new email address, so the email is valid
                	logger.info("User not found for given emailId..thus validated true.");
                }
            }


    }

}
