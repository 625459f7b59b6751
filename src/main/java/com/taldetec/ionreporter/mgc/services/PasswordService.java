/*
 * Resolves a reset token to user information, sets a new password against a token, and handles
 * forgot-password requests. It extends IRService, not SecureIRService, and declares no
 * PreAuthorize rules.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.ForgotPasswordRequest;
import com.taldetec.ionreporter.mgc.services.model.NewPassword;
import com.taldetec.ionreporter.mgc.services.model.ServiceModel;
import com.taldetec.ionreporter.mgc.services.model.UserInformation;

public interface PasswordService extends IRService {

	/**
	 * Token carrier exposing only its string value.
	 */
	interface PasswordResetToken extends ServiceModel {
		String getToken();
	}

	UserInformation resolve(PasswordResetToken token);

	void setPassword(PasswordResetToken token, NewPassword newPassword);

	void forgotPassword(ForgotPasswordRequest forgotPasswordRequest);
}
