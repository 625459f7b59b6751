/*
 * Stand-in for PluginFinder of the analysis framework library
 * (com.apldbio.aga.common.model.plugins), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.apldbio.aga.common.model.plugins;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Finds the descriptors of the workflow plugins in a folder: the plugin with id P is described by
 * P.properties there (see PluginDescriptor).
 */
public class PluginFinder {

	private final File pluginDir;

	public PluginFinder(File pluginDir) {
		this.pluginDir = pluginDir;
	}

	/** The descriptor of the plugin, or null when the folder has none for it. */
	public PluginDescriptor findPlugin(String pluginId) throws IOException {
		File file = new File(pluginDir, pluginId + ".properties");
		if (!file.isFile()) {
			return null;
		}
		Properties properties = new Properties();
		InputStream input = new FileInputStream(file);
		try {
			properties.load(input);
		} finally {
			input.close();
		}
		return new PluginDescriptor(pluginId, properties);
	}
}
