package com.taldetec.ionreporter.mgc.services.model;

/**
 * A country offered for an organization's address: its name and the text shown for it.
 */
public class Country extends BaseNameable implements ServiceModel {

	private static final long serialVersionUID = -4986542409137163725L;

	private String displayString;

	public String getDisplayString() {
		return displayString;
	}

	public void setDisplayString(String displayString) {
		this.displayString = displayString;
	}
}
