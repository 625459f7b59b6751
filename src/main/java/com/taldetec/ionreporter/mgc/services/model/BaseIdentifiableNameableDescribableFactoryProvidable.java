/*
 * Adds a stored factoryProvided flag to BaseIdentifiableNameableDescribable, implementing
 * FactoryProvidable with a plain field that is false until set.
 */
package com.taldetec.ionreporter.mgc.services.model;

public abstract class BaseIdentifiableNameableDescribableFactoryProvidable extends
    BaseIdentifiableNameableDescribable implements FactoryProvidable {
  private static final long serialVersionUID = 7818877156691522303L;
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
