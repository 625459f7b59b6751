/*
 * Stand-in for SkuConfig of the plugin runner library (com.taldetec.ngs.apprunner), which no registry
 * serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.apprunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The SKUs of a plugin, read from sku.properties in its app folder:
 * "sku.&lt;pluginSku&gt;.lifeConsumptionSku=..." and "sku.&lt;pluginSku&gt;.description=..." for
 * each third-party SKU, and "consume.&lt;billOfMaterials&gt;=&lt;sku&gt;:&lt;quantity&gt;,..."
 * (with "consume.default" as fallback) for what one run consumes. A missing file means no SKUs.
 */
public class SkuConfig {

	public static final String SKU_FILE_NAME = "sku.properties";

	private final Properties properties = new Properties();

	public SkuConfig(File appDir) {
		File file = new File(appDir, SKU_FILE_NAME);
		if (file.isFile()) {
			try {
				InputStream input = new FileInputStream(file);
				try {
					properties.load(input);
				} finally {
					input.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + file, e);
			}
		}
	}

	public List<Sku> getAllSkus() {
		TreeSet<String> names = new TreeSet<String>();
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith("sku.")) {
				names.add(key.substring(4, key.lastIndexOf('.')));
			}
		}
		List<Sku> skus = new ArrayList<Sku>();
		for (String name : names) {
			skus.add(new Sku(name, getLifeConsumptionSku(name), properties.getProperty("sku." + name + ".description")));
		}
		return skus;
	}

	/** The consumption SKU of a third-party SKU, or null when the plugin does not map it. */
	public String getLifeConsumptionSku(String pluginSku) {
		return properties.getProperty("sku." + pluginSku + ".lifeConsumptionSku");
	}

	List<PluginSku> getConsumedSkus(String billOfMaterials) {
		String value = billOfMaterials == null ? null : properties.getProperty("consume." + billOfMaterials);
		if (value == null) {
			value = properties.getProperty("consume.default");
		}
		List<PluginSku> skus = new ArrayList<PluginSku>();
		if (value == null) {
			return skus;
		}
		for (String entry : value.split(",")) {
			entry = entry.trim();
			if (entry.isEmpty()) {
				continue;
			}
			int colon = entry.lastIndexOf(':');
			if (colon < 0) {
				skus.add(new PluginSku(entry, 1));
			} else {
				skus.add(new PluginSku(entry.substring(0, colon).trim(), Integer.parseInt(entry.substring(colon + 1).trim())));
			}
		}
		return skus;
	}
}
