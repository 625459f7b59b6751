package com.taldetec.ionreporter.mgc.services;

/**
 * AuthenticationService and PasswordService extend this rather than SecureIRService, so they need
 * no session user.
 */
public interface IRService {

	/* marker interface */
}
