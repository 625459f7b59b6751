package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;

/**
 * A variant filter as offered to users and kept in filter chains. The id is the name of the
 * decision-support expression it stands for, the name its descriptive label. The concrete kinds
 * live in the filter package.
 */
public abstract class Filter extends BaseIdentifiableNameable {

	private static final long serialVersionUID = 1L;

	private boolean enabled;

	/**
	 * Whether the user lets the filter pass variants that have no value for it.
	 */
	private boolean configuredIncludeMissing;

	private boolean defaultIncludeMissing;

	/**
	 * Whether the filter offers the include-missing option at all.
	 */
	private boolean handleMissing;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isConfiguredIncludeMissing() {
		return configuredIncludeMissing;
	}

	public void setConfiguredIncludeMissing(boolean configuredIncludeMissing) {
		this.configuredIncludeMissing = configuredIncludeMissing;
	}

	public boolean isDefaultIncludeMissing() {
		return defaultIncludeMissing;
	}

	public void setDefaultIncludeMissing(boolean defaultIncludeMissing) {
		this.defaultIncludeMissing = defaultIncludeMissing;
	}

	public boolean isHandleMissing() {
		return handleMissing;
	}

	public void setHandleMissing(boolean handleMissing) {
		this.handleMissing = handleMissing;
	}
}
