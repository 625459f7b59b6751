/*
 * Holds one sample group: its type and its templates in insertion order, with a lookup that picks
 * a template by variant detection type and panel technology.
 */
package com.taldetec.ngs.server.ver.workflow;

import java.util.ArrayList;
import java.util.List;

public class SampleGroup {
    private String type = null;
    /**
     * Created empty in the constructor and returned directly by getTemplates, so callers see and
     * can change the live list.
     */
    private List<Template> templates = null;
    
    public SampleGroup(String type) {
        super();
        this.type = type;
        this.templates = new ArrayList<Template>();
    }
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void addTemplate(Template template) {
        this.templates.add(template);
    }
    
    public List<Template> getTemplates() {
        return this.templates;
    }
    
    /**
     * Null criteria become empty strings, so a null query matches a template whose value is empty,
     * which is what the XML parser stores for a missing tag. Both fields must match ignoring case,
     * the first match wins, and otherwise the result is null.
     */
    public Template getTemplate(String variantDetectionType, String panelTechnology) {
        if (null == variantDetectionType) {
            variantDetectionType = "";
        }
        
        if (null == panelTechnology) {
            panelTechnology = "";
        }
            
        for (Template template : templates) {
            if (variantDetectionType.equalsIgnoreCase(template.getVariantDetectionType())
                && panelTechnology.equalsIgnoreCase(template.getPanelTechnology())) {
                return template;
            }
        }
            
        return null;
    }
  
}
