/*
 * Stand-in for EZStorageFactory of the storage library (com.taldetec.ngs.ezstorage), which no
 * registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.ezstorage;

import com.taldetec.ngs.ezstorage.passthrough.LocalStorage;

/**
 * Gives the store of an organization, for a user, of the configured type: the pass-through
 * (LocalStorage) or the store under the configured root (DiskStorage).
 */
public class EZStorageFactory {

	private final EZSConfig config;

	private String organizationName;

	private String userName;

	private EZStorageFactory(EZSConfig config) {
		this.config = config;
	}

	public static EZStorageFactory getFactory(EZSConfig config) {
		return new EZStorageFactory(config);
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public EasyStorage getStorage() {
		if (EZSConfig.LOCAL.equals(config.getType())) {
			return new LocalStorage(organizationName);
		}
		return new DiskStorage(config.getRoot(), organizationName, userName);
	}
}
