package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Identifiables;

import java.util.LinkedHashSet;

/**
 * Convenience class to define a collection of Workflows
 */
public class Workflows extends LinkedHashSet<Workflow> implements Identifiables<Workflow> {

	private static final long serialVersionUID = 1L;

}
