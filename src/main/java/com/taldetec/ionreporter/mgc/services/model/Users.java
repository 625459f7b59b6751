/*
 * Set of users that keeps insertion order and drops duplicates by equals.
 */
package com.taldetec.ionreporter.mgc.services.model;

import java.util.LinkedHashSet;

public class Users extends LinkedHashSet<User> {

	private static final long serialVersionUID = -5414868411518487080L;

}
