/*
 * Checks an Organization and records an error on its name field when the name is null or empty. It
 * uses the user-group error code for that case, with the default message looked up under the same
 * code; nothing else on the object is checked.
 */
package com.taldetec.ionreporter.services.validators;

import com.taldetec.ionreporter.mgc.services.model.Organization;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * OrganizationValidator will validate the organization name.
 */
public class OrganizationValidator implements Validator {

    /**
     * Matches Organization and any subclass of it.
     */
    public boolean supports(Class<?> classObject) {
        return Organization.class.isAssignableFrom(classObject);
    }

    public void validate(Object object, Errors errors) {
        Organization organization = (Organization) object;
        if (ValidationUtils.isNullOrEmpty(organization.getName())) {
            errors.rejectValue("name", EConstant.UserGroupErrorCodeExcpetion.ORGANIZATION_NAME_NULL.getValue(), null, Util.getMessage(EConstant.UserGroupErrorCodeExcpetion.ORGANIZATION_NAME_NULL.getValue(), null, null));
        }
    }
}
