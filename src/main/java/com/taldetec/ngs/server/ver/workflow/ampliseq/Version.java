/*
 * Gson-mapped body of a Plan: one top-level variant caller block plus separate PGM and Proton
 * sections, each of which wraps its own VariantCaller.
 */
package com.taldetec.ngs.server.ver.workflow.ampliseq;

import com.google.gson.annotations.SerializedName;

public class Version {

    @SerializedName("variant_caller")
    private VariantCaller variant_caller;
    @SerializedName("pgm")
    private PGM pgm;
    @SerializedName("proton")
    private Proton proton;

    /**
     * Gson uses this no-argument constructor. Any of the three keys missing from the JSON leaves
     * the matching field null, so callers must check before descending.
     */
    public Version() {}

    public Version(VariantCaller variant_caller, PGM pgm, Proton proton) {
        this.variant_caller = variant_caller;
        this.pgm = pgm;
        this.proton = proton;
    }

    public VariantCaller getVariant_caller() {
        return variant_caller;
    }

    public void setVariant_caller(VariantCaller variant_caller) {
        this.variant_caller = variant_caller;
    }

    public PGM getPgm() {
        return pgm;
    }

    public void setPgm(PGM pgm) {
        this.pgm = pgm;
    }

    public Proton getProton() {
        return proton;
    }

    public void setProton(Proton proton) {
        this.proton = proton;
    }
}
