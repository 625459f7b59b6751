package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Identifiables;

import java.util.LinkedHashSet;

/**
 * A set of analyses acted on together. Insertion order is kept, since ids built from the set
 * follow it.
 */
public class Analyses extends LinkedHashSet<Analysis> implements Identifiables<Analysis> {

	private static final long serialVersionUID = 1L;
}
