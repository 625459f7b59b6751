package com.taldetec.ngs.dataaccess.util;

import com.taldetec.ngs.mgc.util.VersionConstant;

/**
 * Settings of the data access side, read from the manager server properties
 * (VersionConstant.SERVER_PROPERTY_FILE_NAME), for example active.mq.broker.url.
 */
public final class PropertiesLoader {

	private PropertiesLoader() {
	}

	/**
	 * The value of a key: a Java system property of that name takes precedence (as for the
	 * server's own settings), else the file, read on every call; null when the key is not set.
	 */
	public static String getProperty(String key) {
		String value = System.getProperty(key);
		if (value != null) {
			return value;
		}
		return VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME).getProperty(key);
	}
}
