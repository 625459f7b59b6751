/*
 * Plain holder for one workflow template's settings as read from the rules XML, with a getter and
 * setter for each field and no logic of its own.
 */
package com.taldetec.ngs.server.ver.workflow;

import java.util.List;

public class Template {
    private String name = null;
    private String variantDetectionType = null;
	private String panelTechnology = null;
	private String applicationType = null;
	/**
	 * When WorkflowTemplateRuleXMLDocumentParser fills a template, it sets either this field or
	 * baselineTypes, never both. A comma-separated value fills baselineTypes and leaves this null;
	 * otherwise this field holds the text and baselineTypes stays null.
	 */
	private String baselineType = null;
	/**
	 * Defaults to false and becomes true only when the parsed text is true in any letter case.
	 */
	private boolean hasCNVPlugin = false;
	private String vcJsonFilePath = null;

    /**
     * Holds the comma-separated baseline values split apart, in their original order and
     * untrimmed.
     */
    private List<String> baselineTypes = null;

	public Template(String name) {
        super();
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getPanelTechnology() {
        return panelTechnology;
    }

    public void setPanelTechnology(String panelTechnology) {
        this.panelTechnology = panelTechnology;
    }

    public String getVariantDetectionType() {
        return variantDetectionType;
    }

    public void setVariantDetectionType(String variantDetectionType) {
        this.variantDetectionType = variantDetectionType;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }
    
    public String getBaselineType() {
        return baselineType;
    }

    public void setBaselineType(String baselineType) {
        this.baselineType = baselineType;
    }

    public boolean isHasCNVPlugin() {
        return hasCNVPlugin;
    }

    public void setHasCNVPlugin(boolean hasCNVPlugin) {
        this.hasCNVPlugin = hasCNVPlugin;
    }

    public List<String> getBaselineTypes() {
        return baselineTypes;
    }

    public void setBaselineTypes(List<String> baselineTypes) {
        this.baselineTypes = baselineTypes;
    }

	public String getVcJsonFilePath() {
		return vcJsonFilePath;
	}

	public void setVcJsonFilePath(String vcJsonFilePath) {
		this.vcJsonFilePath = vcJsonFilePath;
	}

    
}
