package com.taldetec.ionreporter.ir.services.impl;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Plugin;

import java.util.Comparator;

/**
 * This class is used for comparing plugin based on name.
 *
 */
public class PluginComparable implements Comparator<Plugin> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Plugin plugin1, Plugin plugin2) {
		int result = 0;
		// When either plugin is null, or either plugin has no name, the two plugins compare as
		// equal.
		if (null != plugin1 && null != plugin2) {
			if (null == plugin1.getName() || null == plugin2.getName()) {
				result = 0;
			} else {
				result = plugin1.getName().compareTo(plugin2.getName());
			}
		}
		return result;
	}
}
