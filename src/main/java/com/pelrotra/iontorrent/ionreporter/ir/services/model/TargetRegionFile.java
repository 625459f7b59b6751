/*
 * Bean for an uploaded target region file that fills the File and ValidatedFile contracts from its
 * own fields. It shares the type, Ampliseq id, configuration, version and action fields with
 * TargetRegion. It holds its own factoryProvided flag to meet FactoryProvidable. Two accessors are
 * aliases: the validation status is read through getStatus but written through
 * setValidationStatus, and getIadNumber returns the Ampliseq id without a setter of its own.
 */
package com.pelrotra.iontorrent.ionreporter.ir.services.model;

import com.taldetec.ionreporter.common.services.model.ApplicationVersion;
import com.taldetec.ionreporter.common.services.model.File;
import com.taldetec.ionreporter.common.services.model.FileValidationStatus;
import com.taldetec.ionreporter.common.services.model.MediaType;
import com.taldetec.ionreporter.common.services.model.ValidatedFile;
import com.taldetec.ionreporter.mgc.services.model.Actionable;
import com.taldetec.ionreporter.mgc.services.model.ApplicationVersionable;
import com.taldetec.ionreporter.mgc.services.model.BaseIdentifiableNameable;
import com.taldetec.ionreporter.mgc.services.model.FactoryProvidable;
import com.taldetec.ionreporter.mgc.services.model.User;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Uploaded BED file of a target region, with its validation status, panel technology and
 * Ampliseq design id.
 */
public class TargetRegionFile extends BaseIdentifiableNameable implements File, ValidatedFile, FactoryProvidable, Actionable<List<TargetRegionAction>, TargetRegionAction>, ApplicationVersionable {

	private static final long serialVersionUID = 1L;

	private FileValidationStatus validationStatus;
	/**
	 * File size served by getLength; a long that starts at 0, so an unset object reads as an empty
	 * file.
	 */
	private long length;
	private MediaType mediaType;
	private TargetRegionType type;
	private String ampliseqId;
	private List<TargetRegionConfigurationChoice> configurationChoices;
	/**
	 * Kept here to meet FactoryProvidable; it starts false until set.
	 */
	private boolean factoryProvided;
	private ApplicationVersion applicationVersion;
	private List<TargetRegionAction> actions;
	private User createdBy;
	private DateTime createdOn;

	@Override
	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	@Override
	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	public TargetRegionType getType() {
		return type;
	}

	public void setType(TargetRegionType type) {
		this.type = type;
	}

	public String getAmpliseqId() {
		return ampliseqId;
	}

	public void setAmpliseqId(String ampliseqId) {
		this.ampliseqId = ampliseqId;
	}

	public List<TargetRegionConfigurationChoice> getConfigurationChoices() {
		return configurationChoices;
	}

	public void setConfigurationChoices(List<TargetRegionConfigurationChoice> configurationChoices) {
		this.configurationChoices = configurationChoices;
	}

	@Override
	public boolean isFactoryProvided() {
		return factoryProvided;
	}

	@Override
	public void setFactoryProvided(boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	@Override
	public ApplicationVersion getApplicationVersion() {
		return applicationVersion;
	}

	@Override
	public void setApplicationVersion(ApplicationVersion applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	@Override
	public List<TargetRegionAction> getActions() {
		return actions;
	}

	@Override
	public void setActions(List<TargetRegionAction> actions) {
		this.actions = actions;
	}

	public User getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(User createdBy) {
		this.createdBy = createdBy;
	}

	public DateTime getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(DateTime createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * The validation status of the uploaded file.
	 */
	@Override
	public FileValidationStatus getStatus() {
		return validationStatus;
	}

	/**
	 * The setter's name differs from the getter getStatus, so bean tools that pair accessors by
	 * name see status as read-only and validationStatus as write-only.
	 */
	public void setValidationStatus(FileValidationStatus validationStatus) {
		this.validationStatus = validationStatus;
	}

	/**
	 * The IAD number of the file is its Ampliseq design id.
	 */
	public String getIadNumber() {
		// No separate field backs this value, so setAmpliseqId changes it too.
		return ampliseqId;
	}
}
