/*
 * Groups the version strings of several system components into one mutable bean, filled through
 * setters and read back through getters.
 */
package com.taldetec.ionreporter.system.services.model;

public class SystemInfo {

    /**
     * All six fields start null until their setters run, and nothing checks their format or
     * content.
     */
    private String systemVersion;
    private String apiVersion;
    private String mgcServiceVersion;
    private String irServiceVersion;
    private String dseVersion;
    private String pipelineVersion;
    
    /**
     * Each getter returns the stored value directly with no default, so a version that was never
     * set comes back as null.
     */
    public String getSystemVersion() {
        return systemVersion;
    }
    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }
    public String getApiVersion() {
        return apiVersion;
    }
    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }
    public String getMgcServiceVersion() {
        return mgcServiceVersion;
    }
    public void setMgcServiceVersion(String mgcServiceVersion) {
        this.mgcServiceVersion = mgcServiceVersion;
    }
    public String getIrServiceVersion() {
        return irServiceVersion;
    }
    public void setIrServiceVersion(String irServiceVersion) {
        this.irServiceVersion = irServiceVersion;
    }
    public String getDseVersion() {
        return dseVersion;
    }
    public void setDseVersion(String dseVersion) {
        this.dseVersion = dseVersion;
    }
    public String getPipelineVersion() {
        return pipelineVersion;
    }
    public void setPipelineVersion(String pipelineVersion) {
        this.pipelineVersion = pipelineVersion;
    }
}
