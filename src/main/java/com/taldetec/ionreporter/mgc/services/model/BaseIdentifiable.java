package com.taldetec.ionreporter.mgc.services.model;

/**
 * Base for service models carrying a String id; the id stays null until set.
 */
public abstract class BaseIdentifiable implements Identifiable<String> {

	private static final long serialVersionUID = -2958472263451927133L;

	private String id;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
}
