package com.taldetec.ionreporter.mgc.services;

import com.taldetec.ionreporter.mgc.services.model.Role;

import java.util.Set;

/**
 * Criteria for searching the users of the requestor's organization. All fields start null; a null
 * field does not restrict the search. The set is kept as given, not copied.
 */
public class UserCriteria implements ServiceCriteria {

	/**
	 * When set, only users that own at least one group are found.
	 */
	private Boolean owner;
	private Set<Role> roles;
	private String searchText;

	public Boolean getOwner() {
		return owner;
	}

	public void setOwner(Boolean owner) {
		this.owner = owner;
	}

	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
}
