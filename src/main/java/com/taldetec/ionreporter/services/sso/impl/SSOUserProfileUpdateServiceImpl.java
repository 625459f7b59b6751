/*
 * Both the sync-required check and the profile sync itself throw NotYetImplementedException on
 * every call, so no caller can get a boolean result from this service.
 */
package com.taldetec.ionreporter.services.sso.impl;

import com.taldetec.ionreporter.mgc.services.exceptions.NotYetImplementedException;
import com.taldetec.ionreporter.services.sso.SSOUserProfileUpdateService;

import org.springframework.stereotype.Service;

@Service("sSOUserProfileUpdateService")
public class SSOUserProfileUpdateServiceImpl implements
		SSOUserProfileUpdateService {

	@Override
	public boolean isSyncRequiredForSSOUserProfile() {
		throw new NotYetImplementedException();
	}

	@Override
	public boolean syncSSOUserProfile() {
		throw new NotYetImplementedException();
	}

}
