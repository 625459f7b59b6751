package com.taldetec.ionreporter.services.aop;

/**
 * Aspect Oriented programming annotation to perform common user validations for service methods
 * 
 *
 */
public @interface AuthorizeUser {

}
