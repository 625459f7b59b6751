/*
 * Maps an IR_USER row to its account data, two eager many-to-one references (group and default
 * folder) and four collections. Roles and accepted licence records load eagerly, each with its own
 * SELECT, so they stay usable after the session closes; folders and owned groups are lazy and must
 * be read inside an open session. The user owns the role and folder join tables, while ownedGroups
 * and acceptedEulas are inverse sides whose links are written from UserGroup.owners and
 * UserEula.userId. isEulaAccepted is the only method with logic, a linear scan of acceptedEulas.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * A user of an organization. organizationId names the organization, userGroup the organization or
 * department the user is in.
 */
@Entity
@Table(name = "IR_USER")
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * On persist, uuid2 assigns a random UUID string when id is null.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "USER_NAME", length = 255)
	private String userName;

	/**
	 * Held as a string of up to 1000 characters; this entity does no hashing or checking of its
	 * own.
	 */
	@Column(name = "PASSWORD", length = 1000)
	private String password;

	@Column(name = "FIRST_NAME", length = 255)
	private String firstName;

	@Column(name = "MIDDLE_NAME", length = 255)
	private String middleName;

	@Column(name = "LAST_NAME", length = 255)
	private String lastName;

	@Column(name = "FULL_NAME", length = 500)
	private String fullName;

	@Column(name = "EMAIL_ID", length = 255)
	private String emailId;

	@Column(name = "PHONE_NUMBER", length = 100)
	private String phoneNumber;

	@Column(name = "ADDRESS", length = 1000)
	private String address;

	@Column(name = "STATUS", length = 50)
	private String status;

	@Column(name = "ORGANIZATION_ID", length = 64)
	private String organizationId;

	@Column(name = "LANGUAGE", length = 20)
	private String language;

	/**
	 * The three flags and failedAttempts are primitives, so a new user starts with false and 0,
	 * and a NULL in these columns cannot be loaded into them.
	 */
	@Column(name = "SSO_USER")
	private boolean ssoUser;

	@Column(name = "SSO_UID", length = 255)
	private String ssoUID;

	@Column(name = "ACCEPTED")
	private boolean accepted;

	@Column(name = "PASSWORD_EXPIRED")
	private boolean passwordExpired;

	@Column(name = "FAILED_ATTEMPTS")
	private int failedAttempts;

	/**
	 * TIMESTAMP keeps the time of day as well as the date in all three date columns.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATED_ON")
	private Date createdOn;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LAST_LOGIN_DATE")
	private Date lastLoginDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LOGIN_FAILED_DATE")
	private Date loginFailedDate;

	/**
	 * authenticationToken and exportAuthenticationToken are separate columns, so setting one
	 * leaves the other as it was.
	 */
	@Column(name = "AUTHENTICATION_TOKEN", length = 1000)
	private String authenticationToken;

	@Column(name = "EXPORT_AUTHENTICATION_TOKEN", length = 1000)
	private String exportAuthenticationToken;

	/**
	 * Separate from UserGroup.userSet, which uses its own IR_USER_GROUP_MEMBER join table;
	 * changing one does not update the other.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "USER_GROUP_ID")
	private UserGroup userGroup;

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "DEFAULT_FOLDER_ID")
	private Folder defaultFolder;

	/**
	 * Eager with FetchMode.SELECT, so loading a user issues a separate query for its roles rather
	 * than a join.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "IR_USER_ROLE", joinColumns = @JoinColumn(name = "USER_ID"), inverseJoinColumns = @JoinColumn(name = "ROLE_ID"))
	@Fetch(FetchMode.SELECT)
	private Set<Role> roleSet = new HashSet<Role>();

	/**
	 * Lazy: the first access outside an open Hibernate session throws LazyInitializationException.
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "IR_USER_FOLDER", joinColumns = @JoinColumn(name = "USER_ID"), inverseJoinColumns = @JoinColumn(name = "FOLDER_ID"))
	private Set<Folder> folderSet = new HashSet<Folder>();

	/**
	 * Inverse side of UserGroup.owners: only changes to a group's owners set are written to
	 * IR_USER_GROUP_OWNER, so edits to this set alone are not stored.
	 */
	@ManyToMany(mappedBy = "owners", fetch = FetchType.LAZY)
	private Set<UserGroup> ownedGroups = new HashSet<UserGroup>();

	/**
	 * Inverse side of UserEula.userId, which holds the USER_ID column. Cascade ALL saves, merges
	 * and deletes the records together with the user, but a record added here is linked only if
	 * its userId is also set to this user.
	 */
	@OneToMany(mappedBy = "userId", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@Fetch(FetchMode.SELECT)
	private Set<UserEula> acceptedEulas = new HashSet<UserEula>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isSsoUser() {
		return ssoUser;
	}

	public void setSsoUser(boolean ssoUser) {
		this.ssoUser = ssoUser;
	}

	public String getSsoUID() {
		return ssoUID;
	}

	public void setSsoUID(String ssoUID) {
		this.ssoUID = ssoUID;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	public void setPasswordExpired(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}

	public int getFailedAttempts() {
		return failedAttempts;
	}

	public void setFailedAttempts(int failedAttempts) {
		this.failedAttempts = failedAttempts;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public Date getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(Date lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public Date getLoginFailedDate() {
		return loginFailedDate;
	}

	public void setLoginFailedDate(Date loginFailedDate) {
		this.loginFailedDate = loginFailedDate;
	}

	public String getAuthenticationToken() {
		return authenticationToken;
	}

	public void setAuthenticationToken(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}

	public String getExportAuthenticationToken() {
		return exportAuthenticationToken;
	}

	public void setExportAuthenticationToken(String exportAuthenticationToken) {
		this.exportAuthenticationToken = exportAuthenticationToken;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}

	public Folder getDefaultFolder() {
		return defaultFolder;
	}

	public void setDefaultFolder(Folder defaultFolder) {
		this.defaultFolder = defaultFolder;
	}

	public Set<Role> getRoleSet() {
		return roleSet;
	}

	public void setRoleSet(Set<Role> roleSet) {
		this.roleSet = roleSet;
	}

	public Set<Folder> getFolderSet() {
		return folderSet;
	}

	public void setFolderSet(Set<Folder> folderSet) {
		this.folderSet = folderSet;
	}

	public Set<UserGroup> getOwnedGroups() {
		return ownedGroups;
	}

	public void setOwnedGroups(Set<UserGroup> ownedGroups) {
		this.ownedGroups = ownedGroups;
	}

	public Set<UserEula> getAcceptedEulas() {
		return acceptedEulas;
	}

	public void setAcceptedEulas(Set<UserEula> acceptedEulas) {
		this.acceptedEulas = acceptedEulas;
	}

	/**
	 * Whether the user has accepted the licence agreement of the given build.
	 */
	public boolean isEulaAccepted(String eulaVersion) {
		// If acceptedEulas is null or eulaVersion is null, the result is false; a null eulaVersion
		// still walks the set but never matches.
		if (acceptedEulas != null) {
			for (UserEula userEula : acceptedEulas) {
				// An exact, case-sensitive match on the stored build string; records whose
				// eulaVersion is null never match. Example: with records for "5.10" and "5.12",
				// asking for "5.12" returns true at the second record, and asking for "5.14"
				// returns false after the loop.
				if (eulaVersion != null && eulaVersion.equals(userEula.getEulaVersion())) {
					return true;
				}
			}
		}
		return false;
	}
}
