package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.util.LinkedHashMap;

/**
 * Settings of a region panel design, by display label, in the order they were added.
 */
public class RegionSettings extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

}
