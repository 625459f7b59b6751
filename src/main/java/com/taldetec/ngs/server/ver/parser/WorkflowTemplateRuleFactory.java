package com.taldetec.ngs.server.ver.parser;

import com.taldetec.ngs.server.ver.workflow.ApplicationGroup;
import com.taldetec.ngs.server.ver.workflow.SampleGroup;
import com.taldetec.ngs.server.ver.workflow.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * The workflow template rules of one version (workflowTemplatesRules.xml): application groups,
 * each with sample groups of templates. Finds the template for an application group, sample group,
 * variant detection type and panel technology.
 */
public class WorkflowTemplateRuleFactory {

    private String description = null;
    private String version = null;
    private List<ApplicationGroup> applicationGroups = new ArrayList<ApplicationGroup>();

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void addApplicationGroup(ApplicationGroup applicationGroup) {
        this.applicationGroups.add(applicationGroup);
    }

    /**
     * Matches type ignoring case; the first match wins when types repeat. A null type gives null.
     */
    public ApplicationGroup getApplicationGroup(String applicationGroupType) {
        if (null != applicationGroupType) {
            for (ApplicationGroup applicationGroup : applicationGroups) {
                if (applicationGroupType.equalsIgnoreCase(applicationGroup.getType())) {
                    return applicationGroup;
                }
            }
        }
        return null;
    }

    /**
     * The template of the matching application group and sample group (types compared ignoring
     * case) whose variant detection type and panel technology match; null when none does.
     */
    public Template getTemplate(String applicationGroupType, String sampleGroupType,
            String variantDetectionType, String panelTechnology) {
        ApplicationGroup applicationGroup = getApplicationGroup(applicationGroupType);
        if (null == applicationGroup) {
            return null;
        }
        SampleGroup sampleGroup = applicationGroup.getSampleGroup(sampleGroupType);
        if (null == sampleGroup) {
            return null;
        }
        return sampleGroup.getTemplate(variantDetectionType, panelTechnology);
    }
}
