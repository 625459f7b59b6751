package com.taldetec.ionreporter.mgc.services.model;

/**
 * A particular status that is associated to a particular object.
 */
@Deprecated
public enum ControlledVocabularyStatus {
  PUBLISHED("PUBLISHED"),
  UNPUBLISHED("UNPUBLISHED"),
  DISABLED("DISABLED"),
  ENABLED("ENABLED"),
  LOCKED("LOCKED"),
  DISSOLVED("DISSOLVED");

  /**
   * Each value string equals the constant's name, so getValue matches name().
   */
  private String value;

  private ControlledVocabularyStatus(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
