package com.taldetec.ionreporter.ts.services.model;

import java.util.LinkedHashMap;

/**
 * Represents metadata of a specimen as ordered key/value pairs
 *
 */
public class TSSpecimenMetaData extends LinkedHashMap<String,String> {
    /**
     * Keep this value fixed so serialized metadata maps still deserialize.
     */
    private static final long serialVersionUID = 1971647364354543729L;
}
