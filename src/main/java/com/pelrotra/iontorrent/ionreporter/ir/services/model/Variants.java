package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Identifiables;

import java.util.LinkedHashSet;

/**
 * Convenience class to define a collection of Variants
 */
public class Variants extends LinkedHashSet<Variant> implements Identifiables<Variant> {

	private static final long serialVersionUID = 1L;

}
