/*
 * Leaves a department's parent organization and group name out of its JSON, so an organization's
 * departments do not serialize back to the organization.
 */
package com.pelrotra.iontorrent.ionreporter.mgc.services.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class DepartmentMixin extends com.taldetec.ionreporter.mgc.services.model.Department
{
	@JsonIgnore
	public abstract com.taldetec.ionreporter.mgc.services.model.Organization getParent();
	
	@JsonIgnore
	public abstract String getGroupName();
}
