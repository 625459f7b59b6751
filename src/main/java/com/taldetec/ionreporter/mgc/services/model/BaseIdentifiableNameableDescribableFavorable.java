/*
 * Adds a favorite flag, false by default, to BaseIdentifiableNameableDescribable; unlike
 * BaseIdentifiableFavorable, favorite() and unfavorite() write the field directly, so overriding
 * setFavorite does not affect them.
 */
package com.taldetec.ionreporter.mgc.services.model;

public abstract class BaseIdentifiableNameableDescribableFavorable extends
    BaseIdentifiableNameableDescribable implements Favorable {

  private static final long serialVersionUID = 1044210294423588381L;
  private boolean favorite;

  @Override
  public boolean isFavorite() {
    return this.favorite;
  }

  @Override
  public void favorite() {
    this.favorite = true;
  }

  @Override
  public void unfavorite() {
    this.favorite = false;
  }

  @Override
  public void setFavorite(final boolean favorite) {
    this.favorite = favorite;
  }
}
