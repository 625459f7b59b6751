/*
 * Adds to the File annotations for SystemServiceLog: values carry a _type property of
 * SystemServiceLog, unknown properties are ignored, and reading builds a SystemServiceLogStub.
 */
package com.taldetec.ionreporter.common.services.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "_type")
@JsonTypeName(SystemServiceLogMixin.TYPENAME)
@JsonDeserialize(as = SystemServiceLogStub.class)
public abstract class SystemServiceLogMixin extends FileMixin {

    private static final long serialVersionUID = -9125277563515984096L;
    
    public static final String TYPENAME = "SystemServiceLog";
    
    /**
     * The id is written with Base64Serializer and read with Base64Deserializer rather than as a
     * plain string.
     */
    @JsonSerialize(using = Base64Serializer.class)
    @JsonDeserialize(using = Base64Deserializer.class)
    @Override
    public abstract String getId();
    
}
