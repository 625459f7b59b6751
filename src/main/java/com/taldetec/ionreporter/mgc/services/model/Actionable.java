package com.taldetec.ionreporter.mgc.services.model;

import java.util.List;

/**
 * <p>
 * Represents an object that can have actions associated with it.
 * 
 * <p>
 * {@link Actionable}s allow for clients to determine the actions that are
 * possible on the object at any given state.
 */
public interface Actionable<T extends List<S>, S extends Action> {
	/**
	 * Returns the actions currently allowed, as the list type the implementor chose.
	 */
	T getActions();
	void setActions(T actions);
}
