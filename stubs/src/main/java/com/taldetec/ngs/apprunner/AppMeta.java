/*
 * Stand-in for AppMeta of the plugin runner library (com.taldetec.ngs.apprunner), which no registry
 * serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.apprunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * What a plugin (app) declares about itself. An app is a folder apps/&lt;appId&gt; under a build
 * folder holding app.properties with the keys: name, command (the command line that runs it, in
 * its work folder), img and description (file names in the app folder), inWorkflow and
 * postWorkflow (true/false: run within an analysis, offered after one), payOption (Free or
 * PayPerUse), validWorkflowAppTypes (comma separated; missing means every type) and dataOutAlert
 * (file in the app folder that a user must see before data leaves for the plugin).
 */
public class AppMeta {

	public static final String META_FILE_NAME = "app.properties";

	private final String appId;

	private final File appDir;

	private final Properties properties;

	AppMeta(String appId, File appDir, Properties properties) {
		this.appId = appId;
		this.appDir = appDir;
		this.properties = properties;
	}

	/**
	 * The app with the given id in the apps folder, or null when there is no such app.
	 */
	public static AppMeta getAppMeta(File appsDir, String appId) {
		if (appId == null) {
			return null;
		}
		File appDir = new File(appsDir, appId);
		File metaFile = new File(appDir, META_FILE_NAME);
		if (!metaFile.isFile()) {
			return null;
		}
		Properties properties = new Properties();
		try {
			InputStream input = new FileInputStream(metaFile);
			try {
				properties.load(input);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + metaFile, e);
		}
		return new AppMeta(appId, appDir, properties);
	}

	public String getAppId() {
		return appId;
	}

	public String getName() {
		return properties.getProperty("name", appId);
	}

	public File getAppDir() {
		return appDir;
	}

	public String getImg() {
		return properties.getProperty("img");
	}

	public File getDescriptionFile() {
		String description = properties.getProperty("description");
		return description == null ? null : new File(appDir, description);
	}

	public boolean getInWorkflow() {
		return Boolean.parseBoolean(properties.getProperty("inWorkflow", "false"));
	}

	boolean getPostWorkflow() {
		return Boolean.parseBoolean(properties.getProperty("postWorkflow", "false"));
	}

	public PayOption getPayOption() {
		return PayOption.valueOf(properties.getProperty("payOption", PayOption.Free.name()).trim());
	}

	/**
	 * The workflow application types the app can be used with, or null when it can be used with
	 * every type.
	 */
	public String[] getValidWorkflowAppTypes() {
		String types = properties.getProperty("validWorkflowAppTypes");
		if (types == null || types.trim().isEmpty()) {
			return null;
		}
		String[] values = types.split(",");
		for (int i = 0; i < values.length; i++) {
			values[i] = values[i].trim();
		}
		return values;
	}

	String getCommand() {
		return properties.getProperty("command");
	}

	String getDataOutAlert() {
		return properties.getProperty("dataOutAlert");
	}

	@Override
	public String toString() {
		return appId + " (" + getName() + ")";
	}
}
