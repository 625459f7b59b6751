package com.pelrotra.iontorrent.ionreporter.ir.services.model;

/**
 * Report header section of a final report template: the organization shown on top of the
 * report, a summary and the organization's logo.
 */
public class HeaderSection extends FinalReportSection {

	private static final long serialVersionUID = 1L;

	private String organizationName;
	private String organizationAddress;
	private String summary;
	private HeaderSectionLogo logo;

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getOrganizationAddress() {
		return organizationAddress;
	}

	public void setOrganizationAddress(String organizationAddress) {
		this.organizationAddress = organizationAddress;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public HeaderSectionLogo getLogo() {
		return logo;
	}

	public void setLogo(HeaderSectionLogo logo) {
		this.logo = logo;
	}

}
