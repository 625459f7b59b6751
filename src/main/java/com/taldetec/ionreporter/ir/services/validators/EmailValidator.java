/*
 * Checks one email string and records at most one Spring error with a looked-up message when the
 * string is empty or does not match a basic address pattern.
 */
package com.taldetec.ionreporter.ir.services.validators;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant.UserErrorCodeExcpetion;

import org.apache.log4j.Logger;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * This class validates email
 */
public class EmailValidator implements Validator {

    private static Logger logger = Logger.getLogger(EmailValidator.class);

    @Override
    public boolean supports(Class<?> classObject) {
        classObject = String.class;
        return true;
    }

    @Override
    public void validate(Object object, Errors errors) {
        String email = (String) object;

        // The else-if means an empty address gets only the null code, never the invalid code as
        // well.
        if (ValidationUtils.isNullOrEmptyString(email)) {
            // A null field name makes Spring record an object-level error.
            errors.rejectValue(null, UserErrorCodeExcpetion.USER_EMAIL_NULL.getValue(), null,
                    Util.getMessage(UserErrorCodeExcpetion.USER_EMAIL_NULL.getValue(), null, null));
        } else if (!email.matches("^[\\w\\+\\-\\.]+@([\\w-]+\\.)+[\\w-]{2,}$")) {
            logger.info("Email pattern is not matching");
            errors.rejectValue(null, UserErrorCodeExcpetion.USER_EMAIL_INVALID.getValue(), null,
                    Util.getMessage(UserErrorCodeExcpetion.USER_EMAIL_INVALID.getValue(), null, null));
        }
    }
}
