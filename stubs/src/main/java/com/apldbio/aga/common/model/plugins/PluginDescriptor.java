/*
 * Stand-in for PluginDescriptor of the analysis framework library
 * (com.apldbio.aga.common.model.plugins), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.apldbio.aga.common.model.plugins;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * What a workflow plugin declares: its name ("name") and parameters ("parameters", comma
 * separated), each of which may be hidden from users ("param.&lt;name&gt;.hidden=true").
 */
public class PluginDescriptor {

	private final String id;

	private final Properties properties;

	PluginDescriptor(String id, Properties properties) {
		this.id = id;
		this.properties = properties;
	}

	public String getName() {
		return properties.getProperty("name", id);
	}

	public List<ParameterInfo> getAllParamInfo() {
		List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();
		String names = properties.getProperty("parameters");
		if (names != null) {
			for (String name : names.split(",")) {
				if (!name.trim().isEmpty()) {
					parameters.add(new ParameterInfo(name.trim(),
							Boolean.parseBoolean(properties.getProperty("param." + name.trim() + ".hidden", "false"))));
				}
			}
		}
		return parameters;
	}
}
