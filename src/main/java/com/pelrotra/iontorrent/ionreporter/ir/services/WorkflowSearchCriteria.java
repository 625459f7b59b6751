package com.pelrotra.iontorrent.ionreporter.ir.services;

import com.pelrotra.iontorrent.ionreporter.ir.services.model.ApplicationType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.SpecimenGroupType;
import com.pelrotra.iontorrent.ionreporter.ir.services.model.WorkflowStatus;

import java.util.Set;

/**
 * Criteria to search workflows. Every criterion may be null (or an empty set), in which case it
 * does not narrow the search.
 */
public class WorkflowSearchCriteria extends ApplicationVersionableCriteria {

	/**
	 * How the targets of a workflow's reference files were enriched. WholeGenome stands for
	 * workflows without a target region file.
	 */
	public enum TargetTechnique {
		AmpliSeq, TargetSeq, WholeGenome, Other
	}

	private String searchText;
	private Boolean favorite;
	private ApplicationType type;
	private Boolean factoryProvided;
	private Set<WorkflowStatus> statuses;
	private TargetTechnique targetTechnique;
	private Set<SpecimenGroupType> specimenGroupTypes;

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public Boolean getFavorite() {
		return favorite;
	}

	public void setFavorite(Boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * The application type of the workflows.
	 */
	public ApplicationType getType() {
		return type;
	}

	public void setType(ApplicationType type) {
		this.type = type;
	}

	public Boolean getFactoryProvided() {
		return factoryProvided;
	}

	public void setFactoryProvided(Boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	public Set<WorkflowStatus> getStatuses() {
		return statuses;
	}

	public void setStatuses(Set<WorkflowStatus> statuses) {
		this.statuses = statuses;
	}

	public TargetTechnique getTargetTechnique() {
		return targetTechnique;
	}

	public void setTargetTechnique(TargetTechnique targetTechnique) {
		this.targetTechnique = targetTechnique;
	}

	public Set<SpecimenGroupType> getSpecimenGroupTypes() {
		return specimenGroupTypes;
	}

	public void setSpecimenGroupTypes(Set<SpecimenGroupType> specimenGroupTypes) {
		this.specimenGroupTypes = specimenGroupTypes;
	}
}
