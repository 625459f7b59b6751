/*
 * Exposes a single check for whether an object may be changed.
 */
package com.taldetec.ionreporter.mgc.services.model;

public interface Mutable {
  boolean isMutable();
}
