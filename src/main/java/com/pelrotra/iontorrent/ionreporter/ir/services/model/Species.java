/*
 * Minimal Nameable bean: a species is known only by its name string, which starts null and is
 * stored unchanged when set.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Nameable;

import java.io.Serializable;

/**
 * Species an annotation set is made for.
 */
public class Species implements Nameable, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

}
