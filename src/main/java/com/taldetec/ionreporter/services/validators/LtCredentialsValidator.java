/*
 * Rejects username/password credentials whose username or password is null or empty, logging each
 * case and recording it on the matching field. Both checks always run, so both fields can be
 * reported in one call, and no lookup is made.
 */
package com.taldetec.ionreporter.services.validators;

import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * LT Credentials validation class.
 */
@Component("LtCredentialsValidator")
public class LtCredentialsValidator implements Validator {
    
    /**
     *  Logger for this class.
     */
    private static final Logger LOGGER = Logger.getLogger(LtCredentialsValidator.class);
    
    @Override
    public boolean supports(Class<?> classObject) {
        // Accepts UsernamePasswordCredentials and its subclasses, which validate casts to.
        return UsernamePasswordCredentials.class.isAssignableFrom(classObject);
    }

    @Override
    public void validate(Object object, Errors errors) {
        UsernamePasswordCredentials credentials = (UsernamePasswordCredentials) object;
        
        // Each blank value is logged at error level as well as rejected; the two checks are
        // independent.
        if (ValidationUtils.isNullOrEmpty(credentials.getUsername())) {
            LOGGER.error("LtUsername is null !");
            errors.rejectValue("username", EConstant.LtCredentialsExcpetion.LTUSERNAME_NULL.getValue(), null, Util.getMessage(EConstant.LtCredentialsExcpetion.LTUSERNAME_NULL.getValue(), null, null));
        }
        if (ValidationUtils.isNullOrEmpty(credentials.getPassword())) {
            LOGGER.error("LtPassword is null !");
            errors.rejectValue("password", EConstant.LtCredentialsExcpetion.LTPASSWORD_NULL.getValue(), null, Util.getMessage(EConstant.LtCredentialsExcpetion.LTPASSWORD_NULL.getValue(), null, null));
        }
    }
}
