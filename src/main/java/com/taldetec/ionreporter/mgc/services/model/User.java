/*
 * Holds a user account as a mutable bean: user name, e-mail, three name parts, creation and last
 * sign-in times, organization, roles, state, flags, locale, visibility preference, an optional
 * single sign-on identity and the list of actions that Actionable requires. Each getter returns
 * its field itself and each setter stores the given reference. Collections read from a user are
 * therefore the ones it keeps, and changing them changes the user.
 */
package com.taldetec.ionreporter.mgc.services.model;

import com.taldetec.ionreporter.services.security.sso.model.SSOUser;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * A user account of an organization.
 */
public class User extends BaseIdentifiable implements Actionable<List<UserAction>, UserAction> {

	private static final long serialVersionUID = -1480563012466436695L;

	private String userName;

	private String email;

	private String firstName;

	private String middleName;

	private String lastName;

	private DateTime createdOn;

	private DateTime lastLoginDate;

	private Organization organization;

	/**
	 * Null until setRoles is called, because the bean creates no empty default; callers reading
	 * roles or flags must allow for null.
	 */
	private Set<Role> roles;

	private UserState state;

	private Set<UserFlags> flags;

	private Locale locale;

	private Visibility visibilityPreference;

	/**
	 * The single sign-on identity, or null for a user who signs in with a password.
	 */
	private SSOUser ssoUser;

	private List<UserAction> actions;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public DateTime getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(DateTime createdOn) {
		this.createdOn = createdOn;
	}

	public DateTime getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(DateTime lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}

	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	public UserState getState() {
		return state;
	}

	public void setState(UserState state) {
		this.state = state;
	}

	public Set<UserFlags> getFlags() {
		return flags;
	}

	public void setFlags(Set<UserFlags> flags) {
		this.flags = flags;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Visibility getVisibilityPreference() {
		return visibilityPreference;
	}

	public void setVisibilityPreference(Visibility visibilityPreference) {
		this.visibilityPreference = visibilityPreference;
	}

	/**
	 * Despite the is prefix, this returns the SSOUser itself, the same reference as getSsoUser; a
	 * null result means the user has no single sign-on identity.
	 */
	public SSOUser isSsoUser() {
		return ssoUser;
	}

	public SSOUser getSsoUser() {
		return ssoUser;
	}

	public void setSsoUser(SSOUser ssoUser) {
		this.ssoUser = ssoUser;
	}

	/**
	 * Implements Actionable with List<UserAction> as its collection type, and returns null when no
	 * actions were ever set.
	 */
	@Override
	public List<UserAction> getActions() {
		return actions;
	}

	@Override
	public void setActions(List<UserAction> actions) {
		this.actions = actions;
	}
}
