package com.pelrotra.iontorrent.ionreporter.ampliseq.services.model;

/**
 * A ready-made panel offered by Ampliseq.
 */
public class FixedDesignPanel extends AbstractDesignPanel {

	private static final long serialVersionUID = -7712093842716235148L;
}
