/*
 * Holds the values of a multi-valued annotation, one SingleAnnotationValue for each AnnotationKey,
 * in a HashMap.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.AnnotationKey;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.MultiAnnotationValue;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SingleAnnotationValue;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * IR implementation for interface MultiAnnotationValue
 * 
 */
public class MultiAnnotationValueImpl implements MultiAnnotationValue{
    
    /**
     * Lookups depend on the equals and hashCode of AnnotationKey.
     */
    private Map<AnnotationKey, SingleAnnotationValue> annotationValues = null;
    
    public MultiAnnotationValueImpl() {
        
        annotationValues = new HashMap<AnnotationKey, SingleAnnotationValue>();
    }
    
    /**
     * Returns the backing map itself, so changes made through it change this object.
     */
    public Map<AnnotationKey, SingleAnnotationValue> getAnnotationsMap() {
        return annotationValues;
    }

    /**
     * A key equal to one already present replaces that key's earlier value.
     */
    public void addSingleAnnotationValue(AnnotationKey key, SingleAnnotationValue singleAnnotationValue) {

        annotationValues.put(key, singleAnnotationValue);
        
    }

}
