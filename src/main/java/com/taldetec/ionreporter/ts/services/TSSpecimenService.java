/*
 * Declares a paged specimen lookup for a given linked account narrowed by search criteria, and a
 * call that starts an import of a specimen collection. Both calls require ROLE_IMPORT or
 * ROLE_ANALYZE through method security.
 */
package com.taldetec.ionreporter.ts.services;

import com.taldetec.ionreporter.ts.services.model.TSLinkedAccount;
import com.taldetec.ionreporter.ts.services.model.TSSpecimen;
import com.taldetec.ionreporter.ts.services.model.TSSpecimens;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service("tsSpecimenService")
public interface TSSpecimenService {

    /**
     * The Pageable chooses the page number and size, and the returned Page holds that slice along
     * with total counts.
     */
    @PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE')")
    Page<TSSpecimen> findAll(final Pageable page, final TSLinkedAccount tsLinkedAccount, final TSSpecimenSearchCriteria searchCriteria);

    @PreAuthorize("hasAnyRole('ROLE_IMPORT','ROLE_ANALYZE')")
    void initiateImport(TSSpecimens tsSpecimens);
}
