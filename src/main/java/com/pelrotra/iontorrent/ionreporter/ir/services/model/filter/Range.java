package com.pelrotra.iontorrent.ionreporter.ir.services.model.filter;

import java.io.Serializable;

/**
 * A numeric range from a lower to an upper bound. Whether the bounds themselves belong to it is
 * said by the filter holding the range.
 */
public class Range implements Serializable {

	private static final long serialVersionUID = 1L;

	private Number from;

	private Number to;

	public Range(Number from, Number to) {
		this.from = from;
		this.to = to;
	}

	public Number getFrom() {
		return from;
	}

	public Number getTo() {
		return to;
	}

	@Override
	public String toString() {
		return "[" + from + ", " + to + "]";
	}
}
