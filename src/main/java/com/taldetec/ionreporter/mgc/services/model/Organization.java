/*
 * Extends UserGroup with a payment-account flag, false by default, and a set of Department
 * children.
 */
package com.taldetec.ionreporter.mgc.services.model;

import java.util.HashSet;
import java.util.Set;

public class Organization extends UserGroup {

  private static final long serialVersionUID = 3791676951369336741L;

  private boolean paymentAccountAvailable;
  /**
   * Starts as an empty HashSet, so getDepartments is not null unless setDepartments(null) is
   * called; the getter returns this live set.
   */
  private Set<Department> departments = new HashSet<Department>();

  public Organization(String organizationName) {
    super(organizationName);
  }

  public Organization() {
  }

  public Set<Department> getDepartments() {
    return departments;
  }

  public void setDepartments(Set<Department> departments) {
    this.departments = departments;
  }

  public boolean isPaymentAccountAvailable() {
    return paymentAccountAvailable;
  }

  public void setPaymentAccountAvailable(boolean paymentAccountAvailable) {
    this.paymentAccountAvailable = paymentAccountAvailable;
  }
}
