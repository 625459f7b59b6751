/*
 * Carries a user's e-mail, first, middle and last names and organization as a service model, with
 * each accessor storing or returning its field unchanged.
 */
package com.taldetec.ionreporter.mgc.services.model;

/**
 * What may be shown about a user without its account details: name, e-mail and organization.
 */
public class UserInformation implements ServiceModel {

	private static final long serialVersionUID = -8803413593950036118L;

	private String email;

	private String firstName;

	private String middleName;

	private String lastName;

	/**
	 * Keeps the whole Organization reference rather than a name or id, and stays null if
	 * setOrganization is never called.
	 */
	private Organization organization;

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

	public Organization getOrganization() {
		return organization;
	}

	public void setOrganization(Organization organization) {
		this.organization = organization;
	}
}
