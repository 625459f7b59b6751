/*
 * Adds a favorite flag, false by default, to BaseIdentifiable; favorite() and unfavorite() route
 * through setFavorite, so a subclass overriding setFavorite also intercepts both.
 */
package com.taldetec.ionreporter.mgc.services.model;

public abstract class BaseIdentifiableFavorable extends BaseIdentifiable implements Favorable {

  private static final long serialVersionUID = -2106938699989622780L;
  private boolean favorite;

  @Override
  public boolean isFavorite() {
    return this.favorite;
  }

  @Override
  public void favorite() {
    setFavorite(true);
  }

  @Override
  public void unfavorite() {
    setFavorite(false);
  }

  @Override
  public void setFavorite(final boolean favorite) {
    this.favorite = favorite;
  }

}
