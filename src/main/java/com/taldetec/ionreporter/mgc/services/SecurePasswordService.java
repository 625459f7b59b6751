/*
 * Changes a password from a ChangePassword request for an authenticated caller, unlike the
 * token-based methods of PasswordService.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.ChangePassword;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service("securePasswordService")
public interface SecurePasswordService extends SecureIRService {

	@PreAuthorize("isAuthenticated()")
	void setPassword(ChangePassword changePassword);

}
