/*
 * An annotation key that can also carry an OncomineKey, on top of the fields it inherits from
 * AnnotationKeyImpl.
 */
package com.taldetec.ionreporter.ir.services.impl;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.OncomineAnnotationKey;

/**
 * 
 * IR implementation for interface OncomineAnnotationKey
 * 
 */
public class OncomineAnnotationKeyImpl extends AnnotationKeyImpl implements
                OncomineAnnotationKey {

    /**
     * Stays null after construction until the setter is called.
     */
    private OncomineKey oncomineKey = null;

    /**
     * The four strings go unchanged to the parent constructor.
     */
    public OncomineAnnotationKeyImpl(String displayString, String keyName, String index,
                    String showAvailableVariantValue) {
        super(displayString, keyName, index, showAvailableVariantValue);
    }

    public OncomineKey getOncomineKey() {
        return this.oncomineKey;
    }

    public void setOncomineKey(OncomineKey oncomineKey) {
        this.oncomineKey = oncomineKey;
    }

}
