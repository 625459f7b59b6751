/*
 * Serializable bean for one workflow module: a name, a description and the list of parameters it
 * runs with, each read and written through a plain accessor.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Describable;
import com.taldetec.ionreporter.mgc.services.model.Nameable;

import java.io.Serializable;
import java.util.List;

/**
 * A module of a workflow with the parameters it is run with.
 */
public class Module implements Nameable, Describable, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;
	/**
	 * Held by reference, not copied; each parameter carries its own order value, so this list's
	 * order need not be the order in which parameters are shown.
	 */
	private List<ModuleParameter> parameters;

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

	public List<ModuleParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<ModuleParameter> parameters) {
		this.parameters = parameters;
	}

}
