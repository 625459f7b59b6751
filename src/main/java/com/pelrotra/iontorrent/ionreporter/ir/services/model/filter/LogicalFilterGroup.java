/*
 * Composite filter whose members, which may themselves be groups because LogicalFilterGroup is a
 * Filter, are held as a set under one operator for all of them.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model.filter;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.Filter;

import java.util.Set;

/**
 * A group of filters joined by one logic operator.
 */
public class LogicalFilterGroup extends Filter {

	private static final long serialVersionUID = 1L;

	private Set<Filter> filters;

	private LogicOperator operator;

	public Set<Filter> getFilters() {
		return filters;
	}

	public void setFilters(Set<Filter> filters) {
		this.filters = filters;
	}

	public LogicOperator getOperator() {
		return operator;
	}

	public void setOperator(LogicOperator operator) {
		this.operator = operator;
	}
}
