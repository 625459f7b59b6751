/*
 * Empty root interface, extended directly by SecureIRService and NewAccountService.
 */
package com.taldetec.ionreporter.mgc.services;

public interface COIRService {


}
