package com.taldetec.ionreporter.services.validators;

import com.taldetec.ionreporter.mgc.services.model.ForgotPasswordRequest;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Validates the e-mail address of a forgot password request.
 */
@Component("forgetPasswordValidator")
public class ForgetPasswordValidator implements Validator {

    @Autowired
    private UserDAO userDAO;

    /**
     * {@inheritDoc}
     */

    @Override
    public boolean supports(Class<?> classObject) {
        return ForgotPasswordRequest.class.isAssignableFrom(classObject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public void validate(final Object object, Errors errors) {
        // A missing or empty address gets only the null code. The pattern check runs only for a
        // non-empty value.
        final ForgotPasswordRequest forgotPasswordRequest = (ForgotPasswordRequest) object;

        // Email validation on the basis of regex

        if (ValidationUtils.isNullOrEmpty(forgotPasswordRequest.getEmail())) {
            errors.rejectValue("email", EConstant.UserErrorCodeExcpetion.USER_EMAIL_NULL.getValue(), null, Util.getMessage(EConstant.UserErrorCodeExcpetion.USER_EMAIL_NULL.getValue(), null, null));
        } else if (!forgotPasswordRequest.getEmail().matches("^[\\w\\+\\-\\.]+@([\\w-]+\\.)+[\\w-]{2,}$")) {
            // The pattern needs an @ and at least one "label." group after it, followed by a final
            // label of at least 2 characters. For example, "user@host" fails because it has no dot
            // after the @.
            errors.rejectValue("email", EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID.getValue(), null, Util.getMessage(EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID.getValue(), null, null));
        }
    }

}
