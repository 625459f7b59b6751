package com.taldetec.ngs.mgc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Files of the manager (mgc) installation. Its root folder comes from the setting
 * IONREPORTERMANAGERROOT (a Java system property, else an environment variable), by default the
 * folder "mgc" of the working folder; the working folder comes from the setting IR_WORK_DIR, by
 * default "work" under the current directory (user.dir).
 *
 * The files that ship with the server (src/main/resources/roots/mgc, listed in
 * roots/mgc.list) are copied into the root the first time this class is used, each only if the
 * root does not have it yet; in a copied .properties file ${IONREPORTERMANAGERROOT},
 * ${BIOSCOPEROOT} and ${IR_WORK_DIR} become the folders in use, and a copied .sh script or service
 * control script (etc/init.d/...) is made executable.
 */
public final class VersionConstant {

	private static final Logger logger = Logger.getLogger(VersionConstant.class);

	/** Setting that names the working folder. */
	public static final String WORK_DIR_SETTING = "IR_WORK_DIR";
	/** Setting that names the manager root folder. */
	public static final String ROOT_SETTING = "IONREPORTERMANAGERROOT";

	public static final String IONREPORTERMANAGERROOT_MGC_VERSION_PATH = resolveRoot(ROOT_SETTING, "mgc");

	public static final String SERVER_PROPERTY_FILE_NAME = IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator
			+ "server" + File.separator + "server.properties";
	public static final String SERVERCONFIG_FILE_NAME = IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator
			+ "server" + File.separator + "serverconfig.properties";
	public static final String MGC_PROPERTY_FILE_NAME = IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator
			+ "server" + File.separator + "mgc.properties";
	public static final String AUDIT_PROPERTY_FILE_NAME = IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator
			+ "server" + File.separator + "specimen_audit.properties";
	public static final String USER_CSV_FILE_TEMPLATE_PROPERTY_FILE_NAME = IONREPORTERMANAGERROOT_MGC_VERSION_PATH
			+ File.separator + "etc" + File.separator + "user_import_example.csv";
	public static final String SAMPLE_BATCH_SPECIMEN_FILE_NAME = IONREPORTERMANAGERROOT_MGC_VERSION_PATH
			+ File.separator + "etc" + File.separator + "sample_import_example.csv";
	public static final String DEMO_SAMPLE_BATCH_SPECIMEN_FILE_NAME = IONREPORTERMANAGERROOT_MGC_VERSION_PATH
			+ File.separator + "etc" + File.separator + "demo_sample_import.csv";
	/** Zip that the logs of one system service are written to for download. */
	public static final String SERVICES_LOGS_FILE_NAME = IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator
			+ "services_logs.zip";
	/** Zip that the logs of all system services are written to for download. */
	public static final String APPLICATION_LOGS_FILE_NAME = IONREPORTERMANAGERROOT_MGC_VERSION_PATH + File.separator
			+ "application_logs.zip";

	private static final String BUILD_ID_KEY = "build.id";

	static {
		installDefaults("mgc", IONREPORTERMANAGERROOT_MGC_VERSION_PATH);
	}

	private VersionConstant() {
	}

	/**
	 * The working folder: the setting IR_WORK_DIR, else "work" under user.dir.
	 */
	public static String getWorkDir() {
		String workDir = readSetting(WORK_DIR_SETTING);
		if (workDir == null) {
			workDir = System.getProperty("user.dir") + File.separator + "work";
		}
		return new File(workDir).getAbsolutePath();
	}

	/**
	 * Absolute path of a root folder: the system property named by the setting, else the
	 * environment variable of that name, else the given folder under the working folder.
	 */
	public static String resolveRoot(String setting, String defaultFolder) {
		String root = readSetting(setting);
		if (root == null) {
			root = getWorkDir() + File.separator + defaultFolder;
		}
		return new File(root).getAbsolutePath();
	}

	private static String readSetting(String name) {
		String value = System.getProperty(name);
		if (value == null || value.trim().isEmpty()) {
			value = System.getenv(name);
		}
		return (value == null || value.trim().isEmpty()) ? null : value.trim();
	}

	/**
	 * Copies the shipped files of a root (classpath roots/&lt;bundle&gt;/..., listed in
	 * roots/&lt;bundle&gt;.list) into the root folder, leaving every file the root already has
	 * untouched. Failures are logged; the root then simply lacks the file.
	 */
	public static void installDefaults(String bundle, String root) {
		ClassLoader loader = VersionConstant.class.getClassLoader();
		List<String> files;
		try (InputStream list = loader.getResourceAsStream("roots/" + bundle + ".list")) {
			if (list == null) {
				logger.warn("No shipped files for root " + bundle);
				return;
			}
			files = IOUtils.readLines(list, StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.error("Could not read the list of shipped files for root " + bundle, e);
			return;
		}
		for (String line : files) {
			String relativePath = line.trim();
			if (relativePath.isEmpty() || relativePath.startsWith("#")) {
				continue;
			}
			File target = new File(root, relativePath);
			if (target.exists()) {
				continue;
			}
			try (InputStream in = loader.getResourceAsStream("roots/" + bundle + "/" + relativePath)) {
				if (in == null) {
					logger.error("Shipped file roots/" + bundle + "/" + relativePath + " is missing");
					continue;
				}
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					if (relativePath.endsWith(".properties")) {
						String text = IOUtils.toString(in, StandardCharsets.ISO_8859_1);
						IOUtils.write(replaceFolderNames(text), out, StandardCharsets.ISO_8859_1);
					} else {
						IOUtils.copy(in, out);
					}
				}
				if (relativePath.endsWith(".sh") || relativePath.startsWith("etc/init.d/")) {
					target.setExecutable(true, false);
				}
				logger.info("Installed " + target.getAbsolutePath());
			} catch (IOException e) {
				logger.error("Could not install " + target.getAbsolutePath(), e);
			}
		}
	}

	private static String replaceFolderNames(String text) {
		// Properties files read a backslash as an escape, so Windows separators are written as "/".
		return text.replace("${" + WORK_DIR_SETTING + "}", getWorkDir().replace('\\', '/'))
				.replace("${" + ROOT_SETTING + "}", IONREPORTERMANAGERROOT_MGC_VERSION_PATH.replace('\\', '/'))
				.replace("${BIOSCOPEROOT}", resolveRoot("BIOSCOPEROOT", "ver").replace('\\', '/'));
	}

	/**
	 * Reads a properties file. The file is read on every call; a missing or unreadable file is
	 * logged and gives empty properties, never null.
	 */
	public static Properties fetchConfig(String filePath) {
		Properties properties = new Properties();
		try {
			load(properties, filePath);
		} catch (IOException e) {
			logger.error("Could not read properties file " + filePath, e);
		}
		return properties;
	}

	/**
	 * Reads the billing server settings; unlike fetchConfig a missing or unreadable file is an
	 * IOException, which callers take as "billing server not configured".
	 */
	public static Properties fetchCommergentConfig(String filePath) throws IOException {
		Properties properties = new Properties();
		load(properties, filePath);
		return properties;
	}

	private static void load(Properties properties, String filePath) throws IOException {
		try (InputStream input = new FileInputStream(filePath)) {
			properties.load(input);
		}
	}

	/**
	 * Build id of the installation, the version that licence agreements are accepted for: the
	 * key build.id of the manager properties. A missing file or key is an IOException.
	 */
	public static String getBuildId() throws IOException {
		Properties properties = new Properties();
		load(properties, MGC_PROPERTY_FILE_NAME);
		String buildId = properties.getProperty(BUILD_ID_KEY);
		if (buildId == null || buildId.trim().isEmpty()) {
			throw new IOException(BUILD_ID_KEY + " is not set in " + MGC_PROPERTY_FILE_NAME);
		}
		return buildId.trim();
	}

	/**
	 * Escapes the spaces of a search text so that the query parser reads "Sample 12" as one term.
	 */
	public static String replaceSpaces(String searchText) {
		if (searchText == null) {
			return null;
		}
		return searchText.trim().replace(" ", "\\ ");
	}
}
