package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Rule for a text parameter holding several values chosen among the possible values.
 */
public class MultipleStringParameterRule implements ParameterRule {

	private static final long serialVersionUID = 1L;

	private String[] possibleValues;

	public String[] getPossibleValues() {
		return possibleValues;
	}

	public void setPossibleValues(String[] possibleValues) {
		this.possibleValues = possibleValues;
	}

}
