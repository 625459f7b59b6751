package com.pelrotra.iontorrent.ionreporter.ir.services.model.filter;

/**
 * A multiple value selection filter whose values are looked up on demand (genes, diseases,
 * ontology terms) rather than listed in full.
 */
public class DynamicMultipleSelectFilter extends AbstractMultipleValueSelectionFilter {

	private static final long serialVersionUID = 1L;
}
