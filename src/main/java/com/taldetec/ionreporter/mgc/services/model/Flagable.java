package com.taldetec.ionreporter.mgc.services.model;

/**
 * Provides a boolean value indicating if the implementing class is flagged. The definition of
 * "flagged" varies depending on the implementor.
 */
public interface Flagable {

  boolean isFlagged();

  /**
   * The setter takes a primitive, so null cannot be passed as a flag value.
   */
  void setFlagged(final boolean flagged);

}
