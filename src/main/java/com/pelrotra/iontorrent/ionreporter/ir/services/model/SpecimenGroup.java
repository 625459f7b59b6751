/*
 * Holds a group type from SpecimenGroupType and the set of SpecimenGroupRelationship members.
 * SpecimenGroupRelationship does not override equals, so the Set treats each instance as distinct,
 * even when two instances hold the same specimen.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import java.io.Serializable;
import java.util.Set;

/**
 * The samples of an analysis and how they are grouped.
 */
public class SpecimenGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private SpecimenGroupType groupType;
	private Set<SpecimenGroupRelationship> members;

	public SpecimenGroupType getGroupType() {
		return groupType;
	}

	public void setGroupType(SpecimenGroupType groupType) {
		this.groupType = groupType;
	}

	public Set<SpecimenGroupRelationship> getMembers() {
		return members;
	}

	public void setMembers(Set<SpecimenGroupRelationship> members) {
		this.members = members;
	}

}
