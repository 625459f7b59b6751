/*
 * Layers a factoryProvided flag, false until set, over
 * BaseIdentifiableNameableDescribableFavorable, so a subclass carries both the favorite and
 * factory-provided flags.
 */
package com.taldetec.ionreporter.mgc.services.model;

public abstract class BaseIdentifiableNameableDescribableFavorableFactoryProvidable extends
    BaseIdentifiableNameableDescribableFavorable implements FactoryProvidable {

  private static final long serialVersionUID = 5180770693876300623L;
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
