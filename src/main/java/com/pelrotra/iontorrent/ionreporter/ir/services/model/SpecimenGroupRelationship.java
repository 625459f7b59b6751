/*
 * Links one Specimen to its SpecimenGroup and gives it a role. The group reference points back to
 * the group whose members set holds this object, but neither class sets the other side, so callers
 * must keep both in step.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.mgc.services.model.Specimen;

import java.io.Serializable;

/**
 * Membership of one sample in a group of samples, with the role the sample plays in it.
 */
public class SpecimenGroupRelationship implements Serializable {

	private static final long serialVersionUID = 1L;

	private SpecimenGroup group;
	private Specimen specimen;
	private SpecimenGroupType.SpecimenRelationship role;

	public SpecimenGroupRelationship() {
	}

	/**
	 * Sets only the back-reference to the group; specimen and role stay null until set.
	 */
	public SpecimenGroupRelationship(SpecimenGroup group) {
		this.group = group;
	}

	public SpecimenGroup getGroup() {
		return group;
	}

	public void setGroup(SpecimenGroup group) {
		this.group = group;
	}

	public Specimen getSpecimen() {
		return specimen;
	}

	public void setSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}

	public SpecimenGroupType.SpecimenRelationship getRole() {
		return role;
	}

	public void setRole(SpecimenGroupType.SpecimenRelationship role) {
		this.role = role;
	}

}
