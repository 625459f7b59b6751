/*
 * Checks a NewAccountRequest field by field and records each problem on the Spring Errors object
 * instead of throwing, so the caller gets every failing field in one pass. The organization name
 * and the user's first and last names each go through an empty, length and character chain. The
 * address only needs a value. The email is pattern-checked and then looked up through UserDAO, so
 * an address already held by a user is refused. Every rejection pairs an error code with a default
 * message looked up under that same code.
 */
package com.taldetec.ionreporter.services.validators;

import com.taldetec.ionreporter.mgc.services.model.NewAccountRequest;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.mgc.entities.User;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * NewAccountValidator will validate the :
 * <p/>
 * Fields for 'NewAccountRequest'.
 * <p/>
 * 'NewAccountRequest' will have organization and user details. So fields for both will be validated....
 * <p/>
 * (1) - validation for organization fields: 'organizationName', 'organizationAddress'.
 * <p/>
 * (2)- validation for user fields: 'firstName', 'lastName', 'email', 'phoneNumber'
 */

@Component("newAccountValidator")
public class NewAccountValidator implements Validator {
    private static final Logger logger = Logger.getLogger(NewAccountValidator.class);
    /**
     * Filled in only when Spring builds this component; validate fetches the bean itself when this
     * is still null.
     */
    @Autowired
    private UserDAO userDAO;

    /**
     * Lets Spring pick this validator for NewAccountRequest or any subclass of it.
     */
    public boolean supports(Class<?> classObject) {
        return NewAccountRequest.class.isAssignableFrom(classObject);
    }

    /**
     * Runs in a read-only transaction, joining one already open, so the email lookup reads inside
     * a transaction. The cast below relies on supports having been checked, since any other type
     * throws ClassCastException.
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void validate(Object object, Errors errors) {
        // validation parameters for 'organizationName', 'organizationAddress'
        NewAccountRequest newAccountRequest = (NewAccountRequest) object;
        // The else-if chain records at most one error for the name, checked in the order empty,
        // longer than 256, bad characters; a 300-character name with bad characters gets only the
        // length error.
        if (ValidationUtils.isNullOrEmpty(newAccountRequest.getOrganizationName())) {

            errors.rejectValue("organizationName", EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_NULL.getValue(), null, Util.getMessage(EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_NULL.getValue(), null, null));

        } else if (ValidationUtils.isExceedingAllowedMaximumLength(newAccountRequest.getOrganizationName(), 256)) {

            errors.rejectValue("organizationName", EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_MORE_THAN_MAX.getValue(), null, Util.getMessage(EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_MORE_THAN_MAX.getValue(), null, null));
        } else if (!ValidationUtils.isAlphaNumericWithAllowedSpChrForOrgName(newAccountRequest.getOrganizationName())) {

            errors.rejectValue("organizationName", EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_INVALID.getValue(), null, Util.getMessage(EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_INVALID.getValue(), null, null));
        }

        // Only presence is checked for the address, not its length or characters.
        if (ValidationUtils.isNullOrEmpty(newAccountRequest.getOrganizationAddress())) {

            errors.rejectValue("organizationAddress", EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_ADDRESS_NULL.getValue(), null, Util.getMessage(EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_ADDRESS_NULL.getValue(), null, null));
        }
// validation parameters for 'firstName', 'lastName', 'email', 'phoneNumber'
        if (ValidationUtils.isNullOrEmpty(newAccountRequest.getFirstName())) {
            // First and last names follow the same three-step chain with the same 256 limit, but
            // use a letters-based character rule instead of the alphanumeric one.
            errors.rejectValue("firstName", EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_NULL.getValue(), null, Util.getMessage(EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_NULL.getValue(), null, null));
        } else if (ValidationUtils.isExceedingAllowedMaximumLength(newAccountRequest.getFirstName(), 256)) {
            errors.rejectValue("firstName", EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_MORE_THAN_MAX.getValue(), null, Util.getMessage(EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_MORE_THAN_MAX.getValue(), null, null));
        } else if (!ValidationUtils.isAlphabetWithAllowedSpChr(newAccountRequest.getFirstName())) {
            errors.rejectValue("firstName", EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_INVALID.getValue(), null, Util.getMessage(EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_INVALID.getValue(), null, null));
        }

        if (ValidationUtils.isNullOrEmpty(newAccountRequest.getLastName())) {
            errors.rejectValue("lastName", EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_NULL.getValue(), null, Util.getMessage(EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_NULL.getValue(), null, null));
        } else if (ValidationUtils.isExceedingAllowedMaximumLength(newAccountRequest.getLastName(), 256)) {
            errors.rejectValue("lastName", EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_MORE_THAN_MAX.getValue(), null, Util.getMessage(EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_MORE_THAN_MAX.getValue(), null, null));
        } else if (!ValidationUtils.isAlphabetWithAllowedSpChr(newAccountRequest.getLastName())) {
            errors.rejectValue("lastName", EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_INVALID.getValue(), null, Util.getMessage(EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_INVALID.getValue(), null, null));
        }
        // The pattern check below still runs for any non-null value, so an empty email can collect
        // a second, invalid-format error as well.
        if (ValidationUtils.isNullOrEmpty(newAccountRequest.getEmail())) {
            errors.rejectValue("email", EConstant.UserErrorCodeExcpetion.USER_EMAIL_NULL.getValue(), null, Util.getMessage(EConstant.UserErrorCodeExcpetion.USER_EMAIL_NULL.getValue(), null, null));
        }
        if (null != newAccountRequest.getEmail()) {
            String emailPattern = "^[\\w\\+\\-\\.]+@([\\w-]+\\.)+[\\w-]{2,}$";
            if (!newAccountRequest.getEmail().matches(emailPattern)) {
                errors.rejectValue("email", EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID.getValue(), null, Util.getMessage(EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID.getValue(), null, null));
            } else {
                try {
                    // Covers an instance Spring did not inject, such as one built with new, by
                    // fetching the bean named userDAO from the application context.
                    if (null == userDAO) {
                        userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
                    }
                    // A non-null user means the address is taken; a null result or
                    // GREntityNotFoundException leaves the email accepted.
                    User existingUser = userDAO.getUser(newAccountRequest.getEmail());
                    if (null != existingUser) {
                        errors.rejectValue("email", EConstant.UserErrorCodeExcpetion.USER_EMAIL_ALREADY_EXISTS.getValue(), null, Util.getMessage(EConstant.UserErrorCodeExcpetion.USER_EMAIL_ALREADY_EXISTS.getValue(), null, null));
                        logger.info("'User with " + newAccountRequest.getEmail() + " already exist'");
                    }
                } catch (GRDatabaseException ex) {
                    // A database failure becomes a generic error on the email field, so validation
                    // finishes and the request is refused rather than passed unchecked.
                    logger.error("Database error while looking up user by email.", ex);
                    errors.rejectValue("email", EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, Util.getMessage(EConstant.GenericCodeExcpetion.GRDATABASE_EXCEPTION.getValue(), null, null));
                } catch (GREntityNotFoundException ex) {
                    logger.info("User not found for given emailId..thus validated true.");
                }
            }
        }
        // Phone number is optional: null skips the rule entirely, while an empty string is still
        // handed to it.
        if (null != newAccountRequest.getPhoneNumber()) {
            if (!ValidationUtils.isValidPhoneNumber(newAccountRequest.getPhoneNumber())) {
                errors.rejectValue("phoneNumber", EConstant.UserErrorCodeExcpetion.INVALID_PHONE_NUMBER.getValue(), null, Util.getMessage(EConstant.UserErrorCodeExcpetion.INVALID_PHONE_NUMBER.getValue(), null, null));
            }
        }
    }
}
