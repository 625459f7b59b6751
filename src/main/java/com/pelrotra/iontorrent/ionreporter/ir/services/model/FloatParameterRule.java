/*
 * Serializable rule that bounds a decimal module parameter, with a flag for each bound that says
 * whether the bound value itself is allowed.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Rule for a decimal parameter: the bounds it lies within and whether each bound is allowed.
 */
public class FloatParameterRule implements ParameterRule {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so either bound can stay null; for example a lower bound of 0.0 with
	 * includesLowerBound false admits 0.5 but not 0.0 itself.
	 */
	private Double lowerBound;

	private Double upperBound;

	/**
	 * Both flags default to false, so a new rule excludes each bound until its flag is set.
	 */
	private boolean includesLowerBound;

	private boolean includesUpperBound;

	public Double getLowerBound() {
		return lowerBound;
	}

	public void setLowerBound(Double lowerBound) {
		this.lowerBound = lowerBound;
	}

	public Double getUpperBound() {
		return upperBound;
	}

	public void setUpperBound(Double upperBound) {
		this.upperBound = upperBound;
	}

	public boolean isIncludesLowerBound() {
		return includesLowerBound;
	}

	public void setIncludesLowerBound(boolean includesLowerBound) {
		this.includesLowerBound = includesLowerBound;
	}

	public boolean isIncludesUpperBound() {
		return includesUpperBound;
	}

	public void setIncludesUpperBound(boolean includesUpperBound) {
		this.includesUpperBound = includesUpperBound;
	}
}
