/*
 * Adds a stored factoryProvided flag to BaseIdentifiable, implementing FactoryProvidable with a
 * plain field that is false until setFactoryProvided is called.
 */
package com.taldetec.ionreporter.mgc.services.model;

public abstract class BaseIdentifiableFactoryProvidable extends BaseIdentifiable implements
    FactoryProvidable {

  private static final long serialVersionUID = 5602878124925533161L;
  private boolean factoryProvided;

  @Override
  public boolean isFactoryProvided() {
    return factoryProvided;
  }

  @Override
  public void setFactoryProvided(boolean factoryProvided) {
    this.factoryProvided = factoryProvided;
  }

}
