package com.taldetec.ionreporter.mgc.services.model;

import java.io.Serializable;

/**
 * 
 * A specification of actions to take over a batch of ServiceModels.
 * 
 * @param <T>
 *          The Type that each action runs over
 */
public interface BatchAction<T extends Identifiables<? extends Identifiable<? extends Serializable>>>
    extends Action<Identifiable<? extends Serializable>> {
}
