/*
 * Wraps a Properties table: missing keys read as "" from getString or 0 from getLong, which throws
 * NumberFormatException on non-numeric text.
 */
package com.taldetec.ionreporter.ir.services.impl;

import java.util.Properties;

public class VariantDetailExportHeader {
    private Properties properties = new Properties();

	public long getLong(String key) {
		String value = this.properties.getProperty(key, "0");
		return Long.valueOf(value);
	}

	public void put(String key, String value) {
		this.properties.setProperty(key, value);
	}

	public String getString(String key) {
		String value = this.properties.getProperty(key, "");
		return value;
	}
}
