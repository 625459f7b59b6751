package com.taldetec.ngs.ver.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A module of a workflow's pipeline with its parameters (keyed by parameter key), as held in the
 * serialized workflow.
 */
public class Module implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String description;

	private String iniName;

	private String moduleXMLName;

	private String status;

	private Map<String, Parameter> parameterMap = new LinkedHashMap<String, Parameter>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIniName() {
		return iniName;
	}

	public void setIniName(String iniName) {
		this.iniName = iniName;
	}

	public String getModuleXMLName() {
		return moduleXMLName;
	}

	public void setModuleXMLName(String moduleXMLName) {
		this.moduleXMLName = moduleXMLName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Map<String, Parameter> getParameterMap() {
		return parameterMap;
	}

	public void setParameterMap(Map<String, Parameter> parameterMap) {
		this.parameterMap = parameterMap;
	}

	/**
	 * The module's parameters; changing one changes it in the module.
	 */
	public Collection<Parameter> getParameters() {
		return parameterMap.values();
	}
}
