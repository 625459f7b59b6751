/*
 * Lists the sample group kinds with their display strings; PAIREDTUMOR maps to "PairedTumor", and
 * the others map to their constant name in title case.
 */
package com.taldetec.ngs.server.ver.workflow;

public enum SampleGroupType {
    SINGLE("Single"),
    PAIRED("Paired"),
    PAIREDTUMOR("PairedTumor"),
    TRIO("Trio"),
    MULTI("Multi");
    
    private String value;
    
    private SampleGroupType(String value) {
        this.value = value;
    }
    
    public String getValue() {
        return this.value;    
    }
}
