/*
 * Lists the application group kinds, each paired with a display string that can differ from its
 * constant name, such as ANNOTATE_VARIANTS with "Annotate Variants".
 */
package com.taldetec.ngs.server.ver.workflow;

public enum ApplicationGroupType {
    DNA("DNA"),
    ANNOTATE_VARIANTS("Annotate Variants"),
    ANEUPLOIDY("Aneuploidy"),
    METAGENOMICS("Metagenomics");
    
    private String value;
    
    private ApplicationGroupType(String value) {
        this.value = value;
    }
    
    public String getValue() {
        return this.value;
    }
}
