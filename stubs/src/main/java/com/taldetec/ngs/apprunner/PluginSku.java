/*
 * Stand-in for PluginSku of the plugin runner library (com.taldetec.ngs.apprunner), which no registry
 * serves: a small working replacement written from its callers.
 */
package com.taldetec.ngs.apprunner;

/**
 * A SKU, and how many of it, that running a plugin consumes.
 */
public class PluginSku {

	private final String sku;

	private final int quantity;

	public PluginSku(String sku, int quantity) {
		this.sku = sku;
		this.quantity = quantity;
	}

	public String getSku() {
		return sku;
	}

	public int getQuantity() {
		return quantity;
	}

	@Override
	public String toString() {
		return sku + " x " + quantity;
	}
}
