/*
 * Declares a paged lookup of purchased items filtered by a PurchaseHistoryCriteria.
 */
package com.pelrotra.iontorrent.ionreporter.payment.services;

import com.taldetec.ionreporter.mgc.services.SecureIRService;
import com.pelrotra.iontorrent.ionreporter.payment.services.model.PurchasedItem;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Manages all the history stuffs
 *
 */
public interface PaymentHistoryService extends SecureIRService {

    /**
     * Only callers holding ROLE_ORGADMIN pass this check when Spring method security is enabled.
     * The Pageable picks which page and page size come back.
     */
    @PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
    Page<PurchasedItem> getPurchaseHistory(PurchaseHistoryCriteria criteria, Pageable pageable);

}
