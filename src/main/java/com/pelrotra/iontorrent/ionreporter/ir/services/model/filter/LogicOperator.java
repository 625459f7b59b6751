package com.pelrotra.iontorrent.ionreporter.ir.services.model.filter;

/**
 * Operator joining the filters of a {@link LogicalFilterGroup}.
 */
public enum LogicOperator {
	AND,
	OR
}
