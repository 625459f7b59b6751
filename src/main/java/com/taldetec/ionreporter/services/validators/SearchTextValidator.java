/*
 * Rejects a search string that the ValidationUtils null-or-empty check flags, as an error on the
 * whole object rather than on a field.
 */
package com.taldetec.ionreporter.services.validators;

import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * SearchTextValidator will validate the search text string as
 * <p/>
 * not null or not empty .
 */
public class SearchTextValidator implements Validator {

    @Override
    public boolean supports(Class<?> clazz) {
        return String.class.isAssignableFrom(clazz);
    }

    @Override
    public void validate(Object object, Errors errors) {
        String searchString = (String) object;

        if (ValidationUtils.isNullOrEmptyString(searchString)) {
            // With a null field name, Spring records a global error instead of a field error; the
            // same code is the key for its default message.
            errors.rejectValue(null, "30016", null, Util.getMessage("30016", null, null));
        }
    }
}
