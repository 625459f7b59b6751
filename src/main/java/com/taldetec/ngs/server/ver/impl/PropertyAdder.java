/*
 * Collects key=value settings for one ini file and appends them to that file when asked. The entry
 * pairs the ini path, as its key, with a mutable map of properties. The setters and addProperty
 * only put values into that map, while updateProperties creates any missing parent directories and
 * appends one line per non-null value. Writing does not clear the map, so a second call appends
 * the same lines again.
 */
package com.taldetec.ngs.server.ver.impl;

import com.apldbio.aga.common.utils.IOUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PropertyAdder {
    public static final String SAMPLE_ID_KEY = "analysis.sample.id";
    public static final String SAMPLE_NAME_KEY = "analysis.sample.name";
    public static final String RRS_FILE_KEY = "analysis.input.readset.file";
    public static final String BRS_FILE_KEY = "analysis.block.dir.file";
    public static final String BLOCK_UPLOAD_KEY = "analysis.block.upload";
    public static final String REMOTE_STORAGE = "com.taldetec.analysis.remote.storage";
    public static final String CNV_PERCENT_CELLULARITY_KEY = "cnv.tumor.cellularity";
    public static final String CNV_CANCER_TYPE_KEY = "cnv.cancer.type";

    /**
     * This is the same object that the constructor received or that getEntry hands out, so changes
     * made through either side show up in both.
     */
    Map.Entry<String, Map<String, String>> entry;


    public PropertyAdder(Map.Entry<String, Map<String, String>> entry) {
        this.entry = entry;
    }

    public PropertyAdder(final String iniFilePath) {
        // The key stays fixed to the given path; the value map starts empty and setValue can
        // replace it.
        entry = new Map.Entry<String, Map<String, String>>(){
            private Map<String, String> value = new HashMap<String, String>();

            @Override
            public String getKey() {
                return iniFilePath;
            }

            @Override
            public Map<String, String> setValue(Map<String, String> value) {
                this.value = value;
                return value;
            }

            @Override
            public Map<String, String> getValue() {
                return value;
            }
        };
    }

    public void setSampleId(String sampleId) {
        entry.getValue().put(SAMPLE_ID_KEY, sampleId);
    }

    public void setUnderscoredSampleNane(String sampleName) {
        entry.getValue().put(SAMPLE_NAME_KEY, sampleName);
    }

    public void setInputFileName(String fileName) {
        String key = RRS_FILE_KEY;
        entry.getValue().put(key, fileName);
    }

    public void setCnvPercentCellularity(String percentCellularity) {
        String key = CNV_PERCENT_CELLULARITY_KEY;
        entry.getValue().put(key, percentCellularity);
    }

    public void setCnvCancerType(String cancerType) {
        String key = CNV_CANCER_TYPE_KEY;
        entry.getValue().put(key, cancerType);
    }

    public void addProperty(String key, String value) {
        entry.getValue().put(key, value);
    }

    public Map.Entry<String, Map<String, String>> getEntry() {
        return entry;
    }


    /**
     * Opens the file in append mode, so existing content is kept and new lines follow it. Keys
     * with null values are left out, and the line order follows the value map's key iteration
     * order.
     */
    public void updateProperties() throws IOException {
        File iniFile = new File(entry.getKey());
        iniFile.getParentFile().mkdirs();

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(iniFile, true));
            for (String key : entry.getValue().keySet()) {
                String value = entry.getValue().get(key);
                if (value != null) {
                    writer.write(format(key));
                }
            }
        } finally {
            IOUtil.closeQuietly(writer);
        }

    }

    private String format(String key) {
        String value = entry.getValue().get(key);
        // %n writes the platform line separator; for example, key a.b with value x becomes the
        // line "a.b=x".
        return String.format("%s=%s%n", key, value);
    }

}
