package com.taldetec.ionreporter.mgc.services.model;

import com.taldetec.ionreporter.services.security.sso.model.SSOUser;

/**
 * A request for a new account: the organization to create and the person asking, who becomes its
 * administrator. An SSO request also carries the single sign-on identity.
 */
public class NewAccountRequest implements ServiceModel {

	private static final long serialVersionUID = 3478163051267834401L;

	/**
	 * CREATE asks for a new organization with the requester as its administrator; JOIN asks to
	 * be added to an organization that already exists.
	 */
	public enum NewAccountRequestType {
		CREATE, JOIN
	}

	private NewAccountRequestType type = NewAccountRequestType.CREATE;

	private String organizationName;

	private String organizationAddress;

	private Country organizationCountry;

	private String firstName;

	private String lastName;

	private String email;

	private String phoneNumber;

	private SSOUser ssoUser;

	public NewAccountRequestType getType() {
		return type;
	}

	public void setType(NewAccountRequestType type) {
		this.type = type;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getOrganizationAddress() {
		return organizationAddress;
	}

	public void setOrganizationAddress(String organizationAddress) {
		this.organizationAddress = organizationAddress;
	}

	public Country getOrganizationCountry() {
		return organizationCountry;
	}

	public void setOrganizationCountry(Country organizationCountry) {
		this.organizationCountry = organizationCountry;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * The single sign-on identity of the requester, or null for a plain account request.
	 */
	public SSOUser isSsoUser() {
		return ssoUser;
	}

	public void setSsoUser(SSOUser ssoUser) {
		this.ssoUser = ssoUser;
	}
}
