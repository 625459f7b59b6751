/*
 * Mutable model of a specimen: its name, analysed and flagged markers, lifecycle status, owning
 * organization, attributes, metadata, attached files, report files, permitted actions, and who
 * created and last modified it and when. Each accessor reads or writes its field directly, with no
 * checks or copying, so callers share the stored collections. The only derived value is a
 * name-to-value map rebuilt from the attribute set on each call. The deprecated allowed-actions
 * accessors and the Actionable accessors read and write the same field.
 */
package com.taldetec.ionreporter.mgc.services.model;

import com.taldetec.ionreporter.common.services.model.SpecimenFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Represents a Specimen
 */
public class Specimen extends BaseIdentifiable implements Nameable, Flagable, Auditable<User, DateTime>, Actionable<List<SpecimenAction>, SpecimenAction> {

	private static final long serialVersionUID = -4408429351170207890L;

	private String name;
	
	private boolean analyzed;
	
	private boolean flagged;
	
	private SpecimenStatus status;
	
	private Organization organization;
	
	private Set<SpecimenAttribute> attributes;
	
	private SpecimenMetaData metadata;
	
	private Set<SpecimenFile> files;
	
	/**
	 * Backs both getAllowedActions/setAllowedActions and getActions/setActions, so a list set
	 * through one pair is seen through the other.
	 */
	private List<SpecimenAction> allowedActions;
	
	private User createdBy;
	
	private DateTime createdOn;
	
	private User lastModifiedBy;
	
	private DateTime lastModifiedOn;
	
	private List<SpecimenReportFile> reportFiles;
	
	public Specimen() {
		super();
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	public void setAnalyzed(boolean analyzed) {
		this.analyzed = analyzed;
	}
	
	@Override
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	
	public void setOrganization(Organization organization) {
		this.organization = organization;
	}
	
	public void setStatus(SpecimenStatus status) {
		this.status = status;
	}
	
	public Set<SpecimenAttribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(Set<SpecimenAttribute> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Static accessor for the serialization identifier, so it is not a property of any one
	 * instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String getName() {
		return name;
	}

	public boolean isAnalyzed() {
		return analyzed;
	}

	@Override
	public boolean isFlagged() {
		return flagged;
	}

	public SpecimenStatus getStatus() {
		return status;
	}

	public Organization getOrganization() {
		return organization;
	}
	
	/**
	 * Builds a fresh map from each attribute definition's name to the attribute's value on every
	 * call, so changes to the returned map never reach the specimen.
	 */
	public Map<String, String> getAttributeValueMap() {
		Map<String, String> valuesMap = new HashMap<String, String>();
		// A null attribute set yields an empty map rather than null.
		if(null != getAttributes()) {
			for(SpecimenAttribute attr : getAttributes()) {
				// put overwrites, so if two attributes share a definition name, only the value the
				// set yields last is kept.
				valuesMap.put(attr.getAttribute().getName(), attr.getValue());
			}
		}
		return valuesMap;
	}

	public SpecimenMetaData getMetadata() {
		return metadata;
	}

	public void setMetadata(SpecimenMetaData metadata) {
		this.metadata = metadata;
	}

	public Set<SpecimenFile> getFiles() {
		return files;
	}

	public void setFiles(Set<SpecimenFile> files) {
		this.files = files;
	}

	/**
	 * 
	 * @deprecated  Use {@link #getActions()} instead.
	 */
	@Deprecated
	public List<SpecimenAction> getAllowedActions() {
		return allowedActions;
	}

	/**
	 * 
	 * @deprecated  Use {@link #setActions(List)} instead.
	 */
	@Deprecated
	public void setAllowedActions(List<SpecimenAction> allowedActions) {
		this.allowedActions = allowedActions;
	}

	@Override
	public DateTime getCreatedOn() {
		return createdOn;
	}

	@Override
	public void setCreatedOn(DateTime createdOn) {
		this.createdOn = createdOn;
	}

	@Override
	public User getCreatedBy() {
		return createdBy;
	}

	@Override
	public void setCreatedBy(User createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public User getLastModifiedBy() {
		return lastModifiedBy;
	}

	@Override
	public void setLastModifiedBy(User lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	@Override
	public DateTime getLastModifiedOn() {
		return lastModifiedOn;
	}

	@Override
	public void setLastModifiedOn(DateTime lastModifiedOn) {
		this.lastModifiedOn = lastModifiedOn;
	}

	public List<SpecimenReportFile> getReportFiles() {
		return reportFiles;
	}

	public void setReportFiles(List<SpecimenReportFile> reportFiles) {
		this.reportFiles = reportFiles;
	}

	/**
	 * Same field as getAllowedActions, so this is null until either setter has been called.
	 */
	@Override
	public List<SpecimenAction> getActions() {
		return allowedActions;
	}

	@Override
	public void setActions(List<SpecimenAction> actions) {
		this.allowedActions = actions;
	}

}
