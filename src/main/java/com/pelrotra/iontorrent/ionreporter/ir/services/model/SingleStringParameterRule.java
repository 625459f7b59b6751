package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Rule for a text parameter holding one value; when possible values are given, the value is one
 * of them.
 */
public class SingleStringParameterRule implements ParameterRule {

	private static final long serialVersionUID = 1L;

	private String[] possibleValues;

	public String[] getPossibleValues() {
		return possibleValues;
	}

	public void setPossibleValues(String[] possibleValues) {
		this.possibleValues = possibleValues;
	}

}
