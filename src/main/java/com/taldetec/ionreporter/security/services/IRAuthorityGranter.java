/*
 * Marks a Spring Security JAAS authority granter type for this application, adding no members.
 */
package com.taldetec.ionreporter.security.services;

import org.springframework.security.authentication.jaas.AuthorityGranter;

public interface IRAuthorityGranter extends AuthorityGranter {
    
}
