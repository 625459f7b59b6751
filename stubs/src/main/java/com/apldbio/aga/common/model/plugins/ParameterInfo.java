/*
 * Stand-in for ParameterInfo of the analysis framework library
 * (com.apldbio.aga.common.model.plugins), which no registry serves: a small working replacement
 * written from its callers.
 */
package com.apldbio.aga.common.model.plugins;

/**
 * A parameter of a workflow plugin, and whether users see it.
 */
public class ParameterInfo {

	private final String name;

	private final boolean hidden;

	ParameterInfo(String name, boolean hidden) {
		this.name = name;
		this.hidden = hidden;
	}

	public String getName() {
		return name;
	}

	public boolean isHidden() {
		return hidden;
	}
}
