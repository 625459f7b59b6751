/*
 * User account states with a fixed table of allowed next states, built once by createTransitionMap
 * when the enum loads. Each state may stay as it is; DELETED may only stay, and LOCKED may only
 * stay or become DELETED. Lookups return unmodifiable sets sorted in declaration order.
 */
package com.taldetec.ionreporter.mgc.services.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Enum of UserStatuses
 */
public enum UserState implements Transitionable<UserState> {
	
	PENDING("PENDING"),
	REJECTED("REJECTED"),
	ENABLED("ENABLED"),
	DISABLED("DISABLED"),
	LOCKED("LOCKED"),
	DELETED("DELETED");
	
	private String value;
	
	private static final Map<UserState, Set<UserState>> TRANSITIONS = createTransitionMap();

	private static Map<UserState, Set<UserState>> createTransitionMap() {
		Map<UserState, Set<UserState>> tmp = new HashMap<UserState, Set<UserState>>();
		
		
		tmp.put(PENDING, unmodifiableSet(PENDING, REJECTED, ENABLED, DELETED));
		tmp.put(ENABLED, unmodifiableSet(ENABLED, LOCKED, DISABLED));
		tmp.put(REJECTED, unmodifiableSet(REJECTED, DELETED));
		tmp.put(DISABLED, unmodifiableSet(DISABLED, ENABLED, DELETED));
		tmp.put(LOCKED, unmodifiableSet(LOCKED, DELETED));
		tmp.put(DELETED, unmodifiableSet(DELETED));
	
		return Collections.unmodifiableMap(tmp);
	}
	
	/**
	 * Sorts by ordinal, so iteration follows declaration order whatever order the arguments come
	 * in.
	 */
	private static SortedSet<UserState> unmodifiableSet(UserState ...userStates) {
		return Collections.unmodifiableSortedSet(new TreeSet<UserState>(Arrays.asList(userStates)));
	}
	
	UserState(String userStatus) {
		this.value = userStatus;
	}
	
	public String getValue() {
		return this.value;
	}
	
	@Override
	public boolean canTransitionTo(UserState newStatus) {
		// The sets are TreeSets, so a null target throws NullPointerException instead of returning
		// false; ENABLED to DELETED, for example, gives false.
		return TRANSITIONS.get(this).contains(newStatus);
	}
	
	@Override
	public Set<UserState> getAllowedTransitions() {
		return TRANSITIONS.get(this);
	}
	
	public static SortedSet<UserState> getAllowedSearchable() {
		// Builds a new set on each call; it iterates PENDING, REJECTED, ENABLED, DISABLED and
		// leaves out LOCKED and DELETED.
		return unmodifiableSet(REJECTED, PENDING, ENABLED, DISABLED);
	}
	
}
