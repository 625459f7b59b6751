/*
 * Stand-in for Config of the variant decision-support library (com.taldetec.ngs.decisionsupport),
 * which no registry serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Where the decision-support data lives. The data folder is the system property
 * "decisionsupport.root" when set, otherwise the folder "decisionsupport" under the build root
 * (or under the analysis root, BIOSCOPEROOT, while no build root is set). It holds
 * variomes/&lt;table&gt; (one folder per analysed sample), sources/&lt;table&gt; (annotation
 * sources and knowledge bases), gene_ontology.tsv, and the settings file config.properties.
 */
public class Config {

	/** Setting naming the data server that the analysis programs read variomes from. */
	public static final String SERVER = "server";

	public static final String ROOT_PROPERTY = "decisionsupport.root";

	private static volatile String buildRoot;

	public static void setBuildRoot(String root) {
		buildRoot = root;
	}

	public static String getBuildRoot() {
		return buildRoot;
	}

	public static File getDataRoot() {
		String root = System.getProperty(ROOT_PROPERTY);
		if (root != null && !root.trim().isEmpty()) {
			return new File(root.trim()).getAbsoluteFile();
		}
		String base = buildRoot != null ? buildRoot : VersionConstant.BIOSCOPEROOT_VERSION_PATH;
		return new File(base, "decisionsupport").getAbsoluteFile();
	}

	static File getVariomesDir() {
		return new File(getDataRoot(), "variomes");
	}

	static File getSourcesDir() {
		return new File(getDataRoot(), "sources");
	}

	/**
	 * A setting: the system property "decisionsupport.&lt;key&gt;", else the key in
	 * config.properties of the data folder. SERVER defaults to the data folder itself.
	 */
	public static Object get(String key) {
		String value = System.getProperty("decisionsupport." + key);
		if (value == null) {
			value = settings().getProperty(key);
		}
		if (value == null && SERVER.equals(key)) {
			value = getDataRoot().getPath();
		}
		return value;
	}

	static Properties settings() {
		Properties properties = new Properties();
		File file = new File(getDataRoot(), "config.properties");
		if (file.isFile()) {
			try {
				InputStream input = new FileInputStream(file);
				try {
					properties.load(input);
				} finally {
					input.close();
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return properties;
	}
}
