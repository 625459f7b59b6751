/*
 * Abstract model base holding id, name and description as plain fields without checks; each value
 * stays null until its setter is called.
 */
package com.taldetec.ionreporter.mgc.services.model;

/**
 * Adds a free-text description to BaseIdentifiableNameable.
 */
public abstract class BaseIdentifiableNameableDescribable extends BaseIdentifiableNameable implements
		Describable {

	private static final long serialVersionUID = 2872153046471630427L;

	private String description;

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}
}
