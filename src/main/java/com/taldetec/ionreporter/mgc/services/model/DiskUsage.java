/*
 * Reports storage as two byte counts, available and used, in primitive longs that start at 0 and
 * are stored without range checks.
 */
package com.taldetec.ionreporter.mgc.services.model;

public final class DiskUsage implements ServiceModel {

  private long bytesAvailable;
  private long bytesUsed;

  public long getBytesAvailable() {
    return bytesAvailable;
  }

  public void setBytesAvailable(long bytesAvailable) {
    this.bytesAvailable = bytesAvailable;
  }

  public long getBytesUsed() {
    return bytesUsed;
  }

  public void setBytesUsed(long bytesUsed) {
    this.bytesUsed = bytesUsed;
  }

}
