/*
 * Declares linking, listing and deleting of linked accounts. Each call first passes a Spring
 * method-security check requiring ROLE_IMPORT or ROLE_ANALYZE. Linking turns a request object into
 * the resulting account, and listing returns an insertion-ordered set.
 */
package com.taldetec.ionreporter.ts.services;

import com.taldetec.ionreporter.mgc.services.SecureIRService;
import com.taldetec.ionreporter.ts.services.model.TSLinkedAccount;
import com.taldetec.ionreporter.ts.services.model.TSLinkedAccountRequest;

import java.util.LinkedHashSet;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service("tsLinkedAccountService")
public interface TSLinkedAccountService extends SecureIRService {

    @PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE')")
    TSLinkedAccount linkAccount(TSLinkedAccountRequest tsLinkedAccountRequest);

    @PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE')")
    LinkedHashSet<TSLinkedAccount> findAll();

    @PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE')")
    void delete(TSLinkedAccount tsLinkedAccount);
}
