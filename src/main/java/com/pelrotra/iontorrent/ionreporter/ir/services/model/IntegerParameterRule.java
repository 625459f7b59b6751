/*
 * Serializable rule that bounds an integer module parameter, with a flag for each bound that says
 * whether the bound value itself is allowed.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Rule for an integer parameter: the bounds it lies within and whether each bound is allowed.
 */
public class IntegerParameterRule implements ParameterRule {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so either bound can stay null; for example bounds 1 and 10 with only
	 * includesUpperBound true admit 2 through 10.
	 */
	private Integer lowerBound;
	private Integer upperBound;
	/**
	 * Both flags default to false, so a new rule excludes both bounds until its flags are set.
	 */
	private boolean includesLowerBound;
	private boolean includesUpperBound;

	public Integer getLowerBound() {
		return lowerBound;
	}

	public void setLowerBound(Integer lowerBound) {
		this.lowerBound = lowerBound;
	}

	public Integer getUpperBound() {
		return upperBound;
	}

	public void setUpperBound(Integer upperBound) {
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
