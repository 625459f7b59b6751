/*
 * Lifecycle states for a specimen, with a fixed table of which state may follow which. A static
 * block fills the table once when the enum loads, and canTransitionTo and getAllowedTransitions
 * both look up the current constant's entry. Each state lists itself as a valid target, and
 * DELETED lists only itself.
 */
package com.taldetec.ionreporter.mgc.services.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Enum of SpecimenStatuses
 */
public enum SpecimenStatus implements Transitionable<SpecimenStatus> {
	
	PENDING("PENDING"),
	PUBLISHED("PUBLISHED"),
	DISABLED("DISABLED"),
	LOCKED("LOCKED"),
	DELETED("DELETED");
	
	private String value;
	
	/**
	 * Every constant has an entry, so a lookup by this never returns null; the map and each set
	 * are unmodifiable.
	 */
	private static final Map<SpecimenStatus, Set<SpecimenStatus>> TRANSITIONS; 
	
	static {
		Set<SpecimenStatus> tmpSet;
		Map<SpecimenStatus, Set<SpecimenStatus>> tmp = new HashMap<SpecimenStatus, Set<SpecimenStatus>>();
		
		tmpSet = new HashSet<SpecimenStatus>();
		tmpSet.add(PENDING);
		tmpSet.add(PUBLISHED);
		tmpSet.add(DELETED);
		tmp.put(PENDING, Collections.unmodifiableSet(tmpSet));
	
		tmpSet = new HashSet<SpecimenStatus>();
		tmpSet.add(LOCKED);
		tmpSet.add(DISABLED);
		tmp.put(LOCKED, Collections.unmodifiableSet(tmpSet));
	
		tmpSet = new HashSet<SpecimenStatus>();
		tmpSet.add(PUBLISHED);
		tmpSet.add(LOCKED);
		tmpSet.add(DISABLED);
		tmp.put(PUBLISHED, Collections.unmodifiableSet(tmpSet));
		
		tmpSet = new HashSet<SpecimenStatus>();
		tmpSet.add(DISABLED);
		tmpSet.add(DELETED);
		tmp.put(DISABLED, Collections.unmodifiableSet(tmpSet));
		
		tmpSet = new HashSet<SpecimenStatus>();
		tmpSet.add(DELETED);
		tmp.put(DELETED, Collections.unmodifiableSet(tmpSet));
	
		TRANSITIONS = Collections.unmodifiableMap(tmp);
	}
	
	SpecimenStatus(String status) {
		this.value = status;
	}
	
	public String getValue() {
		return this.value;
	}
	
	@Override
	public boolean canTransitionTo(SpecimenStatus newState) {
		// For example PENDING may go to PUBLISHED, but PUBLISHED may not return to PENDING; a null
		// target gives false.
		return TRANSITIONS.get(this).contains(newState);
	}
	
	@Override
	public Set<SpecimenStatus> getAllowedTransitions() {
		return TRANSITIONS.get(this);
	}
}
