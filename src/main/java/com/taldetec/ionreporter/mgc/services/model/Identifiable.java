/*
 * Gives a ServiceModel a serializable id of type IDTYPE, read and written.
 */
package com.taldetec.ionreporter.mgc.services.model;

import java.io.Serializable;

public interface Identifiable<IDTYPE extends Serializable> extends ServiceModel {
  IDTYPE getId();

  void setId(IDTYPE id);
}
