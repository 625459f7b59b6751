/*
 * Checks a NewPassword by running each rule on its own, so one submission can collect several
 * errors on the same field. The new password is checked for null, empty, minimum length and
 * whitespace. The retyped copy is checked only for null and empty, and the two are compared last.
 */
package com.taldetec.ionreporter.services.validators;

import com.taldetec.ionreporter.mgc.services.model.NewPassword;
import com.taldetec.ionreporter.services.util.Util;
import com.taldetec.ionreporter.services.util.ValidationUtils;
import com.taldetec.ngs.common.EConstant;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component("passwordValidator")

public class PasswordValidator implements Validator {
    /**
     * Also passed as the message argument of the too-short error, so its text can show the
     * required 6 characters.
     */
    public static final int MIN_CHARS_IN_PASSWORD = 6;

    public boolean supports(Class<?> classObject) {
        return NewPassword.class.isAssignableFrom(classObject);
    }

    public void validate(Object object, Errors errors) {
        NewPassword newPassword = (NewPassword) object;

        if (!ValidationUtils.isNotNull(newPassword.getNewPassword())) {
            errors.rejectValue("newPassword", EConstant.NewPasswordException.NEWPASSWORD_NULL.getValue(), null, Util.getMessage(EConstant.NewPasswordException.NEWPASSWORD_NULL.getValue(), null, null));
        }
        // A null value was reported just above, so the empty check only looks at a non-null value.
        // An empty value also goes on to the minimum-length check below.
        if (ValidationUtils.isNotNull(newPassword.getNewPassword()) && newPassword.getNewPassword().isEmpty()) {
            errors.rejectValue("newPassword", EConstant.NewPasswordException.NEWPASSWORD_EMPTY.getValue(), null, Util.getMessage(EConstant.NewPasswordException.NEWPASSWORD_EMPTY.getValue(), null, null));
        }
        if (newPassword.getNewPassword() != null && !ValidationUtils.hasMinimumCharacterLength(newPassword.getNewPassword(), MIN_CHARS_IN_PASSWORD)) {
            errors.rejectValue("newPassword", EConstant.NewPasswordException.NEWPASSWORD_LESS_THAN_MIN.getValue(), new Object[]{MIN_CHARS_IN_PASSWORD}, Util.getMessage(EConstant.NewPasswordException.NEWPASSWORD_LESS_THAN_MIN.getValue(), new Object[]{MIN_CHARS_IN_PASSWORD}, null));
        }
        // The retyped copy reuses the same null and empty codes but records them on its own field.
        if (!ValidationUtils.isNotNull(newPassword.getRetypedNewPassword())) {
            errors.rejectValue("retypedNewPassword", EConstant.NewPasswordException.NEWPASSWORD_NULL.getValue(), null, Util.getMessage(EConstant.NewPasswordException.NEWPASSWORD_NULL.getValue(), null, null));
        }
        if (ValidationUtils.isNotNull(newPassword.getRetypedNewPassword()) && newPassword.getRetypedNewPassword().isEmpty()) {
            errors.rejectValue("retypedNewPassword", EConstant.NewPasswordException.NEWPASSWORD_EMPTY.getValue(), null, Util.getMessage(EConstant.NewPasswordException.NEWPASSWORD_EMPTY.getValue(), null, null));
        }
        if (ValidationUtils.isContainsWhitespace(newPassword.getNewPassword())) {
            errors.rejectValue("newPassword", EConstant.NewPasswordException.NEWPASSWORD_CONTAIN_SPACES.getValue(), null, Util.getMessage(EConstant.NewPasswordException.NEWPASSWORD_CONTAIN_SPACES.getValue(), null, null));
        }
        // Uses equals, so case counts: "Secret1" and "secret1" do not match. The error is recorded
        // on newPassword and skipped when either value is null, since those cases were already
        // reported.
        if (ValidationUtils.isNotNull(newPassword.getNewPassword()) && ValidationUtils.isNotNull(newPassword.getRetypedNewPassword()) && !newPassword.getNewPassword().equals(newPassword.getRetypedNewPassword())) {
            errors.rejectValue("newPassword", EConstant.NewPasswordException.PASSWORD_NOT_MATCH.getValue(), null, Util.getMessage(EConstant.NewPasswordException.PASSWORD_NOT_MATCH.getValue(), null, null));
        }
    }
}
