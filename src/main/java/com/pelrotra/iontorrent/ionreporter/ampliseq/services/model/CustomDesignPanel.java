package com.pelrotra.iontorrent.ionreporter.ampliseq.services.model;

/**
 * A design solution of a panel that the account's user designed on Ampliseq.
 */
public class CustomDesignPanel extends AbstractDesignPanel {

	private static final long serialVersionUID = 2934519078436129045L;
}
