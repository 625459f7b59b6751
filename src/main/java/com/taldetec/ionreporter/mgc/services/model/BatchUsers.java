/*
 * Pairs the Users produced by a batch import with a BatchUserErrorFile; both are plain fields,
 * null until set and returned as stored, and the object is Serializable through ServiceModel.
 */
package com.taldetec.ionreporter.mgc.services.model;

/**
 * Represents the result of batch user import
 */
public class BatchUsers implements ServiceModel {

  private static final long serialVersionUID = 4214958539110552468L;

  private Users imported;
  private BatchUserErrorFile errorFile;

  public Users getImported() {
    return imported;
  }

  public void setImported(final Users imported) {
    this.imported = imported;
  }

  public BatchUserErrorFile getErrorFile() {
    return errorFile;
  }

  public void setErrorFile(final BatchUserErrorFile errorFile) {
    this.errorFile = errorFile;
  }

}
