/*
 * Holds one module parameter as plain fields with no JPA mapping. It is Serializable, so it
 * travels inside GRWorkflow's serialized blob, and Gson maps the same fields by name into and out
 * of the workflow JSON.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;

/**
 * A parameter of a workflow module, as held in the serialized workflow.
 */
public class Parameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Module keeps its parameters in a map keyed by parameter key, so two parameters of one module
	 * with the same key replace each other there.
	 */
	private String key;

	private String value;

	private String type;

	private String dataType;

	private String group;

	/**
	 * An Integer, null when unset; nothing here sorts by it.
	 */
	private Integer order;

	private String tooltip;

	private boolean hidden;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
