package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Nameable;

import java.io.Serializable;

/**
 * A configuration a target region can be used with, such as an instrument type.
 */
public class TargetRegionConfigurationChoice implements Nameable, Serializable {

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
