package com.pelrotra.iontorrent.ionreporter.ampliseq.services.model;

import com.taldetec.ionreporter.mgc.services.model.BaseNameable;
import com.taldetec.ionreporter.mgc.services.model.Describable;

/**
 * A panel designed on Ampliseq, as listed for an Ampliseq account: its Ampliseq id (the IAD
 * number, followed by "$" and the design solution id for a custom design), its name and its
 * description.
 */
public abstract class AbstractDesignPanel extends BaseNameable implements Describable {

	private static final long serialVersionUID = -1829346270583419766L;

	private String ampliseqId;
	private String description;

	public String getAmpliseqId() {
		return ampliseqId;
	}

	public void setAmpliseqId(String ampliseqId) {
		this.ampliseqId = ampliseqId;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}
}
