package com.taldetec.ngs.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * Base of the entities that are kept in a folder: read access to such an entity is given by
 * the folders a user may see (see Folder and User.getFolderSet()).
 */
@MappedSuperclass
public abstract class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "FOLDER_ID", length = 64)
	private String folderId;

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}
}
