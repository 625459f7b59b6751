/*
 * Basic save, existence check, delete and prototype lookup, all marked denyAll. AttributeService
 * redeclares save and delete with role rules.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.Identifiable;

import java.io.Serializable;

import org.springframework.security.access.prepost.PreAuthorize;

public interface CrudService<T extends Identifiable<? extends Serializable>> {

    @PreAuthorize("denyAll")
    T save(T transientEntity);

    @PreAuthorize("denyAll")
    boolean exists(T prototype);

    @PreAuthorize("denyAll")
    void delete(T detachedEntity);

    @PreAuthorize("denyAll")
    T findOne(T prototype);
}
