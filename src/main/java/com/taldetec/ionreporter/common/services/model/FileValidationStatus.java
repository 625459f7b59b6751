/*
 * Models a file's validation lifecycle as four states. A fixed table, built once at class load,
 * lists the states each state may move to, and both methods read it.
 */
package com.taldetec.ionreporter.common.services.model;

import com.taldetec.ionreporter.mgc.services.model.Transitionable;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FileValidationStatus implements Transitionable<FileValidationStatus> {
    VALID,
    INVALID,
    PENDING,
    VALIDATING;

    private static final Map<FileValidationStatus, EnumSet<FileValidationStatus>> TRANSITIONS;

    static {
        Map<FileValidationStatus, EnumSet<FileValidationStatus>> tmp = new HashMap<FileValidationStatus, EnumSet<FileValidationStatus>>();
        tmp.put(VALID, EnumSet.of(VALID));
        tmp.put(INVALID, EnumSet.of(INVALID));
        // Each state lists itself; VALID and INVALID allow no other move.
        tmp.put(PENDING, EnumSet.of(PENDING, VALIDATING));
        tmp.put(VALIDATING, EnumSet.of(VALIDATING, VALID, INVALID));
        TRANSITIONS = Collections.unmodifiableMap(tmp);
    }

    public boolean canTransitionTo(FileValidationStatus newState) {
        // PENDING.canTransitionTo(VALID) is false, because PENDING must pass through VALIDATING
        // first.
        return TRANSITIONS.get(this).contains(newState);
    }

    public EnumSet<FileValidationStatus> getAllowedTransitions() {
        return TRANSITIONS.get(this);
    }
}
