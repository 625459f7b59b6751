/*
 * Defines the lifecycle states of an attribute and which state may follow which. A static table,
 * built once after the constants exist, maps each of the five states to an unmodifiable set of
 * allowed next states, and both query methods read it.
 */
package com.taldetec.ionreporter.mgc.services.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum AttributeStatus implements Transitionable<AttributeStatus> {
    PENDING("PENDING"),
    PUBLISHED("PUBLISHED"),
    DISABLED("DISABLED"),
    LOCKED("LOCKED"),
    DELETED("DELETED");

    /**
     * Every state's set includes itself, and DELETED allows only itself, so it is terminal.
     */
    private static final Map<AttributeStatus, Set<AttributeStatus>> TRANSITIONS;

    private String value;

    static {
        final Map<AttributeStatus, Set<AttributeStatus>> tmp = new HashMap<>();

        Set<AttributeStatus> tmpSet = new HashSet<>();

        tmpSet.add(PENDING);
        tmpSet.add(PUBLISHED);
        tmpSet.add(DELETED);
        tmp.put(PENDING, Collections.unmodifiableSet(tmpSet));

        tmpSet = new HashSet<>();
        tmpSet.add(LOCKED);
        tmpSet.add(DISABLED);
        tmp.put(LOCKED, Collections.unmodifiableSet(tmpSet));

        tmpSet = new HashSet<>();
        tmpSet.add(PUBLISHED);
        tmpSet.add(LOCKED);
        tmpSet.add(DISABLED);
        tmp.put(PUBLISHED, Collections.unmodifiableSet(tmpSet));

        tmpSet = new HashSet<>();
        tmpSet.add(DISABLED);
        tmpSet.add(DELETED);
        tmp.put(DISABLED, Collections.unmodifiableSet(tmpSet));

        tmpSet = new HashSet<>();
        tmpSet.add(DELETED);
        tmp.put(DELETED, Collections.unmodifiableSet(tmpSet));

        TRANSITIONS = Collections.unmodifiableMap(tmp);
    }

    private AttributeStatus(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean canTransitionTo(final AttributeStatus newState) {
        // For example PUBLISHED.canTransitionTo(PENDING) is false because PUBLISHED's set holds
        // only PUBLISHED, LOCKED and DISABLED; a null argument also yields false.
        return TRANSITIONS.get(this).contains(newState);
    }

    public Set<AttributeStatus> getAllowedTransitions() {
        // The returned set is unmodifiable; adding to it throws UnsupportedOperationException.
        return TRANSITIONS.get(this);
    }
}
