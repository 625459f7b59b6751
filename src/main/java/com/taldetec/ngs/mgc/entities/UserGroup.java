/*
 * Maps one IR_USER_GROUP row, used for organizations and for the departments under them, to an
 * object that links to other groups and to users. Child groups form a tree through the
 * IR_USER_GROUP_CHILD join table, which this side owns, while parentId is a plain string with no
 * mapped link. Owners and child groups load eagerly, each with its own SELECT, so loading one
 * group also loads its whole subtree and every owner; members load lazily. Cascades run from a
 * group only to its default folder and its child groups.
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
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.GenericGenerator;

/**
 * An organization (isOrganization true) or one of its departments. Departments hang under their
 * organization in childGroups; an organization's parentId names the territory it belongs to.
 */
@Entity
@Table(name = "IR_USER_GROUP")
public class UserGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "GROUP_NAME", length = 255)
	private String groupName;

	@Column(name = "TYPE", length = 100)
	private String type;

	@Column(name = "STATUS", length = 50)
	private String status;

	@Column(name = "ADDRESS", length = 1000)
	private String address;

	@Column(name = "COUNTRY", length = 255)
	private String country;

	/**
	 * A bare id string with no foreign-key mapping, so JPA neither loads nor checks the row it
	 * names.
	 */
	@Column(name = "PARENT_ID", length = 64)
	private String parentId;

	/**
	 * A Boolean, so getIsOrganization may return null, and unboxing that null in a condition
	 * throws NullPointerException.
	 */
	@Column(name = "IS_ORGANIZATION")
	private Boolean isOrganization;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATED_ON")
	private Date createdOn;

	/**
	 * Cascade ALL: persisting a group persists a new default folder with it, and removing the
	 * group also removes that folder.
	 */
	@ManyToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@JoinColumn(name = "DEFAULT_FOLDER_ID")
	private Folder defaultFolder;

	/**
	 * Cascade ALL reaches every descendant, so removing a group removes its child groups and, in
	 * turn, theirs.
	 */
	@ManyToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@JoinTable(name = "IR_USER_GROUP_CHILD", joinColumns = @JoinColumn(name = "PARENT_GROUP_ID"), inverseJoinColumns = @JoinColumn(name = "CHILD_GROUP_ID"))
	@Fetch(FetchMode.SELECT)
	private Set<UserGroup> childGroups = new HashSet<UserGroup>();

	/**
	 * Owning side of User.ownedGroups; owners must be added and removed here for the change to
	 * reach IR_USER_GROUP_OWNER.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "IR_USER_GROUP_OWNER", joinColumns = @JoinColumn(name = "USER_GROUP_ID"), inverseJoinColumns = @JoinColumn(name = "USER_ID"))
	@Fetch(FetchMode.SELECT)
	private Set<User> owners = new HashSet<User>();

	/**
	 * Lazy and independent of User.userGroup; reading it outside an open session throws
	 * LazyInitializationException.
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "IR_USER_GROUP_MEMBER", joinColumns = @JoinColumn(name = "USER_GROUP_ID"), inverseJoinColumns = @JoinColumn(name = "USER_ID"))
	private Set<User> userSet = new HashSet<User>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Boolean getIsOrganization() {
		return isOrganization;
	}

	public void setIsOrganization(Boolean isOrganization) {
		this.isOrganization = isOrganization;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public Folder getDefaultFolder() {
		return defaultFolder;
	}

	public void setDefaultFolder(Folder defaultFolder) {
		this.defaultFolder = defaultFolder;
	}

	public Set<UserGroup> getChildGroups() {
		return childGroups;
	}

	public void setChildGroups(Set<UserGroup> childGroups) {
		this.childGroups = childGroups;
	}

	public Set<User> getOwners() {
		return owners;
	}

	public void setOwners(Set<User> owners) {
		this.owners = owners;
	}

	public Set<User> getUserSet() {
		return userSet;
	}

	public void setUserSet(Set<User> userSet) {
		this.userSet = userSet;
	}
}
