package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameableDescribable;

/**
 * A plugin that runs in or after an analysis, with its icon and whether the user may select it.
 */
public class Plugin extends BaseIdentifiableNameableDescribable {

	private static final long serialVersionUID = 1L;

	private PluginExecutionType execType;
	private PluginIcon icon;
	private boolean selectable;

	public PluginExecutionType getExecType() {
		return execType;
	}

	public void setExecType(PluginExecutionType execType) {
		this.execType = execType;
	}

	public PluginIcon getIcon() {
		return icon;
	}

	public void setIcon(PluginIcon icon) {
		this.icon = icon;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

}
