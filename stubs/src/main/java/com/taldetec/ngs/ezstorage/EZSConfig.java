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
 * Which store holds the files, and where the store keeps its objects. The type "local" (the
 * default, an on-premise install) is the pass-through: files stay where they are on the local
 * disk. The type "disk" moves them into a store under the root folder. fromFile reads both from
 * the properties file named by the system property "ezstorage.config" (keys "type" and "root");
 * the system properties "ezstorage.type" and "ezstorage.root" override them. Without a root it is
 * the folder "ezstorage" in the working folder; the storage usage of the organizations is
 * recorded there whatever the type.
 */
public class EZSConfig {

	public static final String CONFIG_PROPERTY = "ezstorage.config";

	public static final String ROOT_PROPERTY = "ezstorage.root";

	public static final String TYPE_PROPERTY = "ezstorage.type";

	/** The pass-through: files stay on the local disk. */
	public static final String LOCAL = "local";

	/** The store on the local disk under the root folder. */
	public static final String DISK = "disk";

	private final File root;

	private final String type;

	public EZSConfig(File root) {
		this(root, LOCAL);
	}

	public EZSConfig(File root, String type) {
		if (!LOCAL.equals(type) && !DISK.equals(type)) {
			throw new IllegalArgumentException("Unknown store type " + type + " (" + LOCAL + " or " + DISK + ")");
		}
		this.root = root;
		this.type = type;
	}

	public File getRoot() {
		return root;
	}

	public String getType() {
		return type;
	}

	public static EZSConfig fromFile() {
		String root = null;
		String type = null;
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
			type = properties.getProperty("type");
		}
		root = System.getProperty(ROOT_PROPERTY, root);
		if (root == null || root.trim().isEmpty()) {
			root = new File(System.getProperty("user.dir"), "ezstorage").getPath();
		}
		type = System.getProperty(TYPE_PROPERTY, type);
		if (type == null || type.trim().isEmpty()) {
			type = LOCAL;
		}
		return new EZSConfig(new File(root.trim()).getAbsoluteFile(), type.trim());
	}

	/** The configuration as text, "type=&lt;type&gt; root=&lt;folder&gt;". */
	public static String asString(EZSConfig config) {
		return "type=" + config.getType() + " root=" + config.getRoot().getPath();
	}

	@Override
	public String toString() {
		return asString(this);
	}
}
