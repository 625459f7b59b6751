/*
 * Generic batch contract: T is an Identifiables collection, R the BatchResult that save and delete
 * return, and S a BatchAction over T. All three methods are marked denyAll, so Spring Security
 * method checks reject them as declared here.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.BatchAction;
import com.taldetec.ionreporter.mgc.services.model.BatchResult;
import com.taldetec.ionreporter.mgc.services.model.Identifiable;
import com.taldetec.ionreporter.mgc.services.model.Identifiables;

import java.io.Serializable;
import java.util.List;

import org.springframework.security.access.prepost.PreAuthorize;

public interface BatchCrudService<T extends Identifiables<? extends Identifiable<? extends Serializable>>, R extends BatchResult<? extends Identifiable<? extends Serializable>>, S extends BatchAction<T>> {

    @PreAuthorize("denyAll")
    List<S> getBatchActions(T identifiables);

    @PreAuthorize("denyAll")
    R save(T mArray);

    @PreAuthorize("denyAll")
    R delete(T mArray);
}
