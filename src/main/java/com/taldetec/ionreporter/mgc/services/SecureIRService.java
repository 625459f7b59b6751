package com.taldetec.ionreporter.mgc.services;

/**
 * Marker interface indicating an IRService that requires a valid
 * session user after authentication. Services outside this scope
 * are NOT SECURED and SHOULD be secured using a method level
 * PreAuthorize or the deny all PreAuthorize on the interface.
 *
 */
public interface SecureIRService extends COIRService {

}
