package com.taldetec.ionreporter.mgc.services.model;

/**
 * A named group of users; organizations and departments are user groups.
 */
public class UserGroup extends BaseIdentifiableNameable {

	private static final long serialVersionUID = -1588236427329581430L;

	public UserGroup() {
	}

	public UserGroup(String name) {
		super(name);
	}
}
