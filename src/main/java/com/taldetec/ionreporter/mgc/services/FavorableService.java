/*
 * Sets or clears the favourite mark on an entity that is both Favorable and Identifiable,
 * returning the entity. Both methods are marked denyAll.
 */
package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.Favorable;
import com.taldetec.ionreporter.mgc.services.model.Identifiable;

import java.io.Serializable;

import org.springframework.security.access.prepost.PreAuthorize;

public interface FavorableService<T extends Favorable & Identifiable<? extends Serializable>> {

	@PreAuthorize("denyAll")
	T setFavorite(T detachedEntity);

	@PreAuthorize("denyAll")
	T unsetFavorite(T detachedEntity);
}
