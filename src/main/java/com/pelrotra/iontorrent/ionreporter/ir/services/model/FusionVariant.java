package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * A gene fusion found in RNA, named after its fused partners.
 */
public class FusionVariant extends Variant {

	private static final long serialVersionUID = 1L;

	private String fusionName;

	public String getFusionName() {
		return fusionName;
	}

	public void setFusionName(String fusionName) {
		this.fusionName = fusionName;
	}
}
