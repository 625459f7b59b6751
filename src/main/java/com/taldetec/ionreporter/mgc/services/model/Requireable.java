/*
 * Exposes a single check for whether an object is required.
 */
package com.taldetec.ionreporter.mgc.services.model;

public interface Requireable {
  boolean isRequired();
}
