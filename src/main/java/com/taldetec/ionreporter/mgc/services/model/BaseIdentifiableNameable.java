/*
 * Abstract base that pairs the inherited String id with a name stored as a plain field.
 */
package com.taldetec.ionreporter.mgc.services.model;

/**
 * Adds a name to BaseIdentifiable.
 */
public abstract class BaseIdentifiableNameable extends BaseIdentifiable implements Nameable {

	private static final long serialVersionUID = -6530618853357434398L;

	private String name;

	public BaseIdentifiableNameable() {
	}

	/**
	 * Sets only the name; the id stays null until setId is called.
	 */
	public BaseIdentifiableNameable(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
