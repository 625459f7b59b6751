/*
 * Declares a readable and writable flag telling whether an object is factory-provided.
 */
package com.taldetec.ionreporter.mgc.services.model;

public interface FactoryProvidable {
  boolean isFactoryProvided();

  void setFactoryProvided(final boolean factoryProvided);
}
