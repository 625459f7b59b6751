/*
 * Declares administrative operations on system services: listing them, stopping, starting or
 * restarting one, and fetching one service's log or a combined log. Before any of these methods
 * runs, a Spring method-security check requires the caller to hold ROLE_ORGADMIN. Stop, start and
 * restart each take a SystemService and return a SystemService.
 */
package com.taldetec.ionreporter.system.services;

import com.taldetec.ionreporter.mgc.services.SecureIRService;
import com.taldetec.ionreporter.system.services.model.SystemService;
import com.taldetec.ionreporter.system.services.model.SystemServiceLog;
import com.taldetec.ionreporter.system.services.model.SystemServicesLog;

import java.util.List;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Service;

@Service("systemServiceService")
public interface SystemServiceService extends SecureIRService {

    @PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
    List<SystemService> findAll();

    @PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
    SystemService stop(SystemService systemService);

    @PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
    SystemService start(SystemService systemService);

    @PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
    SystemService restart(SystemService systemService);

    /**
     * Returns a file-typed log for the one service passed in, whereas logs below takes no
     * argument.
     */
    @PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
    SystemServiceLog log(SystemService systemService);

    @PreAuthorize("hasAnyRole('ROLE_ORGADMIN')")
    SystemServicesLog logs();
}
