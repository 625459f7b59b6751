/*
 * Declares who shared an object, typed U, alongside a separate shared flag.
 */
package com.taldetec.ionreporter.mgc.services.model;

public interface Shareable<U> {
  U getSharedBy();

  void setSharedBy(U sharedBy);

  boolean isShared();

  void setShared(boolean shared);
}
