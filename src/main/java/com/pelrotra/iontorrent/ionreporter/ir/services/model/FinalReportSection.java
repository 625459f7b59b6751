package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameableDescribable;
import com.taldetec.ionreporter.mgc.services.model.Requireable;

/**
 * One section of a final report template. Templates are stored with Java serialization, so the
 * sections and everything they hold must stay serializable.
 */
public abstract class FinalReportSection extends BaseIdentifiableNameableDescribable implements
		Requireable {

	private static final long serialVersionUID = 1L;

	/**
	 * Whether every template must contain this section.
	 */
	private boolean required;

	@Override
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
