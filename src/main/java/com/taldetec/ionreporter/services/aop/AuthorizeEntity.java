package com.taldetec.ionreporter.services.aop;

/**
 * Aspect Oriented programming annotation to check that the current user may access the entity passed to a service method
 * 
 *
 */
public @interface AuthorizeEntity {

}
