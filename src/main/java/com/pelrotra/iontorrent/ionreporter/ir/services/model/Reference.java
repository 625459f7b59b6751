/*
 * Named, identifiable genomic reference whose only state of its own is the factoryProvided flag
 * from FactoryProvidable. The flag starts false, so a new instance counts as not factory-provided
 * until it is set to true.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;
import com.taldetec.ionreporter.mgc.services.model.FactoryProvidable;

/**
 * A genomic reference a workflow runs against.
 */
public class Reference extends BaseIdentifiableNameable implements FactoryProvidable {

	private static final long serialVersionUID = 1L;

	private boolean factoryProvided;

	@Override
	public boolean isFactoryProvided() {
		return factoryProvided;
	}

	@Override
	public void setFactoryProvided(boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

}
