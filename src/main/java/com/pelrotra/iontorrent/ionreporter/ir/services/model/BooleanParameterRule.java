package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Rule for a parameter that is either true or false.
 */
public class BooleanParameterRule implements ParameterRule {

	private static final long serialVersionUID = 1L;
}
