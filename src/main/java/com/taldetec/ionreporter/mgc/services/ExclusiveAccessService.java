/*
 * Checks an entity out and back in, each call returning the entity; both methods are marked
 * denyAll.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.Identifiable;

import java.io.Serializable;

import org.springframework.security.access.prepost.PreAuthorize;

public interface ExclusiveAccessService<T extends Identifiable<? extends Serializable>> {

	@PreAuthorize("denyAll")
	T checkOut(T transientEntity);

	@PreAuthorize("denyAll")
	T checkIn(T detachedEntity);
}
