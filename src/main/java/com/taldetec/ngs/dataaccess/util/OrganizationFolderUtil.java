package com.taldetec.ngs.dataaccess.util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

import com.taldetec.ngs.mgc.util.VersionConstant;

/**
 * Folders of an organization's data under the projects folder (lifescope.projects of the manager
 * server properties). The folder is named after the organization with each run of whitespace
 * replaced by "_", as Util.getFolderPathForOrganization finds it.
 */
public final class OrganizationFolderUtil {

	private static final Logger logger = Logger.getLogger(OrganizationFolderUtil.class);
	private static final String DATA_FOLDER = "data";

	private OrganizationFolderUtil() {
	}

	/**
	 * Creates the organization folder and its data folder; existing folders are kept.
	 *
	 * @throws IOException when the projects folder is not configured or a folder cannot be made
	 */
	public static void createOrgFolder(String organizationName) throws IOException {
		String projects = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME)
				.getProperty("lifescope.projects");
		if (projects == null || projects.trim().isEmpty()) {
			throw new IOException("lifescope.projects is not set in " + VersionConstant.SERVER_PROPERTY_FILE_NAME);
		}
		File dataFolder = new File(new File(projects.trim(), organizationName.replaceAll("\\s+", "_")), DATA_FOLDER);
		if (!dataFolder.isDirectory() && !dataFolder.mkdirs()) {
			throw new IOException("Cannot create " + dataFolder.getAbsolutePath());
		}
		logger.info("Organization folder ready: " + dataFolder.getParent());
	}
}
