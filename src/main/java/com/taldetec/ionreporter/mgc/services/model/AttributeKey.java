/*
 * Marker interface with no methods that types an Attribute's key.
 */
package com.taldetec.ionreporter.mgc.services.model;

public interface AttributeKey {
}
