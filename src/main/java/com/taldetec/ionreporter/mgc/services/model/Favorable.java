/*
 * Declares a favorite flag with setter plus favorite() and unfavorite() shortcuts.
 */
package com.taldetec.ionreporter.mgc.services.model;

public interface Favorable {

  boolean isFavorite();

  void favorite();

  void unfavorite();

  void setFavorite(boolean favorite);

}
