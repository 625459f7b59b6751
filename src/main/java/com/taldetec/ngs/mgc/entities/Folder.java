/*
 * Stores a named folder in IR_FOLDER, optionally tagged with an organization id kept as a plain
 * string column rather than a mapped relation.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A folder of entities. An entity belongs to one folder (BaseEntity.getFolderId()); a user
 * sees the entities of the folders in his folder set.
 */
@Entity
@Table(name = "IR_FOLDER")
public class Folder implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated as a uuid2 string at first persist; none of the constructors sets it.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 64)
	private String id;

	@Column(name = "FOLDER_NAME", length = 255)
	private String folderName;

	@Column(name = "ORGANIZATION_ID", length = 64)
	private String organizationId;

	/**
	 * The no-argument constructor JPA uses to build instances when reading rows.
	 */
	public Folder() {
	}

	/**
	 * Leaves organizationId null, so the folder carries no organization until setOrganizationId is
	 * called.
	 */
	public Folder(String folderName) {
		this.folderName = folderName;
	}

	public Folder(String folderName, String organizationId) {
		this.folderName = folderName;
		this.organizationId = organizationId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}
}
