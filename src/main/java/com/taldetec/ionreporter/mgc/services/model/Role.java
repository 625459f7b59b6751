/*
 * Lists five role names, each with the prefix ROLE_.
 */
package com.taldetec.ionreporter.mgc.services.model;

public enum Role {
  ROLE_REPORT, ROLE_IMPORT, ROLE_ANALYZE, ROLE_ORGADMIN, ROLE_LTADMIN
}
