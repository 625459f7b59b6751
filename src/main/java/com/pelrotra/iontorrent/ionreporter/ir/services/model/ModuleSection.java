/*
 * Serializable bean for a section that groups a module's parameters; it holds only a name and a
 * description.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Describable;
import com.taldetec.ionreporter.mgc.services.model.Nameable;

import java.io.Serializable;

/**
 * Section of a module's parameters, named after the parameters' type.
 */
public class ModuleSection implements Nameable, Describable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields are plain strings, null until set, and no accessor checks them.
	 */
	private String name;
	private String description;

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

}
