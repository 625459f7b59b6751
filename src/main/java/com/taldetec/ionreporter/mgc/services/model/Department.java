/*
 * An Organization with a parent Organization, possibly another Department; the two-argument
 * constructor passes the name to Organization and sets parent without adding itself to the
 * parent's departments.
 */
package com.taldetec.ionreporter.mgc.services.model;

public class Department extends Organization {
    private static final long serialVersionUID = 7561065272458511513L;

    private Organization parent;

    public Department() {
    }

    public Department(String departmentName, Organization parentOrganizationOrDepartment) {
        super(departmentName);
        this.setParent(parentOrganizationOrDepartment);
    }

    public Organization getParent() {
        return parent;
    }

    public void setParent(Organization parent) {
        this.parent = parent;
    }

}
