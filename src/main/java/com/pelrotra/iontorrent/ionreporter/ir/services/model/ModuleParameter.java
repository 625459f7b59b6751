/*
 * Serializable bean for one module parameter. It holds the key and value the module runs with, a
 * readable name and description, a group, a display order, a hidden flag, the rule that limits the
 * accepted values and the section it is shown in. Every accessor reads or writes one field without
 * checks.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Describable;
import com.taldetec.ionreporter.mgc.services.model.Nameable;

import java.io.Serializable;

/**
 * A parameter of a workflow module: its key and value, the rule for the values it accepts and
 * where it is shown.
 */
public class ModuleParameter implements Nameable, Describable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from name, so the readable name can change without changing the key.
	 */
	private String key;
	private String name;
	private String description;
	/**
	 * Stored as text whatever the rule's kind, so a value under an integer or decimal rule must be
	 * parsed before its bounds are compared.
	 */
	private String value;
	private String group;
	/**
	 * Boxed, so it is null until set; a new parameter has no order.
	 */
	private Integer order;
	/**
	 * Defaults to false, so a new parameter is not hidden.
	 */
	private boolean hidden;
	/**
	 * One of the ParameterRule kinds, such as the integer, decimal or multiple-text rule; null
	 * until set.
	 */
	private ParameterRule rule;
	private ModuleSection section;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public ParameterRule getRule() {
		return rule;
	}

	public void setRule(ParameterRule rule) {
		this.rule = rule;
	}

	public ModuleSection getSection() {
		return section;
	}

	public void setSection(ModuleSection section) {
		this.section = section;
	}

}
