package com.taldetec.ionreporter.mgc.services.model;

import java.util.Set;

/**
 * Interface for enums which have states which can be transitioned to
 *
 * @param <E> the state enum
 */
public interface Transitionable<E extends Enum<E>> {
	
	/**
	 * Both implementations here also return true when newState is the current state.
	 */
	public boolean canTransitionTo(E newState);

	public Set<E> getAllowedTransitions();

}
