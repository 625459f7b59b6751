package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * One item of a plugin invoice: the SKU charged, as on an analysis invoice, with the third-party SKU
 * it stands for.
 */
public class PluginInvoiceEntry extends AnalysisInvoiceEntry {

	private static final long serialVersionUID = 1L;

	private String thirdPartySKU;
	private String thirdPartyDescription;

	public String getThirdPartySKU() {
		return thirdPartySKU;
	}

	public void setThirdPartySKU(String thirdPartySKU) {
		this.thirdPartySKU = thirdPartySKU;
	}

	public String getThirdPartyDescription() {
		return thirdPartyDescription;
	}

	public void setThirdPartyDescription(String thirdPartyDescription) {
		this.thirdPartyDescription = thirdPartyDescription;
	}
}
