/*
 * Gson-mapped top level of the plan JSON: a well plate data string plus one nested Version object.
 */
package com.taldetec.ngs.server.ver.workflow.ampliseq;

import com.google.gson.annotations.SerializedName;

public class Plan {

    @SerializedName("well_plate_data")
    private String well_plate_data;
    /**
     * The nested Version maps to the JSON key written literally as 3.6, so Gson leaves version
     * null when a document lacks that exact key.
     */
    @SerializedName("3.6")
    private Version version;

    public Plan() {}

    public Plan(String well_plate_data, Version version) {
        this.well_plate_data = well_plate_data;
        this.version = version;
    }

    public String getWell_plate_data() {
        return well_plate_data;
    }

    public void setWell_plate_data(String well_plate_data) {
        this.well_plate_data = well_plate_data;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
