package com.taldetec.ionreporter.mgc.services.model;

import java.io.Serializable;

/**
 * Represents a valid action that can be performed on a {@link Identifiable}.
 * Implementations are typically enumerations listing the possible actions.
 */
public interface Action<T extends Identifiable<? extends Serializable>> {
}
