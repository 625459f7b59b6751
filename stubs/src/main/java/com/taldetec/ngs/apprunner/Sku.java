/*
 * Stand-in for Sku of the plugin runner library (com.taldetec.ngs.apprunner), which no registry
 * serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.apprunner;

/**
 * A third-party SKU of a plugin and the consumption SKU that it maps to.
 */
public class Sku {

	private final String pluginSku;

	private final String lifeConsumptionSku;

	private final String description;

	public Sku(String pluginSku, String lifeConsumptionSku, String description) {
		this.pluginSku = pluginSku;
		this.lifeConsumptionSku = lifeConsumptionSku;
		this.description = description;
	}

	public String getPluginSku() {
		return pluginSku;
	}

	public String getLifeConsumptionSku() {
		return lifeConsumptionSku;
	}

	public String getDescription() {
		return description;
	}
}
