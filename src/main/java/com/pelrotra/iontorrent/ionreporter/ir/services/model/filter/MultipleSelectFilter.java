package com.pelrotra.iontorrent.ionreporter.ir.services.model.filter;

/**
 * A multiple value selection filter over a fixed list of values.
 */
public class MultipleSelectFilter extends AbstractMultipleValueSelectionFilter {

	private static final long serialVersionUID = 1L;
}
