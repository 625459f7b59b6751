package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.AuthenticatedUser;
import com.taldetec.ionreporter.mgc.services.model.TokenCredentials;
import com.taldetec.ionreporter.mgc.services.model.UsernamePasswordCredentials;

import org.springframework.stereotype.Service;

/**
 * Extends IRService, not SecureIRService, and has no PreAuthorize, so these calls run before any
 * session user exists.
 */
@Service("authenticationService")
public interface AuthenticationService extends IRService {

    /**
     * Authenticates a user by username and password.
     *
     * @param credentials the user's credentials
     *
     * @return an authenticated user
     *
     */
    AuthenticatedUser authenticate(UsernamePasswordCredentials credentials);

    /**
     * Authenticates a user by token.
     *
     * @param credentials the user's credentials
     *
     * @return an authenticated user
     */
    AuthenticatedUser authenticate(TokenCredentials credentials);
}
