package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.Flagable;
import com.taldetec.ionreporter.mgc.services.model.Identifiable;

import java.io.Serializable;

import org.springframework.security.access.prepost.PreAuthorize;

/**
 * Interface for operations dealing with the abstract
 * flag of a Flagable entity.
 *
 *
 */
public interface FlagableService<T extends Flagable & Identifiable<? extends Serializable>> {

	/**
	 * Both methods are denyAll; an exposing service must redeclare them with its own rule.
	 */
	@PreAuthorize("denyAll")
	T setFlag(T t);

	@PreAuthorize("denyAll")
	T unsetFlag(T t);
}
