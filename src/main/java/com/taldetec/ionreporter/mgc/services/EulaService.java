/*
 * Fetches the EULA and records acceptance of one; both calls require an authenticated caller.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.EULA;

import org.springframework.security.access.prepost.PreAuthorize;

public interface EulaService extends SecureIRService {

	@PreAuthorize("isAuthenticated()")
	EULA get();
	
	@PreAuthorize("isAuthenticated()")
	void accept(EULA acceptedEula);
	
}
