/*
 * Gson-mapped holder for one variant caller block under the JSON key variant_caller. It has the
 * same shape as Proton.
 */
package com.taldetec.ngs.server.ver.workflow.ampliseq;

import com.google.gson.annotations.SerializedName;

public class PGM {

    @SerializedName("variant_caller")
    private VariantCaller variant_caller;

    public PGM() {}

    public PGM(VariantCaller variant_caller) {
        this.variant_caller = variant_caller;
    }

    public VariantCaller getVariant_caller() {
        return variant_caller;
    }

    public void setVariant_caller(VariantCaller variant_caller) {
        this.variant_caller = variant_caller;
    }
}
