/*
 * Drops an organization's group name from JSON but keeps its department set, whose entries omit
 * their parent through DepartmentMixin, so no cycle forms.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;

public abstract class OrganizationMixin extends com.taldetec.ionreporter.mgc.services.model.Organization
{
    public abstract Set< com.taldetec.ionreporter.mgc.services.model.Department > getDepartments();
    
    @JsonIgnore
    public abstract String getGroupName();
}
