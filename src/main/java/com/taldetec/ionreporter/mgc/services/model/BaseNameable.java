package com.taldetec.ionreporter.mgc.services.model;

import java.io.Serializable;

/**
 * Base for models that carry a name but no id.
 */
public abstract class BaseNameable implements Nameable, Serializable {

	private static final long serialVersionUID = 4317283957201935761L;

	private String name;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
