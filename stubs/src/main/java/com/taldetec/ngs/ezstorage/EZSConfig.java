/*
 * Stand-in for EZSConfig of the storage library (com.taldetec.ngs.ezstorage), which no registry
 * serves: a small working replacement written from its callers. The store is a folder on the
 * local disk.
 */
package com.taldetec.ngs.ezstorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Where the store keeps its objects: the root folder. fromFile reads it from the properties file
 * named by the system property "ezstorage.config" (key "root"); the system property
 * "ezstorage.root" overrides it, and without either the root is the folder "ezstorage" in the
 * working folder.
 */
public class EZSConfig {

	public static final String CONFIG_PROPERTY = "ezstorage.config";

	public static final String ROOT_PROPERTY = "ezstorage.root";

	private final File root;

	public EZSConfig(File root) {
		this.root = root;
	}

	public File getRoot() {
		return root;
	}

	public static EZSConfig fromFile() {
		String root = null;
		String configFile = System.getProperty(CONFIG_PROPERTY);
		if (configFile != null && new File(configFile).isFile()) {
			Properties properties = new Properties();
			try {
				InputStream input = new FileInputStream(configFile);
				try {
					properties.load(input);
				} finally {
					input.close();
				}
			} catch (IOException e) {
				throw new UncheckedIOException("Cannot read " + configFile, e);
			}
			root = properties.getProperty("root");
		}
		root = System.getProperty(ROOT_PROPERTY, root);
		if (root == null || root.trim().isEmpty()) {
			root = new File(System.getProperty("user.dir"), "ezstorage").getPath();
		}
		return new EZSConfig(new File(root.trim()).getAbsoluteFile());
	}

	/** The configuration as text, "root=&lt;folder&gt;". */
	public static String asString(EZSConfig config) {
		return "root=" + config.getRoot().getPath();
	}

	@Override
	public String toString() {
		return asString(this);
	}
}
