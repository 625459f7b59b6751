package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Identifiables;

import java.util.LinkedHashSet;

/**
 * Convenience class to define a collection of Variomes
 */
public class Variomes extends LinkedHashSet<Variome> implements Identifiables<Variome> {

	private static final long serialVersionUID = 1L;

}
