/*
 * Plain bean that pairs a primer's name, required by Nameable, with its sequence text. Both start
 * null and are stored exactly as set, with no check on the sequence's letters.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Nameable;

import java.io.Serializable;

/**
 * A primer of a metagenomics workflow: its name and sequence.
 */
public class Primer implements Nameable, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String sequence;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getSequence() {
		return sequence;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

}
