package com.taldetec.ngs.ver.util;

import java.io.File;
import java.util.Properties;

/**
 * Files of the analysis (ver) installation. Its root folder comes from the setting BIOSCOPEROOT (a
 * Java system property, else an environment variable), by default the folder "ver" of the working
 * folder (see com.taldetec.ngs.mgc.util.VersionConstant). The files that ship with the server
 * (resources roots/ver, listed in roots/ver.list) are copied into the root the first time this
 * class is used, each only if the root does not have it yet.
 */
public final class VersionConstant {

	/** Setting that names the analysis root folder. */
	public static final String ROOT_SETTING = "BIOSCOPEROOT";

	public static final String BIOSCOPEROOT_VERSION_PATH = com.taldetec.ngs.mgc.util.VersionConstant
			.resolveRoot(ROOT_SETTING, "ver");

	private static final String SERVER_DIR = BIOSCOPEROOT_VERSION_PATH + File.separator + "server" + File.separator;

	public static final String SERVER_PROPERTY_FILE_NAME = SERVER_DIR + "server.properties";
	public static final String VERSION_PROPERTY_FILE_NAME = SERVER_DIR + "version.properties";
	public static final String SERVICES_PROPERTY_FILE_NAME = SERVER_DIR + "services.properties";
	public static final String IONREPORTER_PROPERTY_PATH = SERVER_DIR + "ionreporter.properties";
	public static final String CONTAINER_AUDIT_LOG_FILE_NAME = SERVER_DIR + "container_audit_log.properties";
	public static final String DAFAULT_FINALREPORTTEMPLATEDATA_FILE_NAME = SERVER_DIR
			+ "default_final_report_template.properties";
	public static final String WORKFLOW_PLUGIN_STATIC_MAPPING_FILE_NAME = SERVER_DIR
			+ "workflow_plugin_static_mapping.properties";
	public static final String ANALYSIS_BATCH_EXAMPLE_FILE_NAME = BIOSCOPEROOT_VERSION_PATH + File.separator + "etc"
			+ File.separator + "batch_analysis_example.csv";
	/** Folder that the workflow plugins are looked up in. */
	public static final String WORKFLOW_PLUGIN_PATH = BIOSCOPEROOT_VERSION_PATH + File.separator + "workflow_plugins";
	/** Folder of the uploader downloads and their download.descriptor.json. */
	public static final String IRUPLOADER_DIR_PATH = BIOSCOPEROOT_VERSION_PATH + File.separator + "iruploader";

	private static final String INSTALL_PATH_KEY = ".install.path";

	static {
		com.taldetec.ngs.mgc.util.VersionConstant.installDefaults("ver", BIOSCOPEROOT_VERSION_PATH);
	}

	private VersionConstant() {
	}

	/**
	 * Reads a properties file; see com.taldetec.ngs.mgc.util.VersionConstant.fetchConfig.
	 */
	public static Properties fetchConfig(String filePath) {
		return com.taldetec.ngs.mgc.util.VersionConstant.fetchConfig(filePath);
	}

	/**
	 * Install folder of an application version (its apps, templates and server files): the key
	 * &lt;versionName&gt;.install.path of the version properties, else the analysis root, which
	 * serves every version that has no folder of its own.
	 */
	public static String getVersionPath(String versionName) {
		String installPath = fetchConfig(VERSION_PROPERTY_FILE_NAME).getProperty(versionName + INSTALL_PATH_KEY);
		if (installPath == null || installPath.trim().isEmpty()) {
			return BIOSCOPEROOT_VERSION_PATH;
		}
		return new File(installPath.trim()).getAbsolutePath();
	}
}
