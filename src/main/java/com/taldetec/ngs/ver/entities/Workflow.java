package com.taldetec.ngs.ver.entities;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The pipeline description of a workflow: its modules keyed by their ini file name (e.g.
 * "align.ini"). A GRWorkflow keeps it serialized, and as JSON for the pipeline.
 */
public class Workflow implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, Module> modules = new HashMap<String, Module>();

	public HashMap<String, Module> getModules() {
		return modules;
	}

	public void setModules(HashMap<String, Module> modules) {
		this.modules = modules;
	}

	/**
	 * The module with the given name, or null when the workflow has no such module.
	 */
	public Module getModuleByName(String name) {
		if (modules != null) {
			for (Module module : modules.values()) {
				if (module.getName() != null && module.getName().equals(name)) {
					return module;
				}
			}
		}
		return null;
	}

	/**
	 * The name of the module with the given ini file name, or null when the workflow has no such
	 * module.
	 */
	public String getModuleNameByKey(String key) {
		Module module = modules == null ? null : modules.get(key);
		return module == null ? null : module.getName();
	}
}
