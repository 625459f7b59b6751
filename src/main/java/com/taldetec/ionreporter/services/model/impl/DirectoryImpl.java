package com.taldetec.ionreporter.services.model.impl;

import com.taldetec.ionreporter.common.services.model.DirectoryStub;

/**
 * A directory handed out by the services; besides its name and ancestors it keeps its path in the
 * file system.
 */
public class DirectoryImpl extends DirectoryStub {

	private static final long serialVersionUID = -1862640207453036367L;

	private String fileSystemPath;

	public String getFileSystemPath() {
		return fileSystemPath;
	}

	public void setFileSystemPath(String fileSystemPath) {
		this.fileSystemPath = fileSystemPath;
	}
}
