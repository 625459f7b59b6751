/*
 * Holds one application group from the rules XML: its type and its sample groups in the order they
 * were added, with a lookup of a sample group by type that ignores case.
 */
package com.taldetec.ngs.server.ver.workflow;

import java.util.ArrayList;
import java.util.List;

public class ApplicationGroup {
    private String type = null;
    /**
     * Created empty in the constructor, so it is never null; getSampleGroups returns this live
     * list, so changes made by callers affect the group.
     */
    private List<SampleGroup> sampleGroups = null;
    
    public ApplicationGroup(String type) {
        super();
        this.type = type;
        this.sampleGroups = new ArrayList<SampleGroup>();
    }
    
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void addSampleGroup(SampleGroup sampleGroup) {
        this.sampleGroups.add(sampleGroup);
    }
    
    public List<SampleGroup> getSampleGroups() {
        return this.sampleGroups;
    }
    
    /**
     * Returns the first sample group whose type equals the argument ignoring case, so "paired"
     * finds a group of type "Paired"; a null argument or no match gives null.
     */
    public SampleGroup getSampleGroup(String sampleGroupType) {
        if (null != sampleGroupType && sampleGroups.size() > 0) {
            for (SampleGroup sampleGroup : sampleGroups) {
                if (sampleGroupType.equalsIgnoreCase(sampleGroup.getType())) {
                    return sampleGroup;
                }
            }
        }
        
        return null;
    }    
}
