package com.taldetec.ngs.dataaccess.ver.spring.util;

import com.taldetec.ngs.ver.util.VersionConstant;

/**
 * Settings of the analysis (ver) side, read from its server properties
 * (VersionConstant.SERVER_PROPERTY_FILE_NAME), for example reference.files.dir.
 */
public final class PropertiesLoader {

	private PropertiesLoader() {
	}

	/**
	 * The value of a key, read from the file on every call; null when the key is not set.
	 */
	public static String getProperty(String key) {
		return VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME).getProperty(key);
	}
}
